/*
 * Lists the picture files from Utils.pictureFolder(), newest first, in a grid, and decodes each
 * one when its cell is shown. When the folder holds no files or cannot be listed, a text view
 * shows a note instead and no adapter is set.
 */
package com.pelvenor.sdhandsome.gallery;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvenor.sdhandsome.R;
import com.pelvenor.sdhandsome.Utils;

import java.io.File;
import java.util.Arrays;

/**
 * The pictures saved in Pictures/beautyHandsome, newest first, or a note that there are none.
 */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        File folder = Utils.pictureFolder();
        // The filter keeps plain files only. listFiles returns null when the folder is missing or
        // cannot be read, and that case is handled like an empty folder.
        File[] files = folder.listFiles(File::isFile);
        if (Utils.DBG) Log.d("sdhandsome", "GalleryActivity: " + folder + " " + (files == null ? 0 : files.length));
        if (files == null || files.length == 0) {
            TextView info = findViewById(R.id.infoGallery);
            info.setText(R.string.there_are_no_saved_photos);
            return;
        }
        // Sorts by modification time, largest first, so the picture saved last comes first.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        GridView gridView = findViewById(R.id.gridview);
        // Layout resource 0 is never inflated, because getView below builds its own ImageView.
        gridView.setAdapter(new ArrayAdapter<File>(this, 0, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is non-null only when it is a recycled cell this method returned
                // before, so the cast to ImageView holds.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // The file is decoded again at full size on every bind, because nothing caches the
                // bitmaps.
                imageView.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath()));
                return imageView;
            }
        });
    }
}
