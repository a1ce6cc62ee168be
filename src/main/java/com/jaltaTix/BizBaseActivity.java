/*
 * Base activity for the app's layout screens. It reads the launch extras, builds the themed chrome
 * (backgrounds, toolbar icons, a slide-up popup, the welcome overlay and the phone-credentials
 * overlay) and swaps content fragments into mainLayout. Navigation goes through openScreenFull,
 * which keeps navigationStack, a list of menu indexes that handleBack pops to re-highlight the
 * menu fragment chosen by layoutType "1" to "4". The phone sign-in flow moves through
 * credentialsStage: textSmsed sends the number, onResponse code 600 moves to the code stage,
 * validatePhoneCode sends the code, and code 601 leads to finishRegistration and its done screen.
 * Pushes, badge events, websocket messages and apiClass results arrive through the listener
 * methods, and most of them open screens or show prizes in the prizeBobileX overlay;
 * loadIntentExtras has to run before setContentView and showFragment, since both read bizId and
 * layoutType.
 */
package com.jaltaTix;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.agimind.widget.SlideHolder;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.ScratchCardObject;
import com.admin.elements.BizDataHelper;
import com.admin.elements.ChatManager;
import com.admin.elements.CustomerService;
import com.admin.elements.LoyaltyUtil;
import com.admin.elements.PushHelper;
import com.admin.elements.ScratchCardHelper;
import com.admin.elements.StoreOrderApi;
import com.global.BizMenuActions;
import com.global.GlobalCallback;
import com.global.LocationService;
import com.global.MyFirebaseMessagingService;
import com.global.SmsReceiver;
import com.lamudi.phonefield.PhoneEditText;
import com.lamudi.phonefield.Country;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnSuccessListener;
import jp.wasabeef.blurry.Blurry;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.FixAppBarLayoutBehavior;
import devTools.ImageManager;
import devTools.KeyboardPaddingHelper;
import devTools.ServerApi;
import devTools.WebSocketHelper;
import devTools.apiClass;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The implemented interfaces make this activity a callback target. Replies come back through
 * onResponse and onResult, badge pushes through onBadgeUpdate, websocket messages through
 * onMessage, and clicks on views registered with this listener through onClick.
 */
public abstract class BizBaseActivity extends AppCompatActivity implements View.OnClickListener, CustomerService.ResponseListener, StoreOrderApi.Callback, MyFirebaseMessagingService.BadgeListener, devTools.ResultListener, WebSocketHelper.MessageListener {
    public TextView loadingText = null;
    /**
     * The one progress dialog this activity shows. setContentView, openScreenFull and handleBack
     * assign it directly, showProgress reuses it while it is still showing, and dismissProgress
     * closes only whichever dialog the field holds at that moment.
     */
    public ProgressDialog progressDialog;
    ImageManager imageManager;
    public int screenHeight;
    public RelativeLayout containerMain;
    public SlideHolder slideHolder;
    public FragmentManager fragmentManager;
    /**
     * Filled from the launch extras by loadIntentExtras. The defaults on fromPush, fromChat,
     * chatId and the others last only until that call, which replaces them with null when an extra
     * is missing; pushType is the exception and falls back to "".
     */
    public String bizId;
    public String viewType;
    public String bizNumMod = "";
    public String fromMenu;
    public String fromPush = "0";
    public String fromChat = "0";
    public String chatId = "";
    public String custId = "";
    public String pushType = "";
    public String externalId = "";
    /**
     * Created in setContentView for the loaded bizId and replaced after a successful registration
     * in handleRegistrationResponse.
     */
    public BizDataManager bizDataManager;
    public String modId = "";
    public String level = "";
    public DatabaseHelper dbHelper;
    /**
     * Business info rows that resolveMessageCode gets from ServerApi.getBizInfo and hands to
     * bizDataManager.saveBizInfo.
     */
    ArrayList<HashMap<String, Object>> bizList;
    HashMap<String, String> stringMap;
    /**
     * The container_main view found in setContentView. The popup overlay is added to it, and
     * showPopup blurs a snapshot of it.
     */
    private ViewGroup mainContainer;
    public final String datePickerLabel = "datepicker";
    public FragmentTransaction fragmentTransaction;
    /**
     * Inflated from admin_popup at most once, in the first setContentView call that finds
     * container_main. showPopup, openPopupAnimated and closePopupAnimated all reuse this single
     * instance.
     */
    public RelativeLayout popupLayout;
    RelativeLayout credentialsParent;
    View credentialsView;
    /**
     * Step of the credentials flow: 1 while name and phone are typed, 2 once showValidationStage
     * shows the code field, 3 after finishRegistration shows the done screen. submitCredentials
     * and the resend link branch on it.
     */
    int credentialsStage = 1;
    /**
     * Set from buildCredentialsView's argument. The new-visitor link flips it to false, which
     * changes the resend link, the registration flag sent with the phone and the greeting in
     * finishRegistration.
     */
    boolean isMemberLogin;
    /**
     * True when the overlay only confirms a phone number. finishRegistration then closes the
     * overlay and passes the phone to fragments instead of showing the done screen.
     */
    boolean verifyOnly;
    String enteredPhone = "";
    String enteredName = "";
    /**
     * The "code" field of the registration reply. handleRegistrationResponse sets it to "0" before
     * parsing, and finishRegistration treats "0" as a failed attempt.
     */
    String registrationCode = "";
    /**
     * Device id used as the key when the stored customer row is updated; it is filled from
     * DeviceInfo.getAndroidId the first time finishRegistration succeeds.
     */
    String customerDeviceId;
    public String errorMessage;
    public ImageView imageButton = null;
    public TextView titleText = null;
    final int requestCodeTitle = 1;
    public Bitmap bitmapCache = null;
    /**
     * True while refreshInBackground's worker thread is syncing. It is written on that thread and
     * read on the UI thread, where it blocks back navigation and makes applyTheme load backgrounds
     * outside the theme cache.
     */
    public boolean isSyncing = false;
    /**
     * Together with fullscreenContainer and fullscreenWebView, marks an open full-screen web view
     * that onBackPressed closes before any other back handling.
     */
    public boolean isWebShown = false;
    private JSONObject serverResponse = null;
    public int pendingCount = 0;
    public String pushId = "0";
    public int unusedCounter = 0;
    /**
     * Request codes for the image pickers in btn_imgBox_Click: 3 for ACTION_GET_CONTENT below API
     * 19 and 7 for ACTION_OPEN_DOCUMENT from API 19. requestCodeCustomerPopup, 0, is used for the
     * customer form opened before chat.
     */
    final int requestCodeGetContent = 3;
    final int requestCodeOpenDocument = 7;
    final int requestCodeCustomerPopup = 0;
    final int requestCodeOne = 1;
    final int requestCodeChat = 2;
    /**
     * Keyboard padding helper for android.R.id.content. setContentView and openPopupAnimated each
     * attach a newly created one, and closePopupAnimated calls detach on another new instance.
     */
    KeyboardPaddingHelper fullscreenHelper;
    public boolean isImagePicking = false;
    public RelativeLayout fullscreenContainer;
    public WebView fullscreenWebView;
    public boolean isCreatorFlow = false;
    public String layoutType;
    /**
     * Menu item index recorded for the next screen opened. openScreenFull pushes it onto
     * navigationStack and then resets it to -1.
     */
    public int lastMenuIndex = -1;
    public String lastModId = "";
    /**
     * Index that replaces lastMenuIndex when the opened bundle's modID equals lastModId.
     */
    public int pendingMenuIndex = -1;
    /**
     * Menu indexes stored as strings, one pushed for each screen opened through openScreenFull
     * outside layout "4". handleBack uses the top two to move the menu highlight and then pops
     * one, and returning to the root menu resets the list to a single entry.
     */
    public ArrayList<String> navigationStack = new ArrayList<>();
    private LinearLayout fadeLayout;
    /**
     * When false, the next handleBack leaves the menu highlight and navigationStack alone.
     * handleBack sets it back to true afterwards, so the skip lasts for one back press.
     */
    public boolean allowBackNavigation = true;
    /**
     * False while the purchase popup opened by openPurchasePopup is up; any activity result sets
     * it back to true.
     */
    public boolean cartDirty = true;
    public Uri imageUri;
    /**
     * Overlay-top value read in setContentView from mainLayout's ScrollingViewBehavior. It stays 0
     * in layouts without mainLayout.
     */
    public int appBarScrollRange = 0;
    public MediaPlayer mediaPlayer;
    public String fragmentToOpen = "";
    public String message = "";
    public String extraParams = "";
    public String action;
    public String actionId;
    public String actionModId;
    public String actionDealView;
    /**
     * The launch extras kept whole. showFragment passes them unchanged as the first content
     * fragment's arguments.
     */
    Bundle intentExtras;
    /**
     * True while the credentials overlay is attached; handleBack returns without doing anything
     * while it is set.
     */
    public boolean isCredentialsShown = false;
    /**
     * Cleared by showPopup for its blurred popup form and set back to true when the close
     * animation ends.
     */
    private boolean popupDismissable = true;
    /**
     * Header top margin that closePopupAnimated writes back after the close animation. showPopup
     * and openPopupAnimated both set it from the header's layout params as they are at that
     * moment.
     */
    private int popupTopMargin = 0;
    /**
     * Set when the slide-up animation starts and cleared when the slide-down ends. While it is
     * true, handleBack closes the popup instead of navigating.
     */
    boolean isPopupOpen = false;

    /**
     * Registers this activity for badge callbacks. onResume calls it and onPause clears the
     * listener, so only the resumed activity receives onBadgeUpdate.
     */
    public void registerPushService() {
        MyFirebaseMessagingService.setBadgeListener(this);
    }

    /**
     * Shows the back-to-admin bar and the admin spacer views only in admin mode or the creator
     * flow. Tapping the bar logs an event and finishes the activity; in the creator flow,
     * loadIntentExtras has already set result code 26 for the caller.
     */
    public void showAdminControls() {
        if(BizDataManager.AppSettings.isAdminMode() || isCreatorFlow) {
            LinearLayout backToAdminLayout = (LinearLayout) findViewById(R.id.backToAdminLayout);
            // The bar keeps its layout color unless the appManagerColor preference holds a
            // non-empty color string.
            if(!AppUtils.getPreference("appManagerColor").isEmpty()) {
                backToAdminLayout.setBackgroundColor(Color.parseColor(AppUtils.getPreference("appManagerColor")));
            }
            backToAdminLayout.setVisibility(View.VISIBLE);

            // In layout "1" the main content gets a 45dp bottom margin so the bar does not cover
            // its bottom edge.
            if(this.layoutType.equals("1")) {
                CoordinatorLayout mainContent = (CoordinatorLayout) findViewById(R.id.main_content);
                if(mainContent != null) {
                    RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) mainContent.getLayoutParams();
                    contentParams.bottomMargin = AppUtils.dpToPx(45);
                    mainContent.setLayoutParams(contentParams);
                }
            }

            // Each spacer is optional in a layout, so each lookup is null-checked before the view
            // is made visible.
            LinearLayout floatingspaceAdmin = (LinearLayout) findViewById(R.id.floatingspaceAdmin);
            if(floatingspaceAdmin != null)
                floatingspaceAdmin.setVisibility(View.VISIBLE);

            LinearLayout saveButtonSpaceAdmin = (LinearLayout) findViewById(R.id.saveButtonSpaceAdmin);
            if(saveButtonSpaceAdmin != null)
                saveButtonSpaceAdmin.setVisibility(View.VISIBLE);

            LinearLayout chatSpaceAdmin = (LinearLayout) findViewById(R.id.chatSpaceAdmin);
            if(chatSpaceAdmin != null)
                chatSpaceAdmin.setVisibility(View.VISIBLE);

            if(isCreatorFlow) {
                TextView text = (TextView) backToAdminLayout.findViewById(R.id.backToAppText);
                text.setText(getString(R.string.continue_registration));
            }

            backToAdminLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.logFirebaseEvent("continue_registration",bizId,"User", "Click");
                    finish();
                }
            });
        }
    }

    /**
     * Inflates the layout and then sets up everything that depends on it; bizId must already be
     * loaded, because admin mode and bizDataManager are derived from it here. Chooses between a
     * loading dialog and the first-run welcome screen, loads theme backgrounds, adds the popup
     * overlay once, and shows admin controls in the creator flow.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The billing page is the only layout that gets no keyboard padding helper.
        if (layoutResID != R.layout.billing_page){
            fullscreenHelper = new KeyboardPaddingHelper(this, findViewById(android.R.id.content));
            fullscreenHelper.attach();
        }

        // Re-armed on every call so that showCredentialsPrompt can show the prompt once more; the
        // welcome branch below clears it again.
        AppUtils.savePreference("showCredentials","1");

        if(!AppUtils.isEmptyOrNull(this.bizId)) {
            BizDataManager.AppSettings.setAdminMode(BizDataHelper.isAdminBiz(this.bizId));
        }

        // The loading dialog is used when any one of these holds: openWelcome has a value, biz_x
        // is not "1", admin mode is on, or the isAppetize preference is "1". Only when none holds
        // is the welcome screen built. Example: openWelcome "", biz_x "1", not admin and
        // isAppetize unset gives the welcome screen; onClick then saves openWelcome "0", so the
        // next call takes the dialog branch.
        if(!AppUtils.getPreference("openWelcome").equals("") || !AppUtils.getPreference("biz_x").equals("1") || BizDataManager.AppSettings.isAdminMode() || AppUtils.getPreference("isAppetize",this).equals("1")) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.menu_label_26), true, false);
        } else {
            AppUtils.savePreference("showCredentials","0");
            onEmpty();
        }

        if(!AppUtils.getPreference("biz_theme").equals("")) {
            new ImageManager(this);

            // All three URLs sit under themeUrl/templates/<biz_theme>/: the full background as
            // JPEG and as GIF, plus a small GIF used for the collapsing backdrop.
            String imageUrl = String.format("%s/templates/%s/new_background.jpg", AppUtils.getPreference("themeUrl", this), AppUtils.getPreference("biz_theme"));
            String gifUrl = String.format("%s/templates/%s/new_background.gif", AppUtils.getPreference("themeUrl", this), AppUtils.getPreference("biz_theme"));
            String themeUrlGif = String.format("%s/templates/%s/new_background_small.gif", AppUtils.getPreference("themeUrl", this), AppUtils.getPreference("biz_theme"));

            if(findViewById(R.id.fullBackground) != null) {
                // Both image views are loaded either way, and visibility picks the one that shows.
                // The GIF view is used for a live background when the device is online; otherwise
                // the still image is used.
                if(AppUtils.isNetworkConnected(this) && AppUtils.getPreference("biz_theme_live_background").equals("1")) {
                    Glide.with(this).load(gifUrl).into((GifImageView) findViewById(R.id.fullBackgroundGif));
                    Picasso.with(this).load(gifUrl).into((ImageView) findViewById(R.id.fullBackground));
                    findViewById(R.id.fullBackgroundGif).setVisibility(View.VISIBLE);
                    findViewById(R.id.fullBackground).setVisibility(View.INVISIBLE);

                } else {
                    Glide.with(this).load(imageUrl).into((GifImageView) findViewById(R.id.fullBackgroundGif));
                    Picasso.with(this).load(imageUrl).into((ImageView) findViewById(R.id.fullBackground));
                    findViewById(R.id.fullBackgroundGif).setVisibility(View.INVISIBLE);
                    findViewById(R.id.fullBackground).setVisibility(View.VISIBLE);
                }
            }

            if(findViewById(R.id.backdrop) != null) {
                if(AppUtils.isNetworkConnected(this) && AppUtils.getPreference("biz_theme_live_background").equals("1")) {
                    Glide.with(this).load(themeUrlGif).into((GifImageView) findViewById(R.id.backdropGif));
                    Picasso.with(this).load(themeUrlGif).into((ImageView) findViewById(R.id.backdrop));
                    findViewById(R.id.backdropGif).setVisibility(View.VISIBLE);
                    findViewById(R.id.backdrop).setVisibility(View.INVISIBLE);

                } else {
                    Glide.with(this).load(imageUrl).into((GifImageView) findViewById(R.id.backdropGif));
                    Picasso.with(this).load(imageUrl).into((ImageView) findViewById(R.id.backdrop));
                    findViewById(R.id.backdropGif).setVisibility(View.INVISIBLE);
                    findViewById(R.id.backdrop).setVisibility(View.VISIBLE);
                }
            }
        }

        // The null check on popupLayout keeps a second setContentView call from adding another
        // overlay. Layouts without container_main get no popup here.
        mainContainer = (ViewGroup) findViewById(R.id.container_main);
        if(popupLayout == null && mainContainer != null){
            popupLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.admin_popup, mainContainer, false);
            popupLayout.setVisibility(View.INVISIBLE);
            ImageView btnClosePopUp = (ImageView) popupLayout.findViewById(R.id.btnClosePopUp);
            btnClosePopUp.setOnClickListener(this);
            AppUtils.setTint(btnClosePopUp, ContextCompat.getColor(this, R.color.adminFormBorder));
            mainContainer.addView(popupLayout);
        }

        // The fullscreen window flag is removed unless the isAppetize preference is "1".
        if(!AppUtils.getPreference("isAppetize",this).equals("1")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        imageManager = new ImageManager(this);
        // Built for the bizId that loadIntentExtras read; the shared settings are then marked as
        // loaded.
        bizDataManager = new BizDataManager(this.bizId, this);
        BizDataManager.AppSettings.setDataLoaded(true);

        //Positioning
        if (findViewById(R.id.mainLayout) != null) {
            // Assumes mainLayout carries AppBarLayout.ScrollingViewBehavior in its
            // CoordinatorLayout params; the cast fails for any other behavior.
            CoordinatorLayout.LayoutParams mainLayoutParams = (CoordinatorLayout.LayoutParams) findViewById(R.id.mainLayout).getLayoutParams();
            AppBarLayout.ScrollingViewBehavior behavior = (AppBarLayout.ScrollingViewBehavior) mainLayoutParams.getBehavior();
            appBarScrollRange = behavior.getOverlayTop();
        }

        // The creator flow shows the admin controls even when admin mode is off.
        if(isCreatorFlow) {
            showAdminControls();
        }
    }

    /**
     * Copies each launch extra into its field. getExtras() returns null for an intent without
     * extras, and the first getString would then throw, so the activity must be started with a
     * bundle. layoutType is stored last and decides which Layout subclass casts and which menu
     * fragment ids later code uses.
     */
    public void loadIntentExtras(String layoutType) {

        this.intentExtras = getIntent().getExtras();
        this.bizId = this.intentExtras.getString("biz_id");
        this.viewType = this.intentExtras.getString("ms_view_type");
        this.bizNumMod = this.intentExtras.getString("biz_num_mod");
        this.fromMenu = this.intentExtras.getString("fromMenu");
        this.fromPush = this.intentExtras.getString("frompush");
        this.fromChat = this.intentExtras.getString("fromchat");
        this.pushId = this.intentExtras.getString("pushID");
        this.chatId = this.intentExtras.getString("chat_id");
        this.custId = this.intentExtras.getString("cust_id");
        // push_type is the only extra that falls back to "" when it is absent.
        this.pushType = this.intentExtras.getString("push_type") == null ? "" : this.intentExtras.getString("push_type");
        this.externalId = this.intentExtras.getString("external_id");
        this.modId = this.intentExtras.getString("mod_id");
        this.level = this.intentExtras.getString("level");
        this.fragmentToOpen = this.intentExtras.getString("fragment_to_open");
        this.message = this.intentExtras.getString("message");
        this.action = this.intentExtras.getString("action");
        this.actionId = this.intentExtras.getString("action_id");
        this.actionModId = this.intentExtras.getString("action_mod_id");
        this.actionDealView = this.intentExtras.getString("action_deal_view");
        this.extraParams = this.intentExtras.getString("extra_params");

        // Any non-null fromCreator value, even "0", turns on the creator flow. Result code 26 is
        // set at once, so the caller receives it whenever this activity finishes without setting
        // another result.
        String isCreatorFlowVal = this.intentExtras.getString("fromCreator");
        if(isCreatorFlowVal != null){
            setResult(26, null);
            isCreatorFlow = true;
        }

        this.layoutType = layoutType;
    }

    /**
     * Shows the new-customer credentials overlay once. It appears only when no phone is stored for
     * the current business, the showCredentials preference is "1", and neither admin mode, the
     * creator flow nor the isAppetize preference applies. Saving "0" afterwards stops it from
     * showing again until setContentView or a successful registration sets "1".
     */
    public void showCredentialsPrompt() {
        if(!CustomerService.hasCustomerPhone(BizDataManager.AppSettings.currentBiz.getBizId()) && AppUtils.getPreference("showCredentials").equals("1") && !BizDataManager.AppSettings.isAdminMode() && !isCreatorFlow && !AppUtils.getPreference("isAppetize",this).equals("1")) {
            showCredentials(false);
            AppUtils.savePreference("showCredentials","0");
        }
    }

    /**
     * Applies the theme, then adds the given fragment to layoutId without a back stack entry. It
     * then builds the content fragment for viewType and adds it to mainLayout in a second
     * transaction that goes on the back stack. After that, any push type is acted on and the
     * location service is started or stopped. A ClassNotFoundException from
     * BizMenuActions.createFragment shows the update dialog instead.
     */
    public void showFragment(Fragment fragment, int layoutId) {
        applyTheme();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(layoutId, fragment);
        fragmentTransaction.commit();

        try {
            android.support.v4.app.Fragment viewToOpen = BizMenuActions.createFragment(this.viewType);
            setupAppBar(this.viewType);
            String fragmentName = this.viewType;

            //Cart icon
            FrameLayout imgLayout = (FrameLayout) findViewById(R.id.layoutImgChart);
            // The cart count is shown only when the layout has the cart icon and the cart is
            // enabled.
            if(imgLayout != null && BizDataManager.AppSettings.isCartEnabled()) {
                TextView numText = (TextView) findViewById(R.id.num_txt);
                numText.setText(String.valueOf(countCartItems("tbl_cart")));
                imgLayout.setVisibility(View.VISIBLE);
            }

            viewToOpen.setArguments(this.intentExtras);
            this.fragmentTransaction = fragmentManager.beginTransaction();
            // A root module id of "0" tags the screen "Menu", the tag that openScreenFull,
            // btn_menu_click and handleBack's menu handling pop back to.
            if(intentExtras.getString("modID").equals("0")){
                fragmentName = "Menu";
            }
            this.fragmentTransaction.addToBackStack(fragmentName);
            this.fragmentTransaction.add(R.id.mainLayout, viewToOpen, fragmentName);
            this.fragmentTransaction.commit();

            // The push type doubles as the screen to open
            if(pushType != null && !pushType.equals("")){
                // A non-numeric push type throws NumberFormatException here, which the generic
                // catch below logs.
                int pushTypeInt = Integer.valueOf(pushType);
                handleServerAction(extraParams, pushTypeInt);
            }
        } catch(ClassNotFoundException e) {
            dismissProgress();
            AppUtils.showUpdateDialog(this, false);
        } catch(Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Runs after the fragments are committed, whether or not opening them succeeded.
        manageLocationService();
    }

    /**
     * Returns 1 when business data is available and 0 otherwise. Offline, a native app (flag "1")
     * records stats and loads stored data, while a non-native app shows a no-internet toast.
     * Online, it fetches business info and saves it. Any exception clears isSyncing, stores a
     * communication-error text in errorMessage and returns 0.
     */
    public int resolveMessageCode() {
        try {
            //if App has no internet & is native
            if(!AppUtils.isNetworkConnected(this) )
            {
                if(BizDataManager.AppSettings.getNativeFlag().equals("1"))
                {
                    ServerApi.recordStats(this.bizId, this);
                    bizDataManager.loadOfflineData(this.bizId, this);
                    return 1;
                }
                AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                return 0;
            }

            this.bizList = ServerApi.getBizInfo(this.bizId, this);
            bizDataManager.saveBizInfo(this.bizList, this);
            return 1;
        }
        catch(Exception ex)
        {
            this.isSyncing = false;
            this.errorMessage = getResources().getString(R.string.comunication_error);
            return 0;
        }
    }

    /**
     * Acts on a server action: params is JSON text, and fragmentToOpenInt picks the action. Codes
     * 1 to 4, 7 and 11 to 16 open screens from bundles built by PushHelper, 5 starts the PopUp
     * activity, and 6 and 28 toast the message field rather than anything in params. Codes 8, 9,
     * 10, 31 and 32 show prizes or a scratch card, and other codes do nothing. Malformed JSON or a
     * missing key is logged and nothing happens; Integer.parseInt on received_points throws
     * NumberFormatException, which this catch does not cover.
     */
    public void handleServerAction(String params, int fragmentToOpenInt){
        try {
            JSONObject paramsObject = new JSONObject(params);

            switch(fragmentToOpenInt){
                case 1:
                case 2:
                case 3:
                case 4:
                    Bundle myAppBundle = PushHelper.buildPushBundleWithType(paramsObject, fragmentToOpenInt);
                    openScreen(myAppBundle);
                    break;
                // Presented as a sliding popup: the new activity enters with slide_in_up while
                // this one stays in place.
                case 5:
                    Intent openUrlIntent = new Intent(BizBaseActivity.this, PopUp.class);
                    Bundle additionalMessage = PushHelper.buildOpenPushBundle(paramsObject);
                    openUrlIntent.putExtras(additionalMessage);
                    startActivity(openUrlIntent);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    break;
                case 6:
                    AppUtils.showToastAutoDismiss(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), message, "error", false);
                    break;
                case 7:
                    Bundle chatBundle = PushHelper.buildChatBundle(paramsObject);
                    openScreen(chatBundle);
                    break;
                case 8:
                    ScratchCardHelper.showPointsWin((RelativeLayout) findViewById(R.id.prizeBobileX), Integer.parseInt(paramsObject.getString("received_points")), false, paramsObject.getString("points_reason_text"));
                    break;
                // Shows the spinner before the scratch card is fetched; onResult's branch for type
                // 639 is one place that dismisses it.
                case 9:
                    showProgress("");
                    ScratchCardHelper.fetchCustomerScratchCard(this, paramsObject.getString("external_id"));
                    break;
                case 10:
                    ScratchCardHelper.showTextPrize((RelativeLayout) findViewById(R.id.prizeBobileX), message);
                    break;
                case 11:
                    Bundle calendarBundle = PushHelper.buildPushBundle(paramsObject, "calendar");
                    openScreen(calendarBundle);
                    break;
                case 12:
                    openScreen(PushHelper.buildPushBundle(paramsObject, "friends"));
                    break;
                case 13:
                    openScreen(PushHelper.buildPushBundle(paramsObject, "benefits"));
                    break;
                case 14:
                    openScreen(PushHelper.buildPushBundle(paramsObject, "orders"));
                    break;
                case 15:
                    openScreen(PushHelper.buildPushBundle(paramsObject, "requests"));
                    break;
                case 16:
                    openScreen(PushHelper.buildPushBundle(paramsObject, "documents"));
                    break;
                // Marks the push as opened only when push_id is present, then toasts as code 6
                // does.
                case 28:
                    if(paramsObject.has("push_id")) {
                        PushHelper.markPushOpened(paramsObject.getString("push_id"));
                    }
                    AppUtils.showToastAutoDismiss(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), message, "error", false);
                    break;
                // Codes 8, 31 and 32 show the same points prize and differ only in the caption:
                // text from params, the scratch-empty string, or the points-from-friend string.
                case 31:
                    ScratchCardHelper.showPointsWin((RelativeLayout) findViewById(R.id.prizeBobileX), Integer.parseInt(paramsObject.getString("received_points")), false, getString(R.string.scratch_empty_text));
                    break;
                case 32:
                    ScratchCardHelper.showPointsWin((RelativeLayout) findViewById(R.id.prizeBobileX), Integer.parseInt(paramsObject.getString("received_points")), false, getString(R.string.points_from_friend_text));
                    break;
            }
        } catch(JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Syncs on a worker thread. For native apps with network, the server is first asked whether
     * this device needs an update; a failed check counts as "0". Data is synced on the first run
     * or when an update is needed: non-native apps (flag "0") sync favorites and report them, and
     * native apps sync all data and report the device as updated. firstRun is cleared only when
     * that finishes without an exception, so a failed first sync is tried again next time.
     */
    public void refreshInBackground(final int bizId) {
        new Thread (new Runnable() {
            @Override
            public void run() {
                String mustUpdate = "0";
                if(BizDataManager.AppSettings.getNativeFlag().equals("1") && AppUtils.isNetworkConnected(BizBaseActivity.this)) {
                    try {
                        mustUpdate = ServerApi.checkNeedUpdate(String.valueOf(bizId), DeviceInfo.getAndroidId(), BizBaseActivity.this);
                    } catch (Exception e) {
                    }
                }

                if(AppUtils.getPreference("firstRun").equals("1") || mustUpdate.equals("1")) {
                    isSyncing = true;

                    // A first run also resets the saved category and sub-category to "0".
                    if(AppUtils.getPreference("firstRun").equals("1")) {
                        AppUtils.saveStringPreference("CAT_ID","0", BizBaseActivity.this);
                        AppUtils.saveStringPreference("SUB_CAT_ID","0", BizBaseActivity.this);
                    }

                    // The shared current business id is switched to bizId before syncing, which
                    // every later reader of currentBiz sees.
                    BizDataManager bm = new BizDataManager(String.valueOf(bizId), BizBaseActivity.this);
                    BizDataManager.AppSettings.currentBiz.setBizId(String.valueOf(bizId));

                    try {
                        if (BizDataManager.AppSettings.getNativeFlag().equals("0")) {
                            bm.syncFavoriteData(BizBaseActivity.this, true);
                            ServerApi.setFavorite(String.valueOf(bizId), BizBaseActivity.this);
                        } else {
                            bm.syncData(BizBaseActivity.this, true);
                            ServerApi.setIsUpdated(String.valueOf(bizId), DeviceInfo.getAndroidId(), BizBaseActivity.this);
                        }
                        AppUtils.savePreference("firstRun","0");
                    } catch (Exception ex) {
                    }
                    // Cleared whether or not the sync threw, so back navigation is not blocked
                    // after a failure.
                    isSyncing = false;
                }
            }
        }).start();
    }

    /**
     * Closes the dialog only if it is showing. An exception from dismiss is logged under the
     * "error" tag when it has a message and is otherwise ignored.
     */
    public void dismissProgress() {
        try {
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            if(ex.getMessage()!=null)
                Log.e("error", ex.getMessage());
        }
    }

    /**
     * A dialog that is already showing is reused and keeps its old message. An empty message swaps
     * the dialog content for the progress_bar layout on a transparent background, and this also
     * applies to a reused dialog.
     */
    public void showProgress(String message) {
        try {
            if(progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(BizBaseActivity.this, "", message, true, false);
            }

            if(message.isEmpty()) {
                if (getWindow() != null) {
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    progressDialog.setContentView(R.layout.progress_bar);
                }
            }
        } catch(Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Shows the welcome screen and styles it from the biz_partial_data preference, a JSON object
     * supplying colors biz_theme_color1, 2, 3 and 5, the short name and the logo URL. With no
     * partial data the screen is shown unstyled and its buttons get no listener. A parse error,
     * missing key or bad color stops the styling at that point and is logged, leaving the screen
     * visible but partly styled. The register, already-member and not-now views are routed to
     * onClick.
     */
    private void onEmpty() {
    	findViewById(R.id.welcomeBobileX).setVisibility(View.VISIBLE);

        if (!AppUtils.getPreference("biz_partial_data").isEmpty()) {
            try {
                JSONObject partialData = new JSONObject(AppUtils.getPreference("biz_partial_data"));
                if (!AppUtils.getPreference("biz_theme").equals("")) {
                    String imageUrl = String.format("%s/templates/%s/new_background.jpg", AppUtils.getPreference("themeUrl", this), AppUtils.getPreference("biz_theme"));
                    String gifUrl = String.format("%s/templates/%s/new_background.gif", AppUtils.getPreference("themeUrl", this), AppUtils.getPreference("biz_theme"));
                    if (AppUtils.isNetworkConnected(this) && AppUtils.getPreference("biz_theme_live_background").equals("1")) {
                        if (findViewById(R.id.img_splashGif) != null) {
                            Glide.with(this).load(gifUrl).into((ImageView) findViewById(R.id.img_splashGif));

                            findViewById(R.id.img_splash).setVisibility(View.GONE);
                            findViewById(R.id.img_splashGif).setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (findViewById(R.id.img_splash) != null) {
                            Picasso.with(this).load(imageUrl).into((ImageView) findViewById(R.id.img_splash));

                            findViewById(R.id.img_splashGif).setVisibility(View.GONE);
                            findViewById(R.id.img_splash).setVisibility(View.VISIBLE);
                        }
                    }
                }

                View mGradientview = findViewById(R.id.gradientViewWelcome);
                if (mGradientview != null) {
                    // Gradient runs from transparent at the top to color1 at the bottom, blending
                    // the splash image into the welcome background.
                    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, Color.parseColor(partialData.getString("biz_theme_color1"))});
                    gd.setCornerRadius(0f);
                    AppUtils.setBackgroundCompat(mGradientview, gd);
                }

                findViewById(R.id.welcomeBackground).setBackgroundColor(Color.parseColor(partialData.getString("biz_theme_color1")));
                ((TextView) findViewById(R.id.welcomeHeader)).setTextColor(Color.parseColor(partialData.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeAppName)).setTextColor(Color.parseColor(partialData.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeText1)).setTextColor(Color.parseColor(partialData.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeText2)).setTextColor(Color.parseColor(partialData.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeAlreadyMember)).setTextColor(Color.parseColor(partialData.getString("biz_theme_color3")));
                ((TextView) findViewById(R.id.welcomeNoText1)).setTextColor(AppUtils.getAlphaColor(partialData.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeNoText2)).setTextColor(Color.parseColor(partialData.getString("biz_theme_color3")));

                TextView textView = ((TextView) findViewById(R.id.btn_ok_register));
                // The register button's text color is picked by AppUtils.pickContrastColor from
                // color1 and color2, measured against color1.
                textView.setTextColor(Color.parseColor(AppUtils.pickContrastColor(partialData.getString("biz_theme_color1"), false, partialData.getString("biz_theme_color1"), partialData.getString("biz_theme_color2"))));

                // mutate() gives this view its own drawable state, so recoloring it does not
                // change other views that share the same background resource.
                GradientDrawable gd2 = (GradientDrawable) textView.getBackground().mutate();
                gd2.setColor(Color.parseColor(partialData.getString("biz_theme_color5"))); // changes the drawable's color
                gd2.setStroke(1, Color.parseColor(partialData.getString("biz_theme_color5")));

                findViewById(R.id.welcomeScroll).setVisibility(View.VISIBLE);
                textView.setOnClickListener(this);
                findViewById(R.id.welcomeAlreadyMember).setOnClickListener(this);
                findViewById(R.id.welcomeNoText2).setOnClickListener(this);
                ((TextView) findViewById(R.id.welcomeAppName)).setText(partialData.getString("biz_short_name"));
                Picasso.with(this).load(partialData.getString("biz_logo")).into((ImageView) findViewById(R.id.imageMainLogo));
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    /**
     * Styles whichever views the current layout has, using BizDataManager.AppSettings.theme; most
     * lookups are null-checked so that a layout may omit those views. Theme images come from
     * themeUrl/templates/<theme>/ and are cached under theme/<theme>. SVG icons are tinted with
     * the contrast color of color1. During a sync, background images are loaded without the cache.
     * The method ends with applyHeaderColor.
     */
    public void applyTheme() {
        //Initialize theme
        String theme = BizDataManager.AppSettings.theme.getThemeName();
        // Both names come from the same getter, so theme and previewTheme hold the same value.
        String previewTheme = BizDataManager.AppSettings.theme.getThemeName();
        // Creates the cache folders that loadSvg and loadCachedUrlSized below write into.
        imageManager.createDirectory("theme");
        imageManager.createDirectory(String.format("theme/%s", theme));

        slideHolder = (SlideHolder) findViewById(R.id.slideHolder);
        if (slideHolder != null) {
            slideHolder.setAllowInterceptTouch(false);

            slideHolder.setSpeed(4.0f);
        }

        containerMain = (RelativeLayout) findViewById(R.id.container_main);

        // The container background color is set only when a background setting exists.
        if (BizDataManager.AppSettings.theme.getBackgroundSetting() != null && containerMain != null) {
            containerMain.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor1()));
        }

        screenHeight = getScreenHeight(this);

        LinearLayout floatingButtonColor = (LinearLayout) findViewById(R.id.floatingButtonColor);
        if(floatingButtonColor != null) {
            GradientDrawable gd1 = (GradientDrawable) floatingButtonColor.getBackground().mutate();
            gd1.setColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor5())); // changes the drawable's color
        }

        // Layout "1" has a floatingspace view, which is shown here without a null check.
        if (this.layoutType.equals("1")) {
            LinearLayout floatingspace = (LinearLayout) findViewById(R.id.floatingspace);
            floatingspace.setVisibility(View.VISIBLE);
        }

        //<editor-fold desc="cupon code box">
        RelativeLayout cuponCodeLayout = (RelativeLayout) findViewById(R.id.cuponCodeLayout);
        // Coupon box colors: color4 background, color2 text, and buttons filled with color5 whose
        // text uses the contrast color of color1.
        if (cuponCodeLayout != null){
            cuponCodeLayout.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor4()));

            TextView label = (TextView) findViewById(R.id.cuponCodeLabel);
            label.setTextColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor2()));
            TextView number = (TextView) findViewById(R.id.cuponCodeNumber);
            number.setTextColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor2()));

            TextView unclaimBtn = (TextView) findViewById(R.id.unclaimBtn);
            unclaimBtn.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.theme.getColor1())));
            GradientDrawable gd = (GradientDrawable) unclaimBtn.getBackground().mutate();
            gd.setColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor5())); // changes the drawable's color
            gd.setStroke(1, Color.parseColor(BizDataManager.AppSettings.theme.getColor5()));
            unclaimBtn.setText(getResources().getString(R.string.menu_label_113));

            TextView purchaseBtn = (TextView) findViewById(R.id.purchaseBtn);
            purchaseBtn.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.theme.getColor1())));
            GradientDrawable gd2 = (GradientDrawable) purchaseBtn.getBackground().mutate();
            gd2.setColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor5())); // changes the drawable's color
            gd2.setStroke(1, Color.parseColor(BizDataManager.AppSettings.theme.getColor5()));
            purchaseBtn.setText(getResources().getString(R.string.pay_now));

            GradientDrawable gd1 = (GradientDrawable) ((LinearLayout) findViewById(R.id.cuponCut)).getBackground().mutate();
            gd1.setStroke(3, Color.parseColor(BizDataManager.AppSettings.theme.getColor2()),25,25);

            // Claim taps are forwarded to the fragment tagged "Coupons_Info", which has to be
            // present when the button is tapped.
            unclaimBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CouponDetailFragment mDetalFragment = (CouponDetailFragment) getSupportFragmentManager().findFragmentByTag("Coupons_Info");
                    mDetalFragment.onClaimClicked(v);
                }
            });
        }
        //</editor-fold>

        //<editor-fold desc="message type box">
        LinearLayout messagetype = (LinearLayout) findViewById(R.id.messagetype);
        // Chat input box: color4 background, color2 text and a translucent color2 border.
        if (messagetype != null){
            messagetype.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor4()));

            EditText textBox = (EditText) findViewById(R.id.textBox);

            textBox.setTextColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor2()));
            GradientDrawable drawable = (GradientDrawable) textBox.getBackground().mutate();
            drawable.setStroke(1, AppUtils.getAlphaColor(BizDataManager.AppSettings.theme.getColor2()));

            ImageView bt_send = (ImageView) findViewById(R.id.bt_send);
            String s = String.format("%s/templates/%s/send.svg", AppUtils.getPreference("themeUrl", this), theme);
            imageManager.loadSvg(s, "send.svg", bt_send, String.format("theme/%s", theme), BizDataManager.AppSettings.theme.getColor3(), 24, 24);
            // Send taps call btn_send_chat on the fragment tagged "Chat" and then hide the
            // keyboard.
            bt_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatFragment mDetalFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("Chat");
                    mDetalFragment.btn_send_chat();
                    AppUtils.hideKeyboard(getSystemService(INPUT_METHOD_SERVICE), v.getWindowToken());
                }
            });
        }
        //</editor-fold>

        ImageView backdrop = (ImageView) findViewById(R.id.backdrop);
        GifImageView backdropGif = (GifImageView) findViewById(R.id.backdropGif);

        ImageView fullBackground = (ImageView) findViewById(R.id.fullBackground);
        GifImageView fullBackgroundGif = (GifImageView) findViewById(R.id.fullBackgroundGif);
        View mGradientview = findViewById(R.id.gradientView);

        View mGradientshadeview = findViewById(R.id.gradientShade);

        if(mGradientview != null) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, Color.parseColor(BizDataManager.AppSettings.theme.getColor1())});
            gd.setCornerRadius(0f);
            AppUtils.setBackgroundCompat(mGradientview, gd);

        }

        if(mGradientshadeview != null) {
            GradientDrawable gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.BLACK, Color.TRANSPARENT});
            gd1.setCornerRadius(0f);
            AppUtils.setBackgroundCompat(mGradientshadeview, gd1);
        }

        // During a sync, backgrounds load through loadUrlSized outside the theme cache; otherwise
        // they load through loadCachedUrlSized into theme/<theme>, both with a 320 by 568 target.
        // The backdrop uses the small GIF and the full background the large one, each only when
        // the device is online with live background on. An IllegalArgumentException from any of
        // these loads is ignored, and the remaining loads in the block are skipped.
        try {
            if (isSyncing) {
                if (backdrop != null) {
                    String imageUrl = String.format("%s/templates/%s/new_background.jpg", AppUtils.getPreference("themeUrl", this), previewTheme);
                    String themeUrlGif = String.format("%s/templates/%s/new_background_small.gif", AppUtils.getPreference("themeUrl", this), previewTheme);

                    if (AppUtils.isNetworkConnected(this) && AppUtils.getPreference("biz_theme_live_background").equals("1")) {
                        Glide.with(this).load(themeUrlGif).into(backdropGif);
                        imageManager.loadUrlSized(themeUrlGif, this, backdrop, 320, 568);
                    } else {
                        Glide.with(this).load(imageUrl).into(backdropGif);
                        imageManager.loadUrlSized(imageUrl, this, backdrop, 320, 568);
                    }
                }

                if (fullBackground != null) {
                    String imageUrl = String.format("%s/templates/%s/new_background.jpg", AppUtils.getPreference("themeUrl", this), previewTheme);
                    String themeUrlGif = String.format("%s/templates/%s/new_background.gif", AppUtils.getPreference("themeUrl", this), previewTheme);

                    if (AppUtils.isNetworkConnected(this) && AppUtils.getPreference("biz_theme_live_background").equals("1")) {
                        imageManager.loadUrlSized(themeUrlGif, this, fullBackground, 320, 568);
                        Glide.with(this).load(themeUrlGif).into(fullBackgroundGif);
                    } else {
                        imageManager.loadUrlSized(imageUrl, this, fullBackground, 320, 568);
                        Glide.with(this).load(imageUrl).into(fullBackgroundGif);
                    }
                }
            } else {
                if (backdrop != null) {
                    String imageUrl = String.format("%s/templates/%s/new_background.jpg", AppUtils.getPreference("themeUrl", this), previewTheme);
                    String themeUrlGif = String.format("%s/templates/%s/new_background_small.gif", AppUtils.getPreference("themeUrl", this), previewTheme);

                    if (AppUtils.isNetworkConnected(this) && AppUtils.getPreference("biz_theme_live_background").equals("1")) {
                        Glide.with(this).load(themeUrlGif).into(backdropGif);
                        imageManager.loadCachedUrlSized(themeUrlGif, this, backdrop, String.format("theme/%s", theme), 320, 568);
                    } else {
                        Glide.with(this).load(imageUrl).into(backdropGif);
                        imageManager.loadCachedUrlSized(imageUrl, this, backdrop, String.format("theme/%s", theme), 320, 568);
                    }
                }

                if (fullBackground != null) {
                    String imageUrl = String.format("%s/templates/%s/new_background.jpg", AppUtils.getPreference("themeUrl", this), previewTheme);
                    String themeUrlGif = String.format("%s/templates/%s/new_background.gif", AppUtils.getPreference("themeUrl", this), previewTheme);

                    if (AppUtils.isNetworkConnected(this) && AppUtils.getPreference("biz_theme_live_background").equals("1")) {
                        imageManager.loadCachedUrlSized(themeUrlGif, this, fullBackground, String.format("theme/%s", theme), 320, 568);
                        Glide.with(this).load(themeUrlGif).into(fullBackgroundGif);
                    } else {
                        imageManager.loadCachedUrlSized(imageUrl, this, fullBackground, String.format("theme/%s", theme), 320, 568);
                        Glide.with(this).load(imageUrl).into(fullBackgroundGif);
                    }
                }
            }
        } catch(IllegalArgumentException e) {
        }

        // The status bar scrim is color3 darkened by a factor of 0.9.
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        if(collapsingToolbarLayout != null){
            collapsingToolbarLayout.setStatusBarScrimColor(AppUtils.darkenColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor3()), 0.9f));
        }
        LinearLayout fadeLayout = (LinearLayout) findViewById(R.id.fade_layout);
        if(fadeLayout != null){
            fadeLayout.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor3()));
        }

        RelativeLayout searchLayout = (RelativeLayout)findViewById(R.id.shopSearchLayout);

        ImageView imgButtonChart = (ImageView) findViewById(R.id.imgButtonChart);
        ImageView imgButtonSettings = (ImageView) findViewById(R.id.imgButtonSettings);
        ImageView imgButtonAttach = (ImageView) findViewById(R.id.imgButtonAttach);
        ImageView imgButtonSearch = (ImageView) findViewById(R.id.imgButtonSearch);
        RelativeLayout searchWrapper = (RelativeLayout) findViewById(R.id.searchWrapper);

        ImageView imgButtonList = (ImageView) findViewById(R.id.imgButtonList);
        ImageView imgButtonBack = (ImageView) findViewById(R.id.imgButtonBack);
        ImageView imgButtonClose = (ImageView) findViewById(R.id.imgButtonClose);
        TextView notificationText = (TextView)findViewById(R.id.notification_text);

        ImageView searchBackButton = (ImageView)findViewById(R.id.imgButtonSearchBack);
        ImageView searchClearButton = (ImageView)findViewById(R.id.imgButtonSearchClear);
        EditText searchText = (EditText)findViewById(R.id.editTextSearch);

        // Toolbar icons are loaded only for the views the layout has, all at 16 by 16 and tinted
        // with the contrast color of color1.
        if(searchBackButton != null) {
            imageManager.loadSvg(String.format("%s/templates/%s/left.svg", AppUtils.getPreference("themeUrl", this), theme), "left.svg", searchBackButton, String.format("theme/%s", theme), AppUtils.getContrastColor(BizDataManager.AppSettings.theme.getColor1()), 16, 16);
        }

        if(searchClearButton != null) {
            imageManager.loadSvg(String.format("%s/templates/%s/close.svg", AppUtils.getPreference("themeUrl", this), theme), "close.svg", searchClearButton, String.format("theme/%s", theme), AppUtils.getContrastColor(BizDataManager.AppSettings.theme.getColor1()), 16, 16);
        }

        if (searchText != null){
            searchText.setTextColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor1()));
            searchText.setHint(getResources().getString(R.string.menu_label_303));
            searchText.setHintTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.theme.getColor1()));
            searchText.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_IN);
        }

        if(searchWrapper != null) {
            searchWrapper.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor3()));
        }

        if(imgButtonChart != null) {
            imageManager.loadSvg(String.format("%s/templates/%s/cart.svg", AppUtils.getPreference("themeUrl", this), theme), "cart.svg", imgButtonChart, String.format("theme/%s", theme), AppUtils.getContrastColor(BizDataManager.AppSettings.theme.getColor1()), 16, 16);
        }

        if(imgButtonSettings != null) {
            imageManager.loadSvg(String.format("%s/templates/%s/settings.svg", AppUtils.getPreference("themeUrl", this), theme), "settings.svg", imgButtonSettings, String.format("theme/%s", theme), AppUtils.getContrastColor(BizDataManager.AppSettings.theme.getColor1()), 16, 16);
        }

        if(imgButtonAttach != null) {
            imageManager.loadSvg(String.format("%s/templates/%s/attach.svg", AppUtils.getPreference("themeUrl", this), theme), "attach.svg", imgButtonAttach, String.format("theme/%s", theme), AppUtils.getContrastColor(BizDataManager.AppSettings.theme.getColor1()), 16, 16);
        }

        if(imgButtonSearch != null) {
            imageManager.loadSvg(String.format("%s/templates/%s/search.svg", AppUtils.getPreference("themeUrl", this), theme), "search.svg", imgButtonSearch, String.format("theme/%s", theme), AppUtils.getContrastColor(BizDataManager.AppSettings.theme.getColor1()), 16, 16);
        }

        if(imgButtonList != null) {
            imageManager.loadSvg(String.format("%s/templates/%s/list.svg", AppUtils.getPreference("themeUrl", this), theme), "list.svg", imgButtonList, String.format("theme/%s", theme), AppUtils.getContrastColor(BizDataManager.AppSettings.theme.getColor1()), 16, 16);

            // The list icon also shows the loyalty badge total when it is above zero; hiding it at
            // zero is left to updateNotificationBadges.
            if(notificationText != null) {
                int totalBadges = LoyaltyUtil.totalBadges();
                if (totalBadges > 0) {
                    notificationText.setVisibility(View.VISIBLE);
                    notificationText.setText(totalBadges + "");
                }
            }
        }

        if(imgButtonBack != null) {
            imageManager.loadSvg(String.format("%s/templates/%s/left.svg", AppUtils.getPreference("themeUrl", this), theme), "left.svg", imgButtonBack, String.format("theme/%s", theme), AppUtils.getContrastColor(BizDataManager.AppSettings.theme.getColor1()), 16, 16);
        }

        if(imgButtonClose != null) {
            imageManager.loadSvg(String.format("%s/templates/%s/close.svg", AppUtils.getPreference("themeUrl", this), theme), "close.svg", imgButtonClose, String.format("theme/%s", theme), AppUtils.getContrastColor(BizDataManager.AppSettings.theme.getColor1()), 16, 16);
        }

        LinearLayout seperator = (LinearLayout) findViewById(R.id.seperator);
        if(seperator != null) {
            seperator.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor4()));
        }

        TextView tv_send = (TextView) findViewById(R.id.btn_ok);
        if(tv_send != null) {
            // The send button gets a fresh rounded_transparent background before its mutated
            // drawable is recolored to color3.
            tv_send.setBackgroundResource(R.drawable.rounded_transparent);
            GradientDrawable drawable1 = (GradientDrawable) tv_send.getBackground().mutate();
            drawable1.setColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor3())); // changes the drawable's color
            tv_send.setTextColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor1()));
        }

        final RelativeLayout mainSlideholder = ((RelativeLayout) findViewById(R.id.magicSlideHolder));
        if(mainSlideholder != null) {
            if (isSyncing) {
                // During a sync, the side menu background is loaded with a Picasso Target that
                // sets the bitmap as the background; a failed load leaves the old background.
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        mainSlideholder.setBackground(new BitmapDrawable(bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };

                if(BizDataManager.AppSettings.theme.isLiveBackground() && AppUtils.isNetworkConnected(this)) {
                    String gifUrl = String.format("%s/templates/%s/magicmenu_background.gif", AppUtils.getPreference("themeUrl", this), previewTheme);
                    Glide.with(this).load(gifUrl).into((GifImageView) findViewById(R.id.magicSlideHolderGif));
                    findViewById(R.id.magicSlideHolderGif).setVisibility(View.VISIBLE);
                } else {
                    String imgUrl = String.format("%s/templates/%s/magicmenu_background.jpg", AppUtils.getPreference("themeUrl", this), previewTheme);
                    Picasso.with(this).load(imgUrl).into(target);
                    // Picasso keeps only a weak reference to a Target, so storing it in the view's
                    // tag keeps it alive until the bitmap arrives.
                    mainSlideholder.setTag(target);
                    findViewById(R.id.magicSlideHolderGif).setVisibility(View.INVISIBLE);
                }
            } else {
                // Outside a sync the still image goes through the theme cache; the live GIF path
                // is the same in both cases.
                if(BizDataManager.AppSettings.theme.isLiveBackground() && AppUtils.isNetworkConnected(this)) {
                    String gifUrl = String.format("%s/templates/%s/magicmenu_background.gif", AppUtils.getPreference("themeUrl", this), previewTheme);
                    Glide.with(this).load(gifUrl).into((GifImageView) findViewById(R.id.magicSlideHolderGif));
                    findViewById(R.id.magicSlideHolderGif).setVisibility(View.VISIBLE);
                } else {
                    imageManager.loadCachedUrlSized(String.format("%s/templates/%s/magicmenu_background.jpg", AppUtils.getPreference("themeUrl", this), previewTheme), this, mainSlideholder, String.format("theme/%s", theme), 320, 568);
                    findViewById(R.id.magicSlideHolderGif).setVisibility(View.INVISIBLE);
                }
            }
        }

        applyHeaderColor();
    }

    /**
     * Display height in pixels from the default display: getSize from API 13 on, the older
     * getHeight before that.
     */
    private int getScreenHeight(Context context) {
        int screenHeight = 0;
        Point size = new Point();
        WindowManager w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            w.getDefaultDisplay().getSize(size);
            screenHeight = size.y;
        }
        else{
            screenHeight = w.getDefaultDisplay().getHeight();
        }

        return screenHeight;
    }

    /**
     * Header text uses the contrast color of color1 so that it stays readable on the themed
     * background.
     */
    private void applyHeaderColor() {
        TextView v = (TextView) this.findViewById(R.id.textAboutUsHeader);
        if(v != null)
            v.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.theme.getColor1())));
    }

    /**
     * Click handler with the public single-View shape that layout onClick attributes use; it hides
     * the keyboard when the background is tapped.
     */
    public void screen_Click(View view) {
        AppUtils.hideKeyboard(getSystemService(INPUT_METHOD_SERVICE), view.getWindowToken());
    }

    /**
     * Remembers the tapped ImageView in imageButton and sets isImagePicking; outside admin mode it
     * then launches an image picker, while in admin mode only the two fields change. Below API 19
     * it uses a GET_CONTENT chooser with request code 3. From API 19 it uses ACTION_OPEN_DOCUMENT
     * with code 7 and the openable category, so only content that can be opened as a stream is
     * listed.
     */
    public void btn_imgBox_Click(View view) {
        imageButton = (ImageView) view;

        isImagePicking = true;

        if (!BizDataManager.AppSettings.isAdminMode()) {

            if (android.os.Build.VERSION.SDK_INT < 19) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select File"), requestCodeGetContent);
            } else {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, requestCodeOpenDocument);
            }
        }
    }

    /**
     * In admin mode, opens an email app addressed to the view's tag, with a fixed subject and an
     * empty body. A view without a tag does nothing, and if no app can handle the intent an error
     * toast is shown.
     */
    public void btn_email_Customer_Click(View view) {
        if (BizDataManager.AppSettings.isAdminMode()) {
            Object value = view.getTag();
            if (value != null) {
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{value.toString()});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Contact Us");
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(emailIntent);

                } catch (ActivityNotFoundException ex) {
                    AppUtils.showToastDefault(this, (ViewGroup) BizBaseActivity.this.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_30), "error");
                }
            }
        }
    }

    /**
     * In admin mode, opens the dialer for the number in the view's tag; ACTION_VIEW on a tel: URI
     * needs no call permission. isImagePicking is set once the dialer has started.
     */
    public void btn_phone_Customer_Click(View view) {
        Object value = view.getTag();
        if (value != null) {
            if (BizDataManager.AppSettings.isAdminMode()) {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    callIntent.setData(Uri.parse(String.format("tel:%s", value.toString())));
                    startActivity(callIntent);
                    isImagePicking = true;
                } catch (ActivityNotFoundException ex) {
                    AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_39), "error");
                }
            }
        }
    }

    /**
     * Finishes with result code 626. onActivityResult in an activity of this class treats 626 as a
     * cart change and refreshes the cart badge.
     */
    public void btn_close_click(View v)
    {
        setResult(626,null);
        finish();
    }

    /**
     * Gives the app bar FixAppBarLayoutBehavior and a transparent background, then fades
     * fade_layout in as the bar collapses. The alpha is the scrolled distance divided by the total
     * scroll range: an offset of -120 with a range of 240 gives 0.5, and a fully collapsed bar
     * gives 1.
     */
    public void setupAppBar(String viewType) {
        final AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appbar);

        if (appBar != null) {
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
            p.setBehavior(new FixAppBarLayoutBehavior());

            appBar.setBackgroundColor(Color.TRANSPARENT);

            fadeLayout = (LinearLayout) findViewById(R.id.fade_layout);
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                    float factor = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                    fadeLayout.setAlpha(factor);
                }
            });
        }
    }

    /**
     * Every openScreen variant funnels into openScreenFull; this one keeps a back stack entry and
     * sets enter and exit animations.
     */
    @SuppressLint("CommitTransaction")
    public void openScreenWithTransition(Bundle myAppBundle, int transitionIn, int transitionOut){
        openScreenFull(myAppBundle, true, transitionIn, transitionOut, false);
    }

    public void openScreen(Bundle myAppBundle){
        openScreenFull(myAppBundle, true, 0, 0, false);
    }

    /**
     * Same as openScreen, except that the caller decides whether the new screen goes on the back
     * stack.
     */
    public void openScreenWithBack(Bundle myAppBundle, boolean withBackStack){
        openScreenFull(myAppBundle, withBackStack, 0, 0, false);
    }

    /**
     * Also lets the caller force a replace when the same screen is already visible with the same
     * parent.
     */
    public void openScreenReplacing(Bundle myAppBundle, boolean withBackStack, boolean replace){
        openScreenFull(myAppBundle, withBackStack, 0, 0, replace);
    }

    /**
     * Opens the screen described by myAppBundle; its ms_view_type picks the fragment and, once
     * normalized, serves as both tag and back stack name. A modID of "0" with a Menu fragment
     * present returns to that menu instead. Otherwise nothing happens when the same screen is
     * already visible for the same md_parent and replacing is false. In all other cases the menu
     * highlight and navigationStack are updated, a loading dialog is shown, and the fragment
     * either replaces mainLayout or, for Actions, Modules and Menu already on the stack, is
     * reached by popping back.
     */
    @SuppressLint("CommitTransaction")
    public void openScreenFull(Bundle myAppBundle, boolean withBackStack, int transitionIn, int transitionOut, boolean replacing) {

        // Layouts "2" and "3" run their own onEmpty first; the casts rely on layoutType matching
        // the subclass.
        if(this.layoutType.equals("2"))
            ((Layout2) this).onEmpty();

        if(this.layoutType.equals("3"))
            ((Layout3) this).onEmpty();

        android.support.v4.app.Fragment oldFragment = getSupportFragmentManager().findFragmentByTag("Menu");
        FragmentManager fm = getSupportFragmentManager();
        String bundleModId = myAppBundle.getString("modID") == null ? "" : myAppBundle.getString("modID");
        // Popping with flag 0 keeps the Menu entry and removes everything above it;
        // navigationStack restarts with the current lastMenuIndex as its only entry.
        if(oldFragment != null && bundleModId.equals("0")) {
            getSupportFragmentManager().popBackStack("Menu", 0);
            setupAppBar("Menu");
            navigationStack.clear();
            navigationStack.add(String.valueOf(lastMenuIndex));

            switch(this.layoutType) {
                case "1":
                    MenuFrame1Fragment mMenuFragment1 = (MenuFrame1Fragment) fm.findFragmentById(R.id.menuLayout);
                    if(mMenuFragment1 != null)
                        mMenuFragment1.setSelectedItem(lastMenuIndex);
                    break;
                case "2":
                    MenuFrame2Fragment mMenuFragment2 = (MenuFrame2Fragment) fm.findFragmentById(R.id.menuLayout2);
                    if(mMenuFragment2 != null)
                        mMenuFragment2.setSelectedItem(lastMenuIndex);
                    break;
                case "3":
                    MenuFrame3Fragment mMenuFragment3 = (MenuFrame3Fragment) fm.findFragmentById(R.id.menuLayout3);
                    if(mMenuFragment3 != null)
                        mMenuFragment3.setSelectedItem(lastMenuIndex);
                    break;
                default:
                    break;
            }
        }
        else {
            // Menu and MenuGrid share the tag "Menu", so both are found by the Menu lookups. The
            // bundle must carry ms_view_type, because equals is called on it.
            String viewType = myAppBundle.getString("ms_view_type");
            if(viewType.equals("Menu") || viewType.equals("MenuGrid")) {
                viewType = "Menu";
            }

            fragmentTransaction = fm.beginTransaction();
            android.support.v4.app.Fragment oldScreen = fm.findFragmentByTag(viewType);

            // With the same tag, a visible fragment, the same md_parent and no forced replace,
            // nothing is opened. The existing fragment must have arguments for this comparison.
            if(oldScreen != null && oldScreen.isVisible() && !replacing && myAppBundle.getString("md_parent", "").equals(oldScreen.getArguments().getString("md_parent", "")))
                return;

            // Layout "4" keeps no navigationStack and no menu selection.
            if(!this.layoutType.equals("4")) {
                // Example: pendingMenuIndex 3, lastModId "12" and a bundle modID of "12" push "3"
                // and select item 3. lastMenuIndex is then reset to -1, so a later open that sets
                // no index pushes "-1".
                if(bundleModId.equals(lastModId)) {
                    lastMenuIndex = pendingMenuIndex;
                }

                navigationStack.add(String.valueOf(lastMenuIndex));

                //Update the menu selection
                switch (this.layoutType) {
                    case "1":
                        MenuFrame1Fragment mMenuFragment1 = (MenuFrame1Fragment) fm.findFragmentById(R.id.menuLayout);
                        if (mMenuFragment1 != null)
                            mMenuFragment1.setSelectedItem(lastMenuIndex);
                        break;
                    case "2":
                        MenuFrame2Fragment mMenuFragment2 = (MenuFrame2Fragment) fm.findFragmentById(R.id.menuLayout2);
                        if (mMenuFragment2 != null)
                            mMenuFragment2.setSelectedItem(lastMenuIndex);
                        break;
                    case "3":
                        MenuFrame3Fragment mMenuFragment3 = (MenuFrame3Fragment) fm.findFragmentById(R.id.menuLayout3);
                        if (mMenuFragment3 != null)
                            mMenuFragment3.setSelectedItem(lastMenuIndex);
                        break;
                    default:
                        break;
                }

                lastMenuIndex = -1;
            }

            setupAppBar(viewType);

            try {
                // On the replace path below, this method leaves the dialog showing; here only the
                // chat-popup path, the pop-back path and the error handlers dismiss it.
                progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.menu_label_26), true, false);
                // Chat requires a stored customer outside admin mode. Without one, the customers
                // form opens in ActionPopUp for result code 0 and no fragment is created.
                if(viewType.equals("Chat") && !CustomerService.customerExists(BizDataManager.AppSettings.currentBiz.getBizId()) && !BizDataManager.AppSettings.isAdminMode()) {
                    dismissProgress();
                    Intent customerPopupI = new Intent(this, ActionPopUp.class);
                    Bundle extras = new Bundle();
                    extras.putString("Label", getResources().getString(R.string.menu_label_108));
                    extras.putString("Layout", "customers");
                    customerPopupI.putExtras(extras);

                    startActivityForResult(customerPopupI, requestCodeCustomerPopup);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                }
                else {
                    // The fragment class comes from the bundle's original ms_view_type, while the
                    // tag uses the normalized viewType.
                    android.support.v4.app.Fragment viewToOpen = BizMenuActions.createFragment(myAppBundle.getString("ms_view_type"));
                    viewToOpen.setArguments(myAppBundle);
                    android.support.v4.app.Fragment same = fm.findFragmentByTag(viewType);
                    // Custom animations are set only for a positive enter animation id, and the
                    // pop animations are then always slide_in_left and slide_out_right.
                    if (transitionIn > 0) {
                        fragmentTransaction.setCustomAnimations(transitionIn, transitionOut, R.anim.slide_in_left, R.anim.slide_out_right);
                    }

                    // For these three types the existing instance is reached by popping back to
                    // its entry instead of stacking a new one, and the newly built fragment is not
                    // used.
                    if (same != null && (viewType.equals("Actions") || viewType.equals("Modules") || viewType.equals("Menu"))) {
                        fm.popBackStack(viewType, 0);
                        setupAppBar(viewType);
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    } else {
                        if (withBackStack) {
                            fragmentTransaction.addToBackStack(viewType);
                        }

                        fragmentTransaction.replace(R.id.mainLayout, viewToOpen, viewType);
                        fragmentTransaction.commit();
                    }
                }
            } catch (ClassNotFoundException cnf)
            {
                dismissProgress();
                AppUtils.showUpdateDialog(BizBaseActivity.this, false);
            }
            catch (Exception ex)
            {
                dismissProgress();
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    /**
     * Puts the loyalty badge total on the notification badge of the current layout's menu fragment
     * and on the toolbar notification_text. A total of zero hides both with INVISIBLE, which keeps
     * their space in the layout.
     */
    public void updateNotificationBadges() {
        FragmentManager fm = getSupportFragmentManager();

        TextView badgeLabel = null;
        switch(this.layoutType) {
            case "1":
                MenuFrame1Fragment mMenuFragment1 = (MenuFrame1Fragment) fm.findFragmentById(R.id.menuLayout);
                if(mMenuFragment1 != null)
                    badgeLabel = mMenuFragment1.notificationBadge;
                break;
            case "2":
                MenuFrame2Fragment mMenuFragment2 = (MenuFrame2Fragment) fm.findFragmentById(R.id.menuLayout2);
                if(mMenuFragment2 != null)
                    badgeLabel = mMenuFragment2.notificationBadge;
                break;
            case "3":
                MenuFrame3Fragment mMenuFragment3 = (MenuFrame3Fragment) fm.findFragmentById(R.id.menuLayout3);
                if(mMenuFragment3 != null)
                    badgeLabel = mMenuFragment3.notificationBadge;
                break;
            case "4":
                MenuFrame4Fragment mMenuFragment4 = (MenuFrame4Fragment) fm.findFragmentById(R.id.menuLayout4);
                if(mMenuFragment4 != null)
                    badgeLabel = mMenuFragment4.notificationBadge;
                break;
            default:
                break;
        }

        int totalBadges = LoyaltyUtil.totalBadges();
        if(badgeLabel != null){
            if(totalBadges > 0){
                badgeLabel.setText(totalBadges + "");
                badgeLabel.setVisibility(View.VISIBLE);
            }
            else{
                badgeLabel.setVisibility(View.INVISIBLE);
            }
        }

        TextView v = (TextView) this.findViewById(R.id.notification_text);
        if(v != null) {
            if(totalBadges > 0){
                v.setText(totalBadges + "");
                v.setVisibility(View.VISIBLE);
            }
            else{
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Both casts are tried whatever the layoutType. The one that does not match this activity
     * throws ClassCastException, which is caught and logged, so the matching onEmpty still runs.
     */
    public void btn_menu_click(View view) {
        try
        {
            ((Layout2) this).onEmpty();
        }
        catch (Exception ex)
        {
            ThrowableExtension.printStackTrace(ex);
        }

        try
        {
            ((Layout3) this).onEmpty();
        }
        catch (Exception ex)
        {
            ThrowableExtension.printStackTrace(ex);
        }

        // With a Menu fragment present, the stack is popped back to it. Otherwise the whole back
        // stack is cleared and the main view is opened fresh as module "0" at level 0.
        android.support.v4.app.Fragment mFragment = getSupportFragmentManager().findFragmentByTag("Menu");
        if(mFragment != null){
            getSupportFragmentManager().popBackStack("Menu", 0);
            setupAppBar("Menu");
        }
        else
        {
            Bundle myAppBundle = new Bundle();
            myAppBundle.putString("biz_id", this.bizId);
            myAppBundle.putString("biz_num_mod", this.bizNumMod);
            myAppBundle.putString("modID", "0");
            myAppBundle.putString("biz_mod_mod_name", "");
            myAppBundle.putString("ms_level_no", "0");
            myAppBundle.putString("md_parent", "0");
            myAppBundle.putString("ms_view_type", BizDataManager.AppSettings.getMainViewType());
            myAppBundle.putString("fromMenu", "0");
            // POP_BACK_STACK_INCLUSIVE with a null name removes every entry before the root screen
            // is opened.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            openScreenWithBack(myAppBundle, true);
        }
    }

    public void btn_chart_click(View view) {
        openPurchasePopup();
    }

    public void btn_settings_click(View view) {
        openSettings();
    }

    public void openSettings() {
        openScreen(buildSettingsBundle());
    }

    /**
     * Settings open the Registration view as module "16", titled with menu_label_389.
     */
    public Bundle buildSettingsBundle() {
        Bundle myAppBundle = new Bundle();
        myAppBundle.putString("biz_id", this.bizId);
        myAppBundle.putString("biz_num_mod", this.bizNumMod);
        myAppBundle.putString("ms_view_type", "Registration");
        myAppBundle.putString("fromMenu", "0");
        myAppBundle.putString("modID", "16");
        myAppBundle.putString("biz_mod_mod_name", getResources().getString(R.string.menu_label_389));
        return myAppBundle;
    }

    /**
     * The toolbar back button passes checkExit true, so in native apps leaving the root screen
     * asks for confirmation.
     */
    public void btn_back_click(View view) {
        handleBack(true);
    }

    /* PUBLIC FUNCTIONS */
    public void handleBack(boolean checkExit) {

        // Handles one back step. A visible prize overlay or credentials overlay swallows the
        // press, and an open popup is closed instead. Otherwise the menu highlight moves to the
        // previous index and media playback is released. Then more than one back stack entry pops
        // one behind a loading dialog, a running sync shows a toast, an exit check (native app
        // with checkExit, or the isAppetize preference) asks before finishing, and anything else
        // goes to the default back handling.
        if(findViewById(R.id.prizeBobileX) != null && findViewById(R.id.prizeBobileX).getVisibility() == View.VISIBLE) {
            return;
        } else if(this.isPopupOpen) {
            closePopup();
            return;
        } else if(this.isCredentialsShown) {
            return;
        }

        if(this.layoutType.equals("2"))
            ((Layout2) this).onEmpty();

        if(this.layoutType.equals("3"))
            ((Layout3) this).onEmpty();

        // Any player is released on every back step; failures are ignored.
        if(mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch(Exception e) {
            }
        }

        FragmentManager fm = getSupportFragmentManager();

        //update the parent menu selection
        if(!this.layoutType.equals("4") && allowBackNavigation == true && navigationStack.size() > 1) {
            // Example: navigationStack ["2","5"] calls highlightItemsAfterSwitch(5, 2) and leaves
            // ["2"]. With a single entry nothing changes, so the root index stays. Entries must
            // parse as integers, which "-1" does.
            switch(this.layoutType) {
                case "1":
                    MenuFrame1Fragment mMenuFragment1 = (MenuFrame1Fragment) fm.findFragmentById(R.id.menuLayout);
                    mMenuFragment1.highlightItemsAfterSwitch(Integer.parseInt(navigationStack.get(navigationStack.size() - 1)), Integer.parseInt(navigationStack.get(navigationStack.size() - 2)));
                    break;
                case "2":
                    MenuFrame2Fragment mMenuFragment2 = (MenuFrame2Fragment) fm.findFragmentById(R.id.menuLayout2);
                    mMenuFragment2.highlightItemsAfterSwitch(Integer.parseInt(navigationStack.get(navigationStack.size() - 1)), Integer.parseInt(navigationStack.get(navigationStack.size() - 2)));
                    break;
                case "3":
                    MenuFrame3Fragment mMenuFragment3 = (MenuFrame3Fragment) fm.findFragmentById(R.id.menuLayout3);
                    mMenuFragment3.highlightItemsAfterSwitch(Integer.parseInt(navigationStack.get(navigationStack.size() - 1)), Integer.parseInt(navigationStack.get(navigationStack.size() - 2)));
                    break;
                default:
                    break;
            }

            navigationStack.remove(navigationStack.size() - 1);
        }

        // Re-enabled after every pass, so allowBackNavigation set to false skips the highlight
        // update for one press only.
        allowBackNavigation = true;

        // Pops only when there are more than one entries, so this branch never pops the first
        // screen's entry.
        if (fm.getBackStackEntryCount() > 1) {
            try {
                progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.menu_label_26), true, false);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            try {
                fm.popBackStack();
            } catch (Exception e) {
                dismissProgress();
                ThrowableExtension.printStackTrace(e);
            }
        } else if (this.isSyncing) {
            Toast.makeText(BizBaseActivity.this, getResources().getString(R.string.updating_data), Toast.LENGTH_LONG).show();
        } else if ((checkExit && BizDataManager.AppSettings.getNativeFlag().equals("1")) || AppUtils.getPreference("isAppetize",this).equals("1")) {
            // The dialog names the business and finishes the activity only on the positive button;
            // setCancelable(false) keeps back presses and outside taps from dismissing it.
            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
            dialogBuilder.setMessage(String.format("%s %s?", getResources().getString(R.string.menu_label_387), BizDataManager.AppSettings.currentBiz.getBizName())).setTitle(getString(R.string.menu_label_151)).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.menu_label_40),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            }).setNegativeButton(getResources().getString(R.string.menu_label_41),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            dialogBuilder.create().show();
        } else {
            // With checkExit false, as from onBackPressed, native apps reach this branch too
            // unless the isAppetize preference is "1".
            super.onBackPressed();
        }

        // Cleared on every path that gets past the overlay checks at the top.
        AppUtils.saveStringPreference("chat_cust_id","", this);
    }

    /**
     * Counts the rows in tableName for the current business whose cart_order_id is 0. The table
     * name and the business id are formatted straight into the SQL text. Each call creates a new
     * DatabaseHelper and stores it in dbHelper.
     */
    public int countCartItems(String tableName) {
        dbHelper = new DatabaseHelper(this);
        return dbHelper.queryCount(String.format("select count(cart_id) from %s where cart_biz_id=%s and cart_order_id=0", tableName, BizDataManager.AppSettings.currentBiz.getBizId()));
    }

    /**
     * Checks run in order: an open full-screen web view closes first, a running sync ignores the
     * press, and only then does handleBack(false) run; because checkExit is false, native apps
     * skip the exit dialog here.
     */
    @Override
    public void onBackPressed() {

        if(this.isWebShown) {
            fullscreenContainer.setVisibility(View.GONE);
            this.isWebShown = false;
            // Goes back one page when it can, then loads about:blank so the hidden view stops
            // showing its page.
            if (fullscreenWebView.canGoBack()) {
                fullscreenWebView.goBack();
            }
            fullscreenWebView.loadUrl("about:blank");
        } else if(this.isSyncing){
            return;
        } else {
            this.handleBack(false);
        }
    }

    /**
     * Restarts the app's layout activity for a push. It copies the screen keys from
     * nativePushBundle with level "1" and md_parent "0", and resolves the class
     * com.jaltaTix.Layout<number> from the layout number (layout "3" gives Layout3). It then
     * starts that activity and finishes this one. A missing class is logged, and this activity
     * stays open.
     */
    public void relaunchLayoutActivity(Bundle nativePushBundle){

        Bundle myAppBundle = new Bundle();
        myAppBundle.putString("biz_id", nativePushBundle.getString("biz_id"));
        myAppBundle.putString("biz_num_mod", nativePushBundle.getString("biz_num_mod"));
        myAppBundle.putString("modID", nativePushBundle.getString("modID"));
        myAppBundle.putString("biz_mod_mod_name", nativePushBundle.getString("biz_mod_mod_name"));
        myAppBundle.putString("ms_level_no", "1");
        myAppBundle.putString("md_parent", "0");
        myAppBundle.putString("ms_view_type", nativePushBundle.getString("ms_view_type"));
        myAppBundle.putString("fromMenu", "0");
        myAppBundle.putString("frompush", nativePushBundle.getString("frompush"));
        myAppBundle.putString("pushID",nativePushBundle.getString("pushID"));

        try {
            Intent i;
            Class<?> clazz = Class.forName(String.format("com.jaltaTix.Layout%s", BizDataManager.AppSettings.getLayoutNumber()));
            i = new Intent(BizBaseActivity.this, clazz);
            i.putExtras(myAppBundle);
            startActivity(i);
            finish();
        } catch (ClassNotFoundException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Fetches push data for the current business, passing the last viewed message id, the latest
     * push id, the latest reminder id and the validated phone. It then stores the "featured" array
     * found inside the JSON text of the "push" field. An empty "push" string stores nothing, and
     * any failure is logged with nothing stored.
     */
    public void loadPushFeatured() {
        try {
            String securityviewedpushid = ChatManager.getLastMessageId(BizDataManager.AppSettings.currentBiz.getBizId(), DeviceInfo.getAndroidId());
            String pushid = PushHelper.getLatestPushId(BizDataManager.AppSettings.currentBiz.getBizId());
            String eventid = PushHelper.getLatestReminderId(BizDataManager.AppSettings.currentBiz.getBizId());
            String validPhoneNumber = AppUtils.getPreference("validPhoneNumber",this);
            serverResponse = ServerApi.getPushData(BizDataManager.AppSettings.currentBiz.getBizId(), "push", securityviewedpushid, eventid, pushid, validPhoneNumber, this);

            try {
                if(!serverResponse.getString("push").equals("")) {
                    JSONArray featured = new JSONObject(serverResponse.getString("push")).getJSONArray("featured");
                    PushHelper.storePushes(BizDataManager.AppSettings.currentBiz.getBizId(), featured);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Opens the purchase popup in ActionPopUp with request code 1; cartDirty stays false until
     * onActivityResult runs for any result.
     */
    public void openPurchasePopup(){
        cartDirty = false;
        Intent cartPopupI = new Intent(this, ActionPopUp.class);
        Bundle extras = new Bundle();
        extras.putString("Label", getResources().getString(R.string.menu_label_240));
        extras.putString("Layout", "purchase");
        cartPopupI.putExtras(extras);

        startActivityForResult(cartPopupI, 1/*requestCodeOne*/);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    /**
     * A count above zero shows the number; zero stores "0" and hides the badge with GONE.
     */
    public void updateCartBadge(final String tableName) {
        TextView cartItemsText = (TextView) findViewById(R.id.num_txt);
        if(cartItemsText != null) {
            final int count = countCartItems(tableName);
            if (count > 0) {
                cartItemsText.setText(String.valueOf(count));
                cartItemsText.setVisibility(View.VISIBLE);
            } else {
                cartItemsText.setText("0");
                cartItemsText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flies animText from the center of fromView to the cart badge over 900 ms, then hides it,
     * refreshes the cart count and opens the purchase popup. TranslateAnimation takes offsets from
     * animText's own position, so every point is converted by subtracting animText's window
     * location. Example: fromView at window position (100, 400), 80 wide and 40 high, with
     * animText at (0, 0), starts at (140, 420). Nothing happens if either text view is missing.
     */
    public void animateCartIcon(View fromView, final String tableName) {
        // get the floating animation views
        final TextView animText = (TextView) findViewById(R.id.animText);
        TextView cartItemsText = (TextView) findViewById(R.id.num_txt);
        if(cartItemsText != null && animText != null) {
            // get the original view to move from location
            int[] viewLocation = new int[2];
            fromView.getLocationInWindow(viewLocation);
            int[] frameLayoutLocation = new int[2];
            animText.getLocationInWindow(frameLayoutLocation);
            int clickedViewx = viewLocation[0] -  frameLayoutLocation[0];
            int clickedViewy = viewLocation[1] - frameLayoutLocation[1];
            // get the cart location to move to
            int[] cartLocation = new int[2];
            cartItemsText.getLocationInWindow(cartLocation);
            // create the animation
            TranslateAnimation animation = new TranslateAnimation(clickedViewx + fromView.getWidth()/2, cartLocation[0] - frameLayoutLocation[0], clickedViewy + fromView.getHeight()/2, cartLocation[1] - frameLayoutLocation[1]) ;
            animation.setDuration(900);
            // start the animation
            animText.bringToFront();
            animText.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animText.setVisibility(View.INVISIBLE);
                    updateCartBadge(tableName);
                    openPurchasePopup();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }


    /**
     * Delegates to queryCoupons with order "DESC".
     */
    public ArrayList<PTCouponObject> getCoupons(final String bizID) {
        return queryCoupons(bizID, "DESC");
    }

    /**
     * Reads every tbl_coupons row for bizID into PTCouponObjects. The shared couponList is cleared
     * first and is itself the return value, so a list returned earlier changes with each call and
     * is empty when no rows match.
     */
    public ArrayList<PTCouponObject> queryCoupons(String bizID, String order) {
        BizDataManager.AppSettings.couponList.clear();
        String query;
        PTCouponObject coupon;
        dbHelper = new DatabaseHelper(this);

        // bizID goes into the SQL text without quotes, so it has to be numeric text.
        query = String.format("SELECT * FROM tbl_coupons where cou_biz_id=%s ",bizID);
        Cursor c = dbHelper.rawQuery(query);

        // An empty result returns before moveToFirst, so the do-while below always starts on a
        // valid row.
        if(c.getCount() == 0) {
            return BizDataManager.AppSettings.couponList;
        }

        c.moveToFirst();

        do {
            coupon = new PTCouponObject();
            coupon.setRecordId(c.getString(c.getColumnIndex("cou_id")));
            coupon.setBizId(c.getString(c.getColumnIndex("cou_biz_id")));
            coupon.setType(c.getString(c.getColumnIndex("cou_type")));
            coupon.setNumberOfClaims(c.getString(c.getColumnIndex("cou_laimed")));
            coupon.setHeader(c.getString(c.getColumnIndex("cou_header")));
            coupon.setCouponImageName(c.getString(c.getColumnIndex("cou_image")));
            coupon.setShortDescription(c.getString(c.getColumnIndex("cou_description")));
            coupon.setTimeLeft(c.getString(c.getColumnIndex("cou_timeLeft")));
            coupon.setHours(c.getString(c.getColumnIndex("cou_hours")));
            coupon.setDisclaimer(c.getString(c.getColumnIndex("cou_disclaimer")));
            coupon.setFulldescription(c.getString(c.getColumnIndex("cou_fulldescription")));
            coupon.setTermsLink(c.getString(c.getColumnIndex("cou_terms")));
            coupon.setDate(c.getString(c.getColumnIndex("cou_enddate")));
            coupon.setIconImageName(c.getString(c.getColumnIndex("cou_bizIcon")));
            coupon.setCategoryName(c.getString(c.getColumnIndex("cou_cat_name")));
            coupon.setPrice(c.getString(c.getColumnIndex("price")));
            coupon.setVat(c.getString(c.getColumnIndex("vat")));
            coupon.setItemId(c.getString(c.getColumnIndex("item_id")));
            // Every coupon read here is marked as item type 1.
            coupon.setItemType(1);
            coupon.setRedeemCode(c.getString(c.getColumnIndex("redeem_code")));

            BizDataManager.AppSettings.couponList.add(coupon);

        } while (c.moveToNext());

        return BizDataManager.AppSettings.couponList;
    }

    public ViewGroup getContainerMain() {
        return (ViewGroup) findViewById(R.id.container_main);
    }

    /**
     * Acts only for a stored customer and only when the isAppetize preference is not "1". With
     * location enabled and the permissions in place, LocationService starts. Missing permissions
     * are requested with code 1, which onRequestPermissionsResult handles. With location disabled,
     * the service is stopped and any failure is ignored.
     */
    public void manageLocationService() {
        if(CustomerService.customerExists(BizDataManager.AppSettings.currentBiz.getBizId()) && !AppUtils.getPreference("isAppetize",this).equals("1")) {
            if (BizDataManager.AppSettings.isLocationEnabled()) {
                // Fine location counts as present when AppUtils reports it as optional, but coarse
                // location must always be granted.
                if ((AppUtils.isFineLocationOptional() || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    startService(new Intent(this, LocationService.class));
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            } else {
                try {
                    stopService(new Intent(this, LocationService.class));
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Opens the popup in a form without OK and close buttons. A blurred capture of mainContainer
     * (radius 25, sampled by a factor of 2 and made asynchronously) sits behind a transparent
     * card. The header is moved to a fixed 30-pixel top margin, and popupDismissable stays false
     * until the close animation ends.
     */
    public void showPopup(String popupLabel) {
        if(mainContainer != null) {
            ImageView blurImage = (ImageView) popupLayout.findViewById(R.id.blurImage);
            Blurry.with(BizBaseActivity.this).radius(25).async().sampling(2).capture(mainContainer).into(blurImage);
        }

        popupLayout.findViewById(R.id.roundedLayout).setBackgroundColor((Color.TRANSPARENT));

        RelativeLayout headerLayout = (RelativeLayout)popupLayout.findViewById(R.id.popupHeader);
        ViewGroup.MarginLayoutParams lpHeader = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // popupTopMargin takes the header's margin here. openPopupAnimated then reads it again
        // from the header, by which time the params set just below are in place.
        popupTopMargin = lpHeader.topMargin;
        parms.setMargins(lpHeader.leftMargin, 30, lpHeader.rightMargin, lpHeader.bottomMargin);

        popupLayout.findViewById(R.id.popupHeader).setLayoutParams(parms);
        popupLayout.findViewById(R.id.btnOkPopUp).setVisibility(View.GONE);
        popupLayout.findViewById(R.id.btnClosePopUp).setVisibility(View.GONE);

        popupDismissable = false;
        openPopupAnimated(popupLabel);
    }

    /**
     * Slides the popup up with bottom_up and sets its label. The window switches to
     * SOFT_INPUT_ADJUST_RESIZE and a new keyboard padding helper is attached, so form fields move
     * with the keyboard. isPopupOpen turns true as soon as the animation starts, so a back press
     * during the slide already closes the popup.
     */
    public void openPopupAnimated(String popupLabel) {

        //Get original variables
        RelativeLayout headerLayout = (RelativeLayout)popupLayout.findViewById(R.id.popupHeader);
        ViewGroup.MarginLayoutParams lpHeader = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
        popupTopMargin = lpHeader.topMargin;


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        fullscreenHelper = new KeyboardPaddingHelper(this, findViewById(android.R.id.content));
        fullscreenHelper.attach();

        Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isPopupOpen = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //Open view
        popupLayout.setVisibility(View.VISIBLE);
        TextView popupLabelText = ((TextView)popupLayout.findViewById(R.id.popupLabel));
        popupLabelText.setText(popupLabel);
        popupLayout.startAnimation(slideUpAnimation);
    }

    /**
     * Guards closePopupAnimated against starting a second slide-down while one is running.
     */
    private boolean popupClosing = false;

    public void closePopup() {
        closePopupAnimated("");
    }

    /**
     * Slides the popup down and resets it for the next use. It hides the keyboard and switches the
     * window back to SOFT_INPUT_ADJUST_NOTHING. When the animation ends, it clears the open flags,
     * restores the white card, the saved header margin and the label, and removes every view from
     * popupData. A popup that was never opened is INVISIBLE rather than GONE, so the animation
     * still runs for it.
     */
    public void closePopupAnimated(String message) {

        if(popupLayout.getVisibility() != View.GONE && !popupClosing) {
            AppUtils.hideKeyboard(getSystemService(INPUT_METHOD_SERVICE), popupLayout.getWindowToken());

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            fullscreenHelper = new KeyboardPaddingHelper(this, findViewById(android.R.id.content));
            fullscreenHelper.detach();

            Animation slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
            slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    popupClosing = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // State resets only when the slide-down finishes; until then popupClosing
                    // makes further close calls return at once.
                    isPopupOpen = false;
                    popupClosing = false;
                    popupLayout.setVisibility(View.GONE);

                    AppUtils.setBackgroundCompat(popupLayout.findViewById(R.id.roundedLayout), ContextCompat.getDrawable(BizBaseActivity.this, R.drawable.rounded_white_card));

                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout headerLayout = (RelativeLayout)popupLayout.findViewById(R.id.popupHeader);
                    ViewGroup.MarginLayoutParams lpHeader = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();

                    parms.setMargins(lpHeader.leftMargin, popupTopMargin, lpHeader.rightMargin, lpHeader.bottomMargin);

                    popupLayout.findViewById(R.id.popupHeader).setLayoutParams(parms);
                    popupLayout.findViewById(R.id.btnOkPopUp).setVisibility(View.GONE);

                    TextView textView = ((TextView)popupLayout.findViewById(R.id.popupLabel));
                    textView.setText("");
                    LinearLayout popupDataLayout = (LinearLayout)popupLayout.findViewById(R.id.popupData);
                    // Views that callers added to popupData are removed, so each open starts with
                    // an empty content area.
                    popupDataLayout.removeAllViews();

                    if(!popupDismissable)
                        popupDismissable = true;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            popupLayout.startAnimation(slideDownAnimation);
        }
    }

    /**
     * Asks the user to sign up. The positive button's listener is replaced after show(), because
     * getButton returns null before the dialog is shown. That listener opens the new-customer
     * credentials overlay and has to dismiss the dialog itself, since replacing the button's
     * listener removes the dialog's automatic dismiss. The negative button has no listener and
     * simply closes the dialog.
     */
    public void showSignupRequired() {
        final AlertDialog okDialog = new AlertDialog.Builder(BizBaseActivity.this)
                .setPositiveButton(getResources().getString(R.string.menu_label_109),
                        null)
                .setNegativeButton(getResources().getString(R.string.menu_label_60),
                        null)
                .create();
        okDialog.setMessage(getResources().getString(R.string.required_signup));

        okDialog.show();

        Button okButton = okDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCredentials(false);
                okDialog.dismiss();
            }
        });
    }

    /**
     * Opens the credentials overlay for a member login (true) or a new customer (false), without
     * verify-only mode or forced registration.
     */
    public void showCredentials(boolean isMemberLogin){
        showCredentialsWithFlags(isMemberLogin, false);
    }

    public void showCredentialsWithFlags(boolean isMemberLogin, boolean onlyValidate) {
        buildCredentialsView(isMemberLogin, onlyValidate, false);
    }

    /**
     * Builds and attaches the credentials overlay and resets it to stage 1. The overlay goes over
     * the welcome screen when that is visible, otherwise over container_main; with neither
     * present, nothing is shown. Theme colors are filled from biz_partial_data when color1 is
     * still empty, so the overlay can be styled before full data loads. The verify button's
     * listener is kept in verifyClickListener so that SMS auto-fill can press it.
     */
    public void buildCredentialsView(boolean isMemberLogin, boolean onlyValidate, boolean forceRegistration) {
        this.isMemberLogin = isMemberLogin;
        this.verifyOnly = onlyValidate;
        credentialsStage = 1;

        credentialsParent = (RelativeLayout) findViewById(R.id.container_main);
        final RelativeLayout welcomeParent = (RelativeLayout) findViewById(R.id.welcomeBobileX);
        if(welcomeParent != null && welcomeParent.getVisibility() == View.VISIBLE)
            credentialsParent = welcomeParent;

        if (!AppUtils.getPreference("biz_partial_data").isEmpty() && BizDataManager.AppSettings.theme.getColor1().isEmpty()) {
            try {
                JSONObject partialData = new JSONObject(AppUtils.getPreference("biz_partial_data"));
                BizDataManager.AppSettings.theme.setColor1(partialData.getString("biz_theme_color1"));
                BizDataManager.AppSettings.theme.setColor2(partialData.getString("biz_theme_color2"));
                BizDataManager.AppSettings.theme.setColor3(partialData.getString("biz_theme_color3"));
                BizDataManager.AppSettings.theme.setColor4(partialData.getString("biz_theme_color4"));
                BizDataManager.AppSettings.theme.setColor5(partialData.getString("biz_theme_color5"));

            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        if(credentialsParent != null){
            credentialsView = getLayoutInflater().inflate(R.layout.credentials, credentialsParent, false);
            isCredentialsShown = true;
            // SMS auto-fill starts at once when either SMS permission is already granted.
            // Otherwise, from API 23, both permissions are requested with code 502, and
            // onRequestPermissionsResult starts auto-fill if they are granted.
            if(ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED)  // if already permission granted
                startSmsAutoFill();
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  // Ask for permission
                requestPermissions(new String[]{android.Manifest.permission.READ_SMS,android.Manifest.permission.RECEIVE_SMS},502);

            final TextView textDetailsEvents = (TextView) credentialsView.findViewById(R.id.textDetailsEvents);
            // A member login hides the name field, and verify-only mode also hides the
            // new-customer link. A new customer sees the name field under the register header,
            // with the link hidden.
            if(isMemberLogin) {
                if(verifyOnly) {
                    textDetailsEvents.setText(getResources().getString(R.string.verify_phone_number));
                    credentialsView.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
                } else {
                    textDetailsEvents.setText(getResources().getString(R.string.already_a_member));
                }
                credentialsView.findViewById(R.id.fullNameTitle).setVisibility(View.GONE);
                credentialsView.findViewById(R.id.fullName).setVisibility(View.GONE);
                ((TextView) credentialsView.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.type_your_phone));
            } else {
                textDetailsEvents.setText(getResources().getString(R.string.menu_label_109));
                credentialsView.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
            }

            TextView texSentToLabel = (TextView) credentialsView.findViewById(R.id.textSentLabel);
            texSentToLabel.setText(getResources().getString(R.string.menu_label_413));

            final TextView fullNameText = (TextView) credentialsView.findViewById(R.id.fullName);
            fullNameText.getBackground().setColorFilter(Color.parseColor(BizDataManager.AppSettings.theme.getColor3()), PorterDuff.Mode.SRC_IN);
            fullNameText.setPadding(0, 0, 0, 30);

            final TextView sentToText = (TextView) credentialsView.findViewById(R.id.textSentToPhone);

            final EditText codeInput = (EditText) credentialsView.findViewById(R.id.validationCode);
            codeInput.getBackground().setColorFilter(Color.parseColor(BizDataManager.AppSettings.theme.getColor3()), PorterDuff.Mode.SRC_IN);
            codeInput.setHintTextColor(AppUtils.parseColorWithAlpha("#000000","33"));

            final PhoneEditText phoneEditText = (PhoneEditText) credentialsView.findViewById(R.id.phone_edit_text);
            final Spinner spinner = (Spinner) phoneEditText.getChildAt(0);
            final EditText phoneEdit = (EditText) phoneEditText.getChildAt(1);

            phoneEditText.setPadding(0,0,0,0);
            // The country picker defaults to the network's country code when the telephony service
            // is available.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Preselect our country thanks to the phone's data
                String countryCodeValue = tm.getNetworkCountryIso();
                phoneEditText.setDefaultCountry(countryCodeValue);
            }
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            parms.setMargins(0, 0, 0, 0);
            phoneEdit.setLayoutParams(parms);
            phoneEdit.getBackground().setColorFilter(Color.parseColor(BizDataManager.AppSettings.theme.getColor3()), PorterDuff.Mode.SRC_IN);
            phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            phoneEdit.setHint(R.string.phone_number);
            phoneEdit.setHintTextColor(AppUtils.parseColorWithAlpha("#000000","33"));

            // The country spinner is fixed at 82dp wide.
            LinearLayout.LayoutParams mySpinnerLayoutParms = new LinearLayout.LayoutParams(AppUtils.dpToPx(82), LinearLayout.LayoutParams.WRAP_CONTENT);
            parms.setMargins(0, 0, 0, 0);
            spinner.setLayoutParams(mySpinnerLayoutParms);

            TextView texNotNowBtn = (TextView) credentialsView.findViewById(R.id.btn_not_now);
            texNotNowBtn.setText(getResources().getString(R.string.menu_label_409));
            texNotNowBtn.setTextColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor3()));
            GradientDrawable gd2 = (GradientDrawable) texNotNowBtn.getBackground().mutate();
            gd2.setColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor4())); // changes the drawable's color

            // "Not now" hides the keyboard, removes the overlay and sends fragments callback 83
            // with no data.
            texNotNowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.hideKeyboard(getSystemService(INPUT_METHOD_SERVICE), phoneEdit.getWindowToken());
                    credentialsParent.removeView(credentialsView);
                    isCredentialsShown = false;
                    notifyFragments(83, null);
                }
            });

            TextView verifyButton = (TextView) credentialsView.findViewById(R.id.verifyButton);
            verifyButton.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.theme.getColor1())));
            verifyButton.setText(getResources().getString(R.string.menu_label_410));
            GradientDrawable gd = (GradientDrawable) verifyButton.getBackground().mutate();
            gd.setColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor5())); // changes the drawable's color
            // CredentialsVerifyListener receives the views the two steps need; keeping it in a
            // field lets startSmsAutoFill trigger the same click.
            verifyClickListener = new CredentialsVerifyListener(BizBaseActivity.this, isMemberLogin, fullNameText, phoneEdit, sentToText, phoneEditText, spinner, codeInput, forceRegistration);
            verifyButton.setOnClickListener(verifyClickListener);

            TextView newCustomerLabelText = (TextView) credentialsView.findViewById(R.id.texNewVisitorLabel);
            newCustomerLabelText.setText(getResources().getString(R.string.menu_label_411));
            newCustomerLabelText.setTextColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor2()));

            TextView newCustomerText = (TextView) credentialsView.findViewById(R.id.texNewVisitor);
            newCustomerText.setText(getResources().getString(R.string.menu_label_412));
            newCustomerText.setTextColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor3()));
            // Switches an open member login to new-customer registration. isNewVisitor makes the
            // later code check register the visitor, and the name field appears.
            newCustomerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isNewVisitor = true;
                    BizBaseActivity.this.isMemberLogin = false;
                    textDetailsEvents.setText(getResources().getString(R.string.menu_label_109));
                    credentialsView.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
                    credentialsView.findViewById(R.id.fullNameTitle).setVisibility(View.VISIBLE);
                    credentialsView.findViewById(R.id.fullName).setVisibility(View.VISIBLE);
                    ((TextView) credentialsView.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.number_use_info));
                }
            });

            TextView texResendBtn = (TextView) credentialsView.findViewById(R.id.texResend);
            texResendBtn.setText(getResources().getString(R.string.menu_label_415));
            texResendBtn.setTextColor(Color.parseColor(BizDataManager.AppSettings.theme.getColor3()));
            // In stage 2 this link returns to the phone entry form. In stage 3 it shows the text
            // set by finishRegistration and closes the overlay, hides the welcome screen and sends
            // callback 83 with no data. In stage 1 it does nothing.
            texResendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (credentialsStage == 2) {
                        credentialsStage = 1;
                        credentialsView.findViewById(R.id.textDetailsEvents).setVisibility(View.VISIBLE);

                        if(BizBaseActivity.this.isMemberLogin)
                            credentialsView.findViewById(R.id.newCustomerWrapper).setVisibility(View.VISIBLE);

                        credentialsView.findViewById(R.id.stageTwoWrapper).setVisibility(View.GONE);
                        credentialsView.findViewById(R.id.texResend).setVisibility(View.GONE);
                        credentialsView.findViewById(R.id.validationCode).setVisibility(View.GONE);
                        credentialsView.findViewById(R.id.fullName).setVisibility(View.VISIBLE);
                        credentialsView.findViewById(R.id.fullNameTitle).setVisibility(View.VISIBLE);
                        credentialsView.findViewById(R.id.phone_edit_textTitle).setVisibility(View.VISIBLE);
                        ((TextView) credentialsView.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.customer_enter_phone_label));
                        credentialsView.findViewById(R.id.phone_edit_text).setVisibility(View.VISIBLE);
                    }

                    if (credentialsStage == 3) {
                        credentialsParent.removeView(credentialsView);
                        isCredentialsShown = false;

                        if(welcomeParent != null && welcomeParent.getVisibility() == View.VISIBLE)
                            welcomeParent.setVisibility(View.GONE);

                        notifyFragments(83, null);
                    }
                }
            });

            // Each call inflates and adds a new overlay view; credentialsView points to the newest
            // one.
            credentialsParent.addView(credentialsView);
        }
    }

    private View.OnClickListener verifyClickListener;

    /**
     * Runs the step for the current stage after a connectivity check: stage 1 requests a code for
     * the phone, and stage 2 sends the typed code. Both conditions are checked in turn, yet only
     * one step runs per call, because stage 2 is set only in showValidationStage, which is reached
     * later from onResponse code 600.
     */
    final void submitCredentials(boolean isMemberLogin, final TextView fullNameText, final EditText phoneEdit, final TextView sentToText, final PhoneEditText phoneEditText, final Spinner spinner, final EditText codeInput, boolean forceRegistration, final View button) {
        // Check internet connectivity
        if(!AppUtils.isNetworkConnected(this)){
            AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            return;
        }

        // Process first step to retrieve a phone's code
        if (credentialsStage == 1) {
            textSmsed(fullNameText, isMemberLogin, phoneEdit, sentToText, phoneEditText, spinner);
        }

        // Process second step to verify the phone's code retrieved
        if (credentialsStage == 2)
            validatePhoneCode(codeInput, forceRegistration, phoneEdit);
    }

    /**
     * Checks the form and requests a verification code. A new customer must give a name, and the
     * phone must be non-empty and pass PhoneEditText.isValid. The trimmed phone is saved to
     * tempPhoneNumber before the validity check. After a 500 ms fade-out, the keyboard is hidden,
     * the number is sent with the selected country's dial code, and a spinner is shown.
     */
    private void textSmsed(final TextView fullNameText, boolean isMemberLogin, final EditText phoneEdit, final TextView sentToText, final PhoneEditText phoneEditText, final Spinner spinner) {
        if(!isMemberLogin && fullNameText.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.menu_label_22), Toast.LENGTH_LONG).show();
        } else {

            enteredPhone = phoneEdit.getText().toString().trim();
            enteredName = fullNameText.getText().toString().trim();
            AppUtils.saveStringPreference("tempPhoneNumber", enteredPhone, this);

            sentToText.setText(enteredPhone);
            if(enteredPhone.isEmpty() || !phoneEditText.isValid()) {
                Toast.makeText(this, getResources().getString(R.string.menu_label_254), Toast.LENGTH_LONG).show();
                return;
            }

            credentialsView.animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //Hide keyboard
                    AppUtils.hideKeyboard(getSystemService(INPUT_METHOD_SERVICE), phoneEdit.getWindowToken());

                    // The flag is computed from the fields, not from the caller's value: 1 for a
                    // member login that is not verify-only. Reading isMemberLogin here picks up a
                    // switch made through the new-visitor link.
                    boolean forceRegistration = BizBaseActivity.this.isMemberLogin && !verifyOnly;
                    new CustomerService(BizBaseActivity.this).validatePhoneNumber(BizDataManager.AppSettings.currentBiz.getBizId(), fullNameText.getText().toString().trim(), enteredPhone, ((Country) spinner.getItemAtPosition(spinner.getSelectedItemPosition())).getDialCode(), forceRegistration ? 1 : 0);
                    showProgress("");
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Fades the form out for 500 ms, then sends the typed code from a worker thread and shows a
     * spinner. The code is flagged for registration when forceRegistration or isNewVisitor is set.
     * onResponse passes code 601 replies to handleRegistrationResponse.
     */
    private void validatePhoneCode(final EditText codeInput, final boolean forceRegistration, final EditText phoneEdit) {
        credentialsView.animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                (new Thread (new Runnable() {
                    @Override
                    public void run() {
                        String phoneCode = codeInput.getText().toString();
                        new CustomerService(BizBaseActivity.this).validatePhoneCode(BizDataManager.AppSettings.currentBiz.getBizId(), phoneCode, forceRegistration || isNewVisitor);
                    }
                })).start();

                AppUtils.hideKeyboard(getSystemService(INPUT_METHOD_SERVICE), phoneEdit.getWindowToken());
                showProgress("");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Switches the overlay to stage 2. It hides the stage-1 fields and shows the resend link and
     * an empty code field whose hint is six # marks, matching the six characters that
     * startSmsAutoFill copies. The progress is dismissed after a 500 ms fade-in.
     */
    public void showValidationStage() {
        credentialsStage = 2;

        credentialsView.findViewById(R.id.textDetailsEvents).setVisibility(View.GONE);
        credentialsView.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
        credentialsView.findViewById(R.id.phone_edit_text).setVisibility(View.GONE);
        credentialsView.findViewById(R.id.fullNameTitle).setVisibility(View.GONE);
        credentialsView.findViewById(R.id.phone_edit_textTitle).setVisibility(View.GONE);
        credentialsView.findViewById(R.id.fullName).setVisibility(View.GONE);
        credentialsView.findViewById(R.id.stageTwoWrapper).setVisibility(View.VISIBLE);
        credentialsView.findViewById(R.id.texResend).setVisibility(View.VISIBLE);
        ((TextView) credentialsView.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.menu_label_414));

        final EditText codeInput = ((EditText) credentialsView.findViewById(R.id.validationCode));
        codeInput.setVisibility(View.VISIBLE);
        codeInput.setText("");
        codeInput.setHint("######");

        credentialsView.animate().alpha(1f).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When neither SMS permission is granted, auto-fill was not started, so the field
                // gets focus and the keyboard is forced open.
                if (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                    // Focus and show keyboard
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if(imm != null)
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }

                dismissProgress();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public boolean isNewVisitor = false;

    /**
     * Parses the registration reply. With "code" "1", it stores the phone returned by the server,
     * saves customer_server_id, rebuilds bizDataManager and saves cust_data as the customer row.
     * Any other code goes straight to finishRegistration. If the JSON cannot be parsed or a key is
     * missing, the error is logged and finishRegistration is not called.
     */
    private void handleRegistrationResponse(String value) {
        registrationCode = "0";

        try {
            JSONObject response = new JSONObject(value);
            registrationCode = response.getString("code");
            if(registrationCode.equals("1")) {
                enteredPhone = response.getString("phone");
                AppUtils.savePreference("customer_server_id",response.getString("customer_server_id"));

                bizDataManager = new BizDataManager(BizDataManager.AppSettings.currentBiz.getBizId(), this);

                CustomerService.saveCustomerToDb(response.getJSONObject("cust_data"));

                finishRegistration();
            } else {
                finishRegistration();
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Completes a code check. Code "0" fades the form back in and shows an error toast. Otherwise
     * the phone is saved as validPhoneNumber and showCredentials is re-armed. The stored customer
     * row then gets the phone and, when one was typed, the first name, both escaped for SQL.
     * Verify-only mode closes the overlay and sends callback 83 with the phone; a full login moves
     * to stage 3 with a greeting.
     */
    public void finishRegistration() {
        if(registrationCode.equals("0")) {
            credentialsView.animate().alpha(1f).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Toast.makeText(BizBaseActivity.this.getBaseContext(), getResources().getString(R.string.menu_label_420), Toast.LENGTH_LONG).show();
                    dismissProgress();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            AppUtils.saveStringPreference("showCredentials","1",this);
            AppUtils.saveStringPreference("validPhoneNumber", enteredPhone, this);

            if(customerDeviceId == null)
                customerDeviceId = DeviceInfo.getAndroidId();

            CustomerService.updateCustomerColumns(BizDataManager.AppSettings.currentBiz.getBizId(), customerDeviceId, String.format("cust_phone1='%s'", AppUtils.escapeForSql(enteredPhone)));

            if(!enteredName.isEmpty()) {
                CustomerService.updateCustomerColumns(BizDataManager.AppSettings.currentBiz.getBizId(), customerDeviceId, String.format("cust_first_name='%s'", AppUtils.escapeForSql(enteredName)));
            }

            if(verifyOnly) {
                credentialsParent.removeView(credentialsView);
                isCredentialsShown = false;

                notifyFragments(83, enteredPhone);

                // Resets background to normal state after animation above
                credentialsView.setAlpha(1);
                // ViewPropertyAnimator keeps a listener for later animations on the same view, so
                // the one from the fade-out is removed here.
                credentialsView.animate().setListener(null);
                dismissProgress();
            } else {
                String firstname = CustomerService.getCustomerFirstName(BizDataManager.AppSettings.currentBiz.getBizId(), DeviceInfo.getAndroidId());
                // In stage 3 the resend link becomes the close link, with its text set just below.
                credentialsStage = 3;

                ((TextView) credentialsView.findViewById(R.id.texResend)).setText(getResources().getString(R.string.menu_label_175));

                credentialsView.findViewById(R.id.mainWrapper).setVisibility(View.GONE);
                credentialsView.findViewById(R.id.doneWrapper).setVisibility(View.VISIBLE);

                // Example: a menu_label_318 text of "Hello!" becomes "Hello, ", so the heading
                // reads "Hello,  <first name>!" with the extra space from the format. Member
                // logins use menu_label_416 instead.
                String greetingsText = getResources().getString(R.string.menu_label_318).replace("!",", ");

                // Check if member first
                if (isMemberLogin)
                    greetingsText = getResources().getString(R.string.menu_label_416);

                ((TextView) credentialsView.findViewById(R.id.textDoneName)).setText(String.format("%s %s!", greetingsText, firstname));

                ((TextView) credentialsView.findViewById(R.id.textDoneDetails)).setText(getResources().getString(R.string.menu_label_417));
                credentialsView.animate().alpha(1f).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dismissProgress();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
    }

    /**
     * Sends a callback to every attached fragment that implements GlobalCallback. Type 83 marks
     * the credentials overlay closing, with the verified phone as data after a verify-only check
     * and null otherwise.
     */
    private void notifyFragments(int type, Object data) {
        FragmentManager fm = getSupportFragmentManager();

        List<android.support.v4.app.Fragment> fragments = fm.getFragments();
        if(fragments != null) {
            for(android.support.v4.app.Fragment f : fragments) {
                if(f instanceof GlobalCallback) {
                    ((GlobalCallback) f).onCallback(type, data);
                }
            }
        }
    }
    
    /**
     * Handles the welcome-screen buttons. Every click first saves openWelcome "0", so the next
     * setContentView shows the loading dialog instead of the welcome screen. Register opens the
     * credentials overlay for a new customer with forced registration, and already-member opens a
     * member login. Not-now hides the welcome screen and, when online, reports justRegistered in
     * the background.
     */
    @Override
    public void onClick(View v) {
        AppUtils.savePreference("openWelcome", "0");
        if (v.getId() == R.id.btn_ok_register) {
            buildCredentialsView(false, false, true);
        }

        if (v.getId() == R.id.welcomeAlreadyMember) {
            showCredentials(true);
        }

        if (v.getId() == R.id.welcomeNoText2) {
            findViewById(R.id.welcomeBobileX).setVisibility(View.GONE);

            if(AppUtils.isNetworkConnected(this)) {
                new Thread (new Runnable() {
                    @Override
                    public void run() {
                        apiClass mainApiClass = new apiClass(BizBaseActivity.this);
                        mainApiClass.callApi("user_api","justRegistered");
                    }
                }).start();//Run in background
            }
        }
    }

    /**
     * Any result, from any request code, marks the cart dirty. Result 626, set by btn_close_click,
     * also refreshes the cart badge.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        cartDirty = true;

        if(resultCode==626){
            updateCartBadge("tbl_cart");
        }
    }

    /**
     * Code 1 is the location request from manageLocationService. Only the first result, fine
     * location, is checked. From API 26 the service is started with startForegroundService, which
     * requires the service to call startForeground soon after starting. Code 502 is the SMS
     * request from buildCredentialsView.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                if(BizDataManager.AppSettings.isLocationEnabled()) {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                            startService(new Intent(this, LocationService.class));
                        else
                            startForegroundService(new Intent(this, LocationService.class));
                    }
                } else {
                    try {
                        stopService(new Intent(this, LocationService.class));
                    } catch (Exception e) {
                    }
                }
                break;
            case 502:
                if (allPermissionsGranted(grantResults))
                    startSmsAutoFill();
                break;
        }
    }

    /**
     * Code 17 carries pay requests as JSON array text, with "0" or an empty value meaning none.
     * They are synced, and the first one loaded for externalId opens the Order_info screen as
     * module 31; an empty list throws in get(0) and is logged. Code 600 with "1" moves the
     * credentials overlay to the code stage, and any other value shows an error and restores the
     * form. Code 601 goes to handleRegistrationResponse.
     */
    @Override
    public void onResponse(int responseCode, Object responseString) {
        if (responseCode == 17) {
            String orders = (String) responseString;
            if(!AppUtils.isEmptyOrNull(orders) && !orders.equals("0")) {
                try {
                    JSONArray jsonOrders = new JSONArray(orders);
                    StoreOrderApi.syncPayRequests(jsonOrders, false);

                    PTOrderObject order = StoreOrderApi.loadPayRequests(this.externalId).get(0);

                    Bundle myAppBundle = new Bundle();
                    myAppBundle.putString("Label", "");
                    myAppBundle.putString("Layout", "order");
                    myAppBundle.putString("ms_view_type", "Order_info");
                    myAppBundle.putString("modID", "31");
                    myAppBundle.putString("biz_id", this.bizId);
                    myAppBundle.putString("biz_num_mod", this.bizNumMod);
                    myAppBundle.putString("biz_mod_mod_name", order.getOrderTitle());
                    myAppBundle.putSerializable("order_data", order);
                    myAppBundle.putString("payment_status", order.getPaymentStatus());
                    myAppBundle.putString("payment_request", "1");

                    this.openScreenWithBack(myAppBundle, true);
                } catch(Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        }
        if (responseCode == 600) {
            if(responseString.toString().equals("1")) {
                showValidationStage();
            } else {
                AppUtils.showToastAutoDismiss(this,(ViewGroup) findViewById(R.id.custom_toast_layout_id), getString(R.string.menu_label_441), "error", false);
                dismissProgress();

                // The fade-out's listener is cleared first, because ViewPropertyAnimator reuses a
                // set listener for later animations and would run that end handler again.
                credentialsView.animate().alpha(1f).setDuration(500).setListener(null);
            }
        }

        if(responseCode == 601) {
            this.handleRegistrationResponse((String) responseString);
        }
    }

    /**
     * Handles websocket messages by their "type", posting the UI work with runOnUiThread, so this
     * method may run on any thread. A scratch card with a color back is shown directly. One with
     * an image back first loads that image at 654 by 490 into bizImages/temp on a worker thread.
     * The other types read "data" as JSON text and show a points prize or a text prize; if the
     * data cannot be parsed, 0 points or an empty text is shown.
     */
    @Override
    public void onMessage(final JSONObject message) {
        try {
            final String type = message.getString("type");
            if(type.equals("scratch")) {
                JSONObject msgData = message.getJSONObject("data");
                JSONObject cardData = msgData.getJSONObject("card");
                final ScratchCardObject scratchCard = ScratchCardHelper.parseScratchCard(cardData);
                if(scratchCard.getBackType().equals("color")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ScratchCardHelper.showScratchCard((RelativeLayout) findViewById(R.id.prizeBobileX), scratchCard);
                        }
                    });
                } else {
                    final ImageManager imageManager = new ImageManager(this);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap scratchCardBitmap = imageManager.loadBitmap(scratchCard.getBackData(), "bizImages/temp", 654, 490);
                            scratchCard.setUsersBitmap(scratchCardBitmap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ScratchCardHelper.showScratchCard((RelativeLayout) findViewById(R.id.prizeBobileX), scratchCard);
                                }
                            });
                        }
                    }).start();
                }
            }

            if(type.equals("point")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int points = 0;
                        String text = "";
                        try {
                            JSONObject msgData = new JSONObject(message.getString("data"));
                            points = msgData.getInt("amount");
                            text = msgData.getString("text");
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        ScratchCardHelper.showPointsPrize((RelativeLayout) findViewById(R.id.prizeBobileX), points, text);
                    }
                });
            }

            // scratch_empty and points_from_friend show the points with fixed captions from
            // resources, while point uses the message's own text.
            if(type.equals("scratch_empty")) {
                runOnUiThread(() -> {
                    int points = 0;
                    try {
                        JSONObject msgData = new JSONObject(message.getString("data"));
                        points = msgData.getInt("amount");
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    ScratchCardHelper.showPointsPrize((RelativeLayout) findViewById(R.id.prizeBobileX), points, getString(R.string.scratch_empty_text));
                });
            }

            if(type.equals("membership")) {
                runOnUiThread(() -> {
                    String text = "";
                    try {
                        JSONObject msgData = new JSONObject(message.getString("data"));
                        text = msgData.getString("text");
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    ScratchCardHelper.showTextPrize((RelativeLayout) findViewById(R.id.prizeBobileX), text);
                });
            }

            if(type.equals("points_from_friend")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int points = 0;
                        try {
                            JSONObject msgData = new JSONObject(message.getString("data"));
                            points = msgData.getInt("amount");
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        ScratchCardHelper.showPointsPrize((RelativeLayout) findViewById(R.id.prizeBobileX), points, getString(R.string.points_from_friend_text));
                    }
                });
            }
        } catch(JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Leaving the foreground drops the websocket and the badge listener, so a paused activity
     * shows no prizes or badges.
     */
    @Override
    protected void onPause() {
        super.onPause();
        WebSocketHelper.disconnect();
        MyFirebaseMessagingService.clearBadgeListener();
    }

    /**
     * The socket is disconnected before connecting, so any connection still open is dropped before
     * a new one is made with this activity as listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerPushService();
        WebSocketHelper.disconnect();
        WebSocketHelper.connect(this);

    }

    /**
     * Returns false as soon as one result is PERMISSION_DENIED. An empty array, which the platform
     * passes when the request is cancelled, gives true.
     */
    public boolean allPermissionsGranted(int[] grantResults) {
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the SMS Retriever client and, once it is running, registers a one-shot code listener.
     * When a code arrives, the listener is removed and the first six characters go into the code
     * field after 1.8 s. Half a second later the stored verify listener is called as if the button
     * had been tapped. A code shorter than six characters makes substring throw, and
     * credentialsView must already exist.
     */
    public void startSmsAutoFill() {
        final EditText verificationCodeInput = ((EditText) credentialsView.findViewById(R.id.validationCode));
        // Once the SMS listener is running, wait for a code and submit it automatically
        SmsRetriever.getClient(getBaseContext()).startSmsRetriever().addOnSuccessListener((OnSuccessListener<Void>) result -> {
            SmsReceiver.setCodeListener(new SmsReceiver.CodeListener() {
                @Override
                public void onCodeReceived(final String smsCode) {
                    SmsReceiver.clearCodeListener();
                    final Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        String code = smsCode.substring(0,6);
                        verificationCodeInput.setText(code);
                        final TextView verifyButton = (TextView) credentialsView.findViewById(R.id.verifyButton);
                        handler.postDelayed(() -> verifyClickListener.onClick(verifyButton), 500L);
                    }, 1800);
                }
            });
        });

    }

    /**
     * Type 639 carries a scratch card under "data". Its back image is loaded at 654 by 490 on the
     * calling thread, and the card is set up in prizeBobileX. The progress is dismissed even when
     * parsing fails.
     */
    @Override
    public void onResult(int mainApiClassType, String mainApiClassResponse) {
        if(mainApiClassType == 639) {
            try {
                JSONObject json = new JSONObject(mainApiClassResponse);
                final ScratchCardObject scratchCard = ScratchCardHelper.parseScratchCard(json.getJSONObject("data"));
                Bitmap scratchCardBitmap = imageManager.loadBitmap(scratchCard.getBackData(), "bizImages/temp", 654, 490);
                scratchCard.setUsersBitmap(scratchCardBitmap);
                ScratchCardHelper.setupScratchCard((RelativeLayout) findViewById(R.id.prizeBobileX), scratchCard, false);
            } catch (JSONException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
            dismissProgress();
        }
    }

    private TextView chatStatusView;

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stores the chat status text view that badge action 7 updates.
     */
    public void setStatusView(TextView chatStatusText) {
        this.chatStatusView = chatStatusText;
    }

    /**
     * Action codes follow handleServerAction's numbering: 6 and 28 toast the message, and 7 shows
     * the "chat" badge count in the registered chat status view. Every action, listed or not, then
     * refreshes the notification badges, and all UI work is posted to the UI thread.
     */
    @Override
    public void onBadgeUpdate(int action, final String message) {
        switch(action) {
            case 6:
            case 28:
                runOnUiThread(() -> AppUtils.showToastAutoDismiss(BizBaseActivity.this,(ViewGroup) findViewById(R.id.custom_toast_layout_id), message, "error", false));
                break;
            case 7:
                runOnUiThread(() -> {
                    if(chatStatusView != null) {
                        chatStatusView.setVisibility(View.VISIBLE);
                        chatStatusView.setText(BizDataManager.AppSettings.badgeCounts.get("chat"));
                    }
                });
                break;
            default:
                break;
        }

        runOnUiThread(() -> updateNotificationBadges());
    }
}
