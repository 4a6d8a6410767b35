/*
 * Downloads and shows the pictures of one online gallery in a grid, one numbered JPEG per cell.
 * getView builds the URL from getItem and tags the cell with it. It then downloads the picture on
 * a shared thread pool and posts the bitmap back to the main thread. The bitmap is set only if the
 * cell still carries the same URL tag.
 */
package com.pelvenor.sdhandsome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelvenor.sdhandsome.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pictures of one online gallery: Utils.numberOfPictures cells, cell i showing
 * URL_GALLERY + gallery + "/" + (i + 1) + ".jpg", downloaded off the main thread.
 */
public class ImageAdapter extends BaseAdapter {

    /**
     * The pool is static, so every ImageAdapter shares it and at most four downloads run at the
     * same time.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Views may only be changed on the main thread, and results are posted there through this
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final int gallery;

    public ImageAdapter(Context context, int gallery) {
        this.context = context;
        this.gallery = gallery;
    }

    @Override
    public int getCount() {
        // The number of cells is the shared count in Utils, not something this adapter knows.
        return Utils.numberOfPictures;
    }

    @Override
    public String getItem(int position) {
        // Pictures are numbered from 1. For gallery 3, position 0 gives URL_GALLERY + "3/1.jpg".
        return Utils.URL_GALLERY + gallery + "/" + (position + 1) + ".jpg";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String url = getItem(position);
        // A recycled cell may be asked for another picture before this one arrives: the tag
        // tells which picture the cell shows now.
        imageView.setTag(url);
        // Clears the cell so that a recycled cell does not show its old picture while the new one
        // downloads.
        imageView.setImageDrawable(null);
        ImageView cell = imageView;
        executor.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream inputStream = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                if (Utils.DBG) Log.d("sdhandsome", "got exception: " + e);
            }
            Bitmap result = bitmap;
            handler.post(() -> {
                // A result for a URL the cell no longer carries is dropped. A late download
                // therefore cannot overwrite a newer picture.
                if (url.equals(cell.getTag())) cell.setImageBitmap(result);
            });
        });
        return imageView;
    }
}
