/*
 * Returns the user action carried by a RecoverableSecurityException, an API available from Android
 * Q on, so that a caller can present it to the user.
 */
package app.jalleria.ui;

import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public final class SecurityActions {

    @RequiresApi(Build.VERSION_CODES.Q)
    public static RemoteAction getUserAction(@NonNull RecoverableSecurityException e) {
        return e.getUserAction();

    }
}
