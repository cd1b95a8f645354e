package app.firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;

/** Test helper: what the Realtime Database stand-in holds (its JSON file in the files dir). */
public final class DatabaseContent {
    private DatabaseContent() {
    }

    /**
     * Every test has its own Application and files dir: drop the default FirebaseApp (the
     * stand-in's context) and the stand-in's instance bound to an earlier one; the app is made
     * again for this test's Application, as CustomApplication makes it.
     */
    public static void reset() throws Exception {
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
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
