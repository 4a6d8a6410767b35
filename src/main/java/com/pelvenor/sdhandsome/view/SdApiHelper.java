/*
 * Sends a JSON body as a POST to a path on Utils.SECURE_DOMAIN, each call on a new thread. The
 * status code and the body are read on that thread. Exactly one listener callback is then posted
 * to the main thread: onSdApiResponse for HTTP 200, or onSdApiFailure for any other status or any
 * exception.
 */
package com.pelvenor.sdhandsome.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelvenor.sdhandsome.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** POSTs JSON to the Stable Diffusion server (Utils.SECURE_DOMAIN) off the main thread. */
public class SdApiHelper {
    /**
     * Every call to sendPostRequest reports to this one listener, and the type string tells the
     * requests apart.
     */
    private final SdApiResponseListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SdApiHelper(Context context, SdApiResponseListener listener) {
        this.listener = listener;
    }

    /** Answers onSdApiResponse(type, body) for HTTP 200, else onSdApiFailure(type, message). */
    public void sendPostRequest(String type, String path, JSONObject json) {
        // Slashes at the join are collapsed. A domain ending in "/" and the path
        // "/sdapi/v1/txt2img" give the domain followed by a single "/sdapi/v1/txt2img".
        String url = Utils.SECURE_DOMAIN.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // A non-200 answer's body comes from the error stream, which may be null. In that
                // case the failure message ends after the code.
                InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
                String body = in == null ? "" : Utils.read(in);
                // The status code and body are final values captured by the lambda, so the
                // listener sees them on the main thread.
                mainHandler.post(() -> {
                    if (code == HttpURLConnection.HTTP_OK) listener.onSdApiResponse(type, body);
                    else listener.onSdApiFailure(type, "HTTP " + code + " " + body);
                });
            } catch (Exception e) {
                if (Utils.DBG) Log.d("sdhandsome", "sendPostRequest " + type + ": " + e);
                mainHandler.post(() -> listener.onSdApiFailure(type, e.toString()));
            }
        }).start();
    }
}
