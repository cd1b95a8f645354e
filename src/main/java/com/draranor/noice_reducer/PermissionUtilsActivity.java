/*
 * Startup gate that checks microphone and storage permissions before opening NavigationActivity.
 * onCreate requests whatever is missing with request code 1. If nothing is missing, or the device
 * is older than API 23, it goes on at once and finishes. A denial shows a layout with allow and
 * close buttons, and allow runs handlePermissionRequest, which picks a rationale dialog, the app
 * settings screen or a plain request. A flag in the "permissionStatus" preferences, keyed by the
 * write-storage permission name, marks that a request was made before, and returnedFromSettings
 * lets onPostResume retry after the user comes back from settings.
 */
package com.draranor.noice_reducer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.draranor.noice_reducer.activities.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

import app.media.AppUtils;

public class PermissionUtilsActivity extends AppCompatActivity {

    private Button allowButton;
    private Button closeButton;
    private RelativeLayout permissionLayout;
    /**
     * Set just before opening app settings; onPostResume clears it once write storage is granted.
     */
    private boolean returnedFromSettings = false;
    private SharedPreferences prefs;
    /**
     * Filled by collectMissingPermissions and sent as the request array; onCreate and
     * showPermissionLayout replace it with an empty list.
     */
    List<String> pendingPermissions;

    private void requestMissingPermissions(){
        // Runtime requests exist only from API 23 on. Below that, permissions are granted at
        // install, so the app goes straight on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(collectMissingPermissions() != 0)
                requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), 1);
            else
                openMainPage();

        }else {
            openMainPage();
        }
    }

    /**
     * Adds each permission not granted and returns the list size. The list is never cleared here;
     * entries build up until the list is replaced.
     */
    private int collectMissingPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            pendingPermissions.add(Manifest.permission.RECORD_AUDIO);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            pendingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        Log.d("_PERMISSION", "permission size: " + pendingPermissions.size());
        return pendingPermissions.size();
    }

    private void openMainPage(){
        Log.d("_PERMISSION", "GOING TO MAIN PAGE");
        startActivity(new Intent(this, NavigationActivity.class));
        finish();
    }

    private void showPermissionLayout(){
        // A new list makes the next collect start empty instead of repeating earlier entries.
        pendingPermissions = new ArrayList<>();
        permissionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Proceeds if storage write and audio are granted. If the system asks for a rationale, a
     * dialog comes first. If not, and the prefs flag shows an earlier request, the system prompt
     * is no longer shown, so the user is sent to app settings. A first attempt requests the missing
     * permissions directly.
     */
    public void handlePermissionRequest(){
        // Only write storage and record audio are checked here; read storage is checked only in
        // collectMissingPermissions.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED)
            openMainPage();
        else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionUtilsActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
            ActivityCompat.shouldShowRequestPermissionRationale(PermissionUtilsActivity.this,
                    Manifest.permission.RECORD_AUDIO)
            ) {
                AppUtils.showPermissionDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            requestMissingPermissions();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            showPermissionLayout();
                        }
                    }
                });
            } else if (prefs.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
                AppUtils.showPermissionDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                returnedFromSettings = true;
                                    /*What we wanted, the settings intent now.*/
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // The result of this launch is not matched by request code;
                                // onPostResume notices the return through returnedFromSettings.
                                startActivityForResult(intent, 888);
                                Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                showPermissionLayout();
                                break;
                        }
                    }
                });
            } else {
                requestMissingPermissions();
            }
            // Written on every path that does not open the main page, including a first direct
            // request. A later call with no rationale therefore takes the settings branch. commit
            // writes synchronously.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            editor.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_utils);

        permissionLayout = (RelativeLayout) findViewById(R.id.permission_layout);
        allowButton = (Button) findViewById(R.id.allow_permission_btn);
        closeButton = (Button) findViewById(R.id.close_app_btn);
        prefs = getSharedPreferences("permissionStatus", MODE_PRIVATE);

        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePermissionRequest();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must exist before requestMissingPermissions runs, because that call adds to it.
        pendingPermissions = new ArrayList<>();
        requestMissingPermissions();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Requires only write storage; requestMissingPermissions then asks for anything still
        // missing or opens the main page.
        if(returnedFromSettings &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED){
            returnedFromSettings = false;
            requestMissingPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("_PERMISSION","onRequestPermissionsResult");
        switch (requestCode) {
            case 1: {
                // An empty result array, which happens when the request is interrupted, counts as
                // not granted. Any single denied entry makes the whole result false.
                boolean permissionsGranted = grantResults.length > 0;
                for(int i =0 ; i< permissions.length; ++i){
                    permissionsGranted = permissionsGranted && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
                // On any denial the permission layout is shown, and its allow button goes through
                // handlePermissionRequest to try again.
                if (!permissionsGranted) {
                    showPermissionLayout();
                    Log.d("_PERMISSION","onRequestPermissionsResult SHOWING");
                }else{
                    Log.d("_PERMISSION","onRequestPermissionsResult");
                    openMainPage();
                }
                return;
            }
        }
    }


}
