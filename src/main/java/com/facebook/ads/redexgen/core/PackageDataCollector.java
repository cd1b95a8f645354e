/*
 * Loads this app's own package metadata once, in the constructor, and exposes it to the
 * package-level signals it creates. The constructor queries the PackageManager four times with
 * different flags: permissions, activities, services, and permissions again for the requested
 * list. Each result lands in a final field that is null when the lookup fails. Signal classes such
 * as ActivityCountSignal read these fields through the static get* accessors instead of querying
 * the system again, and each create* factory returns a new signal bound to this collector.
 */
package com.facebook.ads.redexgen.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.Arrays;

import javax.annotation.Nullable;

public final class PackageDataCollector extends BaseSignalCollector {

    public static byte[] encodedBytes;

    /**
     * Log tag, set to the class's simple name in the static initializer.
     */
    public static final String TAG;

    public final Context context;

    public final SignalCallback callback;

    /**
     * Fetched with GET_PERMISSIONS and null if the lookup throws, so readers such as
     * PackageRevisionSignal check it before use.
     */
    @Nullable
    public final PackageInfo packageInfo;

    @Nullable
    public final PackageManager packageManager;

    @Nullable
    public final ActivityInfo[] activities;

    @Nullable
    public final ServiceInfo[] services;

    @Nullable
    public final String[] requestedPermissions;

    /**
     * Each loader uses only its context argument and no instance field, so the load order does not
     * change any result. A failed load leaves only its own field null and does not stop the
     * others.
     */
    public PackageDataCollector(Context context, SignalCallback callback) {
        super(context, callback);
        this.context = context;
        this.callback = callback;
        this.packageInfo = loadPackageInfo(context);
        this.packageManager = context.getPackageManager();
        this.activities = loadActivities(context);
        this.services = loadServices(context);
        this.requestedPermissions = loadRequestedPermissions(context);
    }

    public static Context getContext(PackageDataCollector collector) {
        return collector.context;
    }

    @Nullable
    @SuppressLint({"BadMethodUse-android.util.Log.e"})
    private PackageInfo loadPackageInfo(Context context) {
        PackageInfo packageInfo;
        try {
            // getPackageName names the running app, so this looks up the app's own package.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, decryptString(0, 27, 39), e);
            packageInfo = null;
        }
        return packageInfo;
    }

    public static PackageInfo getPackageInfo(PackageDataCollector collector) {
        return collector.packageInfo;
    }

    public static PackageManager getPackageManager(PackageDataCollector collector) {
        return collector.packageManager;
    }

    public static SignalCallback getCallback(PackageDataCollector collector) {
        return collector.callback;
    }

    @Nullable
    @SuppressLint({"BadMethodUse-android.util.Log.e"})
    private ActivityInfo[] loadActivities(Context context) {
        ActivityInfo[] activities;
        try {
            // Only the activities array is kept; the rest of the PackageInfo returned by this call
            // is dropped.
            activities = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, decryptString(0, 27, 39), e);
            activities = null;
        }
        return activities;
    }

    public static ActivityInfo[] getActivities(PackageDataCollector collector) {
        return collector.activities;
    }

    @Nullable
    @SuppressLint({"BadMethodUse-android.util.Log.e"})
    private ServiceInfo[] loadServices(Context context) {
        ServiceInfo[] services;
        try {
            // Same pattern as loadActivities, with GET_SERVICES filling the services array.
            services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, decryptString(0, 27, 39), e);
            services = null;
        }
        return services;
    }

    public static ServiceInfo[] getServices(PackageDataCollector collector) {
        return collector.services;
    }

    @Nullable
    @SuppressLint({"BadMethodUse-android.util.Log.e"})
    private String[] loadRequestedPermissions(Context context) {
        String[] requestedPermissions;
        try {
            // Repeats the GET_PERMISSIONS lookup of loadPackageInfo and keeps just the requested
            // permission names.
            requestedPermissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, decryptString(0, 27, 39), e);
            requestedPermissions = null;
        }
        return requestedPermissions;
    }

    public static String[] getRequestedPermissions(PackageDataCollector collector) {
        return collector.requestedPermissions;
    }

    /**
     * Each factory below allocates a new signal object per call, and all of them share this
     * collector's cached fields.
     */
    public final DeviceSignal createActivityCountSignal() {
        return new ActivityCountSignal(this);
    }

    public final DeviceSignal createAppLabelSignal() {
        return new AppLabelSignal(this);
    }

    public final DeviceSignal createApplicationFlagsSignal() {
        return new ApplicationFlagsSignal(this);
    }

    public final DeviceSignal createPackageRevisionSignal() {
        return new PackageRevisionSignal(this);
    }

    public final DeviceSignal createFirstInstallTimeSignal() {
        return new FirstInstallTimeSignal(this);
    }

    public final DeviceSignal createInstallerSignal() {
        return new InstallerSignal(this);
    }

    public final DeviceSignal createLastUpdateTimeSignal() {
        return new LastUpdateTimeSignal(this);
    }

    public final DeviceSignal createMinSdkSignal() {
        return new MinSdkSignal(this);
    }

    public final DeviceSignal createPackageNameSignal() {
        return new PackageNameSignal(this);
    }

    public final DeviceSignal createPermissionSignal() {
        return new PermissionSignal(this);
    }

    public final DeviceSignal createReceiverCountSignal() {
        return new ReceiverCountSignal(this);
    }

    public final DeviceSignal createRequestedPermissionsSignal() {
        return new RequestedPermissionsSignal(this);
    }

    public final DeviceSignal createServiceCountSignal() {
        return new ServiceCountSignal(this);
    }

    public final DeviceSignal createSignatureSignal() {
        return new SignatureSignal(this);
    }

    public final DeviceSignal createSplitCountSignal() {
        return new SplitCountSignal(this);
    }

    public final DeviceSignal createTargetSdkSignal() {
        return new TargetSdkSignal(this);
    }

    public final DeviceSignal createVersionCodeSignal() {
        return new VersionCodeSignal(this);
    }

    public final DeviceSignal createVersionNameSignal() {
        return new VersionNameSignal(this);
    }

    public final DeviceSignal createUidSignal() {
        return new UidSignal(this);
    }

    /**
     * Copies length bytes starting at offset from encodedBytes, XORs each with both key and 0x77,
     * and builds a String in the platform default charset. With key 39 every byte is XORed with 39
     * ^ 0x77 = 0x50. Because XOR with the same value twice cancels out, stored bytes must already
     * be XORed with that combined value.
     */
    public static String decryptString(int offset, int length, int key) {
        byte[] bytes = Arrays.copyOfRange(encodedBytes, offset, offset + length);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key ^ 0x77);
        }
        return new String(bytes);
    }

    public static void initEncodedBytes() {
        encodedBytes = new byte[]{};
    }

    static {
        // encodedBytes is filled first, so decryptString has its data before any other use of the
        // class. TAG is set afterwards.
        initEncodedBytes();
        TAG = PackageDataCollector.class.getSimpleName();
    }
}
