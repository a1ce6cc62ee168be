/*
 * Serves as a launch screen that opens one business from a shortcut or notification, identified by
 * the "biz_id" intent extra. onCreate shows a progress dialog, stores base URLs and, for a
 * non-empty id, loads the business session on a worker thread before posting message 4. setupTheme
 * then draws the themed background, records the visit, upgrades the local database and routes to
 * either a preview activity or openBusiness. Offline, openBusiness builds the next screen's extras
 * from local favorites tables. Online, it fetches business info on a worker thread and posts
 * message 2 or 0, which MessageHandler turns into openMenuLayout or an error toast on the main
 * thread.
 */
package com.global;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.admin.elements.BizLoader;
import com.admin.elements.CustomerService;
import com.admin.elements.LoyaltyUtil;
import com.admin.elements.PushHelper;
import com.lormeDex.AdminPreview;
import com.biz.dataManagement.BizDataManager;
import com.facebook.login.DefaultAudience;
import com.paptap.pt318311.R;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import app.device.DeviceInfo;
import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.DatabaseUpgrader;
import devTools.ImageManager;
import devTools.PaptapApi;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

public class ShortCut extends Activity {

    /**
     * Built while the activity is constructed on the main thread, so its messages run there;
     * worker threads use it to get back to code that touches views.
     */
    private final MessageHandler handler = new MessageHandler(this);

    public Activity activity;

    /**
     * The launching intent's extras; openMenuLayout adds keys to this same bundle and forwards it,
     * so every original key travels on to the layout activity.
     */
    Bundle extras;
    /**
     * Defaults to "0" when the extra is missing; only "0" allows the database upgrade in
     * setupTheme.
     */
    String fromSplash;
    /**
     * While true, onBackPressed ignores the back key.
     */
    private boolean backBlocked = false;
    /**
     * Written by the online worker thread before it sends message 2 and read by openMenuLayout
     * afterwards; the message queue orders the write before the read.
     */
    private ArrayList<HashMap<String, Object>> menuItems;
    /**
     * Static so that onDestroy can dismiss whichever dialog is open and clear the reference.
     */
    private static ProgressDialog progressDialog;
    /**
     * Static so the static MessageHandler can read errorMessage through getErrorMessage; it is
     * always set before message 0 is sent.
     */
    private static String errorMessage, bizId;
    private DatabaseHelper dbHelper;

    static String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        activity = this;
        AppUtils.storeScreenMetrics(this);
        AppUtils.initAppDir(this);
        // Shows an indeterminate dialog that cannot be cancelled, then gives it a transparent
        // window and a custom progress layout.
        progressDialog = ProgressDialog.show(this, "", "", true, false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_bar);

        Permission[] permissions = new Permission[]{Permission.EMAIL};
        // Sets the Facebook library's configuration once for the process, asking for the email
        // permission up front.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder().setAppId(getResources().getString(R.string.app_id)).setNamespace("sampleapphome").setPermissions(permissions).setAskForAllPermissionsAtOnce(true).setDefaultAudience(DefaultAudience.FRIENDS).build();
        SimpleFacebook.setConfiguration(configuration);


        extras = getIntent().getExtras();
        fromSplash = extras.getString("fromsplash");
        if (fromSplash == null) { fromSplash = "0"; }
        // An empty id skips the worker thread and calls setupTheme directly; a non-empty id must
        // parse as an int in the thread below.
        bizId = extras.getString("biz_id");
        // Stores base URLs built from domain resources; setupTheme reads "themeUrl" to build the
        // background paths.
        AppUtils.saveStringPreference("paptapUrl", String.format("https://%s", getString(R.string.paptap_domain)), this);
        AppUtils.saveStringPreference("themeUrl", String.format("https://%s/sampleapp", getString(R.string.theme_domain)), this);
        AppUtils.saveStringPreference("storageUrl", String.format("https://%s/samplestore", getString(R.string.theme_domain)), this);

        // A value of -1 means the intent carried no notification id; otherwise the notification
        // with that id is cancelled.
        int id = getIntent().getIntExtra("id", -1);
        if (id != -1) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
        }

        // The session load runs off the main thread; message 4 then runs setupTheme on the main
        // thread, since it changes views.
        if (!bizId.isEmpty()) {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // load the business session unless it was already loaded, then reset the flag
                            if(!AppUtil.ready) {
                                BizLoader.loadBizSession(Integer.parseInt(bizId));
                            }
                            AppUtil.ready =false;
                            handler.sendEmptyMessage(4);
                        }
                    }
            ).start();
        } else {
            setupTheme();
        }
    }

    /**
     * Runs on the main thread, reached directly from onCreate or through message 4, and ends by
     * starting the next screen.
     */
    private void setupTheme() {
        // An empty "biz_theme" preference leaves the layout's own background unchanged.
        if (!AppUtils.getPreference("biz_theme").equals("")) {
            ImageManager imageManager = new ImageManager(this);
            String backImg = String.format("%s/templates/%s/new_background.jpg", AppUtils.getStringPreference("themeUrl", this), AppUtils.getPreference("biz_theme"));
            String backImgLive = String.format("%s/templates/%s/new_background.gif", AppUtils.getStringPreference("themeUrl", this), AppUtils.getPreference("biz_theme"));

            // The animated GIF is used only when the network is up and the live-background flag is
            // "1"; otherwise the static JPG is used. Both branches load the same URL into both
            // views, and visibility decides which one shows.
            if (AppUtils.isNetworkConnected(this) && AppUtils.getPreference("biz_theme_live_background").equals("1")) {

                GifImageView gifimg = (GifImageView) findViewById(R.id.img_splashGif);
                Glide.with(this)
                        .load(backImgLive)
                        .into(gifimg);

                // Passes "theme/<theme name>" and a 320 by 568 size along with the image URL.
                imageManager.displayImageDefault(backImgLive, this, findViewById(R.id.img_splash), String.format("theme/%s", AppUtils.getPreference("biz_theme")), 320, 568);
                findViewById(R.id.img_splashGif).setVisibility(View.VISIBLE);
                findViewById(R.id.img_splash).setVisibility(View.INVISIBLE);
            } else {

                GifImageView gifimg = (GifImageView) findViewById(R.id.img_splashGif);
                Glide.with(this)
                        .load(backImg)
                        .into(gifimg);

                imageManager.displayImageDefault(backImg, this, findViewById(R.id.img_splash), String.format("theme/%s", AppUtils.getPreference("biz_theme")), 320, 568);
                findViewById(R.id.img_splashGif).setVisibility(View.INVISIBLE);
                findViewById(R.id.img_splash).setVisibility(View.VISIBLE);
            }
        }

        // A visit is recorded only when a business id is present.
        if (!bizId.isEmpty()) {
            CustomerService customerService = new CustomerService();
            customerService.setCustomerHistory(bizId, "visited");
        }

        // dbHelper must exist before openBusiness runs, because the offline path queries it.
        dbHelper = new DatabaseHelper(this);
        DatabaseUpgrader databaseUpgrader = new DatabaseUpgrader();
        // Upgrades only when an upgrade is needed and fromSplash is "0".
        if (databaseUpgrader.needsUpgrade(this)) {
            if (fromSplash.equals("0")) {
                databaseUpgrader.upgrade(this);
            }
        }

        DeviceInfo.init(this);
        BizDataManager.AppSettings.setDataLoaded(false);

        // The preview opens only when both conditions hold; every other case goes to openBusiness.
        if (PushHelper.isTypeTwoUser() && extras.containsKey("push_type")) {
            launchPreview();
        } else {
            openBusiness();
        }
    }

    /**
     * Forwards every original extra to the preview. The flags start it in a new, cleared task, and
     * this activity finishes.
     */
    private void launchPreview() {
        Intent intent = new Intent(activity, AdminPreview.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(extras);
        activity.startActivity(intent);
        // Passing 0 and 0 turns off the transition animation.
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }

    private void openBusiness() {
        AppUtils.saveStringPreference("fromShortcut", "1", this);
        // Without a network connection, only a business saved in the favorites table can be
        // opened, using data stored locally.
        if (!AppUtils.isNetworkConnected(activity)) {
            if (AppUtils.isFavorite(bizId, activity)) {

                long favoriteBizId = Long.parseLong(bizId);
                // For bizId "42", the query ends with "biz_id=42". The first row supplies the
                // module count, first module id and layout.
                Cursor cursor = dbHelper.query(String.format("SELECT * FROM tbl_favorites where biz_id=%d", favoriteBizId));
                cursor.moveToFirst();

                String numModules = cursor.getString(cursor.getColumnIndex("biz_num_mod"));
                String moduleId = cursor.getString(cursor.getColumnIndex("biz_first_id"));
                String moduleName = "";
                String viewType = "";
                String layoutBiz = cursor.getString(cursor.getColumnIndex("biz_layout"));

                Cursor moduleCursor = dbHelper.query(String.format("SELECT * FROM tbl_biz_module where bm_biz_id=%d and bm_biz_mod_mod_id=%s", favoriteBizId, moduleId));
                if (moduleCursor.getCount() > 0) {
                    moduleCursor.moveToFirst();
                    moduleName = moduleCursor.getString(moduleCursor.getColumnIndex("bm_biz_mod_mod_name"));
                }

                // The view type comes from the first module's level-1 structure row. Without one,
                // it comes from the main-menu column only when the first module id is "0", and
                // otherwise stays "".
                Cursor structCursor = dbHelper.query(String.format("SELECT * FROM tbl_mod_struct where ms_biz_id=%d and ms_mod_id=%s and ms_level_no=1", favoriteBizId, moduleId));
                if (structCursor.getCount() > 0) {
                    structCursor.moveToFirst();
                    viewType = structCursor.getString(structCursor.getColumnIndex("ms_view_type"));
                } else {
                    if (cursor.getString(cursor.getColumnIndex("biz_first_id")).equals("0")) {
                        viewType = cursor.getString(cursor.getColumnIndex("biz_mainmenu_view_type"));
                    }
                }
                structCursor.close();
                moduleCursor.close();
                cursor.close();
                // A missing layout falls back to layout "1" with a "Menu" view and turns on the
                // default-layout setting.
                if (layoutBiz == null) {
                    layoutBiz = "1";
                    viewType = "Menu";
                    BizDataManager.AppSettings.setDefaultLayout(true);
                }

                // "Add_Event" is shown with the calendar view, the same mapping that
                // openMenuLayout uses.
                if (viewType.equals("Add_Event")) {viewType = "Calendar";}

                // This local bundle hides the field of the same name. It is built from scratch,
                // and only push_type is copied from the launching extras, with null becoming "".
                Bundle extras = new Bundle();
                extras.putString("biz_id", bizId);
                extras.putString("biz_num_mod", numModules);
                extras.putString("modID", moduleId);
                extras.putString("biz_mod_mod_name", moduleName);
                extras.putString("ms_level_no", "1");
                extras.putString("md_parent", "0");
                extras.putString("ms_view_type", viewType);
                extras.putString("fromMenu", "0");
                extras.putString("frompush", "0");
                extras.putString("push_type", (this.extras.getString("push_type")==null)?"":this.extras.getString("push_type"));

                Intent intent = null;
                try {
                    // The layout number picks the class by name. For example, layout "3" gives
                    // com.jaltaTix.Layout3. An unknown number leaves intent null, which leads to the
                    // error toast below.
                    intent = new Intent(activity, Class.forName(String.format("com.jaltaTix.Layout%s", layoutBiz)));
                    intent.putExtras(extras);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                } else {
                    errorMessage = getResources().getString(R.string.comunication_error);
                    AppUtils.showToastDefault(this, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), errorMessage, "error");
                }
                // Finishes whether the layout activity started or the error toast was shown.
                activity.finish();
            } else {
                // An offline business that is not a favorite cannot be opened, so the activity
                // shows a toast and closes.
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                activity.finish();
            }
        } else {
            // Fetches on a worker thread. Success sends message 2; failure sets errorMessage first
            // and then sends message 0, which shows it and finishes.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                menuItems = PaptapApi.getBizInfo(bizId, ShortCut.this);
                                handler.sendEmptyMessage(2);
                            } catch (Exception e) {
                                errorMessage = getResources().getString(R.string.comunication_error);
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
            ).start();
        }
    }

    /**
     * Reads only the first entry of menuItems and opens the main menu, marked by modID "0" and
     * level "1".
     */
    private void openMenuLayout() {
        Intent intent = null;
        try {
            String layout = (String) menuItems.get(0).get("biz_layout");
            String viewType = menuItems.get(0).get("biz_mainmenu_view_type").equals("Add_Event") ? "Calendar" : (String) menuItems.get(0).get("biz_mainmenu_view_type");

            // The badge is changed only when badgeEnum equals "notifications"; any other value,
            // including "", leaves it alone.
            if (extras.containsKey("badgeEnum")) {
                String badgeEnum = extras.getString("badgeEnum");
                if (!badgeEnum.equals("") && badgeEnum.equals("notifications")) {
                    LoyaltyUtil.subtractBadge(badgeEnum);
                    LoyaltyUtil.decrementBadge(badgeEnum);
                }
            }

            // Adding these keys to the launching bundle keeps its other keys, such as push_type,
            // in the intent sent on.
            extras.putString("biz_id", bizId);
            extras.putString("biz_num_mod", (String) menuItems.get(0).get("biz_num_mod"));
            extras.putString("modID", "0");
            extras.putString("biz_mod_mod_name", "");
            extras.putString("ms_level_no", "1");
            extras.putString("md_parent", "0");
            extras.putString("ms_view_type", viewType);
            extras.putString("fromMenu", "0");

            // Picks the activity class from the layout number, as in openBusiness; an unknown
            // number leaves intent null and leads to the error toast.
            intent = new Intent(activity, Class.forName(String.format("com.jaltaTix.Layout%s", layout)));
            intent.putExtras(extras);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        } else {
            errorMessage = getResources().getString(R.string.comunication_error);
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), errorMessage, "error");
        }
        activity.finish();
    }

    @Override
    public void onBackPressed() {
        if (!backBlocked) {
            super.onBackPressed();
        }
    }

    /**
     * Dismisses the static dialog and sets it to null, so no later code touches a dialog tied to a
     * destroyed window.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep a destroyed activity
     * in memory; a message that arrives after the activity is collected does nothing.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<ShortCut> shortcutRef;

        public MessageHandler(ShortCut activity) {
            this.shortcutRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShortCut shortcut = shortcutRef.get();
            if (shortcut != null) {
                // Code 0 shows the stored error and finishes, 2 opens the menu layout, 3 reruns
                // openBusiness and 4 runs setupTheme.
                if (msg.what == 0) {
                    AppUtils.showToastDefault(shortcut.activity, (ViewGroup) shortcut.activity.findViewById(R.id.custom_toast_layout_id), getErrorMessage(), "error");
                    shortcut.activity.finish();
                }
                if (msg.what == 2) {
                    shortcut.openMenuLayout();
                }
                if (msg.what == 3) {
                    shortcut.openBusiness();
                }
                if (msg.what == 4) {
                    shortcut.setupTheme();
                }
            }
        }
    }
}
