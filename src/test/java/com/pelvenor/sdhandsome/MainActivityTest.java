/*
 * Robolectric tests that start MainActivity through AppSupport and check prompt building, saved
 * settings, dialogs, tabs, link buttons and translation against the server rule. State passes
 * between app and test through static Utils fields and named SharedPreferences files, so setUp
 * clears the Utils flags and each test writes the preferences it needs before calling start. The
 * final prompt is read back from the picker preferences, and started activities are taken one by
 * one from the shadow's queue, newest first. Table-driven tests restart the activity for each row
 * so the settings are read again.
 */
package com.pelvenor.sdhandsome;

import static com.pelvenor.sdhandsome.AppSupport.prefs;
import static com.pelvenor.sdhandsome.AppSupport.start;
import static com.pelvenor.sdhandsome.AppSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelvenor.sdhandsome.gallery.GalleryActivity;
import com.pelvenor.sdhandsome.subs.SubscriptionActivity;
import com.pelvenor.sdhandsome.view.OnlineActivity;
import com.pelvenor.sdhandsome.view.SettingsActivity;
import com.pelvenor.sdhandsome.view.ViewActivity;
import com.pelvenor.sdhandsome.view.WebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The prefix that the style at list position 14 stores in Utils.P_PROMPT.
     */
    private static final String ANIME = "anime, handsome face, man, male, 1man,";
    @Rule
    public StandInServer server = new StandInServer();

    @Before
    public void setUp() {
        // These fields are static, so without this reset values from an earlier test would carry
        // into the next one.
        Utils.backupLink = Utils.webLink = Utils.level = "";
        Utils.isPremium = Utils.isGoogleTest = Utils.isPremiumCountry = false;
    }

    @After
    public void tearDown() {
        // start applies the saved dark flag to the app-wide night mode, so the mode is put back
        // after each test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Writes the picture count before start reads it; the thresholds used below are 16, 30, 60,
     * 100 against 101, 201 and 50001.
     */
    private void count(int n) {
        prefs("admobFullCount").edit().putInt("admobFullCount", n).commit();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the prompt, taps Generate and answers the final prompt it saved. */
    private String generate(MainActivity a, String prompt) {
        ((TextView) a.findViewById(R.id.etPrompt)).setText(prompt);
        a.findViewById(R.id.btnGenerate).performClick();
        // Stays null when Generate stops before saving a final prompt, as it does with no network.
        return prefs("picker").getString("txt2imgPrompt", null);
    }

    private Intent next(MainActivity a, Class<?> expected) {
        // Each call takes one intent off the queue, so repeated calls walk back through earlier
        // starts; the test fails if the class differs.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void startRestoresTheScreenAndFetchesTheLink() throws Exception {
        // Two lines are written to show that only the first one becomes backupLink.
        Files.writeString(new File(server.folder(), "feature.txt").toPath(), "https://play.example/new\nold\n");
        prefs("picker").edit().putString("originalPrompt", "a man").putString("originalNegativePrompt", "blur").commit();
        prefs("negative").edit().putBoolean("negative", true).commit();
        prefs("dark").edit().putBoolean("dark", false).commit();
        // Two boxes saved as checked give the count of 2 on the select-words button.
        prefs("CheckBoxPrefs").edit().putBoolean("checkbox_" + R.id.checkbox1, true)
                .putBoolean("checkbox_" + R.id.checkbox51, true).commit();
        MainActivity a = start(server);
        assertEquals("a man", text(a, R.id.etPrompt));
        assertEquals("blur", text(a, R.id.etNegativePrompt));
        assertEquals(View.VISIBLE, a.findViewById(R.id.trashNegative).getVisibility());
        assertEquals("Select words : 2", text(a, R.id.btnSelectWord));
        assertEquals("Generate", text(a, R.id.btnGenerate));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(18, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        assertFalse(nav.getMenu().findItem(R.id.tab_online).isVisible());
        // Both the feature fetch and the ipinfo request run in the background after start, so the
        // test waits until each has happened, ipinfo exactly once.
        waitFor(() -> !Utils.backupLink.isEmpty() && server.requests("ipinfo") == 1);
        assertEquals("https://play.example/new", Utils.backupLink);
        assertFalse(Utils.isPremium);
    }

    @Test
    public void aPickedStyleIsSavedAndStillUsedAfterARestart() {
        MainActivity a = start(server);
        assertEquals("Daniel", Utils.mStyle);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Robolectric does not lay the list out by itself, so it is scrolled, measured and laid
        // out at 1000×200 to create a view holder for position 14 before the click.
        rv.scrollToPosition(14);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 200);
        rv.findViewHolderForAdapterPosition(14).itemView.performClick();
        assertEquals(ANIME, Utils.P_PROMPT);
        assertEquals(14, prefs("style").getInt("style", -1));
        // Clearing the statics before the restart shows that b reads index 14 back from the style
        // preferences.
        Utils.P_PROMPT = Utils.mStyle = "";
        MainActivity b = start(server);
        assertEquals("AnimeNew", Utils.mStyle);
        assertEquals(ANIME, Utils.P_PROMPT);
        // With no ageValue saved the age words are 20 years old.
        assertEquals(ANIME + ",x,20 years old,", generate(b, "x"));
    }

    @Test
    public void generateMakesTheFinalPromptAndOpensTheViewer() {
        prefs("CheckBoxPrefs").edit().putBoolean("checkbox_" + R.id.checkbox5, true).commit();
        // ageValue 5 gives 25 years old, the same 20 plus value that the dialog test shows with
        // progress 7 and Age : 27.
        prefs("ageValue").edit().putInt("ageValue", 5).commit();
        MainActivity a = start(server);
        // Expected parts: the style prefix, the cleaned prompt, Suit from checkbox5 and 25 years
        // old from ageValue 5.
        String expected = Utils.P_PROMPT + ",smiling man,Suit,25 years old, handsome male";
        // Full-width letters, a double space and an emoji are typed; the result is plain letters,
        // one space and no emoji, and that cleaned text is also written back to the field and to
        // originalPrompt.
        assertEquals(expected, generate(a, "ｓｍｉｌｉｎｇ  man\uD83D\uDE00"));
        assertEquals("smiling man", text(a, R.id.etPrompt));
        assertEquals("smiling man", prefs("picker").getString("originalPrompt", null));
        Intent intent = next(a, ViewActivity.class);
        assertEquals("txt", intent.getStringExtra("cnMode"));
        assertEquals(expected, intent.getStringExtra("prompt"));
    }

    @Test
    public void aFetchedWebLinkOpensWebActivityBeforeTheFirstPicture() throws Exception {
        // The file is named feature without .txt, so the fetch fills webLink instead of
        // backupLink, as in HttpPickerTest.
        Files.writeString(new File(server.folder(), "feature").toPath(), "https://web.example/page");
        MainActivity a = start(server);
        waitFor(() -> !Utils.webLink.isEmpty());
        generate(a, "a man");
        next(a, ViewActivity.class);   // the started activities come back newest first
        next(a, WebActivity.class);
        // Only the first Generate opened WebActivity; this one starts just the viewer.
        generate(a, "a man");
        next(a, ViewActivity.class);
    }

    @Test
    public void withoutNetworkGenerateOnlyToasts() {
        MainActivity a = start(server);
        // With no active network the app sees no connection.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(generate(a, "a man"));
        assertEquals(a.getString(R.string.the_internet_error), ShadowToast.getTextOfLatestToast());
        // Nothing was started either.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void selectWordsDialogPersistsUnchecksAndCounts() {
        MainActivity a = start(server);
        a.findViewById(R.id.btnSelectWord).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        CheckBox third = d.findViewById(R.id.checkbox3);
        assertEquals("Short Pants", third.getText().toString());
        third.setChecked(true);
        // A checked box is saved at once, before the dialog closes.
        assertTrue(prefs("CheckBoxPrefs").getBoolean("checkbox_" + R.id.checkbox3, false));
        ((SeekBar) d.findViewById(R.id.ageSeekBar)).setProgress(7);
        assertEquals("Age : 27", ((TextView) d.findViewById(R.id.ageValue)).getText().toString());
        assertEquals(7, prefs("ageValue").getInt("ageValue", 0));
        // The uncheck button clears every box and writes ageValue 0.
        d.findViewById(R.id.uncheckDialogButton).performClick();
        assertFalse(third.isChecked());
        assertEquals(0, prefs("ageValue").getInt("ageValue", -1));
        ((CheckBox) d.findViewById(R.id.checkbox2)).setChecked(true);
        d.findViewById(R.id.closeDialogButton).performClick();
        // The looper is idled so queued work runs before the button label is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only checkbox2 was checked after the uncheck button, so the count is 1.
        assertEquals("Select words : 1", text(a, R.id.btnSelectWord));
        a.findViewById(R.id.btnSelectWord).performClick();
        // The reopened dialog reads checkbox2 back from CheckBoxPrefs.
        assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkbox2)).isChecked());
    }

    @Test
    public void historyKeepsPromptsNewestFirstAndAPickFillsThePrompt() {
        MainActivity a = start(server);
        a.findViewById(R.id.btnHistoryWord).performClick();
        // With an empty history the button only shows a toast.
        assertEquals(a.getString(R.string.no_recent_prompts), ShadowToast.getTextOfLatestToast());
        generate(a, "first");
        generate(a, "second");
        // Typing first again moves it to the front and adds no duplicate, so two entries remain
        // with first at index 0.
        generate(a, "first");
        a.findViewById(R.id.btnHistoryWord).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.dialogListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("first", list.getAdapter().getItem(0));
        // Position 1 is second; picking it fills the prompt and dismisses the dialog.
        list.performItemClick(null, 1, 1);
        assertEquals("second", text(a, R.id.etPrompt));
        assertFalse(d.isShowing());
        // The saved history is a string set, so it is compared without order.
        assertEquals(Set.of("first", "second"), prefs("picker").getStringSet("textList", null));
    }

    @Test
    public void deleteButtonsHelpToggleGuideAndBackTwice() {
        prefs("negative").edit().putBoolean("negative", true).commit();
        prefs("picker").edit().putString("originalPrompt", "p").putString("originalNegativePrompt", "n").commit();
        MainActivity a = start(server);
        ((ViewGroup) a.findViewById(R.id.etPrompt).getParent()).getChildAt(1).performClick();
        a.findViewById(R.id.trashNegative).performClick();
        // Joining both texts checks that both fields are empty with one assertion.
        assertEquals("", text(a, R.id.etPrompt) + text(a, R.id.etNegativePrompt));
        assertEquals("", prefs("picker").getString("originalPrompt", null)
                + prefs("picker").getString("originalNegativePrompt", null));
        View info = a.findViewById(R.id.info);
        assertEquals(View.VISIBLE, info.getVisibility());
        a.findViewById(R.id.guideLine).performClick();
        assertEquals(View.GONE, info.getVisibility());
        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        // Each selection of the help tab toggles the info panel, so a second tap hides it again.
        nav.setSelectedItemId(R.id.tab_help);
        assertEquals(View.VISIBLE, info.getVisibility());
        nav.setSelectedItemId(R.id.tab_help);
        assertEquals(View.GONE, info.getVisibility());
        // The first back press only shows a toast; the second finishes the activity.
        a.onBackPressed();
        assertEquals(a.getString(R.string.exit_click_again), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bottomTabsOpenTheirScreensAndGalleryAsksPermissionFirst() {
        // At 16 pictures the online tab is visible; with no count saved it is hidden, as StartTest
        // shows.
        count(16);
        MainActivity a = start(server);
        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        assertTrue(nav.getMenu().findItem(R.id.tab_online).isVisible());
        nav.setSelectedItemId(R.id.tab_gallery);
        // Without READ_MEDIA_IMAGES the gallery tab asks for the permission instead of opening,
        // which shows up as a request-permissions intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Once the permission is granted, the same tab opens GalleryActivity.
        nav.setSelectedItemId(R.id.tab_gallery);
        next(a, GalleryActivity.class);
        nav.setSelectedItemId(R.id.tab_online);
        next(a, OnlineActivity.class);
        nav.setSelectedItemId(R.id.tab_settings);
        next(a, SettingsActivity.class);
        nav.setSelectedItemId(R.id.tab_billing);
        next(a, SubscriptionActivity.class);
    }

    @Test
    public void linkButtonsBackupLinkDialogExitDialogAndViewer() throws Exception {
        Files.writeString(new File(server.folder(), "feature.txt").toPath(), "https://play.example/moved\n");
        MainActivity a = start(server);
        // Each link button id paired with the data its view intent must carry.
        Object[][] links = {{R.id.appAnimeMain, "https://play.google.com/store/apps/details?id=com.pelvenor.sdanim"},
                {R.id.appDrawMain, "https://play.google.com/store/apps/details?id=com.pelvenor.stablepicker"},
                {R.id.videoWatchMain, "https://youtube.com/@sample-channel"},
                {R.id.homePageMain, "https://www.sample-host.example/"},
                {R.id.appHandSomeMain, "https://play.google.com/store/apps/details?id=com.pelvenor.sdhandsome"}};
        for (Object[] link : links) {
            a.findViewById((int) link[0]).performClick();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }
        // Once backupLink is set, Generate also shows a dialog after starting the viewer.
        waitFor(() -> !Utils.backupLink.isEmpty());
        generate(a, "a man");
        next(a, ViewActivity.class);
        // Yes on that dialog opens backupLink as a view intent limited to the store app package.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewYes).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("https://play.example/moved", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // The id and mode come back as the sketchId and cnMode extras.
        a.gotoViewActivity(7, "img");
        Intent viewer = next(a, ViewActivity.class);
        assertEquals(7, viewer.getIntExtra("sketchId", 0));
        assertEquals("img", viewer.getStringExtra("cnMode"));
        // No on the exit dialog keeps the activity open; Yes finishes it.
        a.customExitDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewNo).performClick();
        assertFalse(a.isFinishing());
        a.customExitDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewYes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void childWordsAreRemovedWithAnAlertUntilThirtyPictures() {
        MainActivity a = start(server);
        // At count 0 the child-related words are cut from the typed prompt, leaving their
        // separators, and an alert explains why.
        generate(a, "a man, 5 years old, little boy");
        assertEquals("a man,, ", text(a, R.id.etPrompt));
        assertEquals(a.getString(R.string.words_children_restrict),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // From 30 pictures on, the same words are kept.
        count(30);
        MainActivity b = start(server);
        generate(b, "little boy");
        assertEquals("little boy", text(b, R.id.etPrompt));
    }

    @Test
    public void restrictedWordsAndNegativeWordsFollowTheCount() {
        // count, premium, premium country | words kept, extra negative, "naked, porn, nsfw" kept, style words kept
        Object[][] cases = {{0, false, false, false, true, true, true}, {0, true, false, true, false, true, true},
                {60, false, false, true, false, true, true}, {60, false, true, true, false, false, false},
                {201, false, false, true, false, false, false}};
        // At count 0, sexy man is removed and the extra nsfw negatives are added unless premium,
        // which keeps the words and drops the extras; at 60 the words stay, and in a premium
        // country the nsfw negatives and style words go too; at 201 they go without one.
        for (Object[] c : cases) {
            count((int) c[0]);
            Utils.isPremium = (boolean) c[1];
            Utils.isPremiumCountry = (boolean) c[2];
            // SECURE_DOMAIN is the server; "none" is a 404: getIpInfo leaves isPremiumCountry as the case sets it
            Utils.URL_IP_INFO = Utils.SECURE_DOMAIN + "none";
            // A new activity for each row makes the count and flags be read again.
            String p = generate(start(server), "sexy man, style shirts");
            String neg = prefs("picker").getString("negativePrompt", "");
            String name = java.util.Arrays.toString(c);
            assertEquals(name, c[3], p.contains("sexy man"));
            assertEquals(name, c[4], neg.contains("(nsfw:1.3), genitals, nude:2.0 nsfw, genitals, nude"));
            assertEquals(name, c[5], neg.contains("naked, porn, nsfw"));
            assertEquals(name, c[6], p.contains("style shirts"));
        }
    }

    @Test
    public void promptEffectAddsBracesAndLevelByCount() {
        // cfgscale turns the prompt effect on; the final check turns it off and expects the bare
        // word.
        prefs("cfgscale").edit().putBoolean("cfgscale", true).commit();
        // Count 100 adds no braces and no level, 101 adds one pair and Lv.1, and 50001 adds seven
        // pairs and Lv.14.
        Object[][] cases = {{100, "man", ""}, {101, "(man)", "Lv.1"}, {50001, "(((((((man)))))))", "Lv.14"}};
        for (Object[] c : cases) {
            count((int) c[0]);
            assertTrue(generate(start(server), "man").contains("," + c[1] + ","));
            assertEquals(c[2], Utils.level);
        }
        // A premium user gets Pro as the level instead of a number.
        Utils.isPremium = true;
        generate(start(server), "man");
        assertEquals("Pro", Utils.level);
        prefs("cfgscale").edit().putBoolean("cfgscale", false).commit();
        assertTrue(generate(start(server), "man").contains(",man,"));
    }

    @Test
    public void translationTooLongAlreadyEnglishTranslatedAndFailed() throws Exception {
        MainActivity a = start(server);
        // An English prompt is not sent; only a toast is shown.
        a.translatePrompt("a man");
        assertEquals(a.getString(R.string.already_english), ShadowToast.getTextOfLatestToast());
        // 501 Korean syllables are too long, so the app refuses before any request, as the zero
        // request count shows.
        generate(a, "가".repeat(501));
        assertEquals(a.getString(R.string.translate_failed_too_many_letters), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("translate"));
        // Cleared so that the wait below can see the first word set again after the translation.
        MainActivity.MAIN_KEYWORD = null;
        // The translation the server answers with; it replaces the field's text and sits inside
        // the final prompt.
        String translated = "chilloutmix latin small letter e with acute";
        assertTrue(generate(a, "chilloutmix é").contains("," + translated + ","));
        assertEquals(translated, text(a, R.id.etPrompt));
        // The translate request body asks for English as the target.
        assertTrue(server.lastBody("translate").contains("target=en"));
        waitFor(() -> "chilloutmix".equals(MainActivity.MAIN_KEYWORD));
        // The save request carries only the non-English part as tran and the translated prompt as
        // prom.
        JSONObject saved = new JSONObject(server.lastBody("translate/save"));
        assertEquals("é", saved.getString("tran"));
        assertEquals(translated, saved.getString("prom"));
        Utils.URL_TRANSLATE = Utils.SECURE_DOMAIN + "no-translation";   // a 404: the prompt stays as typed
        assertTrue(generate(a, "chilloutmix é").contains(",chilloutmix é,"));
        assertEquals(a.getString(R.string.failed_translate), ShadowToast.getTextOfLatestToast());
    }
}
