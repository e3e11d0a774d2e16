/*
 * Pages full-screen through the image paths in the static previewPaths list, starting at the index
 * passed as extra "p1", with banner and interstitial ads. Every toolbar button shares one
 * debounced click listener: favorite toggles the current path in FavDbHelper and sets RESULT_OK,
 * prev and next move the pager, and set-as and both share buttons first go through
 * AppUtils.requestPermissions for storage. When a permission result arrives later,
 * onRequestPermissionsResult replays the matching button's click. Shared copies go to a share
 * folder that onDestroy deletes, and back shows the interstitial, if loaded, before finishing.
 */
package com.calteza.whatswallwtsappchatbg;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.calteza.whatswallwtsappchatbg.extra.AppUtils;
import com.calteza.whatswallwtsappchatbg.extra.FavDbHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity {

    /**
     * Must be set by the caller before this activity starts; the pager, favorite icon and file
     * operations all index into it with the pager's current item.
     */
    public static ArrayList<String> previewPaths;
    /**
     * Null until a load succeeds, and set back to null after a failed load or a dismissal;
     * showInterstitialAd checks it.
     */
    private InterstitialAd interstitialAd;
    ImageView backButton;
    ImageView favoriteButton;
    ImageView nextButton;
    ImageView prevButton;
    ImageView setAsButton;
    ImageView shareButton;
    ImageView shareWhatsAppButton;
    RelativeLayout topBar;
    ViewPager viewPager;
    FavDbHelper favoritesStore;
    /**
     * While true, clicks within 500 ms of the last accepted one are dropped; prev, next and a
     * permission grant set it false so the very next click skips that check, and each accepted
     * click sets it back to true.
     */
    boolean clickEnabled = true;
    private long lastClickTime = 0;

    //admob ads------------------------------------------------------------------------
    private FrameLayout adContainer;
    private AdView bannerAd;

    /**
     * Banner width in dp is screen pixels divided by density, e.g. 1440 px at density 3.5 gives
     * 411 dp.
     */
    private AdSize createAdSize () {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels/density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private void loadBannerAd () {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }
    //----------------------------------------------------------------------------------

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //preventing double, using threshold of 500 ms
                if (SystemClock.elapsedRealtime() - lastClickTime < 500 && clickEnabled) {
                    // Reached when clickEnabled is true and under 500 ms have passed, e.g. a click
                    // at 10200 ms after one accepted at 10000 ms.
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                clickEnabled = true;
                if (view == backButton) {
                    onBackPressed();
                } else if (view == favoriteButton) {
                    // A result of -1 takes the add branch; any other id takes the remove branch.
                    if (favoritesStore.findFavoriteId(previewPaths.get(viewPager.getCurrentItem())) == -1) {
                        favoritesStore.addFavorite(previewPaths.get(viewPager.getCurrentItem()));
                        Toast.makeText(PreviewActivity.this, "Added", Toast.LENGTH_SHORT).show();
                    } else {
                        favoritesStore.removeFavorite(previewPaths.get(viewPager.getCurrentItem()));
                        Toast.makeText(PreviewActivity.this, "Removed", Toast.LENGTH_SHORT).show();
                    }
                    // MyFavActivity reloads its grid on RESULT_OK. Every toggle sets it, even an add
                    // followed by a remove.
                    setResult(RESULT_OK);
                    updateFavoriteIcon();
                } else if (view != setAsButton) {
                    // This branch covers prev, next and both share buttons; set-as falls through
                    // to the final else-if below.
                    if (view == prevButton) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                        clickEnabled = false;
                    } else if (view == nextButton) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        clickEnabled = false;
                    } else if (view == shareButton) {
                        // When this call returns false nothing is shared now; the request code 102
                        // or 103 later tells onRequestPermissionsResult which button to replay.
                        if (AppUtils.requestPermissions(PreviewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102)) {
                            shareImage(true);
                        }
                    } else if (view == shareWhatsAppButton && AppUtils.requestPermissions(PreviewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103)) {
                        shareImage(false);
                    }
                } else if (AppUtils.requestPermissions(PreviewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101)) {
                    // Request code 101 marks set-as for replay after a grant; the dialog opens
                    // here only when requestPermissions returns true.
                    showSetAsDialog();
                }
            }
        };
    }

    /**
     * Only onPageSelected does work: it refreshes the prev/next visibility and the favorite icon
     * for the newly selected page.
     */
    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int pagePosition) {

            }

            @Override
            public void onPageSelected(int pagePosition) {
                updateNavButtons();
            }
        };
    }

    private void showSetAsDialog() {
        final Dialog setAsDialog = new Dialog(this);
        // Touches outside don't dismiss it; only the close icon or a successful app launch does.
        setAsDialog.setCanceledOnTouchOutside(false);
        setAsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setAsDialog.setContentView(R.layout.dialog_set_as);
        setAsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final ImageView closeButton = setAsDialog.findViewById(R.id.ivClose);

        final ImageView saveButton = setAsDialog.findViewById(R.id.ivSave);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == closeButton) {
                    setAsDialog.dismiss();
                } else if (v == saveButton) {

                        // The page showing when Save is tapped decides which image is saved.
                        File imagePathFile = new File(previewPaths.get(viewPager.getCurrentItem()));

                        // The copy goes under <app_name>/<name of the source's folder>; a source
                        // in a folder named cats lands in <app_name>/cats.
                        File selectedWallpapersDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/" + new File(imagePathFile.getParent()).getName());
                        // create the selected wallpaper directory
                        if (!selectedWallpapersDir.exists())
                            selectedWallpapersDir.mkdirs();

                        // replace swaps every "webp" in the file name for "jpg", so a.webp becomes
                        // a.jpg; names without "webp" stay as they are.
                        File destImage = new File(selectedWallpapersDir, imagePathFile.getName().replace("webp", "jpg"));
                        // An existing copy is not written again, but the app launch below still
                        // runs.
                        if (!destImage.exists())
                            try {
                                AppUtils.saveBitmapAsJpeg(imagePathFile, destImage);

                                // The scan broadcast makes the new file visible to gallery apps;
                                // below KitKat a media-mounted broadcast for the whole storage
                                // root is sent instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    mediaScanIntent.setData(Uri.fromFile(destImage));
                                    sendBroadcast(mediaScanIntent);
                                } else {
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                                }
                            } catch (Exception e) {
                                // A failed save leaves no partial file and opens no app.
                                e.printStackTrace();
                                destImage.delete();
                                Toast.makeText(PreviewActivity.this, "Unable to save, try again", Toast.LENGTH_SHORT).show();
                                return;
                            }

                        // The second fixed package is tried only when the first isn't installed,
                        // and the dialog stays open if neither launch succeeds.
                        if (AppUtils.isPackageInstalled("com.whatsapp",getPackageManager())) {
                            try {
                                Intent i = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                                startActivity(i);
                                setAsDialog.dismiss();
                            } catch (Exception e) {
                                Toast.makeText(PreviewActivity.this, "Unable to share, try again", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (AppUtils.isPackageInstalled("com.whatsapp.w4b",getPackageManager())) {
                                try {
                                    Intent i = getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");
                                    startActivity(i);
                                    setAsDialog.dismiss();
                                } catch (Exception e) {
                                    Toast.makeText(PreviewActivity.this, "Unable to share, try again", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                            Toast.makeText(PreviewActivity.this, "Whatsapp not installed", Toast.LENGTH_SHORT).show();
                         }
                     }
                }
            }
        };
        closeButton.setOnClickListener(listener);
        saveButton.setOnClickListener(listener);
        setAsDialog.show();
    }


    private void updateFavoriteIcon() {
        // The icon shows favorite whenever the current page's path has a stored id other than -1.
        favoriteButton.setImageResource(favoritesStore.findFavoriteId(previewPaths.get(viewPager.getCurrentItem())) == -1 ? R.drawable.ic_unfavorite : R.drawable.ic_favorite);
    }

    private void updateNavButtons() {
        // With one page both arrows are hidden; with five pages, page 0 shows only next and page 4
        // only prev.
        prevButton.setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(viewPager.getCurrentItem() == previewPaths.size() - 1 ? View.GONE : View.VISIBLE);
        updateFavoriteIcon();
    }

    /**
     * When toAnyApp is true the image goes through the system chooser. When it is false, only the
     * first installed of two fixed packages is offered. Either way the image is re-encoded as PNG
     * under "<app_name>/share", overwriting any file of the same name.
     */
    private void shareImage(boolean toAnyApp) {
        // The path is read at call time, so the page visible when share is tapped or replayed
        // decides the image.
        File imagePathFile = new File(previewPaths.get(viewPager.getCurrentItem()));

        File dirFile = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/share");
        if (!dirFile.exists())
            dirFile.mkdirs();

        // Decoding and re-compressing converts the source's format, and the output name swaps
        // "webp" for "png", so a.webp becomes a.png.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePathFile.getAbsolutePath());
        File file = new File(dirFile + "/" + imagePathFile.getName().replace("webp", "png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false return from compress is turned into an IOException so it takes the same
            // toast path; for PNG the quality value 100 is ignored.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                throw new IOException("Unable to write " + file);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to share, try again", Toast.LENGTH_SHORT).show();
            return;
        }

        if (toAnyApp) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT,"Set your WhatsApp chat wallpaper using this fabulous app. Tap here to download now.\nhttp://play.google.com/store/apps/details?id=" + getPackageName());
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            share.setType("image/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share using"));
        } else {
            //share to whatsApp
            if (AppUtils.isPackageInstalled("com.whatsapp", getPackageManager())) {
                try {
                    final Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_SEND);
                    // setPackage limits the chooser to this one package.
                    intent2.setPackage("com.whatsapp");
                    intent2.setType("text/plain");
                    intent2.putExtra(Intent.EXTRA_TEXT,"Set your WhatsApp chat wallpaper using this fabulous app. Tap here to download now.\nhttp://play.google.com/store/apps/details?id=" + getPackageName());
                    intent2.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    intent2.setType("image/*");
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent2, "Share Image"));
                } catch (Exception e) {
                    Toast.makeText(this, "Unable to share, try again", Toast.LENGTH_SHORT).show();
                }
            } else {
                //share to WhatsApp Business
                if (AppUtils.isPackageInstalled("com.whatsapp.w4b", getPackageManager())) {
                try {
                    final Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_SEND);
                    intent2.setPackage("com.whatsapp.w4b");
                    intent2.setType("text/plain");
                    intent2.putExtra(Intent.EXTRA_TEXT,"Set your WhatsApp chat wallpaper using this fabulous app. Tap here to download now.\nhttp://play.google.com/store/apps/details?id=" + getPackageName());
                    intent2.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    intent2.setType("image/*");
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent2, "Share Image"));
                } catch (Exception e) {
                    Toast.makeText(this, "Unable to share, try again", Toast.LENGTH_SHORT).show();
                }
                } else {
                    Toast.makeText(this, "Whatsapp not installed", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    //admob interstitial ads----------------------------------------------------------------------------
    void loadInterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous and the callbacks store or clear the ad, so a back press before
        // it loads finishes without showing one.
        InterstitialAd.load(this, getString(R.string.shining_full_ads), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }
    void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            // Dismissal clears the field, so showInterstitialAd skips that ad afterwards.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
            {
                @Override
                public void onAdDismissedFullScreenContent() {
                    interstitialAd = null;
                }
                @Override
                public void onAdShowedFullScreenContent() {
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }
            });
        }
    }
    //---------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // The non-cancelable dialog blocks input for one second, then the ad is shown if loaded
        // and the activity finishes in the same step, returning any result set earlier, such as
        // RESULT_OK after a favorite toggle.
        final ProgressDialog p = new ProgressDialog(this);
        p.setMessage("Showing ads...");
        p.setCancelable(false);
        p.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                p.dismiss();
                showInterstitialAd();
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        //interstitial ads
        loadInterstitialAd();

        //admob ads implementation-------------------------------------------
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.shining_banner_ads));
        adContainer.addView(bannerAd);
        loadBannerAd();
        //-------------------------------------------------------------------

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        favoritesStore = new FavDbHelper(this);
        backButton = findViewById(R.id.ivBack);
        favoriteButton = findViewById(R.id.ivFavorite);
        setAsButton = findViewById(R.id.ivSetAs);
        viewPager = findViewById(R.id.viewPager);
        topBar = findViewById(R.id.rlTop);
        prevButton = findViewById(R.id.ivPrev);
        nextButton = findViewById(R.id.ivNext);
        shareButton = findViewById(R.id.ivShare);
        shareWhatsAppButton = findViewById(R.id.ivShareToWhatsApp);
        // The adapter is set before setCurrentItem so the index from "p1" (default 0) refers to
        // pages the pager already knows.
        viewPager.setAdapter(new PreviewPagerAdapter());
        // Each button gets its own listener instance, but all of them share lastClickTime and
        // clickEnabled, so the debounce spans every button.
        backButton.setOnClickListener(createClickListener());
        favoriteButton.setOnClickListener(createClickListener());
        setAsButton.setOnClickListener(createClickListener());
        prevButton.setOnClickListener(createClickListener());
        nextButton.setOnClickListener(createClickListener());
        shareButton.setOnClickListener(createClickListener());
        shareWhatsAppButton.setOnClickListener(createClickListener());
        viewPager.setCurrentItem(getIntent().getIntExtra("p1", 0));
        // The page listener is added only after the jump to the start page, so the start page's
        // arrows and icon are set by this direct call.
        updateNavButtons();
        viewPager.addOnPageChangeListener(createPageChangeListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes every shared PNG copy when the activity is destroyed; saved JPEG copies in other
        // folders stay.
        AppUtils.deleteRecursive(new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/share"));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // granted ends up holding only the last result, while any denied result sets neverAskAgain
        // and records that permission; with an empty result array both stay false and nothing
        // happens.
        boolean granted = false, neverAskAgain = false;
        String neverAskPermission = "";
        for (int i = 0; i < grantResults.length; i++) {
            granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                neverAskAgain = true;
                neverAskPermission = permissions[i];
            }
        }
        if (neverAskAgain) {
            // While the system still allows a rationale, a retry dialog asks again with the same
            // code and permissions; otherwise AppUtils.showPermissionDialog is shown.
            if (shouldShowRequestPermissionRationale(neverAskPermission)) {
                String message = "Without this permission the app is unable to save wallpaper";
                // Codes 102 and 103 came from the share buttons; 101, from set-as, keeps the save
                // message.
                if (requestCode == 102 || requestCode == 103) {
                    message = "Without this permission the app is unable to share wallpaper";
                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Permission Denied");
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppUtils.requestPermissions(PreviewActivity.this, permissions, requestCode);
                    }
                });
                alertDialog.show();
            } else {
                AppUtils.showPermissionDialog(this);
            }
        }
        if (granted) {
            // Cleared so the replayed click passes the 500 ms check even if the button was just
            // tapped.
            clickEnabled = false;
                if (requestCode == 101) {
                    // callOnClick runs the shared listener again, which asks requestPermissions
                    // once more before saving or sharing.
                    setAsButton.callOnClick();
                } else if (requestCode == 102) {
                    shareButton.callOnClick();
                } else if (requestCode == 103) {
                    shareWhatsAppButton.callOnClick();
                }
        }
    }

    public class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int pagePosition, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            // The page count comes straight from the static list.
            return previewPaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = LayoutInflater.from(PreviewActivity.this).inflate(R.layout.item_preview, container, false);
            ImageView imageView = itemView.findViewById(R.id.iv1);
            Glide.with(PreviewActivity.this).load(previewPaths.get(position)).into(imageView);
            container.addView(itemView, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap on the image shows or hides the top bar.
                    topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            // The inflated view itself is the page key, so isViewFromObject compares by identity
            // and destroyItem removes that same view.
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
