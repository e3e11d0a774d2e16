/*
 * Shows the image files of one wallpaper category in a two-column grid, with an adaptive banner ad
 * placed in the ad container. onCreate attaches a code-built AdView and loads it, wires the back
 * button, then loadCategory reads the category name from the "p1" extra, lists the files under
 * AppUtils.wallpaperDir/categories/<name> and gives their paths to the inner adapter. Tapping a
 * tile publishes the whole path list to PreviewActivity.previewPaths and starts that activity with
 * the tapped index under request code 101; when it returns, the grid's fade-in animation runs
 * again. The folder path depends on wallpaperDir, which the AppUtils constructor sets.
 */
package com.calteza.whatswallwtsappchatbg;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calteza.whatswallwtsappchatbg.extra.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class SubCatActivity extends AppCompatActivity {

    /**
     * Read together with lastClickTime by the tile click guard, which blocks a click only while
     * this is true; the click handler sets it back to true.
     */
    boolean canOpen = true;
    /**
     * Elapsed-realtime milliseconds of the last click that opened the preview; it starts at 0 so
     * the first click passes the guard.
     */
    private long lastClickTime = 0;

    /**
     * Absolute paths of the category's files in listFiles() order; the adapter reads this list
     * directly, and the same list object is handed to PreviewActivity.
     */
    ArrayList<String> filePaths;
    String category;
    RecyclerView recyclerView;
    ImageView backButton;
    TextView titleView;
    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Converts the screen width from pixels to dp, because the adaptive banner API takes dp; e.g.
     * 1080 px at density 2.75 gives (int) 392.7 = 392 dp, and the ad SDK picks a matching height
     * for the current orientation.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        int adWidth = (int) (outMetrics.widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The size must be set on the AdView before loadAd, so it is computed and applied first.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_cat);

        adContainer = findViewById(R.id.ad_view_container);
        // The AdView is built in code and added to the container so its size can be chosen at
        // runtime from the screen width.
        adView = new AdView(SubCatActivity.this);
        adView.setAdUnitId(getString(R.string.shining_banner_ads));
        adContainer.addView(adView);
        loadAd();
        backButton = findViewById(R.id.ivBack);
        titleView = findViewById(R.id.tvTitle);
        recyclerView = findViewById(R.id.rc1);
        recyclerView.setLayoutManager(new GridLayoutManager(SubCatActivity.this, 2));
        backButton.setOnClickListener(createBackClickListener());
        // Runs last because it writes to titleView and recyclerView, which must already be looked
        // up.
        loadCategory();
    }

    private View.OnClickListener createBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == backButton) {
                    onBackPressed();
                }
            }
        };
    }

    /**
     * Fades in the grid's visible children once, just before the next frame: child i starts at
     * alpha 0 and reaches 1 over 500 ms after an i × 100 ms delay, so child i = 2 starts at 200 ms
     * and finishes at 700 ms.
     */
    private void animateItemsOnDraw() {
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the animation runs for one pre-draw pass only; otherwise every
                // frame would reset the children to alpha 0.
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View v = recyclerView.getChildAt(i);
                    v.setAlpha(0.0f);
                    v.animate().alpha(1.0f)
                            .setDuration(500)
                            .setStartDelay(i * 100)
                            .start();
                }
                // Returning true lets the current frame draw, with the children now transparent.
                return true;
            }
        });
    }

    private void loadCategory() {
        // The "p1" extra is used both as the visible title and as the folder name under
        // categories.
        category = getIntent().getStringExtra("p1");
        titleView.setText(category);
        filePaths = new ArrayList<>();
        File cat = new File(AppUtils.wallpaperDir, "categories/" + category);
        File[] list = cat.listFiles();
        for (File f : list) {
            filePaths.add(f.getAbsolutePath());
        }
        ImageAdapter adapter = new ImageAdapter();
        recyclerView.setAdapter(adapter);
        // Registered after setAdapter so the pre-draw pass sees children laid out for the new
        // data.
        animateItemsOnDraw();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used when opening PreviewActivity, so the fade-in replays after
        // returning from it.
        if (requestCode == 101)
            animateItemsOnDraw();
    }

    /**
     * Binds each path to a tile; it keeps no data of its own and reads the activity's filePaths,
     * so that list must be filled before the adapter is attached.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

        @Override
        public int getItemCount() {
            return filePaths.size();
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, final int position) {
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) holder.frame.getLayoutParams());
            // Only the last tile gets a 12 dp bottom margin; the else branch resets it because
            // holders are recycled, and a holder that once showed the last item would otherwise
            // keep the margin.
            if (position == filePaths.size() - 1)
                params.bottomMargin = AppUtils.dpToPx(12);
            else
                params.bottomMargin = 0;
            // Glide loads the file path asynchronously into the thumbnail, tied to this activity's
            // lifecycle.
            Glide.with(SubCatActivity.this).load(filePaths.get(position)).into(holder.thumbView);
            holder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preventing multiple clicks, using threshold of 1 second
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000 && canOpen) {
                        // E.g. after an accepted click at 5,000 ms, a tap at 5,600 ms returns
                        // here, while one at 6,100 ms goes through.
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    canOpen = true;
                    // The path list travels through a static field rather than the intent; only
                    // the index is sent, as the "p1" extra.
                    PreviewActivity.previewPaths = filePaths;
                    Intent intent = new Intent(SubCatActivity.this, PreviewActivity.class);
                    intent.putExtra("p1", position);
                    startActivityForResult(intent, 101);
                }
            });
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_cat, parent, false));
        }

        private class ImageHolder extends RecyclerView.ViewHolder {
            FrameLayout frame;
            ImageView thumbView, selectView;

            public ImageHolder(View itemView) {
                super(itemView);
                frame = itemView.findViewById(R.id.flA);
                thumbView = itemView.findViewById(R.id.ivA);
                selectView = itemView.findViewById(R.id.ivB);
                // Tile width is half the screen minus 24 dp, and the thumbnail height is 1.5 times
                // that with integer division; e.g. 1080 px at density 3 gives 540 − 72 = 468 and a
                // height of 468 + 234 = 702 px.
                int width = (getResources().getDisplayMetrics().widthPixels / 2) - AppUtils.dpToPx(24);
                thumbView.getLayoutParams().height = width + width / 2;
            }
        }
    }
}
