/*
 * Starts SplashActivity as the launcher would and lets one second of main-looper time pass. It
 * then builds NavigationActivity from the intent the splash started and gives it two seconds. The
 * visible texts of both windows are printed, and the navigation screen is drawn into a PNG. The
 * fixed qualifiers set the window size, and native graphics mode makes the bitmap hold real drawn
 * pixels.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaStoreStandInProvider;
import com.draranor.noice_reducer.SplashActivity;
import com.draranor.noice_reducer.activities.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start under Robolectric (the Android host): the manifest's CustomApplication,
 * the launcher SplashActivity, its one second, then NavigationActivity. Prints the texts on the
 * screen and saves target/start-screenshot.png. The normal test run skips it (pom, surefire);
 * run it alone: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xhdpi")
public class StartExample {
    @Test
    public void start() throws Exception {
        // The host has no MediaStore: the picker's stand-in serves the device's media.
        Robolectric.setupContentProvider(MediaStoreStandInProvider.class, "media");

        // Carries the same action and category the home screen uses, so the splash sees a normal
        // launch.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("== " + splash.getClass().getSimpleName());
        printTexts(splash.getWindow().getDecorView());
        // idleFor moves the looper clock ahead one second and runs what the splash posted with a
        // delay in that time, including its start of the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Robolectric records the started intent instead of opening the activity, so the next
        // screen is built by hand from that intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        // Two seconds of looper time let work that NavigationActivity posted after setup run
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        printTexts(screen);

        // The bitmap takes the decor view's laid-out size; at xhdpi each dp is two pixels, so a
        // full-width 393 dp window is 786 pixels across.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/start-screenshot.png");
        // Creates the target folder if it does not exist yet, so the stream below can open the
        // file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden branch is skipped
        // whole.
        if (!view.isShown()) return;
        // Empty texts are skipped so that blank views print no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks the tree depth-first in child order, so texts print in layout order.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
