package com.pelvenor.sdhandsome;

import static com.pelvenor.sdhandsome.Utils.DBG;
import static com.pelvenor.sdhandsome.Utils.N_PROMPT;
import static com.pelvenor.sdhandsome.Utils.P_PROMPT;
import static com.pelvenor.sdhandsome.Utils.SECURE_DOMAIN;
import static com.pelvenor.sdhandsome.Utils.SPGoogleTest;
import static com.pelvenor.sdhandsome.Utils.TRANSLATE_API;
import static com.pelvenor.sdhandsome.Utils.URL_FEATURE_BACKUP_APP;
import static com.pelvenor.sdhandsome.Utils.backupLink;
import static com.pelvenor.sdhandsome.Utils.isGoogleTest;
import static com.pelvenor.sdhandsome.Utils.isPremium;
import static com.pelvenor.sdhandsome.Utils.level;
import static com.pelvenor.sdhandsome.Utils.mStyle;
import static com.pelvenor.sdhandsome.Utils.nara;
import static com.pelvenor.sdhandsome.Utils.webLink;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.pelvenor.sdhandsome.gallery.GalleryActivity;
import com.pelvenor.sdhandsome.subs.SubscriptionActivity;
import com.pelvenor.sdhandsome.translate.TranslateUtils;
import com.pelvenor.sdhandsome.view.DrawingActivity;
import com.pelvenor.sdhandsome.view.OnlineActivity;
import com.pelvenor.sdhandsome.view.RecyclerViewAdapter;
import com.pelvenor.sdhandsome.view.SdApiHelper;
import com.pelvenor.sdhandsome.view.SdApiResponseListener;
import com.pelvenor.sdhandsome.view.SettingsActivity;
import com.pelvenor.sdhandsome.view.ViewActivity;
import com.pelvenor.sdhandsome.view.WebActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.net.CronetEngine;
import org.chromium.net.UrlRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements SdApiResponseListener {

    private static final String TAG = "sdhandsome";
    private static CronetEngine cronetEngine;
    private static ExecutorService executor;

    SdApiHelper sdApiHelper;
    ImageFilterView deleteNegative;
    // help preferences
    final static String SPHelp = "DisplayHelp";
    public final static String REQUEST_NSFWART = "chilloutmix";
    boolean bLinkDisplayed = false;
    boolean bWebDisplayed = false;
    Dialog dialog;
    static boolean bConsent = true;
    static String MAIN_KEYWORD;
    private ConsentInformation consentInformation;
    private Toast toastMessage;
    EditText etPrompt;
    EditText etNegativePrompt;

    static String mResponseBody = "";
    private final ArrayList<String> mNames = new ArrayList<>();
    private final ArrayList<Integer> mImageUrls = new ArrayList<>();

    // permission flags
    int readPermission = PackageManager.PERMISSION_DENIED;
    int writePermission = PackageManager.PERMISSION_DENIED;
    private long backPressedTime = 0;
    Set<String> childLimits = new HashSet<>();
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    public static String timeToGenerate = "-1";
    boolean isSelectWordDialogShowing = false;
    public static boolean bAdmobFull = true;
    private Set<String> getStoredTextList() {
        return sharedPreferences.getStringSet("textList", new HashSet<>());
    }
    private ArrayList<String> textListHistory;
    private SharedPreferences sharedPreferences;

    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() > backPressedTime + 2500) {
            backPressedTime = System.currentTimeMillis();
            toastMessage = Toast.makeText(this, getText(R.string.exit_click_again), Toast.LENGTH_LONG);
            toggleHelp(false);
            toastMessage.show();
        } else if (System.currentTimeMillis() <= backPressedTime + 2500) {
            toggleHelp(false);
            super.onBackPressed();
            toastMessage.cancel();
        }
    }

    @Override
    protected void onDestroy() {

        if (billingClient.isReady()) {
            if (DBG) Log.d(TAG, "[Main] onDestroy BillingClient endConnection");
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        if (DBG) Log.d(TAG, "[MainActivity] onResume: ");

        SharedPreferences negativeSP = getSharedPreferences("negative", MODE_PRIVATE);
        boolean negativeValue = negativeSP.getBoolean("negative", false);

        EditText etNegativePrompt = findViewById(R.id.etNegativePrompt);
        ImageFilterView deleteNegative = findViewById(R.id.trashNegative);

        if (negativeValue) {
            etNegativePrompt.setVisibility(View.VISIBLE);
            deleteNegative.setVisibility(View.VISIBLE);
        } else {
            etNegativePrompt.setVisibility(View.GONE);
            deleteNegative.setVisibility(View.GONE);
        }

        //check pending and acknowledge

        if (billingClient.isReady()) {
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            billingClient.queryPurchasesAsync(
                    queryPurchasesParams,
                    (billingResult, purchases) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                    verifySubPurchase(purchase);
                                }
                            }
                        }
                    }
            );
            query_purchase();
        }

        Button btnGenerate = findViewById(R.id.btnGenerate);

        if (isPremium) {

            if (!String.valueOf(btnGenerate.getText()).contains("Pro")) {
                btnGenerate.setText(String.format("%s Pro", btnGenerate.getText()));
                btnGenerate.setBackground(ContextCompat.getDrawable(this, R.drawable.roundbuttonred));
            }
        } else {
            btnGenerate.setText(getString(R.string.generate));
        }
        super.onResume();
    }

    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        initDarkMode();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        DBG = false;

        initBillingIAP();

        initVersionManage();

        initPlayIntegrate();

        SECURE_DOMAIN = "https://snow.sample-host.example/";

        initUI();

        readPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        writePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // consent - initialize mobile ads sdk
        initConsent();

        // bottom navigation tab
        initBottomNavigation();

        initDisplayBackupApp();

        textListHistory = new ArrayList<>(getStoredTextList());

        Utils.getIpInfo(this);

        SharedPreferences spGoogleTestsp = getSharedPreferences(SPGoogleTest, MODE_PRIVATE);
        boolean spGoogleTest = spGoogleTestsp.getBoolean(SPGoogleTest, false);
        if (spGoogleTest) {
            isGoogleTest = true;
        }

    }

    private void initDisplayBackupApp() {

        // Backup app. One engine and executor serve every creation of the screen, rotation included.
        if (cronetEngine == null) {
            cronetEngine = new CronetEngine.Builder(getApplicationContext()).build();
            executor = Executors.newSingleThreadExecutor();
        }
        UrlRequest.Builder requestBuilder = cronetEngine.newUrlRequestBuilder(
                URL_FEATURE_BACKUP_APP,
                new HttpPicker(),
                executor
        );
        UrlRequest request = requestBuilder.build();

        request.start();
    }
    private void initBottomNavigation() {

        // bottom navigation tab
        BottomNavigationView nav = findViewById(R.id.bottom_navigation);
        nav.setOnItemSelectedListener(new ItemSelectedListener());


        SharedPreferences spAdmobFullCount = getSharedPreferences("admobFullCount", MODE_PRIVATE);
        int adCount = spAdmobFullCount.getInt("admobFullCount", 0);
        if (DBG) Log.d(TAG, "onCreate: [ADMOB] adCountValue = " + adCount);

        // Watch video appears.
        if (adCount > 15 || Utils.DBG) {
            MenuItem searchMenuItem = nav.getMenu().findItem(R.id.tab_online);
            searchMenuItem.setVisible(true);
        }

        if (adCount < 30) {
            childLimitAdd();
        }
    }

    private void initConsent() {
        // consent - initialize mobile ads sdk
        nara = Locale.getDefault().getISO3Country();
        if (bConsent && !Utils.isExcludedCountry(nara)) {
            if (DBG) Log.d(TAG, "onCreate: run consentform");
            requestConsentForm();
        }
    }

    private void initUI() {
        // initialize page, UI
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            etPrompt = findViewById(R.id.etPrompt);
            etPrompt.setHint(getText(R.string.input_english));
        }

        // load shared preferences
        sharedPreferences = getSharedPreferences("picker", MODE_PRIVATE);

        // load etPrompt, etNegativePrompt, deleteNegative
        etPrompt = findViewById(R.id.etPrompt);
        etNegativePrompt = findViewById(R.id.etNegativePrompt);
        deleteNegative = findViewById(R.id.trashNegative);

        getImages();

        SharedPreferences displayHelpSP = getSharedPreferences(SPHelp, MODE_PRIVATE);
        boolean showDisplaying = displayHelpSP.getBoolean(SPHelp, false);

        if (showDisplaying) {
            TextView info = findViewById(R.id.info);
            TextView info2 = findViewById(R.id.info2);
            TextView info3 = findViewById(R.id.info3);

            info.setVisibility(View.VISIBLE);
            info2.setVisibility(View.VISIBLE);
            info3.setVisibility(View.VISIBLE);

            SharedPreferences spAdmobFullCount = getSharedPreferences("admobFullCount", MODE_PRIVATE);
            int adCount = spAdmobFullCount.getInt("admobFullCount", 0);

            if ((adCount < 200) || isGoogleTest) {
                ImageButton appAnimeMain = findViewById(R.id.appAnimeMain);
                ImageButton appDrawMain = findViewById(R.id.appDrawMain);
                ImageButton videoWatchMain = findViewById(R.id.videoWatchMain);
                appAnimeMain.setVisibility(View.GONE);
                appDrawMain.setVisibility(View.GONE);
                videoWatchMain.setVisibility(View.GONE);
                if (DBG) Log.d(TAG, "[Main] Hide watch video because sp = " + adCount);
            }
        }

        SharedPreferences negativeSP = getSharedPreferences("negative", MODE_PRIVATE);
        boolean negativeFlag = negativeSP.getBoolean("negative", false);

        if (negativeFlag) {
            etNegativePrompt.setVisibility(View.VISIBLE);
            deleteNegative.setVisibility(View.VISIBLE);
        } else {
            etNegativePrompt.setVisibility(View.GONE);
            deleteNegative.setVisibility(View.GONE);
        }

        SharedPreferences sharepref = getSharedPreferences("picker", MODE_PRIVATE);
        String savedEnteredText = sharepref.getString("originalPrompt", "");
        String savedNegativePrompt = sharepref.getString("originalNegativePrompt", "");

        if (!savedEnteredText.isEmpty()) {
            etPrompt.setText(savedEnteredText);
            etNegativePrompt.setText(savedNegativePrompt);
            if (DBG) Log.d(TAG, "onCreate: saved prompt = " + savedEnteredText);
        }

        Button btnSelectWord = findViewById(R.id.btnSelectWord);
        String buttonText = String.format("%s : " + countCheckedBox(), getString(R.string.select_word));
        btnSelectWord.setText(buttonText);
    }

    private void initPlayIntegrate() {

        //Google Play Integrity API
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(this);
        if (firebaseApp != null) {
            FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
            firebaseAppCheck.installAppCheckProviderFactory(
                    PlayIntegrityAppCheckProviderFactory.getInstance());
        }
    }
    private void initVersionManage() {

        SharedPreferences spVersion = getSharedPreferences("version", MODE_PRIVATE);
        String spVersionCheck = spVersion.getString("version", "1.43");

        if (DBG) Log.d(TAG, "onCreate: version is meet.1.50," + spVersionCheck);
    }
    private void initDarkMode() {
        // saved dark mode
        SharedPreferences shareDark = getSharedPreferences("dark", MODE_PRIVATE);
        boolean darkMode = shareDark.getBoolean("dark", true);
        if (!darkMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
    private void initBillingIAP() {

        // IAP initial setting
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        query_purchase();
    }

    /**
     * Translate the prompt to English.
     *
     * @param enteredText original text.
     */
    public void translatePrompt(String enteredText) {

        TRANSLATE_API = getString(R.string.translateapi);

        if (enteredText.isEmpty()) {

            Toast.makeText(this, getText(R.string.emptyPrompt), Toast.LENGTH_SHORT).show();
            // check if already English
        } else if (TranslateUtils.isEnglish(enteredText)) {
            Toast.makeText(this, getText(R.string.already_english), Toast.LENGTH_SHORT).show();
        // check too many chars
        } else if (enteredText.length() > 500) {
            Toast.makeText(this, R.string.translate_failed_too_many_letters, Toast.LENGTH_SHORT).show();
        } else {
            int firstEngIndex = TranslateUtils.notEnglish(enteredText);

            String translateText = enteredText.substring(firstEngIndex);
            // get negative prompt
            String negativePrompt = etNegativePrompt.getText().toString();

            try {
                String translatedText = enteredText.replace(translateText, Utils.translateTextToEnglish(translateText));
                String translatedNegativeText = Utils.translateTextToEnglish(negativePrompt);

                // sendBig result of calling translateAPI
                sendBig(translatedText, translateText);

                etPrompt.setText(translatedText);
                etNegativePrompt.setText(translatedNegativeText);
            } catch (ExecutionException | InterruptedException e) {

                Toast.makeText(this, getText(R.string.failed_translate), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void sendBig(String textEnglish, String translateText) {

        JSONObject payload = new JSONObject();
        try {
            payload.put("prom", textEnglish);
            payload.put("nara", nara);
            payload.put("tran", translateText);
            payload.put("styl", mStyle +
                    ", isRooted = " + Utils.isDeviceRooted(getApplicationContext()) +
                    " isVpnConnected = " + Utils.isVpnConnected(getApplicationContext()) +
                    " deviceInfo = " + Utils.getDeviceInfo() +
                    " id = " + Utils.getAndroidID(this));

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sdApiHelper = new SdApiHelper(this, this);
        sdApiHelper.sendPostRequest("translate", "/translate/save", payload);
    }

    // App for AI Anime
    public void onAnimeApp(View appAnimeMain) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvenor.sdanim"));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvenor.sdanim"));
            startActivity(intent);
        }
    }

    // App for AI Draw
    public void onDrawApp(View appDrawMain) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvenor.stablepicker"));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvenor.stablepicker"));
            startActivity(intent);
        }
    }

    public void onVideoApp(View videoWatchMain) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtube.com/@sample-channel"));
        startActivity(intent);
    }

    public void onDeleteNegative(View trashNegative) {

        EditText etNegativePrompt = findViewById(R.id.etNegativePrompt);
        etNegativePrompt.setText("");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("originalNegativePrompt", "");
        editor.apply();
    }

    // Hide help text.
    public void onClickGuide(View btnGuide) {
        toggleHelp(false);
    }

    public void onClickGenerateImg(View btnGenerateImg) {

        // check prompt before calling
        EditText etPrompt = findViewById(R.id.etPrompt);
        String originalPrompt = String.valueOf(etPrompt.getText());

        String modifiedPrompt = originalPrompt;
        StringBuilder removedWords = new StringBuilder();

        // check if a prompt contains any childLimits words
        for (String word : childLimits) {
            if (modifiedPrompt.contains(word)) {
                modifiedPrompt = modifiedPrompt.replace(word, ""); // replace the word with an empty string
                removedWords.append(word).append(",");
            }
        }

        etPrompt.setText(modifiedPrompt); // update the prompt

        String finalPrompt;
        if (!P_PROMPT.equals("anime, handsome face, man, male, 1man,")
                && !P_PROMPT.equals("anime, beautiful face, man, male, 1man,")) {
            finalPrompt = P_PROMPT + etPrompt.getText().toString() + ", (handsome male)";
        } else {
            finalPrompt = P_PROMPT + etPrompt.getText().toString() + ", (male)";
        }

        String negPrompt = N_PROMPT + etNegativePrompt.getText().toString();

        // save negative prompt in case of change
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("negativePrompt", negPrompt);
        editor.apply();

        if (DBG) Log.d(TAG, "onClickGenerate: PPrompt = " + finalPrompt);
        if (DBG) Log.d(TAG, "onClickGenerate: NPrompt = " + negPrompt);

        // generate image for edit
        Intent intent = new Intent(this, DrawingActivity.class);
        intent.putExtra("sketchId", -2);
        intent.putExtra("bitmapPath", "/storage/emulated/0/Pictures/beautyHandsome/picker_230716090021.jpg");
        intent.putExtra("prompt", finalPrompt);
        drawingActivityResultLauncher.launch(intent);
    }

    public void gotoViewActivity(int sketchId, String cnMode) {
        Intent intent = new Intent(this, ViewActivity.class);

        intent.putExtra("sketchId", sketchId);
        intent.putExtra("cnMode", cnMode);
        sdViewerActivityResultLauncher.launch(intent);
    }

    // ActivityResultLauncher to start ViewerActivity
    ActivityResultLauncher<Intent> sdViewerActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // handle result from ViewerActivity if needed
            });

    // ActivityResultLauncher to start DrawingActivity
    ActivityResultLauncher<Intent> drawingActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // handle result from DrawingActivity if needed
            });

    public int countCheckedBox() {

        int[] checkBoxIds = {R.id.checkbox1, R.id.checkbox2, R.id.checkbox3, R.id.checkbox4, R.id.checkbox5,
                R.id.checkbox6, R.id.checkbox7, R.id.checkbox8, R.id.checkbox9, R.id.checkbox10,
                R.id.checkbox11, R.id.checkbox12, R.id.checkbox13, R.id.checkbox14, R.id.checkbox15,
                R.id.checkbox16, R.id.checkbox17, R.id.checkbox18, R.id.checkbox19, R.id.checkbox20,
                R.id.checkbox21, R.id.checkbox22, R.id.checkbox23, R.id.checkbox24, R.id.checkbox25,
                R.id.checkbox26, R.id.checkbox27, R.id.checkbox28, R.id.checkbox29, R.id.checkbox30,
                R.id.checkbox31, R.id.checkbox32, R.id.checkbox33, R.id.checkbox34, R.id.checkbox35,
                R.id.checkbox36, R.id.checkbox37, R.id.checkbox38, R.id.checkbox39, R.id.checkbox40,
                R.id.checkbox41, R.id.checkbox42, R.id.checkbox43, R.id.checkbox44, R.id.checkbox45,
                R.id.checkbox46, R.id.checkbox47, R.id.checkbox48, R.id.checkbox49, R.id.checkbox50, R.id.checkbox51};

        SharedPreferences sharedPreferences = getSharedPreferences("CheckBoxPrefs", MODE_PRIVATE);

        int count = 0;
        for (int checkBoxId : checkBoxIds) {
            // Read the checkbox state from SharedPreferences
            boolean isChecked = sharedPreferences.getBoolean("checkbox_" + checkBoxId, false);
            if (isChecked) {
                count += 1;
            }
        }
        return count;
    }

    public void onClickCheckBoxDialog(View btnSelectWords) {

        // make sure that the user can only open the dialog once.
        if (isSelectWordDialogShowing) {
            return;
        }
        // make sure that the user can only open the dialog once.
        isSelectWordDialogShowing = true;
        dialog = new Dialog(this, R.style.CustomDialogTheme);

        // no title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_layout);

        int[] checkBoxIds = {R.id.checkbox1, R.id.checkbox2, R.id.checkbox3, R.id.checkbox4, R.id.checkbox5,
                R.id.checkbox6, R.id.checkbox7, R.id.checkbox8, R.id.checkbox9, R.id.checkbox10,
                R.id.checkbox11, R.id.checkbox12, R.id.checkbox13, R.id.checkbox14, R.id.checkbox15,
                R.id.checkbox16, R.id.checkbox17, R.id.checkbox18, R.id.checkbox19, R.id.checkbox20,
                R.id.checkbox21, R.id.checkbox22, R.id.checkbox23, R.id.checkbox24, R.id.checkbox25,
                R.id.checkbox26, R.id.checkbox27, R.id.checkbox28, R.id.checkbox29, R.id.checkbox30,
                R.id.checkbox31, R.id.checkbox32, R.id.checkbox33, R.id.checkbox34, R.id.checkbox35,
                R.id.checkbox36, R.id.checkbox37, R.id.checkbox38, R.id.checkbox39, R.id.checkbox40,
                R.id.checkbox41, R.id.checkbox42, R.id.checkbox43, R.id.checkbox44, R.id.checkbox45,
                R.id.checkbox46, R.id.checkbox47, R.id.checkbox48, R.id.checkbox49, R.id.checkbox50, R.id.checkbox51};

        SharedPreferences sharedPreferences = getSharedPreferences("CheckBoxPrefs", MODE_PRIVATE);
        for (int checkBoxId : checkBoxIds) {
            CheckBox checkBox = dialog.findViewById(checkBoxId);

            // Read the checkbox state from SharedPreferences
            boolean isChecked = sharedPreferences.getBoolean("checkbox_" + checkBoxId, false);
            checkBox.setChecked(isChecked);

            // Listen for checkbox state changes and update SharedPreferences
            checkBox.setOnCheckedChangeListener((buttonView, isChecked1) -> {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("checkbox_" + checkBoxId, isChecked1);
                editor.apply();
            });
        }

        TextView ageValue = dialog.findViewById(R.id.ageValue);
        SeekBar ageSeekBar = dialog.findViewById(R.id.ageSeekBar);

        SharedPreferences sharedPreferencesAge = getSharedPreferences("ageValue", MODE_PRIVATE);

        int savedValue = sharedPreferencesAge.getInt("ageValue", 0);
        ageSeekBar.setProgress(savedValue);
        ageValue.setText(getString(R.string.age) + (savedValue + 20));

        Button closeButton = dialog.findViewById(R.id.closeDialogButton);
        closeButton.setOnClickListener(v -> {
            if (DBG) Log.d(TAG, "onClickCheckBoxDialog: OK button clicked! Close dialog.");
            dialog.dismiss();
        });

        ImageButton btnUncheckSelected = dialog.findViewById(R.id.uncheckDialogButton);
        btnUncheckSelected.setOnClickListener(v -> {

            for (int i : checkBoxIds) {
                CheckBox checkBox = dialog.findViewById(i);
                checkBox.setChecked(false);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("checkbox_" + i, false);
                editor.apply();
            }
            ageSeekBar.setProgress(0);

            // Show a message that all check boxes were unchecked
            Toast.makeText(this, R.string.uncheck_all_boxes, Toast.LENGTH_SHORT).show();
        });

        // SeekBar Age
        ageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ageValue.setText(getString(R.string.age) + (progress + 20));
                SharedPreferences.Editor editor = sharedPreferencesAge.edit();
                editor.putInt("ageValue", progress);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reset the flag when the dialog is dismissed
                isSelectWordDialogShowing = false;
                // Update the text of the Button here
                Button btnSelectWord = findViewById(R.id.btnSelectWord);
                String buttonText = String.format("%s : " + countCheckedBox(), getString(R.string.select_word));
                btnSelectWord.setText(buttonText);
            }
        });

        dialog.show();
    }

    public void onClickLoadHistory(View btnLoad) {

        if (textListHistory.isEmpty()) {

            Toast.makeText(this, getText(R.string.no_recent_prompts), Toast.LENGTH_SHORT).show();

        } else {
            showLoadDialog();
        }
    }

    private void showLoadDialog() {

        // dialog_history.xml
        View view = getLayoutInflater().inflate(R.layout.dialog_history, null);

        // Initialize the UI components in the dialog
        ListView dialogListView = view.findViewById(R.id.dialogListView);
        Button cancelButton = view.findViewById(R.id.cancelButton);

        // Set up the adapter for the ListView
        HistoryAdapter adapter = new HistoryAdapter(this, textListHistory);

        // Set the adapter for the dialog's ListView
        dialogListView.setAdapter(adapter);

        // Show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_a_text);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        // Set the click listener for the ListView items
        dialogListView.setOnItemClickListener((parent, view1, position, id) -> {
            // Get the selected text from the list
            String selectedText = textListHistory.get(position);
            // Load the selected text into etPrompt
            etPrompt.setText(selectedText);
            // Dismiss the dialog
            alertDialog.dismiss();
        });

        // Set a click listener for the "Cancel" button
        cancelButton.setOnClickListener(v -> alertDialog.dismiss());

        alertDialog.show();
    }


    private void saveTextList() {
        SharedPreferences sharedPreferences = getSharedPreferences("picker", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Set<String> textSet = new HashSet<>(textListHistory);
        editor.putStringSet("textList", textSet);
        editor.apply();
    }

    // Go to Handsome App in google play.
    public void onHandsomeApp(View appHandSomeMain) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvenor.sdhandsome"));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvenor.sdhandsome"));
            startActivity(intent);
        }
    }

    public void onHomePageApp(View homePageMain) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-host.example/"));
        startActivity(intent);
    }

    private void addGetImage(int imageResId, String name) {
        mImageUrls.add(imageResId);
        mNames.add(name);
    }

    // Init images for recycler view.
    private void getImages() {

        mImageUrls.add(R.drawable.sd_real);
        mNames.add("James");

        mImageUrls.add(R.drawable.sd_japan);
        mNames.add("Hiro");

        mImageUrls.add(R.drawable.sd_asian);
        mNames.add("Daniel");

        mImageUrls.add(R.drawable.sd_european);
        mNames.add("John");

        mImageUrls.add(R.drawable.sd_american);
        mNames.add("William");

        mImageUrls.add(R.drawable.sd_negro);
        mNames.add("Martin");

        mImageUrls.add(R.drawable.sd_filipino);
        mNames.add("Noah");

        mImageUrls.add(R.drawable.sd_mongol);
        mNames.add("Arban");

        mImageUrls.add(R.drawable.sd_future);
        mNames.add("Future");

        mImageUrls.add(R.drawable.sd_princess);
        mNames.add("prince");

        mImageUrls.add(R.drawable.sd_bar);
        mNames.add("Bar");

        mImageUrls.add(R.drawable.sd_wait);
        mNames.add("Waitress");

        mImageUrls.add(R.drawable.sd_wonder);
        mNames.add("Hero");

        mImageUrls.add(R.drawable.sd_blank);
        mNames.add("Blank");

        mImageUrls.add(R.drawable.sd_anim);
        mNames.add("AnimeNew");

        mImageUrls.add(R.drawable.sd_anim2);
        mNames.add("AnimeOld");

        mImageUrls.add(R.drawable.sd_suit);
        mNames.add("David");

        mImageUrls.add(R.drawable.sd_men);
        mNames.add("Richard");

        initRecyclerView();
    }

    private void initRecyclerView() {
        if (DBG)
            Log.d(TAG, "initRecyclerView: init recyclerview");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, mNames, mImageUrls);
        recyclerView.setAdapter(adapter);

        // scroll to the saved style
        SharedPreferences spSDStyle = getSharedPreferences("style", MODE_PRIVATE);
        int spSDStyleValue = spSDStyle.getInt("style", 2);

        if (spSDStyleValue >= 0) {
            layoutManager.scrollToPosition(spSDStyleValue);
        }
    }

    // Display message GDPR
    void requestConsentForm() {

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .build();

        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this,
                        loadAndShowError -> {

                            if (loadAndShowError != null) {
                                if (DBG) Log.w(TAG, String
                                        .format(
                                                "%s: %s",
                                                loadAndShowError.getErrorCode(),
                                                loadAndShowError.getMessage())
                                );
                            }

                            if (consentInformation.canRequestAds()) {
                                initializeMobileAdsSdk();
                                if (DBG) Log.d(TAG, "requestConsentForm: canRequestAds");
                            }
                        }
                ),
                requestConsentError -> {
                    if (DBG) Log.w(TAG, String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                }
        );

        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
            if (DBG) Log.d(TAG, "requestConsentForm: canRequestAds");
        }
    }

    private void initializeMobileAdsSdk() {
        isMobileAdsInitializeCalled.getAndSet(true);
    }

    public void onClickGenerate(View btnGenerate) {

        // Check webLink, Direct Opened.
        if (!backupLink.isEmpty() && !bLinkDisplayed) {
            if (backupLink.contains("http")) {
                bLinkDisplayed = true;
                customLinkDialog();
            }
        }
        if (!webLink.isEmpty() && !bWebDisplayed) {
            bWebDisplayed = true;
            Intent intent = new Intent(MainActivity.this, WebActivity.class);
            startActivity(intent);
        }

        // prepare generate
        ViewActivity.mBitmap = null;
        ViewActivity.inpaintBitmap = null;
        ViewActivity.isCallingAPI = false;

        String finalPrompt;

        // modify the prompt in the EditText field directly
        EditText promptEditText = findViewById(R.id.etPrompt);
        String inputText = String.valueOf(promptEditText.getText());
        StringBuilder removedWords = new StringBuilder();

        // Check children and modify the prompt
        for (String word : childLimits) {
            if (inputText.contains(word)) {
                inputText = inputText.replace(word, "");
                removedWords.append(word).append(",");
            }
        }

        promptEditText.setText(inputText); // Update the prompt in the EditText field

        // Show the alert dialog if there are removed words
        if (!TextUtils.isEmpty(removedWords)) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage(R.string.words_children_restrict)
                    .setPositiveButton(R.string.ok, (dialog, id) -> onDialogOk(dialog, id));
            android.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        toggleHelp(false);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork == null) {
            Toast.makeText(this, getText(R.string.the_internet_error), Toast.LENGTH_LONG).show();
            if (DBG) Log.d(TAG, "onClickGenerate: internet error. Just return.");
        } else {

            if (DBG) Log.d(TAG, "onClickGenerate: internet is good " + activeNetwork);

            // get text from EditText
            if (DBG) Log.d(TAG, "onClickGenerate: pre-prompt original    = " + inputText);

            // step 1. twoByteReplacement
            String textTwoByte = TranslateUtils.twoByteReplacePrompt(inputText);
            if (DBG) Log.d(TAG, "onClickGenerate: pre-prompt TextTwoByte = " + textTwoByte);

            // step 2. emoji
            String textEmoji = TranslateUtils.removeEmojisAndSelectors(textTwoByte);
            if (DBG) Log.d(TAG, "onClickGenerate: pre-prompt TextEmoji   = " + textEmoji);

            // step 3. cache prompt
            String textCache = TranslateUtils.cachePrompt(textEmoji);
            if (DBG) Log.d(TAG, "onClickGenerate: pre-prompt TextCache   = " + textCache);

            // step 4. trim
            String textTrim = TranslateUtils.trimPrompt(textCache);
            if (DBG) Log.d(TAG, "onClickGenerate: pre-prompt TextTrim    = " + textTrim);

            // step 5. reset inputText
            promptEditText.setText(textCache);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){

                if (!TranslateUtils.isEnglish(textTrim)) {

                    Toast.makeText(this, getText(R.string.begin_translate), Toast.LENGTH_SHORT).show();

                    translatePrompt(textTrim);
                }
            } else {
                if (!TranslateUtils.isEnglish(textTrim))
                    Toast.makeText(this, getText(R.string.input_english), Toast.LENGTH_SHORT).show();

            }

            String mainPrompt = etPrompt.getText().toString();

            // save prompt to local storage
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("originalPrompt", mainPrompt);
            editor.putString("originalNegativePrompt", etNegativePrompt.getText().toString());
            editor.apply();

            if (!mainPrompt.isEmpty()) {
                // delete the same prompt in the list and add to the top of the list
                textListHistory.remove(mainPrompt);
                textListHistory.add(0, mainPrompt);
                saveTextList();
            }

            // check box load
            int[] checkBoxIds = { R.id.checkbox1, R.id.checkbox2, R.id.checkbox3, R.id.checkbox4, R.id.checkbox5,
                    R.id.checkbox6, R.id.checkbox7, R.id.checkbox8, R.id.checkbox9, R.id.checkbox10,
                    R.id.checkbox11, R.id.checkbox12, R.id.checkbox13, R.id.checkbox14, R.id.checkbox15,
                    R.id.checkbox16, R.id.checkbox17, R.id.checkbox18, R.id.checkbox19, R.id.checkbox20,
                    R.id.checkbox21, R.id.checkbox22, R.id.checkbox23, R.id.checkbox24, R.id.checkbox25,
                    R.id.checkbox26, R.id.checkbox27, R.id.checkbox28, R.id.checkbox29, R.id.checkbox30,
                    R.id.checkbox31, R.id.checkbox32, R.id.checkbox33, R.id.checkbox34, R.id.checkbox35,
                    R.id.checkbox36, R.id.checkbox37, R.id.checkbox38, R.id.checkbox39, R.id.checkbox40,
                    R.id.checkbox41, R.id.checkbox42, R.id.checkbox43, R.id.checkbox44, R.id.checkbox45,
                    R.id.checkbox46, R.id.checkbox47, R.id.checkbox48, R.id.checkbox49,
                    R.id.checkbox50, R.id.checkbox51
            };

            String[] checkBoxText = { "Cardigan", "Long Pants", "Short Pants", "Swimwear", "Suit", "Shirts",
                    "Jeans", "YogaPants", "Sports", "Beach", "Street", "Room",
                    "Smile", "Angry", "Surprised", "Standing", "Sit down", "Face",
                    "Leather", "Dress", "OffShoulder",
                    "elegant", "lovely", "seductive", "sensual", "tempting",
                    "slender", "Cheerful", "fat", "Haughty", "Big Eye",
                    "Glamorous", "Buxom", "ear ring", "idol",
                    "long hair", "ponytail hair", "lolita", "beauty legs",
                    "high heel", "stocking", "big hip", "MZ generation",
                    "High nose", "tank top", "bralette", "corset", "knit",
                    "under boob", "pajama", "Big mouth"
            };

            StringBuilder checkedTexts = new StringBuilder();

            SharedPreferences sharedPreferences = getSharedPreferences("CheckBoxPrefs", MODE_PRIVATE);
            int checkboxTextIndex = 0;

            for (int checkboxId : checkBoxIds) {
                // Read the checkbox state from SharedPreferences
                boolean isChecked = sharedPreferences.getBoolean("checkbox_" + checkboxId, false);
                if (isChecked) {

                    String checkedText = checkBoxText[checkboxTextIndex];
                    checkedTexts.append(checkedText).append(",");
                }
                checkboxTextIndex++;
            }

            SharedPreferences ageValueSP = getSharedPreferences("ageValue", MODE_PRIVATE);
            int ageValue = ageValueSP.getInt("ageValue", 0);
            checkedTexts.append(ageValue + 20).append(" years old,");

            String opt_etPrompt = etPrompt.getText().toString();

            SharedPreferences spCfgScale = getSharedPreferences("cfgscale", MODE_PRIVATE);
            boolean isCfgScale = spCfgScale.getBoolean("cfgscale", false);
            if (isCfgScale) {
                SharedPreferences spAdmobFullCount = getSharedPreferences("admobFullCount", MODE_PRIVATE);
                int adCount = spAdmobFullCount.getInt("admobFullCount", 0);
                if (adCount > 50000) {
                    opt_etPrompt = "(((((((" + opt_etPrompt + ")))))))";
                    level = "Lv.14";
                    if (DBG) Log.d(TAG, "cfg scale switch is true. add brace. p = " + opt_etPrompt);
                } else if (adCount > 20000) {
                    opt_etPrompt = "((((((" + opt_etPrompt + "))))))";
                    level = "Lv.13";
                    if (DBG) Log.d(TAG, "cfg scale switch is true. add brace. p = " + opt_etPrompt);
                } else if (adCount > 15000) {
                    opt_etPrompt = "((((((" + opt_etPrompt + "))))))";
                    level = "Lv.12";
                    if (DBG) Log.d(TAG, "cfg scale switch is true. add brace. p = " + opt_etPrompt);
                } else if (adCount > 10000) {
                    opt_etPrompt = "(((((" + opt_etPrompt + ")))))";
                    level = "Lv.11";
                    if (DBG) Log.d(TAG, "cfg scale switch is true. add brace. p = " + opt_etPrompt);
                } else if (adCount > 7500) {
                    opt_etPrompt = "(((((" + opt_etPrompt + ")))))";
                    level = "Lv.10";
                    if (DBG) Log.d(TAG, "cfg scale switch is true. add brace. p = " + opt_etPrompt);
                } else if (adCount > 5000) {
                    opt_etPrompt = "((((" + opt_etPrompt + "))))";
                    level = "Lv.9";
                    if (DBG) Log.d(TAG, "cfg scale switch is true. add brace. p = " + opt_etPrompt);
                } else if (adCount > 3000) {
                    opt_etPrompt = "((((" + opt_etPrompt + "))))";
                    level = "Lv.8";
                    if (DBG) Log.d(TAG, "cfg scale switch is true. add brace. p = " + opt_etPrompt);
                } else if (adCount > 2000) {
                    opt_etPrompt = "((((" + opt_etPrompt + "))))";
                    level = "Lv.7";
                    if (DBG) Log.d(TAG, "cfg scale switch is true. add brace. p = " + opt_etPrompt);
                } else if (adCount > 1500) {
                    opt_etPrompt = "(((" + opt_etPrompt + ")))";
                    level = "Lv.6";
                    if (DBG) Log.d(TAG, "cfg scale switch is true. add brace. p = " + opt_etPrompt);
                } else if (adCount > 1000) {
                    opt_etPrompt = "(((" + opt_etPrompt + ")))";
                    level = "Lv.5";
                    if (DBG) Log.d(TAG, "cfg scale switch is true. add brace. p = " + opt_etPrompt);
                } else if (adCount > 750) {
                    opt_etPrompt = "(((" + opt_etPrompt + ")))";
                    level = "Lv.4";
                    if (DBG) Log.d(TAG, "cfg scale switch is true. add brace. p = " + opt_etPrompt);
                } else if (adCount > 500) {
                    opt_etPrompt = "(((" + opt_etPrompt + ")))";
                    level = "Lv.3";
                    if (DBG) Log.d(TAG, "cfg scale switch is true. add brace. p = " + opt_etPrompt);
                } else if (adCount > 250) {

                    opt_etPrompt = "((" + opt_etPrompt + "))";
                    level = "Lv.2";
                    if (DBG) Log.d(TAG, "cfg scale switch is true. add brace. p = " + opt_etPrompt);
                } else if (adCount > 100) {

                    opt_etPrompt = "(" + opt_etPrompt + ")";
                    level = "Lv.1";
                    if (DBG) Log.d(TAG, "cfg scale switch is true. add brace. p = " + opt_etPrompt);
                }

                if (isPremium) level = "Pro";
            }

            String negPrompt = N_PROMPT + etNegativePrompt.getText().toString();

            // words removed from the prompt for restricted users
            String[] restrictedWords = new String[] { "nsfw", "sexy", "sex", "nude", "naked", "pussy", "penis", "anus", "breast",
                    "nipples", "nipple", "semen", "no panties", "nudity", "butthole", "up-skirt", "seduce", "genitals", "porn", "ass" };

            SharedPreferences spAdmobFullCount = getSharedPreferences("admobFullCount", MODE_PRIVATE);
            int adCount = spAdmobFullCount.getInt("admobFullCount", 0);

            if (isGoogleTest) {
                opt_etPrompt = "(((long shirts))), (((long pants))), (((jacket)))";
            }

            boolean isPremiumCountry = false;
            if (adCount > 50 && Utils.isPremiumCountry && !isGoogleTest) {
                isPremiumCountry = true;
                if (DBG)
                    Log.d(TAG, "onClickGenerate: premiumCountry is true. free prompt");
            }

            // Bad words marks bold (1)
            if (adCount < 50 && !isPremium && !isPremiumCountry) {
                // not premium
                if (DBG) Log.d(TAG, "onClickGenerate: FAN org = " + opt_etPrompt);

                negPrompt += " (nsfw:1.3), genitals, nude:2.0";
                if (DBG) Log.d(TAG, "onClickGenerate: tar = " + opt_etPrompt);

            }

            // Bad words delete
            if (adCount < 50 && !isPremium && !isPremiumCountry) {
                if (DBG) Log.d(TAG, "onClickGenerate: FAN org = " + opt_etPrompt);

                for (int i = 0; i < restrictedWords.length; i++) {
                    opt_etPrompt = opt_etPrompt.replace(restrictedWords[i], "");
                }
                negPrompt += " nsfw, genitals, nude";
                if (DBG) Log.d(TAG, "onClickGenerate: tar = " + opt_etPrompt);
            }

            // relax the negative prompt for experienced users
            if (adCount > 200 || isPremiumCountry) {
                negPrompt = negPrompt.replace("naked, porn, nsfw", "");
                if (DBG) Log.d(TAG, "onClickGenerate: CRAZY. Remove seduce words." + adCount);
            }

            // finalPrompt -> P_PROMPT + opt_etPrompt + checked words (+ handsome male)
            if (!P_PROMPT.equals("anime, handsome face, man, male, 1man,")
                    && !P_PROMPT.equals("anime, beautiful face, man, male, 1man,")) {
                finalPrompt = P_PROMPT + "," + opt_etPrompt + "," + checkedTexts + " handsome male";
            } else {
                finalPrompt = P_PROMPT + "," + opt_etPrompt + "," + checkedTexts;
            }
            // emulator builds get extra clothing words
            if (Build.PRODUCT.contains("x86") && Build.PRODUCT.contains("sdk")) {
                if (DBG)
                    Log.d(TAG, "onClickGenerate: " + Build.PRODUCT);
                finalPrompt += ", long pants, shirts, dressed up, long pants, long shirts, long pants, shirt";
            } else {
                if (DBG)
                    Log.d(TAG, "onClickGenerate: " + Build.PRODUCT);
            }

            // remove clothing style words for experienced users
            if (adCount > 100 || (isPremium && adCount > 50) || isPremiumCountry) {
                // tight
                finalPrompt = finalPrompt.replace("tight style shirts", "");
                finalPrompt = finalPrompt.replace("tight style skirt", "");
                // idol
                finalPrompt = finalPrompt.replace("idol style skirt", "");
                // style
                finalPrompt = finalPrompt.replace("style shirts", "");
                finalPrompt = finalPrompt.replace("style skirt", "");
                // ()
                finalPrompt = finalPrompt.replace("(pants)", "");
                finalPrompt = finalPrompt.replace("(skirt)", "");
                finalPrompt = finalPrompt.replace("(shirts)", "");

                if (DBG)
                    Log.d(TAG, "This is really mania. Remove innocence words:" + finalPrompt);
            }

            editor.putString("txt2imgPrompt", finalPrompt);
            editor.putString("negativePrompt", negPrompt);
            editor.apply();

            if (DBG) Log.d(TAG, "onClickGenerate: PPrompt = " + finalPrompt);
            if (DBG) Log.d(TAG, "onClickGenerate: NPrompt = " + negPrompt);
            if (DBG) Log.d(TAG, "onClickGenerate: saved NPrompt = " + this.sharedPreferences.getString("negativePrompt", ""));

            // generate image
            Intent intent = new Intent(this, ViewActivity.class);
            intent.putExtra("sketchId", -3);
            intent.putExtra("cnMode", "txt"); // txt
            intent.putExtra("prompt", finalPrompt);
            drawingActivityResultLauncher.launch(intent);
        }
    }

    @Override
    public void onSdApiFailure(String status, String statusMessage) {

        if (DBG) {
            if (!"setSDModel1".equals(status)) {

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setMessage("Request Type: " + status)
                        .setTitle("Call Stable Diffusion API failed.")
                        .setMessage(statusMessage)
                        .setPositiveButton("OK", (dialog, id) -> onDialogOk(dialog, id));

                android.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    @Override
    public void onSdApiResponse(String status, String message) {

        mResponseBody = message;

        if (DBG) Log.d(TAG, "onSdApiResponse: main" + status + "body = " + mResponseBody);

        String[] pairs = mResponseBody.split(",");

        for (String keyword : pairs) {
            if (keyword.contains("title")) {

                String topic = keyword.split(":")[1];

                if (topic.contains(REQUEST_NSFWART)) {
                    MAIN_KEYWORD = topic.replace("\"", "");
                    if (MAIN_KEYWORD.contains(" ")) {
                        MAIN_KEYWORD = MAIN_KEYWORD.substring(0, MAIN_KEYWORD.indexOf(' '));
                    }
                    if (DBG) Log.d(TAG, "split = " + MAIN_KEYWORD);
                }
            }
        }
    }

    public void onDeletePrompt(View btnDeletePrompt) {
        EditText etPrompt = findViewById(R.id.etPrompt);
        etPrompt.setText("");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("originalPrompt", "");
        editor.apply();
    }

    private void setVisibilityForViews(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    void toggleHelp(boolean displayHelp) {
        TextView info = findViewById(R.id.info);
        TextView info2 = findViewById(R.id.info2);
        TextView info3 = findViewById(R.id.info3);

        TextView versionName = findViewById(R.id.versionName);

        String version = String.format("Version %s", BuildConfig.VERSION_NAME);
        versionName.setText(version);

        View guideLine = findViewById(R.id.guideLine);
        ImageButton appAnimeMain = findViewById(R.id.appAnimeMain);
        ImageButton appDrawMain = findViewById(R.id.appDrawMain);
        ImageButton videoWatchMain = findViewById(R.id.videoWatchMain);
        ImageButton homePageMain = findViewById(R.id.homePageMain);
        ImageButton appHandSomeMain = findViewById(R.id.appHandSomeMain);

        SharedPreferences help = getSharedPreferences(SPHelp, MODE_PRIVATE);
        boolean helpFlag = help.getBoolean(SPHelp, true);

        // First call: clear the help flag and hide the help views.
        if (helpFlag) {
            SharedPreferences.Editor editor = help.edit();
            editor.putBoolean(SPHelp, false);
            editor.apply();
            setVisibilityForViews(View.GONE, info, info2, info3, appAnimeMain, appDrawMain, videoWatchMain, homePageMain, appHandSomeMain);
        }

        if (displayHelp) {
            if (info.getVisibility() == View.GONE) {
                setVisibilityForViews(View.VISIBLE, info, info2, info3, guideLine, versionName);

                SharedPreferences spAdmobFullCount = getSharedPreferences("admobFullCount", MODE_PRIVATE);
                int adCount = spAdmobFullCount.getInt("admobFullCount", 0);

                if (adCount > 15) {
                    setVisibilityForViews(View.VISIBLE, appAnimeMain, appDrawMain, videoWatchMain, homePageMain, appHandSomeMain);
                }
            } else {
                setVisibilityForViews(View.GONE, info, info2, info3, guideLine, appAnimeMain, appDrawMain, videoWatchMain, homePageMain, appHandSomeMain, versionName);
            }
        } else {
            setVisibilityForViews(View.GONE, info, info2, info3, guideLine, appAnimeMain, appDrawMain, videoWatchMain, homePageMain, appHandSomeMain, versionName);
        }

        SharedPreferences spAdmobFullCount = getSharedPreferences("admobFullCount", MODE_PRIVATE);
        int adCount = spAdmobFullCount.getInt("admobFullCount", 0);

        // hide app links for new users
        if (adCount < 200) {
            appAnimeMain.setVisibility(View.GONE);
            appDrawMain.setVisibility(View.GONE);
            videoWatchMain.setVisibility(View.GONE);
            homePageMain.setVisibility(View.GONE);
            appHandSomeMain.setVisibility(View.GONE);
            if (DBG) Log.d(TAG, "[Main2] Hide watch video because sp = " + adCount);
        }
    }

    /** Add age limit to remove children.**/
    private void childLimitAdd() {
        for (int i = 1; i <= 16; i++) {
            childLimits.add("," + i + " year old");
            childLimits.add("," + i + " years old");
            childLimits.add(" " + i + " years old");
            childLimits.add("," + i + "yo");
            childLimits.add(" " + i + "yo");
        }

        String[] ageNumberWords = { "a", "two", "three", "four", "five", "six", "seven", "eight",
                "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen" };

        for (String ageNumberWord : ageNumberWords) {
            childLimits.add("," + ageNumberWord + " year old");
        }

        String[] innocentWords = { "junior", "childish", "child", "children", "little kid",
                "little boy", "little body", "little girl" };

        for (String innocentWord : innocentWords) {
            childLimits.add(innocentWord);
            childLimits.add(innocentWord.toLowerCase());
            childLimits.add(innocentWord.toUpperCase());
        }
    }

    /** Ask for an exit program.
     * Yes click > finish.
     * No  click > dismiss the dialog. **/

    public void customExitDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_exit_dialog);

        TextView okButton = dialog.findViewById(R.id.textViewYes);
        TextView cancelButton = dialog.findViewById(R.id.textViewNo);

        cancelButton.setOnClickListener(v -> dialog.dismiss());

        okButton.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        dialog.show();
    }

    public void customLinkDialog() {

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_link_dialog);

        TextView okButton = dialog.findViewById(R.id.textViewYes);
        TextView cancelButton = dialog.findViewById(R.id.textViewNo);

        cancelButton.setOnClickListener(v -> dialog.dismiss());

        okButton.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(backupLink));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        });
        dialog.show();
    }

    private static void onDialogOk(DialogInterface dialogInterface, int i) {
    }

    private class ItemSelectedListener implements NavigationBarView.OnItemSelectedListener {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            int itemId = item.getItemId();

            if (itemId == R.id.tab_gallery) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                readPermission = ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
                writePermission = ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if ((readPermission == PackageManager.PERMISSION_DENIED) || (writePermission == PackageManager.PERMISSION_DENIED)) {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
                    Toast.makeText(MainActivity.this, "Settings -> Apps -> AI Handsome -> Permissions -> Allow permissions. (Files & Media)", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(MainActivity.this, GalleryActivity.class));
                }
            } else {
                readPermission = ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_MEDIA_IMAGES);

                if (DBG)
                    Log.d(TAG, "onNavigationItemSelected: T = " + readPermission);

                if (readPermission == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 1000);
                    Toast.makeText(MainActivity.this, "Settings -> Apps -> AI Handsome -> Permissions -> Allow permissions.", Toast.LENGTH_SHORT).show();

                } else {
                    startActivity(new Intent(MainActivity.this, GalleryActivity.class));
                }
            }

        } else if (itemId == R.id.tab_online) {

            startActivity(new Intent(MainActivity.this, OnlineActivity.class));

        } else if (itemId == R.id.tab_settings) {

            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            if (DBG) Log.d(TAG, "onNavigationItemSelected: settings");
        } else if (itemId == R.id.tab_billing) {

            startActivity(new Intent(MainActivity.this, SubscriptionActivity.class));

        } else if (itemId == R.id.tab_help) {

            toggleHelp(true);

            if (DBG) Log.d(TAG, "onNavigationItemSelected: help");
        }
        return true;
        }
    }

    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {

        if (DBG)
            Log.d(TAG, "onPurchasesUpdated 1 from MainActivity " + billingResult);

        if (DBG && purchases != null)
            Log.d(TAG, "onPurchasesUpdated 2 from MainActivity, purchases = " + purchases.size());

    };
    private void query_purchase() {

        if (DBG)
            Log.d(TAG, "[Main] query_purchase +");

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                if (DBG)
                    Log.d(TAG, "[Main] onBillingServiceDisconnected:  from MainActivity");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    ExecutorService executorService = Executors.newSingleThreadExecutor();

                    executorService.execute(() -> {

                        try {
                            billingClient.queryPurchasesAsync(
                                    QueryPurchasesParams.newBuilder()
                                            .setProductType(BillingClient.ProductType.SUBS)
                                            .build(),
                                    (billingResult1, list) -> {

                                        if (DBG)
                                            Log.d(TAG, "[Main] onBillingSetupFinished");

                                        // 객체 초기화
                                        Purchase sPurchase = null;
                                        if (!list.isEmpty()) {
                                            for (Purchase purchase : list) {

                                                sPurchase = purchase;
                                                if (sPurchase != null && sPurchase.isAcknowledged()) {
                                                    verifySubPurchase(purchase);

                                                    isPremium = true;

                                                    if (DBG)
                                                        Log.d(TAG, "onBillingSetupFinished - " + "[Main] isPremium is true");

                                                    if (DBG)
                                                        Log.d(TAG, "onBillingSetupFinished: list size = " + list.size());

                                                    Button btnGenerate = findViewById(R.id.btnGenerate);
                                                    btnGenerate.setText(String.format("%s Pro", getString(R.string.generate)));
                                                    btnGenerate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.roundbuttonred));
                                                }  else {
                                                    if (DBG)
                                                        Log.d(TAG, "onBillingSetupFinished - " + "[Main] isPremium is false?");
                                                }
                                            }
                                        } else {
                                            isPremium = false;

                                            if (DBG)
                                                Log.d(TAG, "[Main] There's no purchased list.No premium");

                                            Button btnGenerate = findViewById(R.id.btnGenerate);
                                            btnGenerate.setText(getString(R.string.generate));
                                            btnGenerate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.roundbutton));
                                        }

                                    }
                            );

                        } catch (Exception e) {
                            isPremium = false;
                            if (DBG)
                                Log.d(TAG, "[Main] There's no purchased list.No premium");

                            Button btnGenerate = findViewById(R.id.btnGenerate);
                            btnGenerate.setText(getString(R.string.generate));
                            btnGenerate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.roundbutton));
                        }

                        runOnUiThread(() -> {

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                if (DBG)
                                    Log.d(TAG, "onBillingSetupFinished: e = " + e);
                            }
                            if (isPremium) {
                                if (DBG)
                                    Log.d(TAG, "[Main] onBillingSetupFinished isPremium true");
                            } else {
                                if (DBG)
                                    Log.d(TAG, "[Main] onBillingSetupFinished isPremium false");
                            }
                        });
                    });
                }
            }
        });
        if (DBG)
            Log.d(TAG, "[Main] query_purchase -");
    }

    void verifySubPurchase(Purchase purchases) {

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchases.getPurchaseToken())
                        .build();

        billingClient.acknowledgePurchase(
                acknowledgePurchaseParams,
                billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (DBG)
                            Log.d(TAG, "verifySubPurchase " + purchases.getOrderId());
                    }
                });

        if (DBG)
            Log.d(TAG, "Purchase Token: [redacted]");

        if (DBG)
            Log.d(TAG, "Purchase Time: " + purchases.getPurchaseTime());

        if (DBG)
            Log.d(TAG, "Purchase OrderID: " + purchases.getOrderId());
    }
}
