/*
 * Runs the launch screen: it prepares local data, decides where the app opens and then hands off
 * to another activity. onCreate saves service URL preferences, reads an invite code from the
 * clipboard and sets fullscreen and language state. It then starts a dot-animation thread and a
 * worker thread. The worker upgrades the database, takes the user id from manifest metadata or
 * from a VIEW link's bizid, and ends by checking the user's status or fetching market data.
 * Results reach the UI only as SplashHandler messages: 0 navigates, 2 shows errorMessage and
 * closes, and 3 shows a fallback image.
 */
package com.global;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.admin.elements.BizLoader;
import com.admin.elements.CustomerService;
import com.admin.elements.MarketJsonParser;
import com.lormeDex.AdminPreview;
import com.biz.dataManagement.MarketObject;
import com.facebook.login.DefaultAudience;
import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.elroZo.MainMarket;
import com.pack.PackList;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import app.device.DeviceInfo;

import devTools.apiClass;
import devTools.DatabaseUpgrader;
import devTools.DatabaseHelper;
import devTools.ImageManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives asynchronous results through onResult, where code 57 delivers a JSON object of API
 * and Google keys that are stored as preferences.
 */
public class SplashScreen extends Activity implements devTools.ResultListener {

    private Typeface typeface;
    /**
     * Created by the worker thread and sent once, with what set to 0 or 3; error paths send
     * separate empty messages instead.
     */
    private Message pendingMessage = null;
    /**
     * Holds the raw bizid query parameter of a VIEW intent and stays empty for other launches.
     */
    private String bizId = "";
    /**
     * Carries every result of the background work back to the main thread, where views can be
     * changed and activities started.
     */
    private final SplashHandler handler = new SplashHandler(this);

    /**
     * Static so that the static SplashHandler can branch on it: 0 or 1 opens the market, 2 the
     * admin preview, and anything above 2 a shortcut for that id.
     */
    private static int userId;
    /**
     * Read from the "pack" metadata; any non-zero value takes precedence over userId and opens the
     * pack list.
     */
    private static int packId;

    /**
     * Set just before a code 2 message is sent, so the handler can show it in the error toast.
     */
    private static String errorMessage;
    /**
     * Starts empty and is replaced only when market data is fetched and parsed; MainMarket
     * receives it as the "market_data" extra.
     */
    private MarketObject marketData = new MarketObject();

    /**
     * Holds the activity through a WeakReference so that a delayed message does not keep a
     * destroyed screen in memory; once the activity has been collected, the message is dropped.
     */
    private static class SplashHandler extends Handler {

        private final WeakReference<SplashScreen> screenRef;

        public SplashHandler(SplashScreen screen) {
            this.screenRef = new WeakReference<>(screen);
        }

        @Override
        public void handleMessage(Message msg) {
            final SplashScreen activity = screenRef.get();
            if (activity != null) {
                Intent intent;
                switch (msg.what) {
                    case 0:
                        // The order of the checks sets precedence: a pack id wins, then user ids
                        // above 2, then the Facebook setup that ids 2 and below share. Example:
                        // packId 0 and userId 15 open ShortCut with biz_id "15".
                        if (packId != 0) {
                            intent = new Intent(activity, PackList.class);
                            Bundle bnd = new Bundle();
                            bnd.putString("layout", "applist");
                            bnd.putString("packid", String.valueOf(packId));
                            intent.putExtras(bnd);
                            // NEW_TASK together with CLEAR_TASK replaces the whole task, so
                            // pressing back on the next screen does not return to the splash.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setAction(Intent.ACTION_MAIN);
                            activity.startActivity(intent);
                            activity.finish();
                        } else if (userId > 2) {
                            Bundle bnd = new Bundle();
                            bnd.putString("biz_id", String.valueOf(userId));
                            bnd.putString("fromsplash", "1");
                            intent = new Intent(activity, ShortCut.class);
                            intent.putExtras(bnd);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(0, 0);
                            activity.finish();
                        } else {
                            // Facebook login is configured only on the admin-preview and market
                            // paths, and it asks for the email permission all at once.
                            final Permission[] permissions = new Permission[]{Permission.EMAIL};
                            SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                                    .setAppId(activity.getResources().getString(R.string.app_id))
                                    .setNamespace("paptaphome")
                                    .setPermissions(permissions)
                                    .setAskForAllPermissionsAtOnce(true)
                                    .setDefaultAudience(DefaultAudience.FRIENDS)
                                    .build();
                            SimpleFacebook.setConfiguration(configuration);
                            // userId 2 opens the admin preview; 0, 1 or a negative id falls
                            // through to the market.
                            if (userId == 2) {
                                intent = new Intent(activity, AdminPreview.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(0, 0);
                                activity.finish();
                            } else {
                                intent = new Intent(activity, MainMarket.class);
                                Bundle b = new Bundle();
                                // Holds whatever loadMarketData stored, or an empty object when
                                // the device was offline.
                                b.putSerializable("market_data", activity.marketData);
                                intent.putExtras(b);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.setAction(Intent.ACTION_MAIN);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                        break;
                    case 2:
                        // The toast text comes from the static field that was set right before
                        // this message; the screen then closes.
                        devTools.AppUtils.showToastDefault(activity, ((ViewGroup) activity.findViewById(R.id.custom_toast_layout_id)), SplashScreen.getErrorMessage(), "error");
                        activity.finish();
                        break;
                    case 3:
                        // The user is inactive: the splash stays open showing an image from the
                        // storage URL, and the loading text is hidden, so no navigation follows.
                        ImageView img = (ImageView) activity.findViewById(R.id.img_splash);
                        String imgUrl = activity.getString(R.string.storage_url) + "paptap/system/sorry.png";
                        Picasso.with(activity).load(imgUrl).into(img);
                        TextView loadingText = (TextView) activity.findViewById(R.id.loading_text);
                        loadingText.setVisibility(View.GONE);
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    private DatabaseHelper db;
    private String languagePrefix;
    /**
     * Holds "YES" while the INFO table still marks the first launch; handleFirstRun switches it to
     * "NO" in the database.
     */
    private String firstRun;
    /**
     * Computed on the main thread before the worker starts; it tells runLoader whether to upgrade
     * the database.
     */
    private boolean showProgress;
    private DatabaseUpgrader loadingHelper;
    /**
     * True only while the database upgrade runs; onBackPressed ignores the back key during that
     * time.
     */
    private boolean loading = false;
    /**
     * Kept so that onDestroy can interrupt the dot animation.
     */
    private Thread loadingThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingHelper = new DatabaseUpgrader();
        db = new DatabaseHelper(this);
        // packId is read first so the handler's pack branch is decided before any navigation.
        packId = (Integer) devTools.AppUtils.getMetaData("pack", 0, SplashScreen.this);
        String sql = "SELECT MYVALUE FROM INFO WHERE MYNAME = 'FIRSTRUN'";
        // Both setupLanguage and the worker thread branch on this first-run flag, so it must be
        // read before either of them.
        firstRun = db.selectString(sql);
        String url = getString(R.string.paptap_domain);
        devTools.AppUtils.saveStringPreference("paptapUrl", String.format("https://%s", url), this);
        url = getString(R.string.theme_domain);
        devTools.AppUtils.saveStringPreference("themeUrl", String.format("https://%s/paptap", url), this);
        devTools.AppUtils.saveStringPreference("storageUrl", String.format("https://%s/bobile", url), this);
        String getStorageKey = devTools.AppUtils.getPreference("getStorageKey");
        // onResult with code 57 sets getStorageKey to "1", so once that has happened, later
        // launches skip this fetch.
        if (getStorageKey.isEmpty()) {
            devTools.AppUtils.fetchGoogleStorageKeys(this);
        }
        // get clipboard data
        ClipboardManager clipboard = (ClipboardManager) PaptapApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = clipboard.getPrimaryClip();
        if (data != null) {
            int nItems = data.getItemCount();
            // Scans the items in order and keeps only the first one that contains the prefix. A
            // non-text item becomes "null" through String.valueOf and never matches.
            for (int i = 0; i < nItems; i++) {
                ClipData.Item item = data.getItemAt(i);
                String text = String.valueOf(item.getText());
                String prefix = "bbinvitbb::";
                if (text.contains(prefix)) {
                    // Example: "bbinvitbb::4821" yields "4821", which is stored under "bbinvitbb".
                    String invitId = text.substring(prefix.length());
                    devTools.AppUtils.savePreference("bbinvitbb", invitId);
                    break;
                }
            }
        }
        // The layout must be set before the calls below, because they look up its views.
        setContentView(R.layout.activity_splash_screen);
        applyFullscreenFlag();
        devTools.AppUtils.storeScreenMetrics(this);
        devTools.AppUtils.initAppDir(this);
        loadSplashImage();
        setupLanguage();
        String updateFireBabseToken = devTools.AppUtils.getPreference("updateFireBaseToken");
        // The token is sent only once; the marker saved afterwards makes later launches skip it.
        if (updateFireBabseToken.isEmpty()) {
            MyFirebaseInstanceIDService.sendTokenToServer(FirebaseInstanceId.getInstance().getToken());
            devTools.AppUtils.savePreference("updateFireBaseToken", "1");
        }
        if (firstRun.equals("YES")) {
            // The first launch needs a network connection. Without one the screen finishes, and
            // startInitThread then sees isFinishing() and does not start the worker.
            if (!devTools.AppUtils.isNetworkConnected(getApplicationContext())) {
                Toast.makeText(this, getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                finish();
            }
        }
        startLoadingAnimation();
        startInitThread();
    }

    /**
     * Package-private accessor used by SplashHandler; it returns null until an error path has set
     * the message.
     */
    static String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Records whether the "isAppetize" extra was true. When it was not, it clears FLAG_FULLSCREEN
     * so the status bar shows. Any exception leads to the same state as false. The worker and
     * handleFirstRun read this preference back to skip customer registration and the nick update.
     */
    private void applyFullscreenFlag() {
        try {
            Intent intent = getIntent();
            boolean app = intent.getBooleanExtra("isAppetize", false);
            if (app) {
                devTools.AppUtils.saveStringPreference("isAppetize", "1", SplashScreen.this);
            } else {
                devTools.AppUtils.saveStringPreference("isAppetize", "0", SplashScreen.this);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            devTools.AppUtils.saveStringPreference("isAppetize", "0", SplashScreen.this);
        }
    }

    /**
     * Picks the wide splash drawable on tablet layouts. Failures are only logged; if the font
     * fails to load, typeface stays null and setLoadingText keeps the default font.
     */
    private void loadSplashImage() {
        try {
            ImageManager logoImageManager = new ImageManager(SplashScreen.this);
            ImageView splash = findViewById(R.id.img_splash);
            if (devTools.AppUtils.isTabletLayout(this)) {
                logoImageManager.showResource(splash, R.drawable.splash_wide, 320, 568);
            } else {
                logoImageManager.showResource(splash, R.drawable.splash, 320, 568);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");
        } catch (Exception tEx) {
            Log.e("error", tEx.getMessage());
        }
    }

    int languageId;

    private void setupLanguage() {
        // Fallback order on first run: the manifest "user_lang", then the device language matched
        // in tbl_languges, then id 1. Example: a device language with no row gives 0, which
        // becomes 1.
        languageId = (Integer) devTools.AppUtils.getMetaData("user_lang", 0, SplashScreen.this);
        if (firstRun.equals("YES")) {
            if (languageId == 0) {
                String myLang = Locale.getDefault().getLanguage().toLowerCase();
                String langCode = "select LNG_ID from tbl_languges where LNG_CODE='%s'";
                String qLang = String.format(langCode, myLang);
                languageId = db.selectInt(qLang);
                if (languageId == 0) {
                    languageId = 1;
                }
            }
            // The chosen id is stored as the default, so later launches read it back from
            // tbl_settings in the else branch.
            String lang = "update tbl_settings set USR_DEFAULT_LNG='%s'";
            String qry = String.format(lang, languageId);
            db.execute(qry);
            String langs = "select LNG_PREFIX,LNG_DIRECT from tbl_languges where LNG_ID='%s'";
            String query = String.format(langs, languageId);
            Cursor c = db.selectRow(query);
            languagePrefix = c.getString(c.getColumnIndex("LNG_PREFIX"));
            c.close();
            // Country and state are detected only on the first run, after the language is set.
            detectCountryAndState();
        } else {
            languageId = db.selectInt("select USR_DEFAULT_LNG from tbl_settings");
            String langNo = "select LNG_PREFIX,LNG_DIRECT from tbl_languges where LNG_ID='%s'";
            String query = String.format(langNo, languageId);
            Cursor c = db.selectRow(query);
            languagePrefix = c.getString(c.getColumnIndex("LNG_PREFIX"));
            c.close();
        }
        // Both branches end here, so the "lang" preference is refreshed on every launch.
        devTools.AppUtils.saveStringPreference("lang", languagePrefix, this);
    }

    private void startLoadingAnimation() {
        String loading_color;
        // The "..." is stripped so that the thread can append one to three dots itself.
        String originalLabel = getResources().getString(R.string.menu_label_26).replace("...", "");
        loading_color = (String) devTools.AppUtils.getMetaData("loading_color", 0, SplashScreen.this);
        // The "loading_color" metadata must be a string that Color.parseColor accepts.
        if (loading_color != null) {
            TextView txtLoading = findViewById(R.id.loading_text);
            txtLoading.setTextColor(Color.parseColor(loading_color));
        }
        final String label = originalLabel;
        loadingThread = new Thread() {
            @Override
            public void run() {
                int i = 0;
                // i rises by 100 after each 50 ms sleep, so each dot count lasts 20 steps (about
                // one second) and a full cycle about three seconds. Resetting to 0 at 6000 keeps
                // the loop going until it is interrupted.
                while (i < 6000) {
                    try {

                        sleep(50);
                        if (i < 2000) {
                            setLoadingText(String.format("%s.", label));
                        } else if (i >= 2000 && i < 4000) {
                            setLoadingText(String.format("%s..", label));
                        } else if (i >= 4000) {
                            setLoadingText(String.format("%s...", label));
                        }
                    } catch (InterruptedException ex) {
                        // The interrupt from onDestroy arrives here through sleep and ends the
                        // animation.
                        ex.printStackTrace();
                        break;
                    }
                    i += 100;
                    if (i == 6000) {
                        i = 0;
                    }
                }
            }
        };
        loadingThread.start();
    }

    private void startInitThread() {
        // Skips all background work when onCreate has already finished the activity because the
        // network was missing.
        if(!isFinishing()) {
            // get whether upgrade needed
            showProgress = loadingHelper.needsUpgrade(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // pendingMessage is created on this thread; checkUserStatus or loadMarketData
                    // sets its what before sending it.
                    pendingMessage = new Message();
                    DeviceInfo.init(SplashScreen.this);
                    loading = false;
                    Intent intent = getIntent();
                    String action = intent.getAction();
                    // The metadata value is converted through toString and parsed, so a
                    // non-numeric value throws on this thread.
                    userId = Integer.parseInt(devTools.AppUtils.getMetaData("user_id", 0, SplashScreen.this).toString());
                    // A VIEW link overrides the id: "?bizid=123" gives userId 123 and later the
                    // ShortCut path. A missing or non-numeric bizid keeps the metadata value.
                    if (Intent.ACTION_VIEW.equals(action)) {
                        Uri data = intent.getData();
                        bizId = data.getQueryParameter("bizid");
                        try {
                            userId = Integer.parseInt(bizId);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The database upgrade finishes before the session load and any network calls
                    // that use the database.
                    runLoader();
                    if (firstRun.equals("YES")) {
                        // The customer is registered only on the first run, only for ids above 2
                        // and only outside isAppetize mode.
                        if (userId > 2) {
                            if (!devTools.AppUtils.getPreference("isAppetize", SplashScreen.this).equals("1")) {
                                CustomerService.registerCustomer(String.valueOf(userId));
                            }
                        }
                    }
                    BizLoader.loadBizSession(userId);
                    // Readiness is marked only after the session for the final userId has loaded.
                    AppUtil.ready = true;
                    // Every path ends by scheduling a handler message: handleFirstRun on the first
                    // launch, otherwise the market for id 0 or the status check for any other id.
                    if (firstRun.equals("YES")) {
                        handleFirstRun();
                    } else {
                        if (userId == 0) {
                            loadMarketData();
                        } else {
                            checkUserStatus();
                        }
                    }
                }
            }).start();
        }
    }

    private void runLoader() {
        try {
            if (showProgress) {
                loading = true;
                loadingHelper.upgrade(this);
                loading = false;
            }
        } catch (Exception e) {
            // Resetting the flag lets the back key work again after a failed upgrade; the failure
            // is only logged and startup continues.
            loading = false;
            // getMessage() may be null, so it is logged only when present.
            if (e.getMessage() != null) {
                Log.e("ProgressDialog", e.getMessage());
            }
        }
    }

    private void loadMarketData() {
        apiClass ac = new apiClass(this);
        if (devTools.AppUtils.isNetworkConnected(this)) {
            // A null response and a parse failure both end in code 2, which closes the screen
            // without scheduling navigation.
            String respone = ac.callApi("app_market", "getMarketData");
            if (respone != null) {
                try {
                    JSONObject json = new JSONObject(respone);
                    marketData = MarketJsonParser.parseMarketObject(json);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(2);
                    return;
                }
            } else {
                errorMessage = getResources().getString(R.string.comunication_error);
                handler.sendEmptyMessage(2);
                return;
            }
        } else {
            // Being offline is not treated as an error: an empty market object is used and
            // navigation still happens.
            marketData = new MarketObject();
        }
        pendingMessage.what = 0;
        // The 2-second delay keeps the splash visible before navigating. On an API error, code 2
        // is sent at once and no delayed 0 follows.
        handler.sendMessageDelayed(pendingMessage, 2000);
    }

    private void handleFirstRun() {
        // The sender id for GCM registration comes from the "project_number" metadata.
        String SENDER_ID = (String) devTools.AppUtils.getMetaData("project_number", 0, SplashScreen.this);
        try {
            // These checks throw when the device or manifest does not support GCM; the exception
            // is caught and logged, so a failed registration does not stop startup.
            GCMRegistrar.checkDevice(SplashScreen.this);
            GCMRegistrar.checkManifest(SplashScreen.this);
            String regId = GCMRegistrar.getRegistrationId(SplashScreen.this);
            if (regId.equals("")) {
                GCMRegistrar.register(SplashScreen.this, SENDER_ID);
            } else {
                Log.v("Registration", "Already registered, regId: " + regId);
            }
        } catch (Exception ex) {
            Log.e("firstRun", ex.getMessage());
        }
        try {
            // FIRSTRUN is set to NO before navigation is scheduled, so the next launch takes the
            // non-first-run path even if the calls below fail.
            String query = "update INFO set MYVALUE='NO' WHERE MYNAME = 'FIRSTRUN'";
            db.execute(query);
            // Every id except 0 ends in checkUserStatus; ids above 2 outside isAppetize mode also
            // save the "firstRun" preference as "1".
            if (userId > 2) {
                if (!devTools.AppUtils.getPreference("isAppetize", SplashScreen.this).equals("1")) {
                    devTools.AppUtils.savePreference("firstRun", "1");
                    checkUserStatus();
                } else {
                    checkUserStatus();
                }
            } else if (userId == 0) {
                loadMarketData();
            } else {
                checkUserStatus();
            }
            if (!devTools.AppUtils.getPreference("isAppetize", SplashScreen.this).equals("1")) {
                // The nick update runs after navigation has been scheduled, during the two-second
                // delay of the pending message.
                devTools.PaptapApi.setUserNick(languagePrefix, SplashScreen.this);
            }
        } catch (Exception ex) {
            // Any exception in this block reports a communication error with code 2, which closes
            // the screen.
            errorMessage = getResources().getString(R.string.comunication_error);
            handler.sendEmptyMessage(2);
        }
    }

    private void detectCountryAndState() {
        try {
            String countryId, stateId = "0";
            HashMap<String, String> ipCountry = new HashMap<>();
            String userCountry = Locale.getDefault().getCountry().toUpperCase();
            if (userCountry.toUpperCase().equals("IW")) {
                userCountry = "IL";
            }
            // The IP lookup runs only when the locale gives no country and the network is up.
            // Otherwise ipCountry stays empty and the state lookup below is skipped.
            if (devTools.AppUtils.isNetworkConnected(SplashScreen.this) && userCountry.isEmpty()) {
                ipCountry = devTools.PaptapApi.fetchIpLocation();
            }
            // Example: an empty locale country while offline gives "US"; a lookup with status
            // "success" gives its countryCode.
            if (userCountry.isEmpty()) {
                if (ipCountry.size() > 0 && ipCountry.get("status").equals("success")) {
                    userCountry = ipCountry.get("countryCode");
                } else {
                    userCountry = "US";
                }
            }
            String query = "select country_id from Country where country_prefix = '%s'";
            // quotes are doubled so values from the location service cannot break the SQL
            String qry = String.format(query, userCountry == null ? null : userCountry.replace("'", "''"));
            countryId = db.selectString(qry);
            // Only a country id of "1" gets a state lookup. The state stays "0" otherwise, and a
            // region with no matching row gives "1".
            if (countryId.equals("1")) {
                if (ipCountry.size() > 0) {
                    if (ipCountry.get("status").equals("success")) {
                        String state = ipCountry.get("region");
                        query = "select state_id from state where state_prefix = '%s'";
                        qry = String.format(query, state == null ? null : state.replace("'", "''"));
                        stateId = db.selectString(qry);
                        if (stateId.equals("")) {
                            stateId = "1";
                        }
                    }
                }
            }
            String nickName = "_customer_";
            // Writes the placeholder nickname together with the country and state ids, then
            // mirrors both ids into preferences.
            String update = "update tbl_settings set USR_NICK_NAME='%s',USR_COUNTRY_ID='%s',USR_STATE_ID='%s'";
            db.execute(String.format(update, nickName, countryId, stateId));

            devTools.AppUtils.saveStringPreference("country", countryId, this);
            devTools.AppUtils.saveStringPreference("state", stateId, this);
        } catch (Exception tex) {
            // A failure at any step skips the steps after it and is only printed, so startup
            // continues.
            tex.printStackTrace();
        }
    }

    private void checkUserStatus() {
        try {
            boolean success = false;
            // Only the status "0" counts as inactive. A null status throws on equals and ends in
            // the catch with code 2.
            String status = devTools.PaptapApi.checkActive(userId, this);
            if (status.equals("0")) {
                success = false;
            } else {
                success = true;
            }
            if (!success) {
                // An inactive user gets code 3 after the same two-second delay, which leaves the
                // splash on screen with the fallback image.
                pendingMessage.what = 3;
                handler.sendMessageDelayed(pendingMessage, 2000);
            } else {
                pendingMessage.what = 0;
                handler.sendMessageDelayed(pendingMessage, 2000);
            }
        } catch (Exception exb) {
            errorMessage = getResources().getString(R.string.comunication_error);
            handler.sendEmptyMessage(2);
        }
    }

    private void setLoadingText(final CharSequence text) {
        // Called from the animation thread, so the view update is posted to the UI thread; the
        // view is looked up again on each call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView txtLoading = (TextView) findViewById(R.id.loading_text);
                txtLoading.setText(text);
                if (typeface != null) {
                    txtLoading.setTypeface(typeface);
                }
            }
        });
    }

    @Override
    public void onResult(int code, String data) {
        // Code 57 carries the storage keys. getStorageKey is saved last, so a missing field throws
        // before the flag is set and onCreate fetches the keys again next launch.
        if (code == 57) {
            try {
                JSONObject apiData = new JSONObject(data);
                devTools.AppUtils.savePreference("apiKey", apiData.getString("apiKey"));
                devTools.AppUtils.savePreference("googleClientId", apiData.getString("googleClientId"));
                devTools.AppUtils.savePreference("googleClientSecret", apiData.getString("googleClientSecret"));
                devTools.AppUtils.savePreference("googleCode", apiData.getString("googleCode"));
                devTools.AppUtils.savePreference("googleAccessToken", apiData.getString("googleAccessToken"));
                devTools.AppUtils.savePreference("googleRefreshToken", apiData.getString("googleRefreshToken"));
                devTools.AppUtils.savePreference("getStorageKey", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only the animation thread is interrupted. The worker keeps running, and its messages are
        // dropped only once the activity has been collected.
        if (loadingThread != null) {
            loadingThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored while runLoader is upgrading the database.
        if (!loading) {
            super.onBackPressed();
        }
    }
}
