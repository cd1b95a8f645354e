package com.draranor.noice_reducer.pushNotification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the package names of the apps installed on the device, so a push that promotes an app the
 * user already has can be skipped. From Android 11 only packages the manifest's queries make
 * visible are seen.
 */
public final class InstalledAppsUtil {

    private InstalledAppsUtil() {
    }

    /**
     * With skipSystemApps, apps that came with the system image (and were not updated by the user
     * from the store) are left out.
     */
    public static List<String> getInstalledPackageNames(Context context, boolean skipSystemApps) {
        List<String> names = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
            if (skipSystemApps && system) {
                continue;
            }
            names.add(info.packageName);
        }
        return names;
    }
}
