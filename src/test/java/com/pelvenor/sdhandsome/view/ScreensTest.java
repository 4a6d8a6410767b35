/*
 * Robolectric tests that drive the settings, online gallery, full-picture and web screens by
 * clicks, then check the result in SharedPreferences read through prefs(), in started intents and
 * in the views. A StandInServer rule answers the screens' fetches: it serves the pictures that
 * picture() writes into its folder and counts requests per path. Static fields of Utils carry the
 * premium flag, picture count and level between the app and the tests. Tests set them before
 * opening a screen, and tearDown clears them after each test. Results that depend on a fetch are
 * polled with waitFor rather than checked at once.
 */
package com.pelvenor.sdhandsome.view;

import static com.pelvenor.sdhandsome.AppSupport.open;
import static com.pelvenor.sdhandsome.AppSupport.prefs;
import static com.pelvenor.sdhandsome.AppSupport.tab;
import static com.pelvenor.sdhandsome.AppSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenor.sdhandsome.R;
import com.pelvenor.sdhandsome.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * A JUnit rule, so each test gets its own server; requests(path) gives how many times a path
     * was fetched.
     */
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * The tests assign these statics, so resetting them after each test keeps one test's premium
     * flag, count or level from changing what the next screen shows.
     */
    @After
    public void tearDown() {
        Utils.isPremium = false;
        Utils.numberOfPictures = 0;
        Utils.level = "";
    }

    /**
     * True when the view's background colour is anything but pink_200, so pink_200 counts as not
     * highlighted; the cast needs a plain ColorDrawable background, or ClassCastException ends the
     * test.
     */
    private static boolean highlighted(Activity activity, int id) {
        int color = ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
        return color != activity.getColor(R.color.pink_200);
    }

    /**
     * Writes a blank 8x8 RGB picture at path under the server folder, creating folders such as
     * gallery/1 first; the data is PNG whatever the name ends with, since ImageIO takes the format
     * from its second argument.
     */
    private void picture(String path) throws Exception {
        File file = new File(server.folder(), path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    @Test
    public void settingsFromMainStoreChoicesAndShowLevelAndShare() {
        Utils.level = "Level 3";
        // Utils.level is set before opening, so the level text can be checked at once.
        SettingsActivity settings = open(SettingsActivity.class, tab(server, R.id.tab_settings));
        assertEquals("Level 3", ((TextView) settings.findViewById(R.id.textLevel)).getText().toString());
        settings.findViewById(R.id.landscape).performClick();
        settings.findViewById(R.id.lowQuality).performClick();
        settings.findViewById(R.id.negativeSwitch).performClick();
        assertEquals("landscape", prefs("ratios").getString("ratios", ""));
        assertEquals("low", prefs("quality").getString("quality", ""));
        assertTrue(prefs("negative").getBoolean("negative", false));
        settings.findViewById(R.id.appshare).performClick();
        // The share button starts a chooser, and the share intent rides in its EXTRA_INTENT extra,
        // so it is unwrapped before its text is checked.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.pelvenor.sdhandsome",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ratioAndQualityPersistAndAreRestored() {
        // Each row holds a ratio and a quality to click, and the same row of stored holds the
        // strings they must save: row 1 clicks landscape and high and expects "landscape" and
        // "high". The last row returns to square, so a later click must overwrite an earlier one.
        int[][] picks = {{R.id.square, R.id.mediumQuality}, {R.id.landscape, R.id.highQuality},
                {R.id.portrait, R.id.superQuality}, {R.id.square, R.id.lowQuality}};
        String[][] stored = {{"square", "medium"}, {"landscape", "high"}, {"portrait", "super"}, {"square", "low"}};
        int[] qualities = {R.id.lowQuality, R.id.mediumQuality, R.id.highQuality, R.id.superQuality};
        for (int i = 0; i < picks.length; i++) {
            SettingsActivity settings = open(SettingsActivity.class, null);
            settings.findViewById(picks[i][0]).performClick();
            settings.findViewById(picks[i][1]).performClick();
            // A second, fresh screen shows whether the stored choice is restored, not just what
            // the clicked screen displays.
            SettingsActivity again = open(SettingsActivity.class, null);
            assertEquals(stored[i][0], prefs("ratios").getString("ratios", ""));
            assertEquals(stored[i][1], prefs("quality").getString("quality", ""));
            assertTrue(highlighted(again, picks[i][0]));
            for (int quality : qualities) {
                // Only the picked quality may be highlighted: in row 1, highQuality must be, and
                // low, medium and super must not; the stored string serves as the failure message.
                assertEquals(stored[i][1], quality == picks[i][1], highlighted(again, quality));
            }
        }
    }

    @Test
    public void switchesPersistAndAreRestored() {
        Utils.isPremium = true;
        SettingsActivity settings = open(SettingsActivity.class, null);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cfgScaleSwitch).getVisibility());
        // One click toggles each switch; the asserts below expect all three stored as on.
        for (int id : new int[]{R.id.privacySwitch, R.id.negativeSwitch, R.id.cfgScaleSwitch}) {
            settings.findViewById(id).performClick();
        }
        assertTrue(prefs("privacy").getBoolean("privacy", false));
        assertTrue(prefs("negative").getBoolean("negative", false));
        assertTrue(prefs("cfgscale").getBoolean("cfgscale", false));
        // onDarkSwitch restarts the app: its stored value is set here and read back by the screen.
        prefs("dark").edit().putBoolean("dark", false).commit();
        // Reopening checks that each stored true comes back as a checked switch.
        SettingsActivity again = open(SettingsActivity.class, null);
        for (int id : new int[]{R.id.privacySwitch, R.id.negativeSwitch, R.id.cfgScaleSwitch}) {
            assertTrue(((Checkable) again.findViewById(id)).isChecked());
        }
        assertFalse(((Checkable) again.findViewById(R.id.darkSwitch)).isChecked());
        again.findViewById(R.id.privacySwitch).performClick();
        // The default here is true, so only a stored false passes, not a missing key.
        assertFalse(prefs("privacy").getBoolean("privacy", true));
    }

    @Test
    public void onlineFromMainParsesCountAndOpensAPicture() throws Exception {
        // Three pictures in gallery 1. The 16 in admobFullCount is under the 50 at which
        // galleryButtonsFollowCountAndPremium shows the extra load buttons.
        for (int i = 1; i <= 3; i++) picture("gallery/1/" + i + ".jpg");
        prefs("admobFullCount").edit().putInt("admobFullCount", 16).commit();
        OnlineActivity online = open(OnlineActivity.class, tab(server, R.id.tab_online));
        // The test waits until Utils.numberOfPictures reaches the three files written.
        waitFor(() -> Utils.numberOfPictures == 3);
        online.findViewById(R.id.btnLoadPictures).performClick();
        assertEquals(View.GONE, online.findViewById(R.id.btnLoadPictures).getVisibility());
        GridView grid = online.findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
        // Clicks position 2, the third picture, which must start FullImageActivity.
        grid.performItemClick(null, 2, 2);
        Intent intent = shadowOf(online).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), intent.getComponent().getClassName());
        // Opening it with the grid's own intent and waiting for a drawable shows that the extras
        // were enough to fetch the picture.
        FullImageActivity full = open(FullImageActivity.class, intent);
        ImageView image = full.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void galleryButtonsFollowCountAndPremium() {
        // Each row holds admobFullCount, premium (1 for yes) and the visibility expected for the 2
        // and 10 buttons. At 49 without premium they are hidden, at 50 they show, and premium
        // shows them even at 0.
        int[][] cases = {{49, 0, View.GONE}, {50, 0, View.VISIBLE}, {0, 1, View.VISIBLE}};
        for (int[] c : cases) {
            prefs("admobFullCount").edit().putInt("admobFullCount", c[0]).commit();
            Utils.isPremium = c[1] == 1;
            OnlineActivity online = open(OnlineActivity.class, null);
            assertEquals(View.VISIBLE, online.findViewById(R.id.btnLoadPictures).getVisibility());
            assertEquals(c[2], online.findViewById(R.id.btnLoadPictures2).getVisibility());
            assertEquals(c[2], online.findViewById(R.id.btnLoadPictures10).getVisibility());
        }
    }

    @Test
    public void adapterUrlIsTheOneFullImageFetches() throws Exception {
        picture("gallery/3/5.jpg");
        Utils.numberOfPictures = 5;
        String url = new ImageAdapter(RuntimeEnvironment.getApplication(), 3).getItem(4);
        // Position 4 maps to file 5.jpg, since adapter positions start at 0 and file names at 1.
        assertEquals(Utils.URL_GALLERY + "3/5.jpg", url);
        FullImageActivity full = open(FullImageActivity.class,
                new Intent().putExtra("id", 4).putExtra("number", 3));
        ImageView image = full.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
        // Exactly one fetch of 3/5.jpg, so the full screen loaded the URL the adapter gives, and
        // only once.
        assertEquals(1, server.requests("gallery/3/5.jpg"));
    }

    @Test
    public void permissionIsAskedBeforeSaving() throws Exception {
        picture("gallery/1/1.jpg");
        FullImageActivity full = open(FullImageActivity.class,
                new Intent().putExtra("id", 0).putExtra("number", 1));
        ImageView image = full.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
        View save = full.findViewById(R.id.buttonSave);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "beautyHandsome");
        save.performClick();
        // Without the permission, the first click only requests it: the button stays and nothing
        // is written.
        assertNotNull(shadowOf(full).getLastRequestedPermission());
        assertEquals(View.VISIBLE, save.getVisibility());
        // exists() is tested first because list() of a missing folder is null.
        assertFalse(saved.exists() && saved.list().length > 0);
        shadowOf(full.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // After the grant, the same click saves one file and hides the button.
        save.performClick();
        assertEquals(View.GONE, save.getVisibility());
        assertEquals(1, saved.list().length);
    }

    @Test
    public void webShowsTheFeaturePage() {
        WebActivity web = open(WebActivity.class, null);
        WebView webView = web.findViewById(R.id.MyWebView);
        // Robolectric's WebView shadow records the URL given to loadUrl, so the address is checked
        // without loading a page.
        assertEquals(Utils.URL_FEATURE_BACKUP_APP, shadowOf(webView).getLastLoadedUrl());
    }
}
