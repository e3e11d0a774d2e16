/*
 * Sets up AppUtils and the daily reminder, wires the favourites and policy buttons, then fills the
 * category list. The saved-wallpaper flag in AppUtils chooses the path: if it is set, the list is
 * filled at once; if not, AssetUnzipTask extracts Wallpaper.zip first and the list is filled from
 * its callback. showCategories stores the subfolder names of AppUtils.wallpaperDir/categories in
 * the shared categories array. The inner adapter reads that array for the row count, for each
 * label and for each tap.
 */
package com.calteza.whatswallwtsappchatbg;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calteza.whatswallwtsappchatbg.extra.AppUtils;
import com.calteza.whatswallwtsappchatbg.extra.AssetUnzipTask;

import java.io.File;

/**
 * Unpacks the bundled wallpapers on the first start, then lists their categories. A tap on a
 * category opens SubCatActivity with the folder's name as "p1".
 */
public class MainActivity extends AppCompatActivity {

    ImageView favoritesButton;
    ImageView policyButton;
    RecyclerView recyclerView;
    String[] categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // AppUtils' statics stay null until it is constructed.
        new AppUtils(this);
        AppUtils.setDailyReminder(this, true);

        favoritesButton = findViewById(R.id.ivFav);
        policyButton = findViewById(R.id.ivPolicy);
        recyclerView = findViewById(R.id.rc1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both buttons: a click on favoritesButton opens
                // MyFavActivity, and a click on any other view opens PolicyActivity.
                startActivity(new Intent(MainActivity.this, view == favoritesButton ? MyFavActivity.class : PolicyActivity.class));
            }
        };
        favoritesButton.setOnClickListener(listener);
        policyButton.setOnClickListener(listener);

        if (AppUtils.isWallpaperSaved()) {
            showCategories();
        } else {
            new AssetUnzipTask(this, "Wallpaper.zip", "", new AssetUnzipTask.OnExtractListener() {
                @Override
                public void onExtracted() {
                    // The flag is set only here, after extraction reports done, so every later
                    // start takes the branch above and does not unpack again.
                    AppUtils.setSaveWallpaper(true);
                    showCategories();
                }
            }).execute();
        }
    }

    private void showCategories() {
        // File.list returns the names of files and folders alike, in no guaranteed order, so the
        // rows come in whatever order the file system gives.
        categories = new File(AppUtils.wallpaperDir, "categories").list();
        // Each call builds a new adapter. The adapter reads the categories array when it binds, so
        // the array must be assigned before this line.
        recyclerView.setAdapter(new CategoryAdapter());
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cat, parent, false));
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, final int position) {
            holder.label.setText(categories[position]);
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, SubCatActivity.class);
                    // Only the folder name goes across, for example "Ocean", not a path; the
                    // position was captured when the row was bound.
                    intent.putExtra("p1", categories[position]);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.length;
        }

        private class CategoryHolder extends RecyclerView.ViewHolder {
            TextView label;

            public CategoryHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.tvCat);
            }
        }
    }
}
