/*
 * Shows the settings screen and keeps each choice in its own SharedPreferences file. onCreate
 * reads every stored value and reflects it in the layout's highlights and switches. The ratio and
 * quality handlers call a turn* helper, which recolours the whole group (yellow for the chosen
 * option, pink for the rest) and writes the chosen string back. The four toggle handlers store
 * their switch's new checked state. A stored ad counter and the Utils flags decide which
 * promotional buttons and the cfg-scale option stay visible, and the remaining handlers open
 * external pages through ACTION_VIEW intents.
 */
package com.pelvenor.sdhandsome.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.pelvenor.sdhandsome.R;
import com.pelvenor.sdhandsome.Utils;

public class SettingsActivity extends AppCompatActivity {

    /**
     * spRatio holds the aspect ratio choice and spQuality the picture quality. Both must be assigned
     * before any turn* method runs, since those methods write through them.
     */
    private SharedPreferences spRatio;
    private SharedPreferences spQuality;
    /**
     * Each switch handler reassigns its own field from getSharedPreferences before using it, so
     * these four do not depend on onCreate having run first.
     */
    private SharedPreferences spPrivacy;
    private SharedPreferences spNegative;
    private SharedPreferences spDark;
    private SharedPreferences spCfgScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Premium users get all four quality labels in red and the orange icon variants. Otherwise
        // the layout's own colours and icons stay.
        if (Utils.isPremium) {
            TextView textSuper = findViewById(R.id.textSuper);
            textSuper.setTextColor(Color.RED);

            ImageView star = findViewById(R.id.superQuality);
            star.setImageResource(R.drawable.ic_starorange);

            TextView textHigh = findViewById(R.id.textHigh);
            textHigh.setTextColor(Color.RED);

            ImageView high = findViewById(R.id.highQuality);
            high.setImageResource(R.drawable.ic_highorange);

            TextView textMedium = findViewById(R.id.textMedium);
            textMedium.setTextColor(Color.RED);

            ImageView medium = findViewById(R.id.mediumQuality);
            medium.setImageResource(R.drawable.ic_mediumorange);

            TextView textLow = findViewById(R.id.textLow);
            textLow.setTextColor(Color.RED);

            ImageView low = findViewById(R.id.lowQuality);
            low.setImageResource(R.drawable.ic_loworange);
        }

        Button buttonApp = findViewById(R.id.appshare);
        // The label is "App " followed by the app_share string resource.
        buttonApp.setText(String.format("App %s", this.getText(R.string.app_share)));

        // Must come before the branch below, because turnLandscape, turnSquare and turnPortrait
        // all write through spRatio. A missing or unrecognised value falls to portrait and is then
        // stored as "portrait".
        spRatio = getSharedPreferences("ratios", Context.MODE_PRIVATE);
        String strRatio = spRatio.getString("ratios", "portrait");
        if (Utils.DBG) {
            Log.d("sdhandsome", "onCreate: ratio " + strRatio);
        }

        // equals is safe to call on strRatio because getString returns the "portrait" default when
        // the key is absent.
        if (strRatio.equals("landscape")) {
            turnLandscape();
        } else if (strRatio.equals("square")) {
            turnSquare();
        } else {
            turnPortrait();
        }

        // The counter is only read in this class; nothing here increments it.
        SharedPreferences spFullCount = getSharedPreferences("admobFullCount", Context.MODE_PRIVATE);
        // The count is 0 when never stored.
        int adCount = spFullCount.getInt("admobFullCount", 0);
        // The video, three store and home-page buttons are hidden below 200 stored ads, or
        // whenever the test flag is set. For example, a count of 0 hides them, while a count of
        // 200 with the test flag off shows them.
        if (adCount < 200 || Utils.isGoogleTest) {
            ImageButton videoWatchButton = findViewById(R.id.videoWatch);
            ImageButton buttonAnimeApp = findViewById(R.id.appAnime);

            ImageButton buttonDrawApp = findViewById(R.id.appDraw);

            ImageButton buttonHomePage = findViewById(R.id.homePage);

            ImageButton buttonHandsomeApp = findViewById(R.id.appHandSome);

            videoWatchButton.setVisibility(View.GONE);
            buttonAnimeApp.setVisibility(View.GONE);
            buttonDrawApp.setVisibility(View.GONE);
            buttonHomePage.setVisibility(View.GONE);
            buttonHandsomeApp.setVisibility(View.GONE);

            if (Utils.DBG) {
                Log.d("sdhandsome", "Hide watch video because sp = " + adCount);
            }
        }

        // The cfg-scale title and switch are hidden only for a non-premium user under 200 ads. A
        // premium user sees them at any count, and so does anyone at 200 or more. The switch's
        // checked state is still loaded further down even when it is hidden.
        if (adCount < 200 && Utils.isPremium == false) {
            TextView titleCfgScale = findViewById(R.id.titleCfgScale);
            SwitchCompat cfgScaleSwitch = findViewById(R.id.cfgScaleSwitch);
            titleCfgScale.setVisibility(View.GONE);
            cfgScaleSwitch.setVisibility(View.GONE);

            if (Utils.DBG) {
                Log.d("sdhandsome", "Hide prompt effect because sp = " + adCount);
            }
        }

        TextView level = findViewById(R.id.textLevel);
        level.setText(Utils.level);

        // Assigned before the quality branch for the same reason as spRatio. An unrecognised stored
        // value falls to the medium branch.
        spQuality = getSharedPreferences("quality", Context.MODE_PRIVATE);
        // With nothing stored, the default is "high", so a first launch highlights high quality
        // and also saves it through turnHigh.
        String strQuality = spQuality.getString("quality", "high");
        if (Utils.DBG) {
            Log.d("sdhandsome", "onCreate: quality " + strQuality);
        }

        if (strQuality.equals("high")) {
            turnHigh();
        } else if (strQuality.equals("low")) {
            turnLow();
        } else if (strQuality.equals("super")) {
            turnSuper();
        } else {
            turnMedium();
        }
        //Handle privacy setting.
        spPrivacy = getSharedPreferences("privacy", Context.MODE_PRIVATE);
        // Privacy defaults to off. setChecked here only mirrors the stored value and does not
        // write anything back.
        boolean spPri = spPrivacy.getBoolean("privacy", false);
        if (Utils.DBG) {
            Log.d("sdhandsome", "onCreate: SPPrivacy " + spPri);
        }
        SwitchCompat privacySwitch = findViewById(R.id.privacySwitch);
            privacySwitch.setChecked(spPri);

            //Negative prompt input.
            spNegative = getSharedPreferences("negative", Context.MODE_PRIVATE);
            boolean spNega = spNegative.getBoolean("negative", false);
            if (Utils.DBG) {
                Log.d("sdhandsome", "onCreate: SPNegative " + spNega);
            }

            SwitchCompat negativeSwitch = findViewById(R.id.negativeSwitch);
                negativeSwitch.setChecked(spNega);

            //Dark app.
                spDark = getSharedPreferences("dark", Context.MODE_PRIVATE);
                // Unlike the other toggles, dark defaults to true, so the switch starts on when
                // nothing has been stored.
                boolean spDarkApp = spDark.getBoolean("dark", true);
                if (Utils.DBG) {
                    Log.d("sdhandsome", "onCreate: SPDark " + spDarkApp);
                }

                SwitchCompat darkSwitch = findViewById(R.id.darkSwitch);
                darkSwitch.setChecked(spDarkApp);


               //Cfg Scale to increase prompt effect.
            spCfgScale = getSharedPreferences("cfgscale", Context.MODE_PRIVATE);
            boolean spCfgScaleBool = spCfgScale.getBoolean("cfgscale", false);
            if (Utils.DBG) {
                Log.d("sdhandsome", "onCreate: SPCfgScale " + spCfgScaleBool);
            }

            // This is the same view id as cfgScaleSwitch looked up above, so it is set whether or
            // not that view was hidden.
            SwitchCompat pfSwitch = findViewById(R.id.cfgScaleSwitch);
            pfSwitch.setChecked(spCfgScaleBool);
    }

    /**
     * Runs turnPortrait, which both highlights and saves, then shows a toast joining the portrait
     * and selected strings with a space.
     */
    public void onPortrait(View view) {
        turnPortrait();
        Toast.makeText(this, this.getText(R.string.portrait) + " " + this.getText(R.string.selected), Toast.LENGTH_SHORT).show();
    }

    /**
     * Recolours all three ratio views so exactly one is yellow, then stores "portrait". apply
     * writes asynchronously and reports no result.
     */
    private void turnPortrait() {
        findViewById(R.id.portrait).setBackgroundColor(Color.YELLOW);
        findViewById(R.id.landscape).setBackgroundColor(this.getColor(R.color.pink_200));
        findViewById(R.id.square).setBackgroundColor(this.getColor(R.color.pink_200));

        SharedPreferences.Editor editorRatio = spRatio.edit();
        editorRatio.putString("ratios", "portrait");
        editorRatio.apply();

        if (Utils.DBG) {
            Log.d("sdhandsome", "onPortrait");
        }
    }

    /**
     * Same pattern as onPortrait, for the square ratio.
     */
    public void onSquare(View view) {
        turnSquare();
        Toast.makeText(this, this.getText(R.string.square) + " " + this.getText(R.string.selected), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the square view is yellow; "square" is the value saved.
     */
    private void turnSquare() {
        findViewById(R.id.portrait).setBackgroundColor(this.getColor(R.color.pink_200));
        findViewById(R.id.landscape).setBackgroundColor(this.getColor(R.color.pink_200));
        findViewById(R.id.square).setBackgroundColor(Color.YELLOW);

        SharedPreferences.Editor editorRatio = spRatio.edit();
        editorRatio.putString("ratios", "square");
        editorRatio.apply();

        if (Utils.DBG) {
            Log.d("sdhandsome", "onSquare");
        }
    }

    /**
     * Same pattern as onPortrait, for the landscape ratio.
     */
    public void onLandscape(View view) {
        turnLandscape();
        Toast.makeText(this, this.getText(R.string.landscape) + " " + this.getText(R.string.selected), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the landscape view is yellow; "landscape" is the value saved.
     */
    private void turnLandscape() {
        findViewById(R.id.portrait).setBackgroundColor(this.getColor(R.color.pink_200));
        findViewById(R.id.landscape).setBackgroundColor(Color.YELLOW);
        findViewById(R.id.square).setBackgroundColor(this.getColor(R.color.pink_200));

        SharedPreferences.Editor editorRatio = spRatio.edit();
        editorRatio.putString("ratios", "landscape");
        editorRatio.apply();

        if (Utils.DBG) {
            Log.d("sdhandsome", "onLandscape");
        }
    }

    /**
     * Highlights and saves low quality through turnLow, then confirms with a toast.
     */
    public void onLow(View view) {
        turnLow();

        Toast.makeText(this, this.getText(R.string.low) + " " + this.getText(R.string.selected), Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets all four quality views so only low is highlighted. Low and medium use Color.YELLOW,
     * while high and super use the yellow_500 colour resource.
     */
    private void turnLow() {
        findViewById(R.id.lowQuality).setBackgroundColor(Color.YELLOW);
        findViewById(R.id.mediumQuality).setBackgroundColor(this.getColor(R.color.pink_200));
        findViewById(R.id.highQuality).setBackgroundColor(this.getColor(R.color.pink_200));
        findViewById(R.id.superQuality).setBackgroundColor(this.getColor(R.color.pink_200));

        SharedPreferences.Editor editorQuality = spQuality.edit();
        editorQuality.putString("quality", "low");
        editorQuality.apply();

        if (Utils.DBG) {
            Log.d("sdhandsome", "onLow");
        }
    }

    /**
     * Highlights and saves medium quality, then confirms with a toast.
     */
    public void onMedium(View view) {
        turnMedium();
        Toast.makeText(this, this.getText(R.string.medium) + " " + this.getText(R.string.selected), Toast.LENGTH_SHORT).show();
    }

    /**
     * Medium is also what onCreate falls back to for any stored quality string it does not
     * recognise.
     */
    private void turnMedium() {
        findViewById(R.id.lowQuality).setBackgroundColor(this.getColor(R.color.pink_200));
        findViewById(R.id.mediumQuality).setBackgroundColor(Color.YELLOW);
        findViewById(R.id.highQuality).setBackgroundColor(this.getColor(R.color.pink_200));
        findViewById(R.id.superQuality).setBackgroundColor(this.getColor(R.color.pink_200));

        SharedPreferences.Editor editorQuality = spQuality.edit();
        editorQuality.putString("quality", "medium");
        editorQuality.apply();

        if (Utils.DBG) {
            Log.d("sdhandsome", "onMedium");
        }
    }

    /**
     * The highlight comes from the yellow_500 resource rather than Color.YELLOW, the same as in
     * turnSuper.
     */
    private void turnHigh() {
        findViewById(R.id.lowQuality).setBackgroundColor(this.getColor(R.color.pink_200));
        findViewById(R.id.mediumQuality).setBackgroundColor(this.getColor(R.color.pink_200));
        findViewById(R.id.highQuality).setBackgroundColor(this.getColor(R.color.yellow_500));
        findViewById(R.id.superQuality).setBackgroundColor(this.getColor(R.color.pink_200));

        SharedPreferences.Editor editorQuality = spQuality.edit();
        editorQuality.putString("quality", "high");
        editorQuality.apply();

        if (Utils.DBG) {
            Log.d("sdhandsome", "onHigh");
        }
    }

    /**
     * Highlights and saves high quality, then confirms with a toast.
     */
    public void onHigh(View view) {
        turnHigh();
        Toast.makeText(this, this.getText(R.string.high) + " " + this.getText(R.string.selected), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the super view is highlighted; "super" is the value saved.
     */
    private void turnSuper() {
        findViewById(R.id.lowQuality).setBackgroundColor(this.getColor(R.color.pink_200));
        findViewById(R.id.mediumQuality).setBackgroundColor(this.getColor(R.color.pink_200));
        findViewById(R.id.highQuality).setBackgroundColor(this.getColor(R.color.pink_200));
        findViewById(R.id.superQuality).setBackgroundColor(this.getColor(R.color.yellow_500));

        SharedPreferences.Editor editorQuality = spQuality.edit();
        editorQuality.putString("quality", "super");
        editorQuality.apply();

        if (Utils.DBG) {
            Log.d("sdhandsome", "onSuper");
        }
    }

    /**
     * The toast uses the superpic string for the option name.
     */
    public void onSuper(View view) {
        turnSuper();
        Toast.makeText(this, this.getText(R.string.superpic) + " " + this.getText(R.string.selected), Toast.LENGTH_SHORT).show();
    }

    /**
     * Delegates to onBackPressed, so it behaves like the system back button.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    //Share the app.
    public void onClickAppShare(View view) {
        // Builds a plain-text ACTION_SEND whose text is the store page built from this app's
        // package name. Wrapping it in a chooser lets the user pick the target app each time.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" +
                        getApplication().getPackageName());
        shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Choose application."));
    }

    //Handle privacy setting.
    public void onPrivacySwitch(View view) {
        SwitchCompat privacySwitch = (SwitchCompat) view;
        boolean isChecked = privacySwitch.isChecked();

        // The preference is re-read only so its previous value can be logged. The value stored is
        // simply the switch's current checked state.
        spPrivacy = getSharedPreferences("privacy", Context.MODE_PRIVATE);
        boolean spPri = spPrivacy.getBoolean("privacy", false);
        SharedPreferences.Editor editorPrivacy = spPrivacy.edit();
        if (Utils.DBG) {
            Log.d("sdhandsome", "onPrivacySwitch: SPPrivacy " + spPri);
        }

        // Each branch shows its own toast and writes the matching boolean.
        if (isChecked) {
            Toast.makeText(this, this.getText(R.string.show_small_generated_photo), Toast.LENGTH_SHORT).show();
            editorPrivacy.putBoolean("privacy", true);
            editorPrivacy.apply();
        } else {
            Toast.makeText(this, this.getText(R.string.show_normal_generated_photo), Toast.LENGTH_SHORT).show();
            editorPrivacy.putBoolean("privacy", false);
            editorPrivacy.apply();
        }
    }

    /**
     * Opens the channel page with a plain ACTION_VIEW intent. No package is pinned, so the system
     * picks the handler.
     */
    public void watchVideo() {
        Intent it = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://youtube.com/@example-channel"));
        startActivity(it);
    }

    /**
     * Delegates to watchVideo.
     */
    public void onVideoApp(View view) {
        watchVideo();
    }

    /**
     * First tries the listing pinned to the store app's package. If startActivity throws (for
     * example ActivityNotFoundException when that app is absent), the catch retries the same page
     * unpinned so any other handler, such as a browser, can open it.
     */
    public void onAnimeApp(View view) {
        try {
            Intent myintent = new Intent(Intent.ACTION_VIEW);
            myintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvenor.sdanim"));
            myintent.setPackage("com.android.vending");
            startActivity(myintent);
        } catch (Exception e) {
            Intent myintent = new Intent(Intent.ACTION_VIEW);
            myintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvenor.sdanim"));
            startActivity(myintent);
        }
    }

    /**
     * Same pinned-then-unpinned pattern as onAnimeApp, for a different listing.
     */
    public void onDrawApp(View view) {
        try {
            Intent myintent = new Intent(Intent.ACTION_VIEW);
            myintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvenor.stablepicker"));
            myintent.setPackage("com.android.vending");
            startActivity(myintent);
        } catch (Exception e) {
            Intent myintent = new Intent(Intent.ACTION_VIEW);
            myintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvenor.stablepicker"));
            startActivity(myintent);
        }
    }

    /**
     * Same pattern again, pointing at the listing for this app's own package id.
     */
    public void onHandsomeApp(View view) {
        try {
            Intent myintent = new Intent(Intent.ACTION_VIEW);
            myintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvenor.sdhandsome"));
            myintent.setPackage("com.android.vending");
            startActivity(myintent);
        } catch (Exception e) {
            Intent myintent = new Intent(Intent.ACTION_VIEW);
            myintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvenor.sdhandsome"));
            startActivity(myintent);
        }
    }

    //Developer home page
    public void onHomePageApp(View view) {
        // Plain ACTION_VIEW with no fallback, like watchVideo.
        Intent it = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.vendor.example/"));
        startActivity(it);
    }

    //Negative window.
    public void onNegativeSwitch(View view) {
        // Stores the switch's checked state. The earlier read is used only for the log line.
        SwitchCompat negativeSwitch = (SwitchCompat) view;
        boolean isChecked = negativeSwitch.isChecked();

        spNegative = getSharedPreferences("negative", Context.MODE_PRIVATE);
        boolean spNega = spNegative.getBoolean("negative", false);
        SharedPreferences.Editor editorNegative = spNegative.edit();
        if (Utils.DBG) {
            Log.d("sdhandsome", "onNegativeSwitch: SPNegative " + spNega);
        }

        if (isChecked) {
            Toast.makeText(this, this.getText(R.string.show_negative_input), Toast.LENGTH_SHORT).show();
            editorNegative.putBoolean("negative", true);
            editorNegative.apply();
        } else {
            Toast.makeText(this, this.getText(R.string.hide_negative_input), Toast.LENGTH_SHORT).show();
            editorNegative.putBoolean("negative", false);
            editorNegative.apply();
        }
    }

    //Dark mode, applied after an app restart.
    public void onDarkSwitch(View view) {
        // The new value is stored first. Nothing in this screen changes the theme, so the setting
        // only takes effect once the app is relaunched below.
        SwitchCompat darkSwitch = (SwitchCompat) view;
        boolean isDarkChecked = darkSwitch.isChecked();

        spDark = getSharedPreferences("dark", Context.MODE_PRIVATE);
        boolean spDarkApp = spDark.getBoolean("dark", true);
        SharedPreferences.Editor editorDark = spDark.edit();
        if (Utils.DBG) {
            Log.d("sdhandsome", "onNegativeSwitch: SPDark " + spDarkApp);
        }

        if (isDarkChecked) {
            editorDark.putBoolean("dark", true);
            editorDark.apply();
            Toast.makeText(this, "Restart app. Dark On.", Toast.LENGTH_SHORT).show();
        } else {
            editorDark.putBoolean("dark", false);
            editorDark.apply();
            Toast.makeText(this, "Restart app. Dark Off.", Toast.LENGTH_SHORT).show();
        }

        // Restarts 2000 ms later, so the toast shows and the screen stays live meanwhile.
        view.postDelayed(() -> {
            // If the package has no launch intent, nothing restarts; the process keeps running
            // with the setting already saved.
            android.content.pm.PackageManager packageManager = getApplication().getPackageManager();
            Intent packageIntent = packageManager.getLaunchIntentForPackage(getApplication().getPackageName());
            if (packageIntent != null) {
                //Force app restart.
                Intent mainIntent = Intent.makeRestartActivityTask(packageIntent.getComponent());
                getApplication().startActivity(mainIntent);
                // Exits the process right after queuing the launch, so the next start reads the
                // new dark value in a fresh process.
                Runtime.getRuntime().exit(0);
            }
        }, 2000);
    }

    public void onCfgScale(View view) {
        // Stores the switch state. The toast here comes after the write, the reverse of the
        // privacy and negative handlers, and this order does not change what is stored.
        SwitchCompat pfSwitch = (SwitchCompat) view;
        boolean isChecked = pfSwitch.isChecked();

        spCfgScale = getSharedPreferences("cfgscale", Context.MODE_PRIVATE);
        boolean spCfgScaleBool = spCfgScale.getBoolean("cfgscale", false);
        SharedPreferences.Editor editorCfgScale = spCfgScale.edit();
        if (Utils.DBG) {
            Log.d("sdhandsome", "onCfgScale: spCfgScale " + spCfgScaleBool);
        }

        if (isChecked) {
            editorCfgScale.putBoolean("cfgscale", true);
            editorCfgScale.apply();
            Toast.makeText(this, this.getText(R.string.prompt_effect_strong), Toast.LENGTH_SHORT).show();
        } else {
            editorCfgScale.putBoolean("cfgscale", false);
            editorCfgScale.apply();
            Toast.makeText(this, this.getText(R.string.prompt_effect_normal), Toast.LENGTH_SHORT).show();
        }
    }
}
