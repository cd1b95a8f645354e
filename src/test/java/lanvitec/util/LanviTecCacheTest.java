/*
 * Loads JSON product lists into the LanviTecCache singleton and reads back the promoted list,
 * where a package appears once per point of priority. Products for installed apps and for this app
 * are left out. When every other product is installed, those installed ones are kept after all,
 * while this app still is not. Each test resets shared state first and marks packages as installed
 * through Robolectric's package manager before loading.
 */
package lanvitec.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import billing.MoneyTestSupport;
import model.CrossPromoProduct;

@RunWith(RobolectricTestRunner.class)
public class LanviTecCacheTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The cache is reached through one INSTANCE for the whole JVM, so this reset runs before
        // each test to keep one test's products out of the next.
        MoneyTestSupport.reset(app);
    }

    private static String item(String pkg, int priority) {
        // Builds one product object in which the package doubles as the name and the rating is
        // fixed, so only the package and the priority weight vary; the package is inserted without
        // escaping.
        return "{\"pkg_name\":\"" + pkg + "\",\"name\":\"" + pkg + "\",\"rating\":4.5,\"priority\":" + priority + "}";
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // After this the package manager reports the package as installed, which is what the cache
        // checks when it filters.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private List<String> packages() {
        List<String> result = new ArrayList<>();
        // Repeated entries are kept, so counting a package here gives its weight.
        for (CrossPromoProduct p : LanviTecCache.INSTANCE.getProducts(app)) result.add(p.getPackageName());
        return result;
    }

    @Test
    public void eachProductCountsByItsPriorityAndInstalledAppsAndThisAppAreSkipped() {
        install("com.example.installed");
        LanviTecCache.INSTANCE.loadProducts(app, "[" + item(app.getPackageName(), 5) + "," + item("com.example.installed", 4)
                + "," + item("com.example.heavy", 3) + "," + item("com.example.none", 0) + "," + item("com.example.one", 1) + "]", true);
        List<String> list = packages();
        // Worked count: this app (5) and the installed app (4) are dropped and priority 0 adds
        // nothing, which leaves heavy 3 + one 1 = 4 entries.
        assertEquals(4, list.size());
        assertEquals(3, list.stream().filter("com.example.heavy"::equals).count());
        assertEquals(1, list.stream().filter("com.example.one"::equals).count());
    }

    @Test
    public void whenEveryOtherAppIsInstalledTheyArePromotedAnyway() {
        install("com.example.a");
        install("com.example.b");
        LanviTecCache.INSTANCE.loadProducts(app, "[" + item(app.getPackageName(), 2) + "," + item("com.example.a", 2)
                + "," + item("com.example.b", 1) + "]", true);
        List<String> list = packages();
        // a's 2 plus b's 1 makes 3, and this app's priority 2 is still absent.
        assertEquals(3, list.size());
        assertEquals(2, list.stream().filter("com.example.a"::equals).count());
    }
}
