/*
 * Gathers static helpers used across the app: runtime permission checks, JPEG re-encoding,
 * directory cleanup, dp and navigation bar measurements, an installed-package check, a dialog that
 * leads to settings, and a daily 10:00 reminder alarm. The constructor fills the static fields
 * wallpaperDir, prefs and pedit. One instance must therefore be created with a Context before any
 * preference getter or setter runs, or prefs and pedit are null. The "popup" flag written by
 * setDailyReminder is read by DailyDialog through isPopupShown, and each setter commits
 * synchronously.
 */
package com.calteza.whatswallwtsappchatbg.extra;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calteza.whatswallwtsappchatbg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class AppUtils {

    /**
     * Set by the constructor to filesDir/Wallpaper; null until an instance has been created.
     */
    public static File wallpaperDir;

    /**
     * A single editor shared by all setters; each setter commits right after its put.
     */
    static SharedPreferences.Editor pedit;

    static SharedPreferences prefs;

    public AppUtils(Context context) {
        // The preferences file is named after the app_name string and opened in private mode.
        prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        pedit = prefs.edit();

        wallpaperDir = new File(context.getFilesDir(), "Wallpaper");
    }

    /**
     * Returns true when every permission is already granted, or on API levels below 23, where
     * permissions are granted at install. At the first missing permission it requests the whole
     * array at once and returns false, so the answer arrives later in the activity's
     * onRequestPermissionsResult with reqCode. The context must be an Activity for the cast to
     * succeed.
     */
    public static boolean requestPermissions(Context context, String[] permission, int reqCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permission) {
                if (ContextCompat.checkSelfPermission(context.getApplicationContext(), p) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, permission, reqCode);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Re-encodes the decoded image as JPEG at quality 100. Throws when it cannot be decoded or written.
     */
    public static void saveBitmapAsJpeg(File input, File output) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(input.getAbsolutePath());
        try (FileOutputStream fileOutputStream = new FileOutputStream(output)) {
            // Quality 100 is the highest JPEG setting; a false result from compress becomes an
            // IOException, and try-with-resources still closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream))
                throw new IOException("Unable to write " + output);
            fileOutputStream.flush();
        }
    }

    /**
     * Deletes the entries directly inside a directory and ignores each delete result; a missing
     * path, a plain file, or a directory whose listing returns null leaves it without action.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists())
            return;
        if (fileOrDirectory.isDirectory()) {
            String[] files = fileOrDirectory.list();
            if (files == null)
                return;
            for (String child : files) {
                File f = new File(fileOrDirectory, child);
                f.delete();
            }
        }
    }

    public static int dpToPx(int dp) {
        // Scales by the system display density and truncates; e.g. 12 dp at density 2.75 is 33.0,
        // giving 33 px, and at density 1.5 it gives 18 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Estimates the navigation bar height as the gap between the full display height and the
     * height available to the app window; e.g. a real height of 2340 px and a usable height of
     * 2214 px give 126, while equal heights give 0.
     */
    public static int getNavigationBarHeight(Activity activity) {
        DisplayMetrics usableMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usableMetrics);

        int usableHeight = usableMetrics.heightPixels;

        DisplayMetrics realMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getRealMetrics(realMetrics);

        int realHeight = realMetrics.heightPixels;

        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }


    /**
     * Defaults to false before any value has been stored.
     */
    public static boolean isPopupShown() {
        return prefs.getBoolean("popup", false);
    }

    /**
     * Defaults to 0 when no rate has been stored.
     */
    public static int getRate() {
        return prefs.getInt("rate", 0);
    }

    public static boolean isWallpaperSaved() {
        return prefs.getBoolean("saveWallpaper", false);
    }


    /**
     * Presence is judged by whether getPackageInfo finds the package; NameNotFoundException means
     * it is not installed.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the dialog indicating that the app needs some permissions and leads to the app's settings screen.
     *
     * @param context Activity context.
     */
    public static void showPermissionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage("You have disabled the permissions," +
                "\nTo enable the permissions please go to Settings -> Permissions and enable the required Permissions," +
                "\npressing OK you will be navigated to Settings screen.").setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's own details page in system settings, where the user can grant
                // permissions, then closes the dialog.
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(i);
                dialog.cancel();
            }
        }).show().setCanceledOnTouchOutside(true);
    }

    /**
     * When show is true, schedules a repeating RTC_WAKEUP alarm for 10:00:00 on today's date,
     * every 24 hours, that broadcasts to DailyDialog; when show is false, only the flag is
     * written. Request code 0 with FLAG_UPDATE_CURRENT makes repeat calls reuse one PendingIntent,
     * so a new alarm replaces the earlier one instead of adding another. In both cases show is
     * stored as "popup".
     */
    public static void setDailyReminder(Context context, boolean show) {

        /// 10 AM ALARM IS SET
        if (show) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 10);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            Intent notificationIntent = new Intent(context, DailyDialog.class);
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);
        }

        pedit.putBoolean("popup", show);
        pedit.commit();
    }

    public static void setRate(int r) {
        pedit.putInt("rate", r);
        pedit.commit();
    }

    public static void setSaveWallpaper(boolean flag) {
        pedit.putBoolean("saveWallpaper", flag);
        pedit.commit();
    }

}
