/*
 * Drives PermissionUseCase for the microphone through Robolectric's shadow activity. It checks the
 * system request with code 777, the flag stored under the permission's name in "permissionStatus"
 * preferences, and the Lifecycle2 callback counts. It also checks refusal with and without a
 * rationale and the trip through the app details settings with code 888. Each use case is new but
 * shares one activity and its preferences, so a later use case acts on what an earlier one stored.
 * Dialogs are answered by idling the main looper and clicking llBtnAllow.
 */
package permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.draranor.noice_reducer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lifecycle.Lifecycle2;

/**
 * The permission states kept in the "permissionStatus" preferences: asked once and refused with
 * "don't ask again" leaves only the app settings, also for the next screen that asks.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionUseCaseTest {
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private Activity activity;
    /**
     * Bumped by the callback: stopped counts give-ups after a refusal, started counts the times
     * the permission is found granted.
     */
    private int started, stopped;
    private final Lifecycle2 callback = new Lifecycle2() {
        @Override public void onStopped() { stopped++; }
        @Override public void onStarted() { started++; }
    };

    @Before
    public void setUp() {
        // setup() takes the plain Activity through create, start and resume so that dialogs can be
        // shown from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
    }

    private PermissionUseCase useCase() {
        // Every use case gets the same callback, so the counters add up across the use cases in
        // one test.
        PermissionUseCase useCase = new PermissionUseCase(activity, "NEED_RECORD_AUDIO_PERMISSION", "test");
        useCase.setCallback(callback);
        return useCase;
    }

    private void clickAllow() {
        // The first idle lets a posted dialog show before it is looked up, and the second runs
        // whatever the click posts, such as the next dialog or a request.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.llBtnAllow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedForGoodLeavesOnlyTheAppSettings() {
        PermissionUseCase first = useCase();
        first.requestPermission(activity);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // On a first ask, the system request goes out straight away with code 777 and only the
        // microphone.
        assertEquals(777, asked.requestCode);
        assertArrayEquals(new String[]{MIC}, asked.requestedPermissions);
        SharedPreferences prefs = activity.getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean(MIC, false));

        // refused with "don't ask again": no rationale any more
        first.onRequestPermissionsResult(activity, 777, new int[]{PackageManager.PERMISSION_DENIED});
        // The shadow reports no rationale by default, so this denial counts as final: onStopped
        // runs once and the unable_to_get_permission toast is shown.
        assertEquals(1, stopped);
        assertEquals(activity.getString(R.string.unable_to_get_permission), ShadowToast.getTextOfLatestToast());

        // the next screen asking finds the stored state: our dialog, then the settings dialog
        PermissionUseCase next = useCase();
        next.requestPermission(activity);
        // The same request object means the second use case made no new system request; with the
        // stored flag and no rationale, it shows its own dialog instead.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        clickAllow();
        // The second click answers the settings dialog, which starts the app details screen for a
        // result.
        clickAllow();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(888, settings.requestCode);

        // allowed in the settings
        shadowOf(activity.getApplication()).grantPermissions(MIC);
        // 888 matches the settings request code, and since the permission is now granted,
        // onStarted runs.
        next.onSettingsResult(activity, 888);
        assertEquals(1, started);
        next.requestPermission(activity);
        // Once the permission is granted, asking again goes to onStarted, so the count moves from
        // 1 to 2.
        assertEquals(2, started);
    }

    @Test
    public void refusedOnceAsksAgainThroughOurDialog() {
        PermissionUseCase useCase = useCase();
        useCase.requestPermission(activity);
        // The rationale is switched on before the result arrives, so the denial counts as refused
        // once rather than for good.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        useCase.onRequestPermissionsResult(activity, 777, new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal with a rationale does not give up.
        assertEquals(0, stopped);
        ShadowActivity.PermissionsRequest firstAsk = shadowOf(activity).getLastRequestedPermission();
        clickAllow();
        // Allowing in the use case's own dialog leads to a fresh system request, a new object that
        // again carries code 777.
        assertNotSame(firstAsk, shadowOf(activity).getLastRequestedPermission());
        assertEquals(777, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drains every activity started for a result; none of them may be the app details settings
        // screen.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            assertNotEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
    }
}
