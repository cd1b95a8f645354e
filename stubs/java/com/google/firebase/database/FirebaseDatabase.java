// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served): the
// database is one JSON tree kept in <files dir>/firebase-database.json on the device; references
// write into it (see DatabaseReference). Nothing is sent to a server.
package com.google.firebase.database;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final File file;
    private final Gson gson = new Gson();

    private FirebaseDatabase(File file) {
        this.file = file;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase(new File(appContext().getFilesDir(), "firebase-database.json"));
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Sets (or, for null, removes) the node at path, creating the parents, and saves the tree. */
    synchronized void write(String[] path, Object value) throws IOException {
        JsonObject root = read();
        JsonObject node = root;
        for (int i = 0; i < path.length - 1; i++) {
            JsonElement child = node.get(path[i]);
            if (child == null || !child.isJsonObject()) {
                child = new JsonObject();
                node.add(path[i], child);
            }
            node = child.getAsJsonObject();
        }
        if (value == null)
            node.remove(path[path.length - 1]);
        else
            node.add(path[path.length - 1], gson.toJsonTree(value));
        // The whole tree is rewritten synchronously on the calling thread, whereas Firebase
        // applies writes locally and syncs them in the background.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(root, w);
        }
    }

    private JsonObject read() throws IOException {
        if (!file.exists())
            return new JsonObject();
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonElement tree = JsonParser.parseReader(r);
            return tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
        }
    }

    private static Context appContext() {
        try {
            return FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException notInitialized) {
            // Firebase's getInstance throws IllegalStateException when no default app is
            // initialized, but this falls back to the running Application.
            try { // no configured Firebase app: the process's Application
                return (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw notInitialized;
            }
        }
    }
}
