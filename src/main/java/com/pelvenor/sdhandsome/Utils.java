/*
 * Holds the app's process-wide settings as mutable static fields and the helpers that read or
 * change them. Other screens write the prompt fields, the premium flags and the picture count, and
 * read them back later. Network helpers either block the caller until they get an answer
 * (translateTextToEnglish) or run on a thread of their own and only set a flag (getIpInfo). Both
 * go through get() and read(). File helpers put every saved picture in the single folder that
 * pictureFolder() names.
 */
package com.pelvenor.sdhandsome;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

/** The app's shared settings, server addresses and helpers. */
public class Utils {
    /**
     * Every debug Log.d call across these files is guarded by this flag, so nothing is logged
     * while it is false.
     */
    public static boolean DBG = false;
    public static String SECURE_DOMAIN = "https://snow.sample-host.example/";
    public static String URL_FEATURE_BACKUP_APP = "https://snow.sample-host.example/feature";
    public static String URL_GALLERY_NUMBER = "https://snow.sample-host.example/gallery/number";
    public static String URL_GALLERY = "https://snow.sample-host.example/gallery/";
    public static String URL_TRANSLATE = "https://translation.googleapis.com/language/translate/v2";
    public static String URL_IP_INFO = "https://ipinfo.io/json";
    /**
     * The P_PROMPT, N_PROMPT and mStyle fields are overwritten by RecyclerViewAdapter.select each
     * time a style is picked. TRANSLATE_API is URL-encoded and sent as the key parameter of each
     * translation request.
     */
    public static String P_PROMPT = "", N_PROMPT = "", mStyle = "", nara = "", level = "", TRANSLATE_API = "";
    public static final String SPGoogleTest = "GoogleTest";
    public static String backupLink = "", webLink = "";
    /**
     * isPremium is set to true only by SubscriptionActivity.acknowledge and is never set back to
     * false there. isPremiumCountry is set by the thread that getIpInfo starts, so it stays false
     * until that thread finishes.
     */
    public static boolean isPremium, isGoogleTest, isPremiumCountry;
    /**
     * ImageAdapter.getCount returns this value, so the online gallery shows exactly this many
     * cells.
     */
    public static int numberOfPictures;

    // Where consent is required: the EEA and the UK and Switzerland (ISO 3166 alpha-3).
    private static final Set<String> CONSENT_COUNTRIES = new HashSet<>(Arrays.asList("AUT", "BEL", "BGR", "HRV",
            "CYP", "CZE", "DNK", "EST", "FIN", "FRA", "DEU", "GRC", "HUN", "IRL", "ITA", "LVA", "LTU", "LUX", "MLT",
            "NLD", "POL", "PRT", "ROU", "SVK", "SVN", "ESP", "SWE", "ISL", "LIE", "NOR", "GBR", "CHE"));

    /** True where no consent form is needed. */
    static boolean isExcludedCountry(String iso3) {
        // An unknown or empty code is not in the set, so it counts as excluded and this returns
        // true.
        return !CONSENT_COUNTRIES.contains(iso3);
    }

    /** Asks the translation service for the English of the text and waits for it. */
    public static String translateTextToEnglish(String text) throws ExecutionException, InterruptedException {
        // A new single-thread executor runs the request off the caller's thread. It is shut down
        // right after the task is submitted, and the submitted task still runs to the end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> future = executor.submit(() -> {
            String url = URL_TRANSLATE + "?key=" + URLEncoder.encode(TRANSLATE_API, "UTF-8") + "&q="
                    + URLEncoder.encode(text, "UTF-8") + "&target=en&format=text";
            // The answer is expected to hold data.translations[0].translatedText. A missing key
            // makes the task throw, and future.get() passes that on as an ExecutionException.
            return new JSONObject(get(url)).getJSONObject("data").getJSONArray("translations")
                    .getJSONObject(0).getString("translatedText");
        });
        // future.get() blocks until the request finishes, so this method must not be called on the
        // main thread.
        executor.shutdown();
        return future.get();
    }

    /** Reads the IP-info answer off the main thread: a country with no consent rule is a premium one. */
    public static void getIpInfo(Context context) {
        new Thread(() -> {
            try {
                // optString gives "" when there is no country field, and the empty check on the
                // next line then leaves the flag false.
                String cc = new JSONObject(get(URL_IP_INFO)).optString("country");
                // The two-letter code is turned into the three-letter code the set uses. For
                // example "DE" becomes "DEU", which is in the set, so the flag is false. "US"
                // becomes "USA", which is not in the set, so the flag is true. If getISO3Country
                // throws on an unknown code, the catch below leaves the flag as it was.
                isPremiumCountry = !cc.isEmpty() && isExcludedCountry(new Locale("", cc).getISO3Country());
                if (DBG) Log.d("sdhandsome", "getIpInfo: country = " + cc + " premium = " + isPremiumCountry);
            } catch (Exception e) {
                if (DBG) Log.d("sdhandsome", "getIpInfo: " + e);
            }
        }).start();
    }

    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        // Any status other than 200 is reported as an IOException that carries the code and the
        // URL, so callers never parse an error page.
        if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " " + url);
        return read(connection.getInputStream());
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // InputStream.read returns -1 at the end of the stream, which ends the loop. Each chunk of
        // up to 8192 bytes is appended to the buffer.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        // The whole body is decoded as UTF-8 after all bytes are in, so a multi-byte character
        // split across two chunks still decodes correctly.
        return out.toString("UTF-8");
    }

    public static boolean isDeviceRooted(Context context) {
        // Returns true when the build tags mention test-keys or any of the listed su or Superuser
        // files exists. The context parameter is not read.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static boolean isVpnConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Returns false when the active network reports no capabilities.
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public static String getDeviceInfo() {
        // Builds a string of the form "<maker> <model> Android <release> (API <level>)".
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Pictures/beautyHandsome: where pictures are saved and where the gallery lists them. */
    public static File pictureFolder() {
        // Both saveBitmapToExternalStorage and GalleryActivity use this method, so a picture saved
        // by one is listed by the other.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beautyHandsome");
    }

    /** Saves the bitmap as a JPEG in pictureFolder() and says how it went. */
    public static void saveBitmapToExternalStorage(Context context, Bitmap bitmap, String fileName) {
        File dir = pictureFolder();
        try {
            // The folder is created only when it is missing. A failed mkdirs goes to the same
            // failure toast as a failed write.
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot make " + dir);
            try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
                // The picture is written as a JPEG at quality 95. Any existing file with the same
                // name is overwritten.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) throw new IOException("compress failed");
            }
            Toast.makeText(context, R.string.saveSucceed, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            if (DBG) Log.d("sdhandsome", "saveBitmapToExternalStorage: " + e);
            // Every IOException, whether from the folder, the stream or the compression, ends here
            // and shows the failure toast.
            Toast.makeText(context, R.string.failed_to_save_image, Toast.LENGTH_SHORT).show();
        }
    }
}
