package screen;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * How much larger the screen is than the 360 x 640 dp layout the sizes were designed for.
 * widthScale() = scaleX(), heightScale() = scaleY(). Measured from the system metrics until
 * init is given an activity's metrics (AppUtils.initScreen).
 */
public class ScreenScale {
    private static final float DESIGN_WIDTH_DP = 360f;
    private static final float DESIGN_HEIGHT_DP = 640f;
    private static DisplayMetrics metrics;

    public static void init(DisplayMetrics displayMetrics) {
        metrics = displayMetrics;
    }

    private static DisplayMetrics metrics() {
        return metrics != null ? metrics : Resources.getSystem().getDisplayMetrics();
    }

    public static double widthScale() {
        DisplayMetrics m = metrics();
        return m.widthPixels / m.density / DESIGN_WIDTH_DP;
    }

    public static double heightScale() {
        DisplayMetrics m = metrics();
        return m.heightPixels / m.density / DESIGN_HEIGHT_DP;
    }

    public static double scaleX() {
        return widthScale();
    }

    public static double scaleY() {
        return heightScale();
    }
}
