// Stand-in for the cross-promo library's helpers (org.draranor.cross_promo, not served). The house
// ads show products of the app's cross-promo list: the copy the app saved in its files
// (cross_data_cached.json), else the bundled asset cross_data.json (keys pkg_name, name, short_des).
package org.draranor.cross_promo.helpers;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class LanviTecUtils {
    private static final Random random = new Random();

    private LanviTecUtils() {
    }

    /** True when there is at least one product of another app to promote. */
    public static boolean available(Context context) {
        return !products(context).isEmpty();
    }

    /** A random product of another app, or null when there is none. */
    public static JSONObject pickProduct(Context context) {
        List<JSONObject> list = products(context);
        return list.isEmpty() ? null : list.get(random.nextInt(list.size()));
    }

    static List<JSONObject> products(Context context) {
        List<JSONObject> list = new ArrayList<>();
        String json = read(context, true);
        if (json == null || json.trim().isEmpty()) json = read(context, false);
        if (json == null) return list;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (!context.getPackageName().equals(item.optString("pkg_name"))) list.add(item);
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }

    private static String read(Context context, boolean saved) {
        try (InputStream in = saved ? context.openFileInput("cross_data_cached.json")
                : context.getAssets().open("cross_data.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return null;
        }
    }
}
