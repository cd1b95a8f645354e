// Stand-in for Firebase Realtime Database's reference (not served): a path into the local JSON tree
// kept by FirebaseDatabase. push() makes a new child under a unique, time-ordered key.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();
    private static long lastPushTime;
    private static int pushCounter;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path.replaceAll("^/+|/+$", "");
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(newPushKey());
    }

    public Task<Void> setValue(Object value) {
        try {
            database.write(path.split("/+"), value);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** 8 characters of time, then a counter and random characters: keys sort in push order. */
    private static synchronized String newPushKey() {
        long now = System.currentTimeMillis();
        pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
        lastPushTime = now;
        StringBuilder key = new StringBuilder();
        for (int i = 7; i >= 0; i--)
            key.append(PUSH_CHARS.charAt((int) ((now >>> (6 * i)) % 64)));
        int c = pushCounter;
        for (int i = 3; i >= 0; i--)
            key.append(PUSH_CHARS.charAt((c >>> (6 * i)) & 63));
        for (int i = 0; i < 8; i++)
            key.append(PUSH_CHARS.charAt(random.nextInt(64)));
        return key.toString();
    }
}
