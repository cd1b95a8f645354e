/*
 * Static helpers for an audio app that tie several flows together. Flags and counters are kept in
 * two preference stores: the default shared preferences, and a file named after the package plus
 * the calling context's class. Media durations are read through a short-lived MediaPlayer and
 * turned into hh:mm:ss text. Output files go into a Storage Access Framework tree under a
 * "Noise_Reducer" folder, found from the tree URI held by AppPrefs, so a folder must have been
 * granted before those methods can succeed, and their failures come back as null. The only shared
 * state is a main-thread handler and a static processing flag.
 */
package app.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.noice_reducer.utilities.User;
import com.draranor.noice_reducer.R;

import app.media.AppPrefs;
import app.media.AppState;
import app.media.SavedOutput;
import app.jalleria.AppConstants;
import app.jalleria.AppFlags;
import app.jalleria.PromoPurchaseHelper;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class JalleRiaHelper {

    /**
     * Bound to the main looper, so showCustomDialog can be called from any thread and still build
     * its views on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static and unsynchronized; it is set by startProcessing and cleared by the delayed reset.
     */
    private static boolean processing = false;

    /**
     * Reads the default preferences; a key never written counts as false.
     */
    public static boolean isLifetimePurchased(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("lifetime_status", false);
    }


    public static boolean isProUser(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("is_a_pro_user", false);
    }

    /**
     * The duration is compared in milliseconds against a fixed 1000, so 1000 passes and 1001
     * fails; the context is not consulted.
     */
    public static boolean isWithinLimit(Context context, int duration){
        return duration<= 1000;
    }

    /**
     * getMediaDuration returns -1 for a file MediaPlayer cannot open, and -1 is within the limit,
     * so such a file passes.
     */
    public static boolean isFileWithinLimit(Context context, File file){
        return (getMediaDuration(context, file)) <= 1000;
    }

    public static boolean isProcessing() {
        return processing;
    }

    private static void resetProcessing(){
        processing = false;
    }

    /**
     * Each call posts its own reset, and none is cancelled. Calls at 0 ms and 600 ms therefore
     * still clear the flag at 1000 ms, not 1600 ms.
     */
    public static void startProcessing() {
        processing = true;
        // the flag clears itself again after one second
        new Handler(Looper.getMainLooper()).postDelayed(() -> resetProcessing(), 1000L);
    }

    /**
     * Returns false for a finishing or destroyed Activity, for a null context, and for a fragment
     * that is not added, is being removed, is detached or has saved state. A null fragment skips
     * the fragment checks.
     */
    public static boolean isContextAlive(Context context, Fragment fragment){
        if ((context instanceof Activity)) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        }
        if(context == null  || fragment!=null&& (!fragment.isAdded() || fragment.isRemoving() || fragment.isDetached() || fragment.isStateSaved())){
            return false;
        }else{
            return true;
        }
    }

    /**
     * The result comes from the static AppFlags.adsDisabled, not from the context.
     */
    public static boolean isFlagEnabled(Context context) {
        return AppFlags.adsDisabled;
    }

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that some active network exists, not that it can reach anything.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    public static boolean isFirstTime(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so a fresh install reports a first run until setFirstTime writes
        // false.
        return sharedPref.getBoolean("is_first_time", true);
    }

    public static boolean isAudioRecordOnProgress(Context context) {
        return JalleRiaHelper.getBooleanPref("audio_record_on_progress", context);
    }

    public static boolean isSubscribed(Context context) {
        // Subscription is encoded as the int 100 in the default preferences. A missing key reads
        // as 0, which means not subscribed.
        return getDefaultPrefInt(context,"subscription") == 100;
    }


    public static boolean createAppDirectories() {
        File rootFolder = new File(AppConstants.rootDir);
        ensureDirectory(rootFolder);
        File tempFolder = new File(AppConstants.tempDir);
        ensureDirectory(tempFolder);
        File recordingsFolder = new File(AppConstants.recordingsDir);
        ensureDirectory(recordingsFolder);
        // Returns true whatever ensureDirectory reports, so a failed mkdirs is not seen by the
        // caller.
        return true;
    }

    /**
     * Returns the result of mkdirs only when the path is missing. An existing path gives true,
     * even if it is a plain file.
     */
    public static Boolean ensureDirectory(File directoty) {
        if (!directoty.exists()) {
            return directoty.mkdirs();
        }
        return true;
    }

    public static void showInterstitial(androidx.appcompat.app.AppCompatActivity activity, int requestCode) {
        // Opens the purchase fragment through PromoPurchaseHelper with the request code and a null
        // third argument.
        PromoPurchaseHelper.showPurchaseFragment(activity, requestCode, null);

    }

    /**
     * A name with no dot is returned whole. "a.b.mp3" gives "a.b".
     */
    public static String stripExtension(String str) {
        int dot = str.lastIndexOf(".");
        return dot < 0 ? str : str.substring(0, dot);
    }

    public static void updateUserType(Context context) {
        // Maps the subscription preference onto the shared User.userType value: 100 gives
        // SUBSCRIBED, anything else FREE.
        if (isSubscribed(context))
            User.userType.setValue(User.Type.SUBSCRIBED);
        else
            User.userType.setValue(User.Type.FREE);
    }

    public static View shakeView(View v, int duration, int amplitude) {
        // Moves the view horizontally between -amplitude and +amplitude. With REVERSE and 20
        // repeats it runs 21 passes, so duration 50 shakes for about 1050 ms.
        Animation shake = new TranslateAnimation(-amplitude, amplitude, 0, 0);
        shake.setDuration(duration);
        shake.setRepeatMode(Animation.REVERSE);
        shake.setRepeatCount(20);
        v.startAnimation(shake);
        return v;
    }


    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void setFirstTime(Context context, boolean value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // commit writes synchronously, so a read made right after this call sees the new value.
        editor.putBoolean("is_first_time", value).commit();

    }

    public static void setLifetimeStatus(Context context, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes asynchronously, unlike setProUser, which commits.
        prefs.edit().putBoolean("lifetime_status", value).apply();
    }


    public static void setDefaultPrefInt(Context context, String key, int value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value).commit();
    }

    public static void setAudioRecordOnProgress(Context context, boolean value) {
        JalleRiaHelper.putBooleanPref("audio_record_on_progress", value, context);
    }

    public static void setSessionCount(Context context, int value) {
        // The file name depends on the class of the passed context. A count saved from one
        // Activity is only read back by getSessionCount with a context of the same class.
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName() + context.getClass().getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(AppConstants.totalSaveKey, value).commit();
    }

    public static void putBooleanPref(String key, boolean value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putIntPref(String key, int value, Context context) {
        // Same per-class file as getIntPref, so writer and reader must pass contexts of the same
        // class.
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName() + context.getClass().getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value).commit();
    }

    public static void putStringPref(String key, String value, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName() + context.getClass().getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value).apply();
    }

    public static void setProUser(Context context, boolean status) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("is_a_pro_user", status).commit();
    }


    public static boolean isValidUri(Uri uri) {
        return true;
    }

    public static void checkAppVersion(Context context) {
        int lastVersionCode = 0;
        try {
            lastVersionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionCode;
            // This file is named by the class simple name alone, without the package prefix, so
            // clearing it leaves the other per-class files untouched.
            SharedPreferences prefs = context.getSharedPreferences(context.getClass().getSimpleName(), Context.MODE_PRIVATE);
            int currentVersionCode = prefs.getInt("VERSION_CODE", 0);
            // On any change of version code, including the first run, where the stored 0 differs,
            // every key in this file is wiped before the new code is stored.
            if (currentVersionCode != lastVersionCode) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.putInt("VERSION_CODE", lastVersionCode);
                editor.apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void showCustomDialog(final Context context, String string, int fontType, int fontSize) {
        // Posted to the main handler, so the context must be an Activity; the casts below throw
        // otherwise.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.custom_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);
                TextView textView = (TextView) view.findViewById(R.id.textview_custom_dialog);
                textView.setText(string);
                // A fontSize of -1 keeps the text size from the layout.
                if (fontSize != -1)
                    textView.setTextSize(fontSize);
                Button ok_button = (Button) view.findViewById(R.id.ok_button_custom_dialog);
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                ok_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping OK closes the dialog and then sends the "file_saved" broadcast,
                        // but only while the activity is not finishing.
                        if (!((Activity) context).isFinishing()) {
                            dialog.dismiss();
                            context.sendBroadcast(new Intent().setAction("file_saved"));
                        }
                    }
                });

                if (!dialog.isShowing())
                    dialog.dismiss();
                // Showing a window for an activity that is finishing is skipped, so the dialog
                // silently never appears in that case.
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                }
            }
        });


    }

    public static void deleteTempFiles() {
        // Built from rootDir plus "temp" rather than from AppConstants.tempDir.
        File tempFolder = new File(AppConstants.rootDir + "/" + "temp");
        if (tempFolder.exists() && tempFolder.isDirectory()) {
            File[] listOfFiles = tempFolder.listFiles();
            // Deletes only the top-level entries. A subfolder that still holds files is left in
            // place, which also keeps the temp folder itself from being removed.
            for (File file : listOfFiles) {
                file.delete();
            }
            tempFolder.delete();
        }
    }

    public static int getMediaDuration(Context context, File file) {
        // MediaPlayer.create returns null when the media cannot be prepared; that case is reported
        // as -1.
        MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(file));

        if (mp == null) {
            return -1;
        } else {
            try {
                // On an exception the code waits 100 ms and asks once more. The finally block
                // releases the player after the return value has been read, so the player is never
                // leaked.
                return mp.getDuration();
            } catch (Exception e) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
                return mp.getDuration();
            } finally {
                mp.release();
            }
        }

    }

    public static String getFileDurationText(File file, Activity thisActivity, Context context) {


        if (!file.exists()) {
            return "file error";
        } else {
            // A file that exists but cannot be opened gives -1, which formatDuration renders as
            // "00:00:00".
            return JalleRiaHelper.formatDuration((long) getMediaDuration(context, file));
        }
    }

    /**
     * Same retry-and-release pattern as getMediaDuration, applied to a content or file Uri.
     */
    public static int getUriDuration(Context context, Uri uri) {
        MediaPlayer mp = MediaPlayer.create(context, uri);
        if (mp == null) {
            return -1;
        } else {
            try {
                return mp.getDuration();
            } catch (Exception e) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
                return mp.getDuration();
            } finally {
                mp.release();
            }
        }
    }

    public static boolean getBooleanPref(String key, Context context) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean word = sharedPref.getBoolean(key, false);
        return word;
    }

    /**
     * Asks the content provider for its DATA column and returns the first row's value. It returns
     * null when there is no row, when the column is missing, or when the query throws; the cursor
     * is closed in every case.
     */
    public static String getFilePathFromUri(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                    path = cursor.getString(columnIndex);
                } catch (IllegalArgumentException e) {
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    public static DocumentFile getDocumentFileForTitle(Context context,String fileTitle, String fileExtension){
        try {
            // Walks from the tree root to "Noise_Reducer", then to the extension folder, then to
            // fileTitle, matched by display name. A missing level makes the next findFile call
            // throw, and that yields null.
            DocumentFile delDocFile = DocumentFile.fromTreeUri(context.getApplicationContext(),
                            Uri.parse(AppPrefs.INSTANCE.getFolderUri(context)))
                    .findFile("Noise_Reducer".replaceAll("/", ""))
                    .findFile(fileExtension)
                    .findFile(fileTitle);
            return delDocFile;
        } catch(Exception e){
            Log.e("docFileVob11", "getDocumentFileForTitle: "+e.getMessage());
            return null;
        }
    }



    public static int dpToPx(Activity context, int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The product is truncated: 10 dp at density 2.75 gives 27.5, returned as 27.
        return (int) (dp * displayMetrics.density);
    }

    public static String formatDuration(long millis) {
        // Hours are not wrapped. 3,723,000 ms gives "01:02:03", and 90,000,000 ms gives
        // "25:00:00".
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }


    /**
     * Same output as formatDuration, reached by subtraction instead of modulo: 3,723,000 ms gives
     * 62 minutes minus 60, then 3723 seconds minus 3720, so "01:02:03".
     */
    public static String formatHms(Long millis) {
        return String.format(Locale.US, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    public static int getIntPref(String key, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName() + context.getClass().getSimpleName(), Context.MODE_PRIVATE);
        // Reads from the per-class file; a missing key gives -1. getDefaultPrefInt instead reads
        // the default store with a default of 0.
        int word = sharedPref.getInt(key, -1);
        return word;
    }

    public static String formatMinutes(long duration) {
        // Truncates, so 119,999 ms reads "1 Mins".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        return String.format(Locale.US, "%d Mins", minutes);}

    public static SavedOutput createOutputFile(Context context, String fileName, String fileExtension, Boolean isAudio, String subFolder) {
        try {

            DocumentFile parentDir =  DocumentFile.fromTreeUri(context, Uri.parse(AppPrefs.INSTANCE.getFolderUri(context.getApplicationContext())));
            // Prefixing the path lets the loop below create "Noise_Reducer" and the subfolder when
            // they are missing. Any slashes inside fileName become further folders.
            fileName = "Noise_Reducer"+"/"+subFolder+"/"+fileName;

            // walk the path, creating any folder that is missing
            String nextToken = fileName;
            int tokenIndex = nextToken.indexOf('/');
            while (tokenIndex != -1) {
                // Empty segments are skipped, so an empty subFolder, which gives
                // "Noise_Reducer//name", does not create a nameless folder.
                if (!nextToken.substring(0, tokenIndex).isEmpty()) {
                    DocumentFile child = parentDir.findFile(nextToken.substring(0, tokenIndex));
                    if (child == null) {
                        child = parentDir.createDirectory(nextToken.substring(0, tokenIndex));
                    }
                    parentDir = child;
                }
                nextToken = nextToken.substring(tokenIndex + 1);
                tokenIndex = nextToken.indexOf('/');
            }
            // Only the text after the last slash is kept as the file name.
            int lastIndex = fileName.lastIndexOf('/');
            if(lastIndex!=-1){
                fileName = fileName.substring(lastIndex+1);
            }


            int numberForExtension = 1;
            String newFileName = fileName;
            // Appends _1, _2 and so on until the name is free. With rec.mp3 and rec_1.mp3 present,
            // "rec" becomes rec_2.
            while (parentDir.findFile(newFileName + "." + fileExtension) != null) {
                newFileName = fileName + "_" + numberForExtension;
                numberForExtension++;
            }
            Uri fileUri = parentDir.createFile((isAudio)?"audio/*":"video/*", newFileName + "." + fileExtension).getUri();
            // Returns the new document URI together with the base name, without its extension.
            SavedOutput savedOutput = new SavedOutput(fileUri, newFileName);
            return savedOutput;
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().setCustomKey("CheckContext", context==null);
            // Holds fileName as it was when the failure happened, which may already be the
            // prefixed path or the last segment.
            FirebaseCrashlytics.getInstance().setCustomKey("fileName", fileName);
            FirebaseCrashlytics.getInstance().setCustomKey("fileFormat", fileExtension);
            FirebaseCrashlytics.getInstance().setCustomKey("isAudio", isAudio);
            FirebaseCrashlytics.getInstance().setCustomKey("subFolder", subFolder);



            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
            return null;
        }
    }

    public static void setSavedFolderUri(Context context, Uri treeUri) {
        DocumentFile pickedDir = DocumentFile.fromTreeUri(context, treeUri);
        // Writes only the shared static AppState.folderRootUri; the file-creation methods here
        // read the root from AppPrefs instead.
        AppState.folderRootUri = pickedDir.getUri();
    }


    public static float microsToSeconds(Long duration) {
        // 2,500,000 microseconds gives 2.5f. A null Long throws when it is unboxed.
        double seconds = (double) (duration / 1_000_000d);
        return (float) seconds;
    }

    public static int getDefaultPrefInt(Context context, String key) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        int word = sharedPref.getInt(key, 0);
        return word;
    }


    public static String getSafWriteParameter(String outputFile, Context context) {

        // FFmpegKitConfig turns the content Uri into a parameter string that an FFmpeg command can
        // use as a writable output.
        return FFmpegKitConfig.getSafParameterForWrite(context, Uri.parse(outputFile));

    }

    public static int getSessionCount(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName() + context.getClass().getSimpleName(), Context.MODE_PRIVATE);
        // Same per-class file as setSessionCount; a missing key gives 0.
        int word = sharedPref.getInt(AppConstants.totalSaveKey, 0);
        return word;
    }

    public static String getStringPref(String key, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName() + context.getClass().getSimpleName(), Context.MODE_PRIVATE);
        // Same per-class file as putStringPref; a missing key gives null.
        String word = sharedPref.getString(key, null);
        return word;
    }


    public static String getAvailableFileName(Context context, String fileName, String fileExtension, Boolean isVideo, String subFolder) {
        try {
            // Repeats createOutputFile's folder walk, so missing folders are created here too. No
            // file is made, so the returned name is not reserved until createOutputFile runs its
            // own search again.
            DocumentFile parentDir =  DocumentFile.fromTreeUri(context.getApplicationContext(), Uri.parse(AppPrefs.INSTANCE.getFolderUri(context.getApplicationContext())));

            fileName = "Noise_Reducer"+"/"+subFolder+"/"+fileName;
            // walk the path, creating any folder that is missing
            String nextToken = fileName;
            int tokenIndex = nextToken.indexOf('/');
            while (tokenIndex != -1) {
                if (!nextToken.substring(0, tokenIndex).isEmpty()) {
                    DocumentFile child = parentDir.findFile(nextToken.substring(0, tokenIndex));
                    if (child == null) {
                        child = parentDir.createDirectory(nextToken.substring(0, tokenIndex));
                    }
                    parentDir = child;
                }
                nextToken = nextToken.substring(tokenIndex + 1);
                tokenIndex = nextToken.indexOf('/');
            }

            int lastIndex = fileName.lastIndexOf('/');
            if(lastIndex!=-1){
                fileName = fileName.substring(lastIndex+1);
            }

            int numberForExtension = 1;
            String newFileName = fileName;
            // Same suffix search as createOutputFile. The name comes back without its extension,
            // or null if anything throws.
            while (parentDir.findFile(newFileName + "." + fileExtension) != null) {
                newFileName = fileName + "_" + numberForExtension;
                numberForExtension++;
            }


            return newFileName ;
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }


}
