/*
 * Holds the app-wide user type as observable LiveData, starting as FREE.
 */
package com.draranor.noice_reducer.utilities;

import androidx.lifecycle.MutableLiveData;

public class User {
    public enum Type {
        FREE,
        SUBSCRIBED;
    }
    public static MutableLiveData<Type> userType = new MutableLiveData<>(Type.FREE);
}
