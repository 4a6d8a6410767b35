/*
 * Requests one picture from the Stable Diffusion server and shows it. onCreate reads the saved
 * ratio, quality and negative prompt, builds the JSON and sends either txt2img or img2img through
 * SdApiHelper. For img2img the image is inpaintBitmap encoded as PNG. onSdApiResponse or
 * onSdApiFailure then clears the static isCallingAPI flag and updates the screen. A successful
 * picture is kept in mBitmap so the save button can write it.
 */
package com.pelvenor.sdhandsome.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvenor.sdhandsome.R;
import com.pelvenor.sdhandsome.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes one picture on the Stable Diffusion server (txt2img for cnMode "txt", else img2img from
 * inpaintBitmap) with the saved ratio, quality and negative prompt, shows it and lets the user save it.
 */
public class ViewActivity extends AppCompatActivity implements SdApiResponseListener {

    /**
     * Holds the last picture decoded from the server, or null after a response that could not be
     * decoded. The save button writes this bitmap.
     */
    public static Bitmap mBitmap;
    /**
     * Set by DrawingActivity before it starts this screen, and read only for img2img.
     */
    public static Bitmap inpaintBitmap;
    /**
     * The flag is static, so it covers every instance of this screen. It is set just before a
     * request is sent and cleared by both callbacks.
     */
    public static boolean isCallingAPI;

    ImageView sdImage;
    TextView txtSdStatus;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_sd_image);
        sdImage = findViewById(R.id.sd_image);
        txtSdStatus = findViewById(R.id.txtSdStatus);
        findViewById(R.id.buttonSave).setOnClickListener(v -> Utils.saveBitmapToExternalStorage(this, mBitmap,
                "picker_" + dateFormat.format(new Date()) + ".jpg"));
        findViewById(R.id.buttonBack).setOnClickListener(v -> finish());

        Intent i = getIntent();
        String cnMode = i.getStringExtra("cnMode");
        if (Utils.DBG) Log.d("sdhandsome", "ViewActivity sketchId = " + i.getIntExtra("sketchId", 0) + " cnMode = " + cnMode);
        txtSdStatus.setText(R.string.loading);
        // Only one call at a time: a second screen opened while waiting asks nothing.
        if (isCallingAPI) return;

        String ratio = getSharedPreferences("ratios", MODE_PRIVATE).getString("ratios", "portrait");
        String quality = getSharedPreferences("quality", MODE_PRIVATE).getString("quality", "high");
        // The quality maps to steps as low 10, high 30 and super 40, and any other value gets 20.
        // With nothing saved, the default "high" gives 30 steps.
        int steps = quality.equals("low") ? 10 : quality.equals("high") ? 30 : quality.equals("super") ? 40 : 20;
        try {
            JSONObject json = new JSONObject();
            json.put("prompt", i.getStringExtra("prompt"));
            json.put("negative_prompt", getSharedPreferences("picker", MODE_PRIVATE).getString("negativePrompt", ""));
            // The size is 768 by 512 for landscape and 512 by 512 for square. Portrait, the
            // default, and any other value give 512 by 768.
            json.put("width", ratio.equals("landscape") ? 768 : 512);
            json.put("height", ratio.equals("landscape") || ratio.equals("square") ? 512 : 768);
            json.put("steps", steps);
            SdApiHelper sdApiHelper = new SdApiHelper(this, this);
            // The flag is set before the send and before the PNG is encoded, so a JSONException
            // below still reaches onSdApiFailure, which clears it.
            isCallingAPI = true;
            if ("txt".equals(cnMode)) {
                sdApiHelper.sendPostRequest("txt2img", "/sdapi/v1/txt2img", json);
            } else {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                inpaintBitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                // The image is sent as unwrapped Base64 PNG inside an init_images array with one
                // element.
                json.put("init_images", new JSONArray().put(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
                sdApiHelper.sendPostRequest("img2img", "/sdapi/v1/img2img", json);
            }
        } catch (JSONException e) {
            // Uses the same failure path as the network, so the status shows "json: " followed by
            // the error.
            onSdApiFailure("json", e.toString());
        }
    }

    @Override
    public void onSdApiResponse(String type, String body) {
        isCallingAPI = false;
        try {
            // Only the first entry of the images array is decoded, from Base64 to bytes and then
            // to a bitmap.
            byte[] png = Base64.decode(new JSONObject(body).getJSONArray("images").getString(0), Base64.DEFAULT);
            mBitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (JSONException e) {
            mBitmap = null;
        }
        // decodeByteArray returns null for bytes that are not an image, so a bad body and a
        // missing field both end up here.
        if (mBitmap == null) {
            onSdApiFailure(type, "no image");
            return;
        }
        sdImage.setImageBitmap(mBitmap);
        // With the privacy setting on, the picture is drawn at a quarter of its size on both axes.
        if (getSharedPreferences("privacy", MODE_PRIVATE).getBoolean("privacy", false)) {
            sdImage.setScaleX(0.25f);
            sdImage.setScaleY(0.25f);
        }
        txtSdStatus.setText(R.string.completed);
        findViewById(R.id.buttonSave).setVisibility(View.VISIBLE);
        SharedPreferences spAdmobFullCount = getSharedPreferences("admobFullCount", MODE_PRIVATE);
        // Adds one to the admobFullCount counter on each successful picture. This file only counts
        // and never reads it back for anything else.
        spAdmobFullCount.edit().putInt("admobFullCount", spAdmobFullCount.getInt("admobFullCount", 0) + 1).apply();
    }

    @Override
    public void onSdApiFailure(String type, String message) {
        // Clears the flag on every failure, so the next screen that opens can send a new request.
        isCallingAPI = false;
        if (Utils.DBG) Log.d("sdhandsome", "ViewActivity " + type + " failed: " + message);
        txtSdStatus.setText(String.format("%s: %s", type, message));
    }
}
