package app.firebase;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;

/** Test helper: what the Realtime Database stand-in holds (its JSON file in the files dir). */
public final class DatabaseContent {
    private DatabaseContent() {
    }

    /** Every test has its own files dir: drop the stand-in's instance bound to an earlier one. */
    public static void reset() throws Exception {
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The node at path ("a/b/c"), or null. */
    public static JsonObject node(Context context, String path) throws Exception {
        File file = new File(context.getFilesDir(), "firebase-database.json");
        if (!file.exists()) return null;
        JsonElement node;
        try (Reader r = new FileReader(file)) {
            node = JsonParser.parseReader(r);
        }
        for (String part : path.split("/")) {
            if (node == null || !node.isJsonObject()) return null;
            node = node.getAsJsonObject().get(part);
        }
        return node != null && node.isJsonObject() ? node.getAsJsonObject() : null;
    }

    /** The only child of a node that holds pushed entries. */
    public static JsonElement onlyEntry(JsonObject pushed) {
        if (pushed == null || pushed.size() != 1) throw new AssertionError("one entry expected: " + pushed);
        return pushed.entrySet().iterator().next().getValue();
    }
}
