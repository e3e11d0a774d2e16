/*
 * Shows the saved favorite image paths in a two-column grid with an adaptive banner ad, or a text
 * view in place of the grid when there are none. onCreate sets up the ad and views, then
 * reloadFavorites reads the paths from FavDbHelper into favoritePaths and attaches a fresh
 * GridAdapter. Tapping a thumbnail hands that same list to PreviewActivity through its static
 * previewPaths field and starts it for request 101. When it comes back with RESULT_OK,
 * onActivityResult reloads the list so favorites added or removed there show up.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calteza.whatswallwtsappchatbg.extra.AppUtils;
import com.calteza.whatswallwtsappchatbg.extra.FavDbHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MyFavActivity extends AppCompatActivity {


    ImageView backButton;
    RecyclerView gridView;
    ArrayList<String> favoritePaths;
    TextView emptyView;
    /**
     * Never set to false in this class, so the 1000 ms double-tap check in the grid always
     * applies.
     */
    boolean clickEnabled = true;
    /**
     * elapsedRealtime of the last accepted thumbnail tap; the starting 0 lets the first tap
     * through.
     */
    private long lastClickTime = 0;

    //admob ads------------------------------------------------------------------------
    private FrameLayout adContainer;
    private AdView bannerAd;

    /**
     * Converts the screen width from pixels to dp, because the adaptive banner size takes dp; for
     * example 1080 px at density 2.625 gives 411 dp.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101, started from a thumbnail tap, triggers a reload; PreviewActivity sets
        // RESULT_OK after any favorite toggle.
        if (resultCode == RESULT_OK && requestCode == 101) {
            reloadFavorites();
        }
    }

    private class GridAdapter extends RecyclerView.Adapter<GridAdapter.ThumbHolder> {

        @Override
        public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_cat, parent, false));
        }

        /**
         * The last cell gets a 12 dp bottom margin and every other cell is reset to 0, since
         * holders are reused and would otherwise keep a margin from an earlier position.
         */
        @Override
        public void onBindViewHolder(ThumbHolder holder, int position) {
            ((RelativeLayout.LayoutParams) holder.frameView.getLayoutParams()).bottomMargin = position == favoritePaths.size() - 1 ? AppUtils.dpToPx(12) : 0;
            Glide.with(MyFavActivity.this).load(favoritePaths.get(position)).into(holder.thumbView);
            holder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //preventing double, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000 && clickEnabled) {
                        // Reached when a tap comes within 1000 ms of the last accepted one; taps
                        // at 5000 ms and 5400 ms open only one preview.
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    clickEnabled = true;
                    // PreviewActivity reads this static field, not the intent, so it must be set
                    // before the activity starts; the list object itself is handed over.
                    PreviewActivity.previewPaths = favoritePaths;
                    Intent intent = new Intent(MyFavActivity.this, PreviewActivity.class);
                    // The tapped index becomes the pager's starting page.
                    intent.putExtra("p1", position);
                    startActivityForResult(intent, 101);
                }
            });
        }

        @Override
        public int getItemCount() {
            return favoritePaths.size();
        }

        private class ThumbHolder extends RecyclerView.ViewHolder {

            FrameLayout frameView;
            ImageView selectView;
            ImageView thumbView;

            public ThumbHolder(View itemView) {
                super(itemView);
                frameView = itemView.findViewById(R.id.flA);
                thumbView = itemView.findViewById(R.id.ivA);
                selectView = itemView.findViewById(R.id.ivB);
                // Each column is half the screen minus 24 dp, and the image is 1.5 times that
                // tall; with a 1080 px screen and dpToPx(24) returning 72, the width is 468 and
                // the height 702.
                int dispWidth = MyFavActivity.this.getResources().getDisplayMetrics().widthPixels;
                int flaWidth = (dispWidth / 2) - AppUtils.dpToPx(24);
                thumbView.getLayoutParams().height = flaWidth + (flaWidth / 2);
            }
        }
    }

    private void reloadFavorites() {
        FavDbHelper favoritesStore = new FavDbHelper(this);
        // Each reload makes a new FavDbHelper and, below, a new adapter, so the grid always reads
        // the newly assigned list.
        favoritePaths = favoritesStore.getFavorites();
        // With no favorites the grid is hidden and keeps its old adapter.
        if (favoritePaths.isEmpty()) {
            gridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        gridView.setAdapter(new GridAdapter());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fav);

        //admob ads implementation-------------------------------------------
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.shining_banner_ads));
        adContainer.addView(bannerAd);
        loadBannerAd();
        //------------------------------------------------------------------

        backButton = findViewById(R.id.ivBack);

        gridView = findViewById(R.id.rc1);
        // The layout manager and both views must be ready before reloadFavorites, which uses them.
        gridView.setLayoutManager(new GridLayoutManager(this, 2));
        emptyView = findViewById(R.id.tvEmpty);
        backButton.setOnClickListener(createBackClickListener());

        reloadFavorites();
    }
}
