/*
 * Shows one gallery picture full screen and lets the user save it to shared storage. onCreate
 * reads the picture's position and gallery number from the launching intent and builds an
 * ImageAdapter for that gallery to look up the picture's URL. It then starts DownloadImage, which
 * fetches and decodes the image off the main thread before placing it in the ImageView.
 * onSaveOnline reads the bitmap back out of that ImageView, so a save has nothing to work with
 * until the download has finished. A banner ad is loaded unless Utils.isPremium is set.
 */
package com.pelvenor.sdhandsome.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.pelvenor.sdhandsome.R;
import com.pelvenor.sdhandsome.Utils;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class FullImageActivity extends AppCompatActivity {

    /**
     * Holds the downloaded picture; onSaveOnline takes the bitmap from this view's drawable, not
     * from the bitmap field.
     */
    ImageView img;
    String pictureUrl;
    /**
     * Written by DownloadImage on its background thread and reset to null at the start of each
     * download; the main thread uses the value handed to onPostExecute instead.
     */
    Bitmap bitmap;
    Bitmap bitmapSave;
    /**
     * The pattern yields 12 digits (two each for year, month, day, hour, minute and second), so a
     * file name is handsome_ plus 12 digits plus .jpg, 25 characters in all; two saves in the same
     * second get the same name.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        if (!Utils.isPremium) {
            initAdmobViewOnlineFull();
        }
        Intent i = getIntent();
        // requireNonNull throws if the intent carries no extras at all, while a missing key inside
        // the extras reads as 0, so an absent id selects position 0 and an absent number passes 0
        // to ImageAdapter.
        int id = Objects.requireNonNull(i.getExtras()).getInt("id");
        int number = i.getExtras().getInt("number");

        // The number must be the gallery the grid was showing, so that getItem maps the tapped
        // position to the same URL; for example, id 2 with number 4 asks the gallery-4 adapter for
        // its item at position 2.
        ImageAdapter imageAdapter = new ImageAdapter(this, number);
        img = findViewById(R.id.image);
        pictureUrl = imageAdapter.getItem(id);
        new DownloadImage().execute(pictureUrl);
    }

    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... URLs) {
            String imageURL = URLs[0];
            bitmap = null;
            try {
                // Download Image from URL
                InputStream inputStream = new URL(imageURL).openStream();
                // decodeStream returns null for data it cannot decode, so a reachable URL that
                // serves something other than an image also ends in the error toast.
                bitmap = BitmapFactory.decodeStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                if(Utils.DBG) Log.d("sdhandsome", "got exception: " + e);
            }
            // Null when opening, reading or decoding failed; onPostExecute treats that as the
            // error case.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, so updating the view is allowed here. The result is null
            // when the download failed, and the user is told.
            img.setImageBitmap(result);
            if (result == null) {
                Toast.makeText(FullImageActivity.this, getText(R.string.the_internet_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each ad callback only logs, and only when Utils.DBG is set, so ad events never affect the
     * picture or the save button.
     */
    private void initAdmobViewOnlineFull() {
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {
        });
        AdView adView = findViewById(R.id.adView3);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (Utils.DBG) {
                    Log.d("sdhandsome", "initAdmobViewOnlineFull() onAdLoaded");
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (Utils.DBG) {
                    Log.d("sdhandsome", "initAdmobViewOnlineFull() onAdFailedToLoad" + adError);
                }
            }

            @Override
            public void onAdOpened() {
                if (Utils.DBG) {
                    Log.d("sdhandsome", "initAdmobViewOnlineFull() onAdOpened");
                }
            }

            @Override
            public void onAdClicked() {
                if (Utils.DBG) {
                    Log.d("sdhandsome", "initAdmobViewOnlineFull() onAdClicked");
                }
            }

            @Override
            public void onAdClosed() {
                if (Utils.DBG) {
                    Log.d("sdhandsome", "initAdmobViewOnlineFull() onAdClosed");
                }
            }
        });
    }

    public void onBackFull(View v) {
        finish();
    }

    /**
     * The path depends on the API level. Below TIRAMISU both storage permissions must be granted;
     * from TIRAMISU on, only READ_MEDIA_IMAGES is checked. When a permission is missing the method
     * requests it, shows a hint and does nothing else, so the user has to tap save again after
     * granting.
     */
    public void onSaveOnline(View v) {
        ImageView savePushButton = findViewById(R.id.buttonSave);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int hasWritePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if(Utils.DBG) Log.d("sdhandsome", "onNavigationItemSelected: under T OS permission = " + hasWritePermission + " write " + hasReadPermission);
            if(hasWritePermission == PackageManager.PERMISSION_DENIED || hasReadPermission == PackageManager.PERMISSION_DENIED) {
                // Either denial is enough to stop, and both permissions are requested together in
                // one dialog round.
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
                Toast.makeText(this, "Settings -> Apps -> AI Handsome -> Permissions -> Allow permissions.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The cast relies on setImageBitmap having wrapped the picture in a BitmapDrawable; a
            // null drawable means nothing is shown yet, and the tap is ignored.
            BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
            if (drawable == null)
                return;
            bitmapSave = drawable.getBitmap();

            String fileName = "handsome_"+ dateFormat.format(new Date()) + ".jpg";
            Utils.saveBitmapToExternalStorage(this, bitmapSave, fileName);
            // Hiding the button after a save limits each opening of this screen to at most one
            // save.
            savePushButton.setVisibility(View.GONE);
        } else {
            int hasPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_MEDIA_IMAGES);
            if(Utils.DBG) Log.d("sdhandsome", "onNavigationItemSelected: Over T OS permission = " + hasPermission);
            if(hasPermission == PackageManager.PERMISSION_DENIED) {
                // Asks for the media permission together with both older storage permissions,
                // although only the media one is checked above.
                requestPermissions(new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
                Toast.makeText(this, "Settings -> Apps -> AI Handsome -> Permissions -> Allow permissions.", Toast.LENGTH_SHORT).show();
            } else {
                BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
                if (drawable == null)
                    return;
                bitmapSave = drawable.getBitmap();

                String fileName = "handsome_"+ dateFormat.format(new Date()) + ".jpg";
                // In this branch, a drawable without a bitmap gets an explicit failure toast
                // instead of a save.
                if (bitmapSave == null) {
                    Toast.makeText(this, getText(R.string.failed_to_save_image), Toast.LENGTH_SHORT).show();
                    return;
                }
                Utils.saveBitmapToExternalStorage(this, bitmapSave, fileName);
                savePushButton.setVisibility(View.GONE);
            }
        }
    }
}
