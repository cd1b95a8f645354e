/*
 * Puts the process-wide state of billing, balance and ads back to a fresh start so each test
 * builds its singletons anew. reset clears the store switches, nulls the static instance fields,
 * empties the cache and its file, re-initialises the ad controller and sets the user back to FREE.
 */
package billing;

import android.content.Context;

import com.android.billingclient.api.StoreTestAccess;
import com.draranor.audio_video_manager.newAdController.AdController;
import com.draranor.audio_video_manager.newAdController.InterstitialAdManager;
import com.draranor.audio_video_manager.newAdController.RewardedAdManager2;
import com.draranor.noice_reducer.utilities.User;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import balance.BalanceHelper;
import lanvitec.util.LanviTecCache;

/** Puts the money area's process-wide state back to a fresh start between tests. */
public final class MoneyTestSupport {
    private MoneyTestSupport() {
    }

    public static void reset(Context context) {
        StoreTestAccess.reset();
        clear(BillingRepository.class, "instance");
        clear(BalanceHelper.class, "instance");
        clear(InterstitialAdManager.class, "instance");
        clear(RewardedAdManager2.class, "instance");
        LanviTecCache.INSTANCE.clearCache();
        context.deleteFile("cross_data_cached.json");
        AdController.Companion.init(context);
        User.userType.setValue(User.Type.FREE);
    }

    public static void idle() {
        // Runs queued main-looper work so store callbacks reach the screens before assertions.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Nulls the named static field by reflection; a missing or inaccessible field fails the test
     * with AssertionError rather than leaving old state behind.
     */
    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
