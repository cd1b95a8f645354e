/*
 * Shows buttons that open a media picker for cutting or converting audio, or open the publisher
 * store, and shows or hides a native ad block according to the user type. onCreate observes
 * User.userType, so each change of type re-runs updateAds, and onViewCreated runs it once more
 * after the layout is inflated. updateAds reads rootView and the main-thread handler, so
 * onCreateView must have run before it. The AdLoader held in the field is destroyed when a new one
 * replaces it and again in onDestroy.
 */
package app.jalleria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draranor.audio_video_manager.newAdController.AdLoader;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.noice_reducer.MediaPicker.MediaPickerActivity;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.utilities.User;

import app.media.AppUtils;

public class OptionSelectionFragment extends Fragment implements View.OnClickListener{

    View rootView;
    private ImageButton cutterButton;
    private ImageButton moreButton;
    private ImageButton converterButton;
    public AdLoader adLoader;
    public Handler handler;
    private int adTimeout = 10;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is bound to the fragment's lifecycle, not the view's; each delivered type
        // calls updateAds, which depends on rootView and handler being set in onCreateView.
        User.userType.observe(OptionSelectionFragment.this, OptionSelectionFragment.this::onUserTypeChanged);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_option_selection, container, false);
        // Ad loading is posted through this handler so that it runs on the main thread as a later
        // message.
        handler = new Handler(Looper.getMainLooper());
        bindButtons();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateAds();
    }

    private void onUserTypeChanged(User.Type value) {
        updateAds();
    }

    public OptionSelectionFragment() {
        // Required empty public constructor
    }

    public static OptionSelectionFragment newInstance() {
        OptionSelectionFragment fragment = new OptionSelectionFragment();
        return fragment;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.audioCutterBtn:
                // The chosen processor type goes in the REQUESTED_FOR extra; the cutter and
                // converter cases differ only in this value.
                startActivity(new Intent(getContext(), MediaPickerActivity.class).putExtra("REQUESTED_FOR", ProcessorsFactory.ProcessorType.AUDIO_CUTTER));
                break;
            case R.id.moreFromUs:
                AppUtils.openPublisherStore(getContext());
                break;
            case R.id.audioConverterBtn:
                startActivity(new Intent(getContext(), MediaPickerActivity.class).putExtra("REQUESTED_FOR", ProcessorsFactory.ProcessorType.AUDIO_CONVERTER));
                break;
            // Clicks from any other view id are ignored.
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adLoader stays null if updateAds never saw a FREE user, so destroy is only called on a
        // loader that was created.
        if (adLoader!=null){
            adLoader.destroy();
        }
    }

    private void bindButtons() {
        cutterButton = findView(R.id.audioCutterBtn);
        moreButton = findView(R.id.moreFromUs);
        converterButton = findView(R.id.audioConverterBtn);

        cutterButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        converterButton.setOnClickListener(this);


    }

    /**
     * The return type is inferred from the assignment target, so a view of another type fails with
     * a ClassCastException at the call site.
     */
    private <T extends View> T findView(int viewID){
        return rootView.findViewById(viewID);
    }

    public void updateAds() {
        // Only FREE shows and loads the ad; any other type, or no value yet (getValue returning
        // null), takes the else branch and hides it.
        if (User.userType.getValue() == User.Type.FREE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        rootView.findViewById(R.id.options_ad_body).setVisibility(View.VISIBLE);
                        // Each call destroys and replaces the held loader, and onDestroy destroys
                        // the one held last.
                        if (adLoader != null) {
                            adLoader.destroy();
                        }
                        adLoader = new AdLoader(getContext(), (LinearLayout) rootView.findViewById(R.id.options_ad_body), OptionSelectionFragment.this);
                        adLoader.loadNative();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("updatedAdModule", "run: " + e.getMessage());
                    }
                }
            });
        } else {
            // Hiding runs at once rather than being posted, and a loader that is already held is
            // kept until the next FREE update or onDestroy.
            rootView.findViewById(R.id.options_ad_body).setVisibility(View.GONE);

        }
    }
}
