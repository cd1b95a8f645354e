package com.draranor.audio_video_manager._enum;

import androidx.lifecycle.MutableLiveData;

public class User {
    public enum Type{
        FREE,
        SUBSCRIBED
    }

    /**
     * Holds FREE until another value is set, so new observers first receive FREE.
     */
    public static MutableLiveData<Type> userType = new MutableLiveData<>(Type.FREE);
}
