/*
 * Drives the screens end to end under Robolectric. Each test goes from the first screen into the
 * Ocean grid, then opens PreviewActivity at the second image. From there the tests page, toggle
 * the bar, mark favourites, save, share, and follow the storage-permission paths. Robolectric does
 * not launch the next screen, so each step reads the intent the last screen started and builds the
 * next activity from it. tap advances the paused clock past the click guards before each click and
 * runs posted work after it. install registers a chat app only when a test wants it present, and
 * written files are checked under Chat Wallpapers in external storage.
 */
package com.calteza.whatswallwtsappchatbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WallpaperFlowTest {

    /**
     * Tests that write files grant this first; the permission tests leave it withheld.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Taps after the screens' double-tap guards (at most 1 s) have passed. */
    private static void tap(View view) {
        // 1100 ms clears the 1 s guard with 100 ms to spare, even when two taps follow each other.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // performClick returns true only when a click listener is attached, so a tap on a view
        // with no handler fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity activity, Class<?> expected) {
        // Returns and removes the oldest intent not yet read. When nothing was started it is null,
        // and the getComponent call fails the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Registers the package with a launcher activity named <package>.Main that answers
     * MAIN/LAUNCHER, so the package has a launch activity to resolve.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
    }

    /** From the first screen: the Ocean grid, then the preview of its second image. */
    private static ActivityController<PreviewActivity> openPreview() throws Exception {
        MainActivity main = MainActivityTest.startApp();
        tap(MainActivityTest.row((RecyclerView) main.findViewById(R.id.rc1), "Ocean"));
        Intent intent = started(main, SubCatActivity.class);
        assertEquals("Ocean", intent.getStringExtra("p1"));
        SubCatActivity grid = Robolectric.buildActivity(SubCatActivity.class, intent).setup().get();
        assertEquals("Ocean", ((TextView) grid.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView images = grid.findViewById(R.id.rc1);
        assertEquals(3, images.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // posted work gets 100 ms of clock before the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Adapter position 1 is the second image; its ivB is the tappable thumbnail.
        tap(images.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivB));
        // Returns the controller rather than the activity, so a test can drive it further through
        // its lifecycle, as the share test does with destroy.
        return Robolectric.buildActivity(PreviewActivity.class, started(grid, PreviewActivity.class)).setup();
    }

    private static File shown(PreviewActivity preview) {
        // previewPaths is a static list on PreviewActivity, indexed by the pager's current page;
        // for example, page 1 maps to the second Ocean path.
        return new File(PreviewActivity.previewPaths.get(((ViewPager) preview.findViewById(R.id.viewPager)).getCurrentItem()));
    }

    private static File appFolder(String child) {
        // Files written by saving and sharing land under external storage in this folder.
        return new File(Environment.getExternalStorageDirectory(), "Chat Wallpapers/" + child);
    }

    @Test
    public void categoryGridShowsItsImagesAndOpensThePreviewAtTheTappedOne() throws Exception {
        PreviewActivity preview = openPreview().get();
        // The preview holds all three Ocean images, not just the tapped one.
        assertEquals(3, PreviewActivity.previewPaths.size());
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Ocean", shown(preview).getParentFile().getName());
    }

    @Test
    public void previewPagesHidesArrowsAtTheEndsTogglesTheBarAndBackFinishesAfterASecond() throws Exception {
        PreviewActivity preview = openPreview().get();
        ViewPager pager = preview.findViewById(R.id.viewPager);
        View prev = preview.findViewById(R.id.ivPrev);
        View next = preview.findViewById(R.id.ivNext);
        assertEquals(View.VISIBLE, prev.getVisibility());
        // From page 1 the next arrow moves to page 2, the last page, which hides that arrow.
        tap(next);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        tap(prev);
        // Two taps go from page 2 to page 0, which hides the previous arrow and shows the next
        // arrow again.
        tap(prev);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        View topBar = preview.findViewById(R.id.rlTop);
        // Tapping the page image toggles the top bar, so two taps restore it.
        tap(pager.findViewById(R.id.iv1));
        assertEquals(View.GONE, topBar.getVisibility());
        tap(pager.findViewById(R.id.iv1));
        assertEquals(View.VISIBLE, topBar.getVisibility());

        tap(preview.findViewById(R.id.ivBack));
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Showing ads...", shadowOf(wait).getMessage());
        // Back first shows the "Showing ads..." dialog and finishes only when the clock passes a
        // further second.
        assertFalse(preview.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void heartAddsAndRemovesAndTheFavouritesScreenFollows() throws Exception {
        PreviewActivity preview = openPreview().get();
        ImageView heart = preview.findViewById(R.id.ivFavorite);
        // The heart's state is read from the drawable resource it was created from: ic_unfavorite
        // means not a favourite.
        assertEquals(R.drawable.ic_unfavorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        tap(heart);
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // Toggling sets RESULT_OK, which lets the screen that opened the preview refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        // A fresh MainActivity in the same test still sees the favourite, so it is kept outside
        // the activity that added it.
        MainActivity main = MainActivityTest.startApp();
        tap(main.findViewById(R.id.ivFav));
        MyFavActivity favourites = Robolectric.buildActivity(MyFavActivity.class, started(main, MyFavActivity.class)).setup().get();
        RecyclerView list = favourites.findViewById(R.id.rc1);
        assertEquals(1, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivB));
        Intent open = started(favourites, PreviewActivity.class);
        PreviewActivity favPreview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        ImageView favHeart = favPreview.findViewById(R.id.ivFavorite);
        assertEquals(R.drawable.ic_favorite, shadowOf(favHeart.getDrawable()).getCreatedFromResId());
        tap(favHeart);
        assertEquals("Removed", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_unfavorite, shadowOf(favHeart.getDrawable()).getCreatedFromResId());

        // The favourites screen gets the preview's result by hand. With the only favourite
        // removed, it hides the list and shows tvEmpty.
        shadowOf(favourites).receiveResult(open, shadowOf(favPreview).getResultCode(), null);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void saveWritesAJpegAndLaunchesTheInstalledChatApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        PreviewActivity preview = openPreview().get();
        // The expected path swaps webp for jpg in the shown name; for example, ocean_3.webp would
        // be saved as Chat Wallpapers/Ocean/ocean_3.jpg.
        File saved = appFolder("Ocean/" + shown(preview).getName().replace("webp", "jpg"));

        tap(preview.findViewById(R.id.ivSetAs));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.ivSave));
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(0xFF, in.read());
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the file is a real JPEG and not a
            // copied WebP.
            assertEquals(0xD8, in.read());
        }
        assertEquals("Whatsapp not installed", ShadowToast.getTextOfLatestToast());
        // With neither chat app installed, the file is still written, but only a toast follows.
        assertNull(shadowOf(preview).getNextStartedActivity());

        install("com.whatsapp.w4b");
        tap(dialog.findViewById(R.id.ivSave));
        assertEquals("com.whatsapp.w4b", shadowOf(preview).getNextStartedActivity().getComponent().getPackageName());
        install("com.whatsapp");
        tap(dialog.findViewById(R.id.ivSave));
        // With both packages installed, com.whatsapp is launched rather than com.whatsapp.w4b.
        assertEquals("com.whatsapp", shadowOf(preview).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void shareWritesAPngAndOffersItWithTheText() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<PreviewActivity> controller = openPreview();
        PreviewActivity preview = controller.get();
        // Shares go to a share folder as PNG; for example, ocean_3.webp would become Chat
        // Wallpapers/share/ocean_3.png.
        File png = appFolder("share/" + shown(preview).getName().replace("webp", "png"));

        tap(preview.findViewById(R.id.ivShare));
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The plain share names no package, so the chooser offers every app that accepts it.
        assertNull(share.getPackage());
        assertEquals(Uri.fromFile(png), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(preview.getPackageName()));
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(0x89, in.read());
            // 0x89 followed by 'P' opens the PNG signature.
            assertEquals('P', in.read());
        }

        tap(preview.findViewById(R.id.ivShareToWhatsApp));
        assertEquals("Whatsapp not installed", ShadowToast.getTextOfLatestToast());
        install("com.whatsapp.w4b");
        tap(preview.findViewById(R.id.ivShareToWhatsApp));
        Intent aimed = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The WhatsApp share aims at the one installed package and carries the same PNG.
        assertEquals("com.whatsapp.w4b", aimed.getPackage());
        assertEquals(Uri.fromFile(png), aimed.getParcelableExtra(Intent.EXTRA_STREAM));

        // Leaving the preview cleans the share folder.
        controller.pause().stop().destroy();
        assertFalse(png.exists());
    }

    @Test
    public void withoutPermissionTheRequestGoesOutAndAGrantReplaysTheTap() throws Exception {
        PreviewActivity preview = openPreview().get();
        tap(preview.findViewById(R.id.ivShare));
        // 102 is the request code for a share tap; Robolectric records the request as an
        // ACTION_REQUEST_PERMISSIONS activity start.
        assertEquals(102, shadowOf(preview).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(preview).getNextStartedActivity().getAction());
        // Without the permission, nothing is written before the request is answered.
        assertFalse(appFolder("share").exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Robolectric does not answer the request, so the result is delivered by hand; a grant
        // replays the pending share, which starts the chooser.
        preview.onRequestPermissionsResult(102, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(preview).getNextStartedActivity().getAction());
    }

    @Test
    public void aDenialShowsTheRetryDialogWhenARationaleIsDueElseTheSettingsDialog() throws Exception {
        PreviewActivity preview = openPreview().get();
        tap(preview.findViewById(R.id.ivSetAs));
        shadowOf(preview.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // 101 is the request code for the set-as tap. With a rationale due, a denial opens the
        // androidx retry dialog.
        preview.onRequestPermissionsResult(101, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals("RE-TRY", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // RE-TRY asks again with the same code and dismisses the dialog.
        assertEquals(101, shadowOf(preview).getLastRequestedPermission().requestCode);
        assertFalse(retry.isShowing());

        shadowOf(preview.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        preview.onRequestPermissionsResult(101, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The settings dialog is a platform android.app.AlertDialog, so it is read through
        // ShadowAlertDialog and not cast like the retry dialog.
        android.app.AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(settings);
        assertTrue(shadowOf(settings).getMessage().toString().contains("Settings"));
        // After the denials, no save has happened.
        assertFalse(appFolder("Ocean").exists());
    }
}
