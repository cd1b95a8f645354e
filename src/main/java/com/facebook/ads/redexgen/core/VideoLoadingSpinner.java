/*
 * Shows an indeterminate progress spinner over a video. The constructor centers a 40dp white
 * ProgressBar in this plugin view. onAttached makes the view visible and subscribes a state
 * subscriber to the video view's event bus, and onDetached unsubscribes it and hides the view. The
 * subscriber is one final instance created with the view, so the same object is registered and
 * then removed.
 */
package com.facebook.ads.redexgen.core;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public final class VideoLoadingSpinner extends VideoPlugin {
    public static String[] sGuardStrings;
    /**
     * One instance per spinner, so unsubscribe removes exactly the object that subscribe added.
     */
    public final EventSubscriber<PlayerStateEvent> subscriber = new SpinnerStateSubscriber(this);

    static {
        initGuardStrings();
    }

    public VideoLoadingSpinner(AdContext adContext) {
        this(adContext, null);
    }

    public VideoLoadingSpinner(AdContext adContext, AttributeSet attributeSet) {
        this(adContext, attributeSet, 0);
    }

    public VideoLoadingSpinner(AdContext adContext, AttributeSet attributeSet, int defStyleAttr) {
        super(adContext, attributeSet, defStyleAttr);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so a density of 2.0 gives 80 pixels. The int cast
        // drops any fraction; a density of 1.5 gives exactly 60.
        int size = (int) TypedValue.applyDimension(1, 40.0f, getResources().getDisplayMetrics());
        Context context = getContext();
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // -1 is 0xFFFFFFFF, opaque white. SRC_IN recolors the drawable's pixels and keeps their
        // alpha.
        progressBar.getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.SRC_IN);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        // Rule 13 is RelativeLayout.CENTER_IN_PARENT.
        layoutParams.addRule(13);
        addView(progressBar, layoutParams);
    }

    @Override
    public final void onAttached() {
        super.onAttached();
        // 0 is View.VISIBLE. Visibility is set before the video-view check, so the spinner shows
        // even when there is no bus to subscribe to.
        setVisibility(0);
        if (getVideoView() != null) {
            AdVideoView videoView = getVideoView();
            // Tamper check against the guard strings.
            String[] guards = sGuardStrings;
            if (guards[2].length() == guards[5].length()) {
                throw new RuntimeException();
            }
            sGuardStrings[7] = "";
            videoView.getEventBus().subscribe(this.subscriber);
        }
    }

    @Override
    public final void onDetached() {
        if (getVideoView() != null) {
            EventBus<EventSubscriber, Event> eventBus = getVideoView().getEventBus();
            EventSubscriber<PlayerStateEvent> stateSubscriber = this.subscriber;
            String[] guards = sGuardStrings;
            if (guards[2].length() == guards[5].length()) {
                throw new RuntimeException();
            }
            String[] guards2 = sGuardStrings;
            guards2[3] = "";
            guards2[1] = "";
            eventBus.unsubscribe(stateSubscriber);
        }
        // 8 is View.GONE, so the view stops taking layout space. This happens even without a video
        // view, and before the superclass detaches.
        setVisibility(8);
        super.onDetached();
    }

    public static void initGuardStrings() {
        sGuardStrings = new String[]{"", "", "", "", "", "", "", ""};
    }
}
