/*
 * Runs MainActivity under Robolectric against the bundled Wallpaper.zip. The assertions expect
 * three categories, Nature, Ocean and Sunset, with Ocean/ocean_3.webp among them. startApp and row
 * are shared with the other test classes. startApp has to poll because the list fills only after
 * the unzip task calls back. The tests cover the first and a later start, the policy button, and
 * the daily alarm with its broadcast to DailyDialog.
 */
package com.calteza.whatswallwtsappchatbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calteza.whatswallwtsappchatbg.extra.AppUtils;
import com.calteza.whatswallwtsappchatbg.extra.DailyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as the launcher does and waits until the first screen lists the categories. */
    static MainActivity startApp() throws InterruptedException {
        // setup drives the activity through create, start and resume, so onCreate's unzip or list
        // fill has already begun on return.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rc1);
        // At most 500 rounds of 20 ms, about 10 s; if the list is still empty after that, the
        // caller's own assertions fail.
        for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            // The sleep gives the unzip work real time, and idle then runs whatever it has posted
            // to the paused main looper, such as the callback that fills the list.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** The row of the first screen, or of a grid, whose label reads text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The cast needs each row's root view to be the label itself. Only laid-out children
            // are searched, so a row that is off screen is not found.
            if (((TextView) list.getChildAt(i)).getText().toString().equals(text))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void firstStartUnpacksAndListsCategoriesAndLaterStartDoesNotUnpackAgain() throws Exception {
        MainActivity first = startApp();
        RecyclerView list = first.findViewById(R.id.rc1);
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, "Nature");
        row(list, "Ocean");
        row(list, "Sunset");
        assertTrue(new File(first.getFilesDir(), "Wallpaper/categories/Ocean/ocean_3.webp").isFile());
        assertTrue(AppUtils.isWallpaperSaved());
        // The one dialog is the first start's progress dialog, and the count stays 1 after the
        // second start.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // No polling is needed here: with the flag set, showCategories runs inside onCreate.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flag is set, so no progress dialog shows and the list is there at once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(3, ((RecyclerView) later.findViewById(R.id.rc1)).getAdapter().getItemCount());
    }

    @Test
    public void policyButtonOpensThePolicyPage() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.ivPolicy).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), started.getComponent().getClassName());

        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, started).setup().get();
        WebView page = policy.findViewById(R.id.webPolicy);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        // AssetManager.open throws when the asset is missing, so this line checks that the page is
        // bundled.
        assertNotNull(policy.getAssets().open("privacy_policy.html"));
    }

    @Test
    public void dailyReminderClearsTheFlagOnceThenNotifies() throws Exception {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // This alarm is the one setDailyReminder scheduled when startApp ran onCreate.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DailyDialog.class.getName(), broadcast.getComponent().getClassName());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The start set the flag, so the first broadcast only clears it.
        assertTrue(AppUtils.isPopupShown());
        // send fires the broadcast to DailyDialog, and idle lets it be delivered before the flag
        // is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppUtils.isPopupShown());
        // 101 is the id of the notification the second broadcast posts; after the first broadcast
        // it is absent.
        assertNull(shadowOf(notifications).getNotification(101));

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications).getNotification(101);
        PendingIntent open = notification.contentIntent;
        assertEquals(MainActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
    }
}
