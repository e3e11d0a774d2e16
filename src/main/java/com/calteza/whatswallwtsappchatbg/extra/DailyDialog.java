/*
 * Receives the daily alarm set by AppUtils.setDailyReminder and decides whether to post a reminder
 * notification. It creates an AppUtils instance to load preferences, then reads the "popup" flag.
 * When the flag is set, it clears it through setDailyReminder(context, false) and posts nothing;
 * when it is clear, it posts a high-priority notification that opens MainActivity. Because
 * setDailyReminder(true) also stores the flag as true, the first alarm after scheduling only
 * clears it, and later alarms post the notification while it stays false.
 */
package com.calteza.whatswallwtsappchatbg.extra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calteza.whatswallwtsappchatbg.MainActivity;
import com.calteza.whatswallwtsappchatbg.R;

public class DailyDialog extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // initializes the shared preferences read below
        new AppUtils(context);
        if (AppUtils.isPopupShown()) {
            AppUtils.setDailyReminder(context, false);
        } else {
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent notificationIntent = new Intent(context, MainActivity.class);
                // CLEAR_TOP reuses an existing MainActivity in the task by removing the activities
                // above it.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Android 8.0 and later require a channel; creating one with an existing id leaves
                // a single channel, so repeating this on every alarm adds none.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = "Channel name";
                    String description = "Channel description";
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel("default", name, importance);
                    mChannel.setDescription(description);
                    notificationManager.createNotificationChannel(mChannel);
                }

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default");
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                mBuilder.setSmallIcon(R.drawable.ic_notification);
                mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
                mBuilder.setContentText("Set your WhatsApp chat wallpaper using this app");
                // The priority applies to devices below Android 8.0, where channel importance is
                // not used.
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
                // Tapping the notification opens the content intent and removes it.
                mBuilder.setAutoCancel(true);
                mBuilder.setWhen(System.currentTimeMillis());
                mBuilder.setContentIntent(resultPendingIntent);
                // The fixed id 101 means a new reminder replaces an earlier unread one instead of
                // stacking.
                notificationManager.notify(101, mBuilder.build());

            } catch (Exception e) {
                // A failure while posting is logged rather than thrown out of onReceive.
                e.printStackTrace();
            }
        }
    }
}
