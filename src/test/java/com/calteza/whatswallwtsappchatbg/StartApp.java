/*
 * Reuses MainActivityTest.startApp, so it waits for the unzip in the same way, then prints the app
 * name and the text of each laid-out row. It asserts nothing, so it passes even when the list
 * stays empty.
 */
package com.calteza.whatswallwtsappchatbg;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric (see the README): builds MainActivity, runs it until the
 * bundled wallpapers are unpacked and prints the categories that the first screen lists. Not a
 * test: the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = MainActivityTest.startApp();
        RecyclerView list = activity.findViewById(R.id.rc1);
        System.out.println(activity.getString(R.string.app_name) + " lists:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
        }
    }
}
