/*
 * Checks RemoteConfigRetriever's values when nothing has been fetched: the default purchase
 * frequency and retry count, and a stored frequency of 0 read back as 1. It also checks that the
 * default promo JSON, handed through AdController to LanviTecCache, yields the list weighted by
 * priority. setUp resets shared state and clears the default shared preferences, which is where
 * the test writes its fetched-style value.
 */
package promo.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.draranor.audio_video_manager.newAdController.AdController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.MoneyTestSupport;
import lanvitec.util.LanviTecCache;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigRetrieverTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MoneyTestSupport.reset(app);
        // commit() writes synchronously, so the preferences are empty before the first read.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
    }

    @Test
    public void withNothingFetchedTheAppDefaultsApply() {
        RemoteConfigRetriever config = RemoteConfigRetriever.getInstance();
        assertEquals(1, config.getPurchaseFrequency(app));
        assertEquals(0, config.getRetryCount(app));
        // a fetched frequency of 0 would divide by zero in the session count: it is raised to 1
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("show_purchase_screen_frequency", 0).commit();
        assertEquals(1, config.getPurchaseFrequency(app));

        // the splash hands the (default) promo list to the cross-promo cache, weighted by priority
        AdController.Companion.setPromoJson(app, config.getLanviTecJson(app));
        // Each product appears once per point of priority, so seven default products with
        // priorities 7, 6, 6, 5, 5, 4 and 4 give 37 entries.
        assertEquals(7 + 6 + 6 + 5 + 5 + 4 + 4, LanviTecCache.INSTANCE.getProducts(app).size());
        // Pins which product leads the list.
        assertTrue(LanviTecCache.INSTANCE.getProducts(app).get(0).getTitle().startsWith("Video Editor"));
    }
}
