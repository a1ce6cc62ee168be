package com.lormeDex;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.elements.BizUtils;
import com.biz.dataManagement.PTAppData;
import com.global.BizMenuActions;
import com.global.DoneCallback;
import com.global.ThemedResources;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.apiClass;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The builder's screen for one app. MyAppsList opens it with the app in "app_data"; it shows the
 * app's screens by tag in fragmentContainer and starts on the dashboard, or on the trial-end
 * screen when an unpaid app has no trial days left. Every builder fragment casts its host to it.
 */
public class MyApp extends BaseAdminActivity {

    public static int RESULT_NOTIFICATION = 85;
    public static int iconChangedResultCode = MyAppsList.refreshResultCode;
    public static int accountCanceledResult = 80;
    public static int locationPermissionRequestCode = 3;
    static int APP_DATA_REQUEST = 302;

    // One app under the names its screens use for it
    public PTAppData bizData, bizInfo, bizObject, bizSettings;
    public MenuItem searchMenuItem, filterMenuItem;
    // The toolbar's action item under the names its screens use for it
    public MenuItem deleteMenuItem, addMenuItem, cameraMenuItem, addEmployeeItem, addItemMenu, headerMenuItem, menuItem, optionsMenuItem, headerAction;
    public ImageView appIconView, toolbarImage, toolbarBackButton, customerAvatar;
    public TextView toolbarTitle, customerNameText;
    public EditText searchInput;
    public RelativeLayout popupView;
    public boolean dataChanged = false, selectionCleared = false, popupCancelable = true, pendingSetup = true;
    public boolean previewSynced = false, formChanged = false, saveVisible = false;
    public int spaceHeight = 0;
    public String deviceIp = "";
    private ThemedResources wrappedResources;
    private boolean started = false, stateSaved = false, startPending = false;

    @Override
    public Resources getResources() {
        if (wrappedResources == null) {
            wrappedResources = new ThemedResources(super.getResources());
        }
        return wrappedResources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content is set before the base onCreate so it builds the popup overlay in main_content.
        setContentView(R.layout.admin_app);
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        appData = (PTAppData) getIntent().getExtras().getSerializable("app_data");
        bizData = bizInfo = bizObject = bizSettings = appData;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbarBackButton = backButton = (ImageView) findViewById(R.id.arrowBack);
        backButton.setOnClickListener(this);
        toolbarImage = headerImage = (ImageView) findViewById(R.id.headerImage);
        headerText = (TextView) findViewById(R.id.headerText);
        toolbarTitle = titleView = (TextView) findViewById(R.id.titleView);
        customerAvatar = (ImageView) findViewById(R.id.customerAvatar);
        customerNameText = (TextView) findViewById(R.id.customerNameText);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchInput = searchEditText = (EditText) findViewById(R.id.search_src_text);
        popupView = popupLayout;
        // The floating button opens the app's customers.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("module", "customers");
                openFragment("CustomersFragment", true, args);
            }
        });
        headerText.setText(appData.getName());

        // The toolbar sits under the status bar and the screens keep that much space on top.
        int statusBarHeight = AppUtils.getStatusBarHeight(this);
        toolbar.setY(statusBarHeight);
        spaceHeight = statusBarHeight + toolbar.getLayoutParams().height;
        deviceIp = findDeviceIp();

        // The first screen opens once the app's details have loaded.
        loadAppData();
    }

    /**
     * Loads the app's details (contact, address, brand, plan, statistics, hours, pages); the answer
     * arrives in onResult as APP_DATA_REQUEST.
     */
    public void loadAppData() {
        if (AppUtils.isNetworkConnected(this)) {
            new apiClass(APP_DATA_REQUEST, this, this).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    AppUtils.getPreference("paptapUrl", this), "getAppData", appData.getAppId()), null);
        } else {
            appData.setHasError(true);
            appData.setErrorMessage(getResources().getString(R.string.no_internet));
            showStartScreen();
        }
    }

    private void showStartScreen() {
        if (!started) {
            // After the state is saved the first screen waits for onResume.
            if (stateSaved) {
                startPending = true;
                return;
            }
            started = true;
            showFragment(trialEnded() ? "EndTrialFragment" : "ManageFragment", false);
            // Opened for a push message (MyAppsList sets openPush): the message is shown over the first screen.
            if (appData.isOpenPush()) {
                appData.setOpenPush(false);
                AppUtils.showAlertDialog(this, true, appData.getName(), appData.getPushMessage(), "", "pushMessage");
            }
        }
    }

    @Override
    public void onResult(int callId, String result) {
        super.onResult(callId, result);
        if (callId == APP_DATA_REQUEST) {
            try {
                applyAppData(new JSONObject(result));
            } catch (JSONException e) {
                appData.setHasError(true);
                appData.setErrorMessage(getResources().getString(R.string.comunication_error));
            }
            showStartScreen();
        }
        // A failed request (already shown as a communication error) still opens the first screen.
        if (callId == COMMUNICATION_ERROR_ID) {
            showStartScreen();
        }
    }

    /**
     * Copies the app's details into appData; keys the answer leaves out keep their value.
     */
    private void applyAppData(JSONObject data) throws JSONException {
        if (data.has("biz_name")) appData.setName(data.getString("biz_name"));
        if (data.has("biz_status")) appData.setBizStatus(data.getString("biz_status"));
        if (data.has("biz_trial_days")) appData.setBizTrialDays(data.getString("biz_trial_days"));
        if (data.has("biz_phone1")) appData.setBizPhone1(data.getString("biz_phone1"));
        if (data.has("biz_phone2")) appData.setBizPhone2(data.getString("biz_phone2"));
        if (data.has("biz_email")) appData.setBizEmail(data.getString("biz_email"));
        if (data.has("biz_website")) appData.setBizWebsite(data.getString("biz_website"));
        if (data.has("biz_facebook_page")) appData.setBizFacebookPage(data.getString("biz_facebook_page"));
        if (data.has("biz_twitter")) appData.setBizTwitter(data.getString("biz_twitter"));
        if (data.has("biz_google_plus")) appData.setBizGooglePlus(data.getString("biz_google_plus"));
        if (data.has("biz_instagram")) appData.setBizInstagram(data.getString("biz_instagram"));
        if (data.has("biz_yelp")) appData.setBizYelp(data.getString("biz_yelp"));
        if (data.has("biz_country")) appData.setBizCountry(data.getString("biz_country"));
        if (data.has("biz_state")) appData.setBizState(data.getString("biz_state"));
        if (data.has("biz_city")) appData.setBizCity(data.getString("biz_city"));
        if (data.has("biz_street")) appData.setBizStreet(data.getString("biz_street"));
        if (data.has("biz_street_number")) appData.setBizStreetNumber(data.getString("biz_street_number"));
        if (data.has("biz_zip")) appData.setBizZip(data.getString("biz_zip"));
        if (data.has("biz_logo")) appData.setBizLogo(data.getString("biz_logo"));
        if (data.has("biz_splash")) appData.setBizSplash(data.getString("biz_splash"));
        if (data.has("biz_copyright")) appData.setBizCopyright(data.getString("biz_copyright"));
        if (data.has("biz_theme")) appData.setBizTheme(data.getString("biz_theme"));
        if (data.has("biz_theme_name_full")) appData.setBizThemeNameFull(data.getString("biz_theme_name_full"));
        if (data.has("appl_status")) appData.setApplStatus(data.getString("appl_status"));
        if (data.has("google_status")) appData.setGoogleStatus(data.getString("google_status"));
        if (data.has("amazon_status")) appData.setAmazonStatus(data.getString("amazon_status"));
        if (data.has("current_plan_id")) appData.setCurrentPlanId(data.getString("current_plan_id"));
        if (data.has("current_plan_name")) appData.setCurrentPlanName(data.getString("current_plan_name"));
        if (data.has("current_plan_price")) appData.setCurrentPlanPrice(data.getString("current_plan_price"));
        if (data.has("current_plan_group")) appData.setCurrentPlanGroup(data.getString("current_plan_group"));
        if (data.has("biz_paymentMethodToken")) appData.setBizPaymentMethodToken(data.getString("biz_paymentMethodToken"));
        if (data.has("biz_paymentMethodType")) appData.setBizPaymentMethodType(data.getString("biz_paymentMethodType"));
        if (data.has("biz_cc_last_digits")) appData.setBizCcLastDigits(data.getString("biz_cc_last_digits"));
        if (data.has("theme_color_1")) appData.setThemeColor1(data.getString("theme_color_1"));
        if (data.has("theme_color_2")) appData.setThemeColor2(data.getString("theme_color_2"));
        if (data.has("theme_color_3")) appData.setThemeColor3(data.getString("theme_color_3"));
        if (data.has("theme_color_4")) appData.setThemeColor4(data.getString("theme_color_4"));
        if (data.has("theme_color_5")) appData.setThemeColor5(data.getString("theme_color_5"));
        if (data.has("working_hours")) appData.loadWorkingHours(data.getJSONArray("working_hours"));
        if (data.has("stats_install")) appData.loadStatsInstalls(data.getJSONArray("stats_install"));
        if (data.has("stats_entry")) appData.loadStatsEntries(data.getJSONArray("stats_entry"));
        if (data.has("stats_top_pages")) appData.loadStatsTopPages(data.getJSONArray("stats_top_pages"));
        if (data.has("stats_location")) appData.loadStatsLocations(data.getJSONArray("stats_location"));
        if (data.has("modules")) appData.loadModules(data.getJSONArray("modules"));
        if (data.has("permissions")) BizUtils.savePermissions(data.getJSONArray("permissions"));
        headerText.setText(appData.getName());
    }

    /**
     * An unpaid app (status "0") whose trial days are used up opens on the trial-end screen.
     */
    private boolean trialEnded() {
        int trialDays = 0;
        try {
            trialDays = Integer.parseInt(appData.getBizTrialDays().trim());
        } catch (Exception e) {
            Log.w("error", String.valueOf(e.getMessage()));
        }
        return "0".equals(appData.getBizStatus()) && trialDays <= 0;
    }

    private String findDeviceIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.w("error", String.valueOf(e.getMessage()));
        }
        return "";
    }

    /**
     * Shows the screen BizMenuActions names by the tag. A screen put on the back stack goes over the
     * current one; any other replaces the whole stack.
     */
    public void showFragment(String fragmentTag, boolean putOnBack, Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        try {
            Fragment fragment = BizMenuActions.createFragment(fragmentTag);
            fragment.setArguments(args);
            if (!putOnBack) {
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragmentContainer, fragment, fragmentTag);
            if (putOnBack) {
                ft.addToBackStack(fragmentTag);
            }
            ft.commit();
        } catch (Exception e) {
            Log.e("error", String.format("%s: %s", fragmentTag, e.getMessage()));
        }
    }

    public void showFragment(String fragmentTag, boolean putOnBack) { showFragment(fragmentTag, putOnBack, null); }
    public void openFragment(String fragmentTag, boolean putOnBack) { showFragment(fragmentTag, putOnBack, null); }
    public void openFragment(String fragmentTag, boolean putOnBack, Bundle args) { showFragment(fragmentTag, putOnBack, args); }
    public void addFragment(String fragmentTag, boolean putOnBack) { showFragment(fragmentTag, putOnBack, null); }
    public void addFragment(String fragmentTag, boolean putOnBack, Bundle args) { showFragment(fragmentTag, putOnBack, args); }
    public void openModuleFragment(String fragmentTag, boolean putOnBack, Bundle args, boolean animate) { showFragment(fragmentTag, putOnBack, args); }

    // Loading
    public void showProgress(boolean show) { if (show) showProgress(""); else hideProgress(); }
    public void showLoader(String message) { showProgress(message); }
    public void showLoading(String message) { showProgress(message); }
    public void showLoadingDialog(String message) { showProgress(message); }
    public void hideLoader() { hideProgress(); }
    public void hideLoading() { hideProgress(); }

    /**
     * Hides the loading overlay that covers the screen until the first screen is set up.
     */
    public void hideOverlay() {
        findViewById(R.id.loadingWrapper).setVisibility(View.GONE);
    }

    public void beginSetup() { hideOverlay(); }
    public void skipSetup() { hideOverlay(); }

    // Header style of an inner screen
    public void configureHeader(boolean hideFirstMenuItem, boolean skipFade) { applyHeaderStyle(hideFirstMenuItem, skipFade); }
    public void setHeaderButtons(boolean hideFirstMenuItem, boolean skipFade) { applyHeaderStyle(hideFirstMenuItem, skipFade); }
    public void setToolbarButtons(boolean hideFirstMenuItem, boolean skipFade) { applyHeaderStyle(hideFirstMenuItem, skipFade); }
    public void configureToolbar(boolean hideFirstMenuItem, boolean skipFade) { applyHeaderStyle(hideFirstMenuItem, skipFade); }
    public void setAdminHeader(boolean hideFirstMenuItem, boolean skipFade) { applyHeaderStyle(hideFirstMenuItem, skipFade); }
    public void setToolbarMode(boolean hideFirstMenuItem, boolean skipFade) { applyHeaderStyle(hideFirstMenuItem, skipFade); }
    public void setupToolbar(boolean hideFirstMenuItem, boolean skipFade) { applyHeaderStyle(hideFirstMenuItem, skipFade); }
    public void setBarState(boolean hideFirstMenuItem, boolean skipFade) { applyHeaderStyle(hideFirstMenuItem, skipFade); }
    public void setToolbarState(boolean hideFirstMenuItem, boolean skipFade) { applyHeaderStyle(hideFirstMenuItem, skipFade); }
    public void updateToolbar(boolean hideFirstMenuItem, boolean skipFade) { applyHeaderStyle(hideFirstMenuItem, skipFade); }
    public void restoreScreenStyle() { applyHeaderStyle(false, false); }

    // Title of an inner screen
    public void setHeaderTitle(String title) { showTitle(title); }
    public void setToolbarTitle(String title) { showTitle(title); }
    public void setAdminTitle(String title) { showTitle(title); }
    public void setTitle(String title) { showTitle(title); }
    public void clearHeader() { showTitle(""); }
    public void showTitleBar() { titleView.setVisibility(View.VISIBLE); }
    public void hideTitleBar() { titleView.setVisibility(View.GONE); }
    public void showToolbar() { toolbar.setVisibility(View.VISIBLE); }

    // Back to the app's own header
    public void resetToolbar() { resetHeader(); }
    public void restoreToolbar() { resetHeader(); }
    public void restoreHeader() { resetHeader(); }
    public void restoreHeader(boolean keepSearch) { resetHeader(); }
    public void restoreHeaderButtons() { resetHeader(); }
    public void hideAdminMenu() { resetHeader(); }
    public void showFabMenu() { resetHeader(); }
    public void exitInnerScreen() { resetHeader(); }

    // The toolbar's menu items are hidden on inner screens and shown again when they close
    public void setMenuVisible(boolean visible) { if (visible) showMenuItems(); else hideMenuItems(); }
    public void setNavigationEnabled(boolean enabled) { setMenuVisible(enabled); }
    public void setToolbarLocked(boolean unlocked) { setMenuVisible(unlocked); }
    public void setHeaderMode(boolean visible) { setMenuVisible(visible); }
    public void showAdminToolbar() { hideMenuItems(); }
    public void enterPreviewMode() { hideMenuItems(); }
    public void enterInnerScreen() { hideMenuItems(); }
    public void openSection() { hideMenuItems(); }
    public void lockNavigation() { hideMenuItems(); }
    public void enableListMode() { hideMenuItems(); }
    public void enterFormMode() { hideMenuItems(); }
    public void enterAdminMode() { hideMenuItems(); }
    public void hideMainMenu() { hideMenuItems(); }
    public void hideBottomMenu() { hideMenuItems(); }
    public void showStructureHeader() { hideMenuItems(); }
    public void showAdminHeader() { hideMenuItems(); }
    public void prepareListHeader() { hideMenuItems(); }
    public void clearToolbarActions() { hideMenuItems(); }
    public void adjustToolbar() { hideMenuItems(); }
    public void lockDrawer() { hideMenuItems(); }
    public void updateToolbar() { hideMenuItems(); }
    public void updateHeader() { hideMenuItems(); }
    public void hideAdminToolbar() { showMenuItems(); }
    public void exitPreviewMode() { showMenuItems(); }
    public void closeSection() { showMenuItems(); }
    public void unlockNavigation() { showMenuItems(); }
    public void disableListMode() { showMenuItems(); }
    public void exitFormMode() { showMenuItems(); }
    public void exitAdminMode() { showMenuItems(); }
    public void showMainMenu() { showMenuItems(); }
    public void showBottomMenu() { showMenuItems(); }
    public void hideStructureHeader() { showMenuItems(); }
    public void hideAdminHeader() { showMenuItems(); }
    public void resetMenu() { showMenuItems(); }
    public void restoreNavigation() { showMenuItems(); }
    public void showToolbarMenu() { showMenuItems(); }
    public void tintMenuItem(MenuItem item, int colorResId) { tintMenuIcon(item, colorResId); }

    // Floating button
    public void setBottomBarVisible(boolean visible) { if (visible) showFab(); else hideFab(); }
    public void showBottomBar() { showFab(); }
    public void hideFabMenu() { hideFab(); }
    public void showAdminMenu() { hideFab(); }

    // Screen background
    public void setScreenBackground(int resource) { setBackgroundImage(resource); }
    public void resetBackground() { setBackgroundImage(0); }
    public void applyCustomerScreenStyle() { showWhiteHeader(); }
    public void setupHeader() { showPlainHeader(); }

    // Customer shown in the toolbar (chat)
    public void setCustomerBarHidden(boolean hidden) {
        findViewById(R.id.customerBar).setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void hideCustomerBar() { setCustomerBarHidden(true); }

    // Popups
    public void openPopup(String message) { showSlidingPopup(message); }
    public void openFormPopup(String message) { openPopup(message, true); }
    public void clearMessage(String message) { showPopupMessage(message); }
    public void refreshList() { closePopup(); }
    public void handleEvent(String toastType) { closePopupAndHandleResult(toastType); }
    public void fireEvent(String toastType) { closePopupAndHandleResult(toastType); }

    @Override
    public void closePopupAndHandleResult(String toastType) {
        // A popup that a screen made non-cancelable is cancelable again once it closes.
        popupCancelable = true;
        super.closePopupAndHandleResult(toastType);
    }

    /**
     * The app changed: its details load again, and the app list reloads when this screen closes.
     */
    public void reloadData() {
        hasChanges = true;
        loadAppData();
    }

    public void refreshPreview() { reloadData(); }
    public void refreshAfterSave() { reloadData(); }
    public void refreshData() { reloadData(); }
    public void onSaveSuccess() { reloadData(); }

    public void hideKeyboard() {
        AppUtils.hideKeyboard((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE), findViewById(R.id.main_content).getWindowToken());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.admin_app_actions, menu);

        // the gallery shows its camera beside the screen's own action, which deletes the chosen photos there
        cameraMenuItem = menu.findItem(R.id.adminCamera);
        deleteMenuItem = addMenuItem = addEmployeeItem = addItemMenu = headerMenuItem = menuItem =
                optionsMenuItem = headerAction = actionMenuItem = menu.findItem(R.id.adminAction);
        searchMenuItem = menu.findItem(R.id.adminSearch);
        filterMenuItem = menu.findItem(R.id.adminFilter);
        settingsMenuItem = menu.findItem(R.id.adminSettings);
        profileMenuItem = menu.findItem(R.id.adminProfile);
        accountMenuItem = menu.findItem(R.id.adminAccount);
        billingMenuItem = menu.findItem(R.id.adminBilling);
        planMenuItem = menu.findItem(R.id.adminPlan);
        helpMenuItem = menu.findItem(R.id.adminHelp);
        shareMenuItem = menu.findItem(R.id.adminShare);
        previewMenuItem = menu.findItem(R.id.adminPreview);
        logoutMenuItem = menu.findItem(R.id.logout);

        // The screen's own items start hidden; each screen shows the ones it uses.
        actionMenuItem.setVisible(false);
        cameraMenuItem.setVisible(false);
        searchMenuItem.setVisible(false);
        filterMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.adminSettings:
                openFragment("SettingsFragment", true);
                break;
            case R.id.adminBilling:
                openFragment("BillingFragment", true);
                break;
            case R.id.adminPlan:
                openFragment("PlansFragment", true);
                break;
            case R.id.adminPreview:
                openLayout();
                break;
            case R.id.adminSearch:
                searchView.setVisibility(View.VISIBLE);
                searchView.setIconified(false);
                searchView.requestFocus();
                break;
            case R.id.logout:
                logout();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Screens with a selection or an editing state close it first (DoneCallback).
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof DoneCallback) {
                ((DoneCallback) f).onDone();
            }
        }
        if (selectionCleared) {
            selectionCleared = false;
            return;
        }
        if (isPopupShown) {
            if (popupCancelable) {
                closePopup();
            }
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && hasChanges) {
            setResult(MyAppsList.refreshResultCode, null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.setupIntercom(findViewById(R.id.main_content));
        stateSaved = false;
        if (startPending) {
            startPending = false;
            showStartScreen();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.hideIntercomButton(findViewById(R.id.main_content));
    }
}
