/*
 * Lists the online galleries as up to ten load buttons and, once one is chosen, shows its pictures
 * in a grid. onCreate hides buttons 2 to 10 for non-premium users whose stored ad count is below
 * 50 and loads a banner for non-premium users. It also starts a background thread that asks the
 * server for the picture count and stores it in Utils.numberOfPictures. Nothing waits for that
 * thread, so a gallery can be opened before the count is stored. Each onLoadPicturesN hides every
 * button, fills the grid with an ImageAdapter for gallery N, and opens FullImageActivity for a
 * tapped cell, passing the cell position and N so that screen can rebuild the same adapter.
 */
package com.pelvenor.sdhandsome.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.pelvenor.sdhandsome.R;
import com.pelvenor.sdhandsome.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class OnlineActivity extends AppCompatActivity {

    /**
     * Starts with no adapter; each onLoadPictures handler gives it an adapter and a click
     * listener, replacing any set before.
     */
    GridView gridview;
    /**
     * One button per gallery; the digit in each field name matches the gallery number its handler
     * uses, and loadButton stands for gallery 1.
     */
    ImageButton loadButton;
    ImageButton loadButton2;
    ImageButton loadButton3;
    ImageButton loadButton4;
    ImageButton loadButton5;
    ImageButton loadButton6;
    ImageButton loadButton7;
    ImageButton loadButton8;
    ImageButton loadButton9;
    ImageButton loadButton10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_online);
        loadButton = findViewById(R.id.btnLoadPictures);
        loadButton2 = findViewById(R.id.btnLoadPictures2);
        loadButton3 = findViewById(R.id.btnLoadPictures3);
        loadButton4 = findViewById(R.id.btnLoadPictures4);
        loadButton5 = findViewById(R.id.btnLoadPictures5);
        loadButton6 = findViewById(R.id.btnLoadPictures6);
        loadButton7 = findViewById(R.id.btnLoadPictures7);
        loadButton8 = findViewById(R.id.btnLoadPictures8);
        loadButton9 = findViewById(R.id.btnLoadPictures9);
        loadButton10 = findViewById(R.id.btnLoadPictures10);

        // Current admob count
        SharedPreferences spAdmob = getSharedPreferences("admobFullCount", MODE_PRIVATE);
        // Reads 0 when nothing has been stored yet, so on a first run a non-premium user sees only
        // the first button.
        int admobCount = spAdmob.getInt("admobFullCount", 0);
        // For example, a count of 49 for a non-premium user leaves only loadButton, a count of 50
        // leaves all ten, and a premium user sees all ten at any count.
        if(admobCount < 50 && !Utils.isPremium) {
            loadButton2.setVisibility(View.GONE);
            loadButton3.setVisibility(View.GONE);
            loadButton4.setVisibility(View.GONE);
            loadButton5.setVisibility(View.GONE);
            loadButton6.setVisibility(View.GONE);
            loadButton7.setVisibility(View.GONE);
            loadButton8.setVisibility(View.GONE);
            loadButton9.setVisibility(View.GONE);
            loadButton10.setVisibility(View.GONE);
            if(Utils.DBG) Log.d("sdhandsome", "Hide gallery buttons because sp = " + admobCount);
        }
        gridview = findViewById(R.id.grid);


        if(!Utils.isPremium) initAdmobViewOnline();
        // The network call runs off the main thread, because Android forbids network access on it;
        // its only output is the shared static count.
        new Thread(() -> {
            request(Utils.URL_GALLERY_NUMBER);
        }).start();
    }

    /**
     * Sends a GET with a 10-second connect timeout, joins the response lines into one string and
     * stores it as the picture count. Any failure is logged in debug builds and leaves the count
     * as it was, so the caller gets no signal either way.
     */
    public void request(String urlAPI){
        int timeOutMS = 10000;
        StringBuilder responseStringBuilder = new StringBuilder();
        try {
            URL url = new URL(urlAPI);
            // openConnection does not contact the server yet; the properties below must be set
            // before getInputStream, which sends the request.
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestProperty("User-Agent","picker1.50handsome");

            if (connection != null) {

                connection.setConnectTimeout(timeOutMS);
                connection.setRequestMethod("GET");
                // getInputStream, called in the reader below, throws for an unreachable host or an
                // HTTP error status; that lands in the outer catch with the builder still empty.
                connection.setDoInput(true);

                // read
                try (BufferedReader inputStream = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {

                    for (;;) {
                        String responseString = inputStream.readLine();
                        if (responseString == null)
                            break;

                        responseStringBuilder.append(responseString);
                    }
                } finally {
                    // Runs after the reader has been closed, whether reading succeeded or threw.
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            if(Utils.DBG) Log.d("sdhandsome", "got exception: " + e);
        }

        // trim drops surrounding whitespace; an empty builder or any text that is not an integer
        // makes parseInt throw, and the previous count stays in place.
        try {
            // The server answers with the number of pictures in a gallery as plain text.
            Utils.numberOfPictures = Integer.parseInt(responseStringBuilder.toString().trim());

        } catch (Exception e) {
            if(Utils.DBG) Log.d("sdhandsome", "got exception: " + e);
        }

        // Logs the raw joined body, which is empty after a failed request.
        if(Utils.DBG) Log.d("sdhandsome", "request: " + responseStringBuilder);
    }

    public void onBackOnline(View v) {
        onBackPressed();
    }

    public void onLoadPictures(View v) {
        // Hiding every button leaves the grid as the only content to tap.
        setLoadButtonVisible(false);
        // The gallery number here and in the extra below must agree, because FullImageActivity
        // looks up the URL again from a new ImageAdapter built for that number.
        gridview.setAdapter(new ImageAdapter(this, 1));
        gridview.setOnItemClickListener((parent, v1, position, id) -> {
            if (Utils.DBG)
                Log.d("sdhandsome", "onItemClick: " + position);
            Intent intent = new Intent(OnlineActivity.this, FullImageActivity.class);
            // position is the zero-based cell index, so tapping the first cell sends id 0.
            intent.putExtra("id", position);
            intent.putExtra("number", 1);
            startActivity(intent);
        });
    }
    public void onLoadPictures2(View v) {
        setLoadButtonVisible(false);
        // Same flow as onLoadPictures with gallery 2; each handler below differs only in the
        // number, which it uses in both the adapter and the extra.
        gridview.setAdapter(new ImageAdapter(this, 2));
        gridview.setOnItemClickListener((parent, v1, position, id) -> {
            if (Utils.DBG)
                Log.d("sdhandsome", "onItemClick: " + position);
            Intent intent = new Intent(OnlineActivity.this, FullImageActivity.class);
            intent.putExtra("id", position);
            intent.putExtra("number", 2);
            startActivity(intent);
        });
    }
    public void onLoadPictures3(View v) {
        setLoadButtonVisible(false);
        gridview.setAdapter(new ImageAdapter(this, 3));
        gridview.setOnItemClickListener((parent, v1, position, id) -> {
            if (Utils.DBG)
                Log.d("sdhandsome", "onItemClick: " + position);
            Intent intent = new Intent(OnlineActivity.this, FullImageActivity.class);
            intent.putExtra("id", position);
            intent.putExtra("number", 3);
            startActivity(intent);
        });
    }
    public void onLoadPictures4(View v) {
        setLoadButtonVisible(false);
        gridview.setAdapter(new ImageAdapter(this, 4));
        gridview.setOnItemClickListener((parent, v1, position, id) -> {
            if (Utils.DBG)
                Log.d("sdhandsome", "onItemClick: " + position);
            Intent intent = new Intent(OnlineActivity.this, FullImageActivity.class);
            intent.putExtra("id", position);
            intent.putExtra("number", 4);
            startActivity(intent);
        });
    }
    public void onLoadPictures5(View v) {
        setLoadButtonVisible(false);
        gridview.setAdapter(new ImageAdapter(this, 5));
        gridview.setOnItemClickListener((parent, v1, position, id) -> {
            if (Utils.DBG)
                Log.d("sdhandsome", "onItemClick: " + position);
            Intent intent = new Intent(OnlineActivity.this, FullImageActivity.class);
            intent.putExtra("id", position);
            intent.putExtra("number", 5);
            startActivity(intent);
        });
    }
    public void onLoadPictures6(View v) {
        setLoadButtonVisible(false);
        gridview.setAdapter(new ImageAdapter(this, 6));
        gridview.setOnItemClickListener((parent, v1, position, id) -> {
            if (Utils.DBG)
                Log.d("sdhandsome", "onItemClick: " + position);
            Intent intent = new Intent(OnlineActivity.this, FullImageActivity.class);
            intent.putExtra("id", position);
            intent.putExtra("number", 6);
            startActivity(intent);
        });
    }
    public void onLoadPictures7(View v) {
        setLoadButtonVisible(false);
        gridview.setAdapter(new ImageAdapter(this, 7));
        gridview.setOnItemClickListener((parent, v1, position, id) -> {
            if (Utils.DBG)
                Log.d("sdhandsome", "onItemClick: " + position);
            Intent intent = new Intent(OnlineActivity.this, FullImageActivity.class);
            intent.putExtra("id", position);
            intent.putExtra("number", 7);
            startActivity(intent);
        });
    }
    public void onLoadPictures8(View v) {
        setLoadButtonVisible(false);
        gridview.setAdapter(new ImageAdapter(this, 8));
        gridview.setOnItemClickListener((parent, v1, position, id) -> {
            if (Utils.DBG)
                Log.d("sdhandsome", "onItemClick: " + position);
            Intent intent = new Intent(OnlineActivity.this, FullImageActivity.class);
            intent.putExtra("id", position);
            intent.putExtra("number", 8);
            startActivity(intent);
        });
    }
    public void onLoadPictures9(View v) {
        setLoadButtonVisible(false);
        gridview.setAdapter(new ImageAdapter(this, 9));
        gridview.setOnItemClickListener((parent, v1, position, id) -> {
            if (Utils.DBG)
                Log.d("sdhandsome", "onItemClick: " + position);
            Intent intent = new Intent(OnlineActivity.this, FullImageActivity.class);
            intent.putExtra("id", position);
            intent.putExtra("number", 9);
            startActivity(intent);
        });
    }
    public void onLoadPictures10(View v) {
        setLoadButtonVisible(false);
        // Gallery 10; as in the others, the same number goes to the adapter and to the extra.
        gridview.setAdapter(new ImageAdapter(this, 10));
        gridview.setOnItemClickListener((parent, v1, position, id) -> {
            if (Utils.DBG)
                Log.d("sdhandsome", "onItemClick: " + position);
            Intent intent = new Intent(OnlineActivity.this, FullImageActivity.class);
            intent.putExtra("id", position);
            intent.putExtra("number", 10);
            startActivity(intent);
        });
    }

    /**
     * true shows all ten buttons, including any that onCreate hid for non-premium users below the
     * ad count; false hides all ten.
     */
    void setLoadButtonVisible(boolean visible) {
        if(visible) {
            loadButton.setVisibility(View.VISIBLE);
            loadButton2.setVisibility(View.VISIBLE);
            loadButton3.setVisibility(View.VISIBLE);
            loadButton4.setVisibility(View.VISIBLE);
            loadButton5.setVisibility(View.VISIBLE);
            loadButton6.setVisibility(View.VISIBLE);
            loadButton7.setVisibility(View.VISIBLE);
            loadButton8.setVisibility(View.VISIBLE);
            loadButton9.setVisibility(View.VISIBLE);
            loadButton10.setVisibility(View.VISIBLE);

        }else{
            loadButton.setVisibility(View.GONE);
            loadButton2.setVisibility(View.GONE);
            loadButton3.setVisibility(View.GONE);
            loadButton4.setVisibility(View.GONE);
            loadButton5.setVisibility(View.GONE);
            loadButton6.setVisibility(View.GONE);
            loadButton7.setVisibility(View.GONE);
            loadButton8.setVisibility(View.GONE);
            loadButton9.setVisibility(View.GONE);
            loadButton10.setVisibility(View.GONE);
        }
    }


    /**
     * Loads the banner in adView2; each listener callback only logs when Utils.DBG is set and
     * changes nothing on screen.
     */
    void initAdmobViewOnline() {
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {
        });
        AdView adView = findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The request is sent at once, without waiting for the initialize callback, which is
        // empty.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (Utils.DBG) {
                    Log.d("sdhandsome", "initAdmobViewOnline() onAdLoaded");
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (Utils.DBG) {
                    Log.d("sdhandsome", "initAdmobViewOnline() onAdFailedToLoad" + adError);
                }
            }

            @Override
            public void onAdOpened() {
                if (Utils.DBG) {
                    Log.d("sdhandsome", "initAdmobViewOnline() onAdOpened");
                }
            }

            @Override
            public void onAdClicked() {
                if (Utils.DBG) {
                    Log.d("sdhandsome", "initAdmobViewOnline() onAdClicked");
                }
            }

            @Override
            public void onAdClosed() {
                if (Utils.DBG) {
                    Log.d("sdhandsome", "initAdmobViewOnline() onAdClosed");
                }
            }
        });
    }
}
