package com.draranor.noice_reducer.firebaseUtilities;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Sends feedback from the feedback form: each submission is a new Feedback entry (e-mail,
 * message, time) under a push key at .../Feedback/V161 of the Realtime Database.
 */
public class FeedbackManager {
    private static final String FEEDBACK_PATH = "ANDROID/noise_reducer_v1/production/Feedback";

    public FeedbackManager(Context context) {
    }

    /** A null e-mail is sent as none. */
    public void submitFeedback(String email, String message, final TaskCallback callback) {
        FirebaseDatabase.getInstance().getReference(FEEDBACK_PATH)
                .child("V161")
                .push()
                .setValue(new Feedback(email, message))
                .addOnSuccessListener(unused -> callback.onSuccess())
                .addOnFailureListener(e -> callback.onFailure(e.getMessage()));
    }
}
