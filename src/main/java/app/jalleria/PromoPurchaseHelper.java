/*
 * Groups static helpers for three jobs. A session counter is stored in the default
 * SharedPreferences. A PurchaseFragment is added over, and later removed from, the activity's
 * content container. The promo app list is read from Firebase Remote Config, with bundled JSON as
 * the fallback. removePurchaseFragment expects showPurchaseFragment to have run first, because it
 * removes whatever fragment sits in android.R.id.content and then pops the back stack.
 */
package app.jalleria;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.audio.PromoApp;
import app.jalleria.ui.PurchaseFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import promo.config.ConfigDefaults;

public class PromoPurchaseHelper {

    private static Fragment findFragmentById(AppCompatActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    private static Fragment createPurchaseFragment(AppCompatActivity activity, int screenType, ArrayList<String> productIds) {
        // The values travel as fragment arguments in a Bundle, which Android keeps when it
        // recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("SCREEN_TYPE", screenType);
        bundle.putStringArrayList("KEY_PRODUCT_IDS", productIds);

        Fragment fragment = new PurchaseFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public static int getSessionCount(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no count has been stored yet, which keeps it distinct from a stored 0.
        return sharedPref.getInt(AppConstants.sessionCountKey, -1);
    }

    public static void showPurchaseFragment(AppCompatActivity activity, int screenType, ArrayList<String> productIds) {
        // Adding rather than replacing layers the fragment over the existing content. The
        // back-stack entry lets a back press undo the add.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, createPurchaseFragment(activity, screenType, productIds),
                        "PURCHASE_MODULE")
                .addToBackStack("PURCHASE_MODULE")
                .commit();
    }

    public static void removePurchaseFragment(AppCompatActivity activity) {
        activity.getSupportFragmentManager()
                .beginTransaction()
                .remove(findFragmentById(activity, android.R.id.content))
                .commit();
        // popBackStackImmediate first runs pending transactions, including the remove just
        // committed, and then pops the top entry, which is the one showPurchaseFragment added.
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    public static void setSessionCount(Context context, int count) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes to disk in the background, but getSessionCount sees the new value at once.
        sharedPref.edit().putInt(AppConstants.sessionCountKey, count).apply();
    }

    /**
     * Any exception in the remote path, such as a parse error or a missing list, falls through to
     * the bundled JSON. The fallback parse itself is not guarded, so an error there reaches the
     * caller.
     */
    public static List<PromoApp> getPromoApps() {
        try {
            //1. Get the json from firebase and parse it
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            String promo = firebaseRemoteConfig.getString("promo_apps_list");

            Log.d("TAG", "getPromoAppsList: show "+ promo);

            // The anonymous TypeToken subclass keeps the generic type, so Gson builds PromoApp
            // objects instead of maps.
            Type type = new TypeToken<List<PromoApp>>() {
            }.getType();
            List<PromoApp> promoAppList = new Gson().fromJson(promo,type);
            // Remote config answers "" when it has no list, which Gson reads as null.
            if (promoAppList == null) throw new IllegalStateException("no promo_apps_list");

            // Re-serializing the parsed list logs what Gson actually read, not just the raw
            // string.
            Log.d("TAG", "getPromoAppsList: "+ new Gson().toJson(promoAppList));
            return promoAppList;



        }catch (Exception e){
            //2. Fall back to the bundled default json


            Log.d("TAG", "getPromoAppsList: "+ e.getMessage());

            Type type = new TypeToken<ArrayList<PromoApp>>() {
            }.getType();
            return  new Gson().fromJson(ConfigDefaults.getPromoListJson(), type);

        }


    }

}
