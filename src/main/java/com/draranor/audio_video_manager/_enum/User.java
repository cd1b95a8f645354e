package com.draranor.audio_video_manager._enum;

/**
 * The app has one user type: this name is the same class as
 * com.draranor.noice_reducer.utilities.User (its Type and its userType LiveData are inherited),
 * so a change seen through either name is the same change.
 */
public class User extends com.draranor.noice_reducer.utilities.User {
}
