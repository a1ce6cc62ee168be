/*
 * Shared base for the business-module screens. It reads each screen's arguments, reshapes the
 * chrome owned by the host activity (header, app bar, menu, search bar, right drawer and bottom
 * button), and routes navigation by building argument bundles that it hands to
 * BizBaseActivity.openScreen. Most methods look up the activity's views through findViewById and
 * cast getActivity() to BizBaseActivity, so the fragment only works inside that activity.
 * readArguments fills bizId, modId, parentId and levelNo, which the navigation, wishlist and
 * category helpers read later, so it has to run first. Categories load on a background thread and
 * return to the UI thread through a Handler that holds the fragment only weakly.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTCalendarClassDate;
import com.biz.dataManagement.PTLabelBlock;
import com.biz.dataManagement.ProductInfo;
import com.admin.elements.CustomerService;
import com.admin.elements.LoyaltyPopupView;
import com.admin.elements.LoyaltyUtil;
import com.admin.elements.ScheduleApi;
import com.admin.elements.StoreOrderApi;
import com.admin.elements.WishListManager;
import com.global.BizMenuActions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.PaptapApi;
import devTools.apiClass;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Base fragment for business module screens.
 */
public abstract class BizBaseFragment extends Fragment implements
        View.OnClickListener, devTools.ResultListener {

    /**
     * The fragment's own inflated layout. showSpacer, setupLogo, setupHeartButton, onResult and
     * hideKeyboard search it, so it must be set before any of them runs.
     */
    public View rootView;

    /**
     * Copied from the "biz_id" argument. It is forwarded into the bundles built by the default
     * branch of openModuleWithData, by performSearch and by openMap, and it is passed to the
     * category fetch.
     */
    public String bizId;

    /**
     * Host activity used for view lookups, connectivity checks and toasts. No code in this class
     * assigns it, so it must already hold the activity when setHeaderText, showBackButton,
     * checkConnectivity or the other helpers that use it run; otherwise they throw
     * NullPointerException.
     */
    public Activity activity;

    /**
     * Copied from "biz_num_mod" and forwarded unchanged into the bundles of new screens.
     */
    public String bizNumMod;

    /**
     * modId and parentId are parsed with Integer.parseInt by setupHeartButton, and levelNo is
     * parsed when an item is added to the wishlist, so all three must hold numeric strings by
     * then. readArguments fills in "1" and "0" when the level or parent argument is absent.
     */
    public String modId, modName, levelNo, parentId;

    /**
     * From "ms_view_type". updateMenuVisibility calls equals on it, so a screen opened without
     * this argument throws there when the menu flag is "1".
     */
    public String viewType;

    /**
     * Read from the "fromMenu" argument and only stored here.
     */
    public String fromMenu;

    /**
     * Read from the "frompush" argument (note the lower-case key) and only stored here.
     */
    public String fromPush;

    public String custId;

    /**
     * Starts empty. openModuleWithData declares a local PTLabelBlock with the same name, so code
     * in that method never reads or writes this field.
     */
    public String label = "";

    /**
     * Image loader shared by the helpers. setupLogo always replaces it, and setupUserHeader
     * replaces it when the customer has a picture. setupRightDrawer uses it without creating one,
     * so one of those must have run first.
     */
    public ImageManager imageLoader;

    /**
     * Not assigned in this class. setupUserHeader, setupRightDrawer and populateCategories inflate
     * with it, so it must be set before they run.
     */
    public LayoutInflater inflater;

    public ViewGroup container;

    public DatabaseHelper viewHelper;
    /**
     * Message for the error toast. The category thread writes it before it sends message 0, and
     * both handlers read it when they show the toast.
     */
    public String errorMessage;

    /**
     * Read with Bundle.getBoolean, so it is false when the argument is absent.
     */
    public boolean isInSearch;

    public String url;

    /**
     * Read with Bundle.getInt, so it is 0 when the argument is absent.
     */
    public int instanceId;

    public String address;

    /*map sections*/
    public String mapAddress;
    /**
     * Level that openMap describes. onRequestPermissionsResult checks it for null to choose
     * between openMap here and BizMenuActions.openMap. openMap reads it together with mapAddress.
     */
    PTBizLevelData selectedLevel;
    public int counter;
    /**
     * Name shown in the user header. setupUserHeader sets it for guests, and for customers it is
     * set only when the query returns rows.
     */
    String custName;
    String placeholder;
    /**
     * Must hold a view that contains categoriesIcon before setupRightDrawer runs, because the
     * filter icon is looked up in it.
     */
    View categoriesView;
    /**
     * Assigned in onCreateView from the activity. clearCrumbs dereferences it, so it must not be
     * called before onCreateView.
     */
    LinearLayout crumbs;
    /**
     * The drawer that the filter icon slides in. The slide-out listener sets it to GONE once its
     * animation ends.
     */
    LinearLayout rightDrawer;
    /**
     * Drawer body that the category layout is inflated into. performSearch also takes its Context
     * as the BizBaseActivity that opens the result screen.
     */
    LinearLayout rightDrawerContent;
    LinearLayout categoryContainer;
    LinearLayout categoryList;
    ImageView heartButton;


    String extraText = "";

    /**
     * Holds the fragment only through a WeakReference, so a message still waiting in the queue
     * does not keep a destroyed screen alive.
     */
    private final ErrorHandler errorHandler = new ErrorHandler(this);

    /**
     * Handler's no-argument constructor binds to the looper of the thread that runs the field
     * initializer, so the fragment must be created on a looper thread, normally the main one.
     * Message 1 then runs populateCategories there.
     */
    private final CategoryHandler categoryHandler = new CategoryHandler(this);

    /**
     * Category cache for the right drawer. An empty list triggers a fetch in setupRightDrawer.
     * After a fetch, index 0 holds a made-up entry with row id -1, and the server's levels follow
     * it.
     */
    ArrayList<PTBizLevelData> categories = new ArrayList<PTBizLevelData>();
    /**
     * Set to true when the slide-in animation ends, and to false both when hideRightDrawer starts
     * and when the slide-out ends.
     */
    boolean drawerShown = false;
    boolean isLoading = false;

    int viewMode = 1;
    String extraText2 = "";
    public WebView webView, webViewSecondary;
    RelativeLayout headerLayout;
    /**
     * Bar height saved by collapseToolbar and put back by expandToolbar. It starts at 0, so
     * calling expandToolbar before any collapse sets the bar height to 0. Two collapses in a row
     * store the closed height.
     */
    private int savedTopBarHeight;
    String defaultMode = "";
    final int defaultModeValue = 1;
    final int stateExpanded = 1;
    final int stateCollapsed = 3;


    /**
     * Undoes any custom header left by a previous screen's addHeaderView before the new screen
     * builds its views. The base implementation returns whatever Fragment.onCreateView returns, so
     * subclasses supply the real layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout headerWrapper = (RelativeLayout) getActivity().findViewById(R.id.headerWrapper);
        crumbs = (LinearLayout) getActivity().findViewById(R.id.crumbs);
        // A child count above one means addHeaderView appended a view after the stock child, and
        // index 1 is that view. Only then is the stock inner header shown again and the view
        // removed.
        if (headerWrapper.getChildCount() > 1) {
            getActivity().findViewById(R.id.headerInnerWrapper).setVisibility(View.VISIBLE);
            headerWrapper.removeViewAt(1);
            AppBarLayout appBar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
            // The listener comes back from the tag that addHeaderView set on the app bar.
            // Detaching it stops the removed view from being moved on later scrolls.
            appBar.removeOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) appBar.getTag(R.id.headerWrapper));
            getActivity().findViewById(R.id.imgButtonSettings).setVisibility(View.GONE);
            View mainLayout = getActivity().findViewById(R.id.mainLayout);
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mainLayout.getLayoutParams();
            if (lp != null) {
                // This cast assumes that mainLayout's behavior is a ScrollingViewBehavior. It
                // replaces the overlap set by addHeaderView with the activity's appBarScrollRange.
                AppBarLayout.ScrollingViewBehavior mViewBehavior = (AppBarLayout.ScrollingViewBehavior) lp.getBehavior();
                mViewBehavior.setOverlayTop(((BizBaseActivity) getActivity()).appBarScrollRange);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * An empty string falls back to the trimmed name of the current module from settings. If that
     * module is missing, the empty text is kept. A null text throws on equals. It always finishes
     * by calling showSpacer.
     */
    public void setHeaderText(String text) {
        if (text.equals("")) {

            PTBizModData bizMod = BizDataManager.AppSettings.getBizMod(BizDataManager.AppSettings.getCurrentModId());
            if (bizMod != null) {
                text = bizMod.getBizModName().trim();
            }
        }
        ((TextView) activity.findViewById(R.id.textAboutUsHeader)).setText(text);
        showSpacer();
    }

    /**
     * Switches the top bar to its back-button state. Each view is null-checked, so layouts that
     * lack one of them are skipped. The badge becomes INVISIBLE and keeps its space, while the
     * other controls become GONE. The bottom menu is hidden at the end.
     */
    public void showBackButton() {
        ImageView imgList = (ImageView) activity
                .findViewById(R.id.imgButtonList);
        if (imgList != null) {
            imgList.setVisibility(View.GONE);
        }

        RelativeLayout topList = (RelativeLayout) activity
                .findViewById(R.id.topLayoutList);
        if (topList != null) {
            topList.setVisibility(View.GONE);
        }

        TextView textBadge = (TextView) activity
                .findViewById(R.id.notification_text);
        if (textBadge != null) {
            textBadge.setVisibility(View.INVISIBLE);
        }

        ImageView imgBack = (ImageView) activity
                .findViewById(R.id.imgButtonBack);
        if (imgBack != null) {
            imgBack.setVisibility(View.VISIBLE);
        }

        LinearLayout rightButtons = (LinearLayout) activity.findViewById(R.id.rightButtons);
        if (rightButtons != null) {
            rightButtons.setVisibility(View.GONE);
        }
        hideMenu();
    }

    /**
     * Reverses showBackButton and shows the menu. The badge is only changed when
     * LoyaltyUtil.totalBadges is positive. For example, 3 shows the text "3", while 0 leaves the
     * badge's visibility as it was.
     */
    public void showListButtons() {
        ImageView imgList = (ImageView) activity
                .findViewById(R.id.imgButtonList);
        if (imgList != null) {
            imgList.setVisibility(View.VISIBLE);
        }

        RelativeLayout topList = (RelativeLayout) activity
                .findViewById(R.id.topLayoutList);
        if (topList != null) {
            topList.setVisibility(View.VISIBLE);
        }

        TextView textBadge = (TextView) activity
                .findViewById(R.id.notification_text);
        if (textBadge != null) {
            int totalBadge = LoyaltyUtil.totalBadges();
            // A count of zero does not hide the badge here. showBackButton is the method that
            // makes it invisible.
            if (totalBadge > 0) {
                textBadge.setVisibility(View.VISIBLE);
                textBadge.setText("" + totalBadge);
            }
        }

        ImageView imgBack = (ImageView) activity
                .findViewById(R.id.imgButtonBack);
        if (imgBack != null) {
            imgBack.setVisibility(View.GONE);
        }

        LinearLayout rightButtons = (LinearLayout) activity.findViewById(R.id.rightButtons);
        if (rightButtons != null) {
            rightButtons.setVisibility(View.VISIBLE);
        }
        showMenu();
    }

    /**
     * Hides both the menu shade and the menu frame. Each lookup is null-checked for layouts that
     * lack them.
     */
    public void hideMenu() {
        RelativeLayout menuShade = (RelativeLayout) activity.findViewById(R.id.menuLayoutShade);
        if (menuShade != null) {
            menuShade.setVisibility(View.GONE);
        }
        FrameLayout menuLayout = (FrameLayout) activity.findViewById(R.id.menuLayout);
        if (menuLayout != null) {
            menuLayout.setVisibility(View.GONE);
        }
    }

    public void showMenu() {
        FrameLayout menuLayout = (FrameLayout) activity.findViewById(R.id.menuLayout);
        if (menuLayout != null) {
            menuLayout.setVisibility(View.VISIBLE);
        }
        RelativeLayout menuShade = (RelativeLayout) activity.findViewById(R.id.menuLayoutShade);
        if (menuShade != null) {
            menuShade.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the screen in full-background mode: the main container turns transparent, and the
     * gradient and backdrop views are hidden. applyThemeGradient is its counterpart.
     */
    public void applyBackground() {

        //hide others
        RelativeLayout background = (RelativeLayout) getActivity().findViewById(R.id.container_main);
        if (background != null) background.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout gradientWrapper = (RelativeLayout) getActivity().findViewById(R.id.gradiantWrapper);
        if (gradientWrapper != null) gradientWrapper.setVisibility(View.INVISIBLE);

        ImageView backdropImageView = (ImageView) getActivity().findViewById(R.id.backdrop);
        GifImageView backdropGifImageView = (GifImageView) getActivity().findViewById(R.id.backdropGif);
        if (backdropImageView != null) {
            backdropImageView.setVisibility(View.INVISIBLE);
            // The backdrop GIF view is assumed to exist whenever the static backdrop does, because
            // only the static one is null-checked.
            backdropGifImageView.setVisibility(View.INVISIBLE);
        }

        ImageView backgroundImageView = (ImageView) getActivity().findViewById(R.id.fullBackground);
        GifImageView gifImageView = (GifImageView) getActivity().findViewById(R.id.fullBackgroundGif);
        if (backgroundImageView != null) {
            // The animated background is chosen only when the theme enables it and the network is
            // up. Otherwise the static image is shown, so nothing tries to load a remote GIF
            // offline.
            if (BizDataManager.AppSettings.themeColors.isLiveBackground() && AppUtils.isNetworkConnected(activity)) {
                gifImageView.setVisibility(View.VISIBLE);
                backgroundImageView.setVisibility(View.INVISIBLE);
            } else {
                backgroundImageView.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Puts the screen in gradient mode: it expands the app bar, colors the main container, shows
     * the gradient wrapper and backdrop, hides the full background, and paints gradientView.
     * bottom picks the gradient end color instead of the background color for both the container
     * and the gradient.
     */
    public void applyThemeGradient(boolean bottom) {

        //background
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }

        RelativeLayout background = (RelativeLayout) getActivity().findViewById(R.id.container_main);
        // The container is colored only when a background setting exists. Each color string must
        // be parseable by Color.parseColor, or it throws IllegalArgumentException.
        if (BizDataManager.AppSettings.themeColors.getBackgroundSetting() != null && background != null) {
            if (bottom) {
                background.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getGradientEndColor()));
            } else {
                background.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()));
            }

        }

        //gradiant
        RelativeLayout gradientWrapper = (RelativeLayout) getActivity().findViewById(R.id.gradiantWrapper);
        if (gradientWrapper != null) gradientWrapper.setVisibility(View.VISIBLE);

        ImageView backdropImageView = (ImageView) getActivity().findViewById(R.id.backdrop);
        GifImageView backdropGifImageView = (GifImageView) getActivity().findViewById(R.id.backdropGif);
        if (backdropImageView != null) {
            if (BizDataManager.AppSettings.themeColors.isLiveBackground() && AppUtils.isNetworkConnected(activity)) {
                backdropGifImageView.setVisibility(View.VISIBLE);
                backdropImageView.setVisibility(View.INVISIBLE);
            } else {
                backdropImageView.setVisibility(View.VISIBLE);
                backdropGifImageView.setVisibility(View.INVISIBLE);
            }
        }

        ImageView backgroundImageView = (ImageView) getActivity().findViewById(R.id.fullBackground);
        ImageView gifImageView = (ImageView) getActivity().findViewById(R.id.fullBackgroundGif);
        if (backgroundImageView != null) {
            backgroundImageView.setVisibility(View.INVISIBLE);
            gifImageView.setVisibility(View.INVISIBLE);
        }

        View view = getActivity().findViewById(R.id.gradientView);
        if (view != null) {
            android.graphics.drawable.GradientDrawable drawable;
            if (bottom) {
                // A color int of 0 is fully transparent, so the view fades from clear at the top
                // to the chosen theme color at the bottom.
                drawable = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{0, Color.parseColor(BizDataManager.AppSettings.themeColors.getGradientEndColor())});
            } else {
                drawable = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{0, Color.parseColor(BizDataManager.AppSettings.themeColors.getBackgroundColor())});
            }

            drawable.setCornerRadius(0);
            AppUtils.setBackgroundForView(view, drawable);
        }
    }

    /**
     * Pins the bar in its small state. Clearing the scroll flags stops the collapsing toolbar from
     * scrolling with content. The toolbar is then hidden, the top navigation bar takes the primary
     * color, and the bar's height is reduced to topbar_height_closed.
     */
    public void collapseToolbar() {
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        if (appBarLayout != null) {
            appBarLayout.setExpanded(false);

            CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) getActivity().findViewById(R.id.collapsing_toolbar);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            params.setScrollFlags(0);
            collapsingToolbar.setLayoutParams(params);
            collapsingToolbar.setVisibility(View.GONE);
            getActivity().findViewById(R.id.topNavigationBar).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()));
            // The current height is saved before it is overwritten, so expandToolbar can put it
            // back.
            savedTopBarHeight = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).height;
            ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).height =
                    (int) getResources().getDimension(R.dimen.topbar_height_closed);
        }
    }

    /**
     * Reverses collapseToolbar. SCROLL together with EXIT_UNTIL_COLLAPSED lets the toolbar scroll
     * away until it reaches its minimum height. The navigation bar goes back to transparent so the
     * expanded header shows through.
     */
    public void expandToolbar() {
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);

            CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) getActivity().findViewById(R.id.collapsing_toolbar);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            collapsingToolbar.setLayoutParams(params);
            collapsingToolbar.setVisibility(View.VISIBLE);
            ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).height = savedTopBarHeight;
            getActivity().findViewById(R.id.topNavigationBar).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Hides the stock header and appends the given view as the wrapper's second child;
     * onCreateView of the next fragment removes it again. displayFlags is passed straight to
     * setOverlayTop as a pixel overlap, not as flags. The wrapper lies over the bar and under the
     * page (biz_template1-4), which is drawn over the view where it overlaps it, and the view
     * scrolls away with the bar.
     */
    public void addHeaderView(final View view, int displayFlags) {
        ((RelativeLayout) getActivity().findViewById(R.id.headerInnerWrapper)).setVisibility(View.INVISIBLE);
        ((RelativeLayout) getActivity().findViewById(R.id.headerWrapper)).addView(view);
        // The bar's offset is 0 when fully expanded and grows more negative as it collapses. For
        // example, an offset of -120 moves the added view up 120 pixels, keeping it aligned with
        // the bar.
        AppBarLayout.OnOffsetChangedListener scroll = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                view.setTranslationY(verticalOffset);
            }
        };
        // kept on the bar, so that the next screen's onCreateView removes it with the view
        AppBarLayout appBar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appBar.setTag(R.id.headerWrapper, scroll);
        appBar.addOnOffsetChangedListener(scroll);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getActivity().findViewById(R.id.mainLayout).getLayoutParams();
        AppBarLayout.ScrollingViewBehavior behavior = (AppBarLayout.ScrollingViewBehavior) params.getBehavior();
        behavior.setOverlayTop(displayFlags);
    }

    /**
     * getArguments must not be null, or the first getString throws. It copies the standard keys
     * into fields, records the shown screen, refreshes the cart badge and, when the menu flag is
     * "1", updates the menu's visibility.
     */
    public void readArguments() {
        Bundle bundle = getArguments();
        bizId = bundle.getString("biz_id");
        viewType = bundle.getString("ms_view_type");
        bizNumMod = bundle.getString("biz_num_mod");
        modId = bundle.getString("modID");
        modName = bundle.getString("biz_mod_mod_name");
        // For example, a bundle without "ms_level_no" gives "1". A bundle without "md_parent"
        // gives "0" on the next line.
        levelNo = bundle.getString("ms_level_no") == null ? "1" : bundle.getString("ms_level_no");
        parentId = bundle.getString("md_parent") == null ? "0" : bundle.getString("md_parent");
        fromMenu = bundle.getString("fromMenu");
        fromPush = bundle.getString("frompush");
        custId = bundle.getString("cust_id");
        isInSearch = bundle.getBoolean("isInSearch");
        url = bundle.getString("url");
        address = bundle.getString("address");
        instanceId = bundle.getInt("instance_id");
        // This runs after parentId has been defaulted, so setShownScreen never receives a null
        // parent.
        BizDataManager.AppSettings.setShownScreen(modId, parentId);

        loadCart();


        if (BizDataManager.AppSettings.getMenuFlag().equals("1")) {
            updateMenuVisibility();
        }
    }

    /**
     * Only a "Chat" view type hides the menu frame. Unlike hideMenu, the frame is not null-checked
     * here.
     */
    public void updateMenuVisibility() {
        FrameLayout menuFrame = (FrameLayout) activity.findViewById(R.id.menuLayout);
        if (viewType.equals("Chat")) {
            menuFrame.setVisibility(View.GONE);
        } else {
            menuFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks connectivity and show toast if necessary
     *
     * @return 1 = connected, 0 = no connectivity and not available actions, 2 = no connectivity but available actions
     */
    public int checkConnectivity() {
        if (!AppUtils.isNetworkConnected(activity)) {
            // When the native flag is "1", offline use is allowed, so 2 is returned without a
            // toast. Otherwise the no-internet toast appears and 0 is returned.
            if (BizDataManager.AppSettings.getNativeFlag().equals("1")) {
                return 2;
            } else {
                ViewGroup viewGroup = (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id);
                AppUtils.showToastDefault(activity, viewGroup, getResources().getString(R.string.no_internet), "error");
                return 0;
            }
        } else {
            return 1;
        }
    }

    /**
     * Module "7" in demo mode shows a snackbar instead of opening anything. Every other module,
     * and "7" outside demo mode, opens through openModule without search.
     */
    public void handleMenuSelection(String modId) {
        if (modId.equals("7") && BizDataManager.AppSettings.isDemoMode()) {
            View containerView = getActivity().findViewById(R.id.container_main);
            String message = getResources().getString(R.string.real_customers);
            AppUtils.showSnackbar(containerView, message, R.color.white, Color.BLUE);
        } else {
            openModule(modId, false);
        }
    }

    public void openModule(String modId, boolean isInSearch) {
        openModuleWithData(modId, isInSearch, null);
    }

    /**
     * Checks registration, blocks some modules when offline, clears the chat badge, builds the
     * argument bundle in one of four shapes, and calls openScreen. Any exception thrown while the
     * bundle is built is caught and logged, so a failure opens no screen.
     */
    public void openModuleWithData(String modId, boolean isInSearch, Object extra) {
        boolean isRegistered = CustomerService.hasCustomerPhone(BizDataManager.AppSettings.bizInfo.getBizId());
        // A customer without a stored phone number who asks for module "7" is sent to the sign-up
        // prompt, and nothing else happens.
        if (!isRegistered && modId.equals("7")) {
            ((BizBaseActivity) getActivity()).showSignupRequired();
        } else {
            PTBizModData bizModData = BizDataManager.AppSettings.getBizMod(modId);
            PTLabelBlock label = BizDataManager.AppSettings.getLabelBlock(modId);

            if (!AppUtils.isNetworkConnected(activity)) {
                // Offline, only the listed module ids are refused with a toast followed by a
                // return. Any other module goes on and opens without a network.
                if (modId.equals("3") || modId.equals("4") || modId.equals("7") || modId.equals("17")
                        || modId.equals("24") || modId.equals("19") || modId.equals("9")
                        || modId.equals("26") || modId.equals("6") || modId.equals("32") || modId.equals("18")
                        || modId.equals("35")) {
                    ViewGroup viewGroup = (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id);
                    AppUtils.showToastDefault(activity, viewGroup, getResources().getString(R.string.menu_label_230), "error");
                    return;
                }
            }
            try {
                Bundle bundle = new Bundle();

                // If badgeCounts has no "chat" key, the equals call throws inside the try, the
                // exception is logged, and no screen opens.
                if (modId.equals("7") && !BizDataManager.AppSettings.badgeCounts.get("chat").equals("0")) {
                    // The stored badge is reset on a separate thread, while the in-memory count
                    // becomes "0" at once, so the UI does not wait for it.
                    new Thread(() -> LoyaltyUtil.zeroBadge("chat")).start();
                    BizDataManager.AppSettings.badgeCounts.remove("chat");
                    BizDataManager.AppSettings.badgeCounts.put("chat", "0");
                }
                // Every value here comes from settings or constants: a fixed name resource, level
                // "1", parent "0" and view type "Push". The instance id falls back to 0 when
                // settings have no data for the module.
                if (modId.equals("29")) {
                    bundle.putString("biz_id", BizDataManager.AppSettings.bizInfo.getBizId());
                    bundle.putString("biz_num_mod", BizDataManager.AppSettings.getBizNumMod());
                    bundle.putString("modID", modId);
                    bundle.putString("biz_mod_mod_name", getResources().getString(R.string.menu_label_302));
                    bundle.putString("ms_level_no", "1");
                    bundle.putString("md_parent", "0");
                    bundle.putString("ms_view_type", "Push");
                    bundle.putString("fromMenu", "1");
                    bundle.putInt("instance_id", bizModData != null ? bizModData.getBizModInstanceId() : 0);
                } else if (modId.equals("9") && !parentId.equals("0")) {
                    bundle.putString("biz_id", BizDataManager.AppSettings.bizInfo.getBizId());
                    bundle.putString("biz_num_mod", BizDataManager.AppSettings.getBizNumMod());
                    bundle.putString("modID", modId);
                    bundle.putString("biz_mod_mod_name", modName);
                    bundle.putString("ms_level_no", levelNo);
                    bundle.putString("md_parent", parentId);
                    bundle.putString("ms_view_type", viewType);
                    bundle.putString("fromMenu", "1");
                    bundle.putInt("instance_id", bizModData.getBizModInstanceId());
                    bundle.putString("row_id", String.valueOf(bizModData.getRowId()));
                    bundle.putString("parentData", new Gson().toJson(BizDataManager.AppSettings.getBizInfo(), new TypeToken<PTBizLevelData>() {
                    }.getType()));
                } else if (isInSearch && modId.equals("17")) {
                    bundle.putString("biz_id", bizId);
                    bundle.putString("biz_num_mod", bizNumMod);
                    bundle.putString("modID", modId);
                    bundle.putString("biz_mod_mod_name", bizModData.getBizModName().trim());
                    bundle.putString("ms_level_no", label.getSubtitle().trim());
                    bundle.putString("md_parent", parentId);
                    bundle.putString("ms_view_type", "My_Calendar");
                    bundle.putString("fromMenu", "1");
                    bundle.putInt("instance_id", bizModData.getBizModInstanceId());
                    bundle.putString("row_id", String.valueOf(bizModData.getRowId()));
                } else {
                    String rowId = String.valueOf(bizModData.getRowId());
                    String bizModName = bizModData.getBizModName().trim();
                    int bizModInstanceId = 0;
                    String openTabId = "";
                    // A PTBizModData extra only changes modules "32" (row id and name) and "35"
                    // (instance id). For other modules the instance id stays 0.
                    if (extra != null) {
                        if (extra instanceof PTBizModData) {
                            bizModInstanceId = 0;
                            if (modId.equals("32")) {
                                rowId = String.valueOf(((PTBizModData) extra).getRowId());
                                bizModName = String.valueOf(((PTBizModData) extra).getBizModName().trim());
                            }
                            if (modId.equals("35")) {
                                bizModInstanceId = ((PTBizModData) extra).getBizModInstanceId();
                            }
                        }

                        if (extra instanceof String) {
                            // A non-empty string extra becomes the tab to open. An empty string
                            // leaves openTabId as "".
                            if (!((String) extra).isEmpty()) {
                                openTabId = (String) extra;
                            }
                        }
                    }
                    bundle.putString("biz_id", bizId);
                    bundle.putString("biz_num_mod", bizNumMod);
                    bundle.putString("modID", modId);
                    bundle.putString("biz_mod_mod_name", bizModName);
                    bundle.putString("ms_level_no", label.getSubtitle().trim());
                    bundle.putString("md_parent", parentId);
                    bundle.putString("ms_view_type", label.getFooter().trim());
                    bundle.putString("fromMenu", "1");
                    bundle.putString("row_id", rowId);
                    bundle.putInt("instance_id", bizModInstanceId);
                    if (extra instanceof String) {
                        // a string extra overrides the instance id or the row id, depending on the module
                        switch (modId) {
                            case "35":
                                // For example, extra "42" with module "35" gives instance_id 42,
                                // and open_tab is also "42". A non-numeric string here throws
                                // NumberFormatException, which the catch logs, and no screen
                                // opens.
                                bundle.putInt("instance_id", Integer.valueOf((String) extra));
                                break;
                            case "32":
                                bundle.putString("row_id", (String) extra);
                                break;
                        }
                    } else if (extra instanceof HashMap) {
                        // A map extra must contain a numeric "externalId". If that key is missing,
                        // Integer.valueOf receives null, which throws NumberFormatException, and
                        // nothing opens. "title" replaces the module name.
                        bundle.putInt("instance_id", Integer.valueOf(((HashMap<String, String>) extra).get("externalId")));
                        bundle.putString("biz_mod_mod_name", ((HashMap<String, String>) extra).get("title"));
                    }
                    // This key is always written in the default branch, as "" when no string extra
                    // was given.
                    bundle.putString("open_tab", openTabId);
                }
                ((BizBaseActivity) getActivity()).openScreen(bundle);
            } catch (Exception e) {
                // Only exceptions that have a message are logged. In either case the screen stays
                // as it is.
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }
    }

    /**
     * The spacer lives in rootView. For any layoutType other than "1" it is shrunk to one pixel,
     * and for "1" it keeps its layout height. It is made visible whenever it exists.
     */
    public void showSpacer() {
        final LinearLayout cardViewSpace = (LinearLayout) rootView.findViewById(R.id.space);
        if (cardViewSpace != null) {
            if (!((BizBaseActivity) getActivity()).layoutType.equals("1")) {
                cardViewSpace.getLayoutParams().height = 1;
                cardViewSpace.requestLayout();
            }
            cardViewSpace.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a product list for a category or for free text. "-1" is the category that the keyboard
     * search passes, so a blank query from the keyboard returns without doing anything. The new
     * screen always gets level "2", the category as parent and view type "Products".
     */
    public void performSearch(EditText searchParam, String categoryId, String categoryText) {
        if (categoryId.equals("-1") && categoryText.trim().equals("")) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("biz_id", bizId);
        bundle.putString("biz_num_mod", bizNumMod);
        bundle.putString("modID", modId);
        bundle.putString("biz_mod_mod_name", categoryText);
        bundle.putString("ms_level_no", "2");
        bundle.putString("md_parent", categoryId);
        bundle.putString("ms_view_type", "Products");
        bundle.putString("fromMenu", "0");

        if (searchParam != null) {
            // isInSearch is set only when the field held text. The field is then cleared and the
            // keyboard hidden, so the text is read before it is cleared.
            if (!searchParam.getText().toString().isEmpty()) {
                bundle.putBoolean("isInSearch", true);
            }
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchParam.getWindowToken(), 0);
            searchParam.setText("");
        }
        ((BizBaseActivity) rightDrawerContent.getContext()).openScreenReplacing(bundle, true, true);
    }

    /**
     * Every child of layout must be a LinearLayout that contains colorLayout and txtColor. Masking
     * out UNDERLINE_TEXT_FLAG removes any underline, and the stroke is reset to 2 pixels in an
     * alpha version of the text color.
     */
    public void recolorCategories(LinearLayout layout) {
        int layoutCount = layout.getChildCount();
        for (int i = 0; i < layoutCount; i++) {
            LinearLayout categoryInnerList = (LinearLayout) layout.getChildAt(i);
            LinearLayout colorLayout = (LinearLayout) categoryInnerList.findViewById(R.id.colorLayout);
            TextView txtColor = (TextView) categoryInnerList.findViewById(R.id.txtColor);
            txtColor.setPaintFlags(txtColor.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
            ((GradientDrawable) colorLayout.getBackground().mutate()).setStroke(2, AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        }

    }

    /**
     * Walks nested LinearLayouts depth first. Each TextView found gets the theme text color,
     * normal weight, a transparent fill and a 2-pixel stroke. Its background must be a
     * GradientDrawable. Children that are neither are passed to the recursive call, which ignores
     * anything that is not a LinearLayout.
     */
    public void recolorTextViews(Object object) {
        if (object instanceof LinearLayout) {
            LinearLayout innerContainer = (LinearLayout) object;
            int count = innerContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = innerContainer.getChildAt(i);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
                    textView.setTypeface(null, Typeface.NORMAL);
                    GradientDrawable background = (GradientDrawable) textView.getBackground().mutate();
                    background.setStroke(2, AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
                    background.setColor(Color.TRANSPARENT);
                } else {
                    recolorTextViews(view);
                }
            }
        }
    }

    /**
     * Refreshes the cart badge from the "tbl_cart" table. readArguments calls it on every screen.
     */
    public void loadCart() {
        ((BizBaseActivity) getActivity()).updateCartBadge("tbl_cart");
    }

    /**
     * Delegates to the activity's animateCartIcon for the given view and item code.
     */
    public void openView(View view, String itemCode) {
        ((BizBaseActivity) getActivity()).animateCartIcon(view, itemCode);
    }

    /**
     * selectedLevel must be set. The bundle opens a "Map" screen for mapAddress, titled with the
     * level's description.
     */
    public void openMap() {
        Bundle bundle = new Bundle();
        bundle.putString("biz_id", bizId);
        bundle.putString("biz_num_mod", bizNumMod);
        bundle.putString("ms_view_type", "Map");
        bundle.putString("fromMenu", "0");
        bundle.putString("address", mapAddress);
        bundle.putString("modID", String.valueOf(selectedLevel.getModId()));
        // Stored descriptions may escape quotes with a backslash. The two regexes turn \' into '
        // and \" into ", so Joe\'s becomes Joe's.
        String descr = selectedLevel.getDesc().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        bundle.putString("biz_mod_mod_name", descr);
        ((BizBaseActivity) getActivity()).openScreen(bundle);
    }


    /**
     * Paints a 600 by 600 bitmap in three layers: a shaded disc, a light oval near the top, and an
     * accent glow lower down. Every theme color must be parseable by Color.parseColor.
     */
    public Drawable createHeaderDrawable() {
        int ICON_SIZE = 600;
        int[] sectors = {Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()),
                Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()),
                AppUtils.darkenColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()), 0.85f),
                AppUtils.darkenColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()), 0.6f)};
        // With a radius of 300, the disc is solid primary out to 255 pixels, darkens to the 0.85
        // shade by 270 pixels, and reaches the 0.6 shade at the edge.
        float[] positions = {0, 0.85f, .9f, 1};
        Bitmap icon = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE,
                Bitmap.Config.ARGB_8888);
        RadialGradient shader = new RadialGradient(ICON_SIZE / 2, ICON_SIZE / 2, ICON_SIZE / 2, sectors, positions, Shader.TileMode.CLAMP);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        Canvas canvas = new Canvas(icon);
        canvas.drawCircle(ICON_SIZE / 2, ICON_SIZE / 2, ICON_SIZE / 2, paint);

        // The oval spans x 80 to 520 and y 15 to 315, centered horizontally in the 600-pixel
        // bitmap.
        RectF bigOval = new RectF(80, 15, ICON_SIZE - 80, 320 - 5);

        int[] ovalSectors = {Color.parseColor("#CCFFFFFF"), Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor())};
        // The vertical gradient runs from y 0 to 220. CLAMP keeps the rest of the oval, from 220
        // to 315, in the primary color.
        LinearGradient ovalShader = new LinearGradient(0, 0, 0, 220, ovalSectors, null, Shader.TileMode.CLAMP);
        final Paint thickOvalPaint = new Paint();
        thickOvalPaint.setAntiAlias(true);
        thickOvalPaint.setShader(ovalShader);
        canvas.drawOval(bigOval, thickOvalPaint);

        // Inserting an alpha prefix after "#" requires the accent to be in six-digit #RRGGBB form.
        // An eight-digit value would become ten digits, and Color.parseColor would throw.
        String secondaryColor99 = BizDataManager.AppSettings.themeColors.getAccentColor().replace("#", "#99");
        String secondaryColor00 = BizDataManager.AppSettings.themeColors.getAccentColor().replace("#", "#00");
        int[] lightSectors = {Color.parseColor(secondaryColor99), Color.parseColor(secondaryColor00)};
        int lightRadius = 220;
        // The glow is centered at (280, 370) and fades over 220 pixels from the partly opaque
        // accent to a fully transparent one.
        RadialGradient lightShader = new RadialGradient(280, 370, lightRadius, lightSectors, null, Shader.TileMode.CLAMP);
        final Paint lightPaint = new Paint();
        lightPaint.setAntiAlias(true);
        lightPaint.setShader(lightShader);
        canvas.drawCircle(280, 370, lightRadius, lightPaint);

        return new BitmapDrawable(getResources(), icon);
    }

    /**
     * Creates the header for logged user or guest
     *
     * @param guest true for guest customer
     */
    public void setupUserHeader(boolean guest) {
        // The header layout is inflated with no parent and added with an overlap of 0, so the page
        // does not cover it.
        View view = inflater.inflate(R.layout.header_user, null, false);
        addHeaderView(view, 0);
        TextView textLabel = (TextView) view.findViewById(R.id.textLabel);
        textLabel.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor())));
        final ImageView imageView = (ImageView) view.findViewById(R.id.imgCustBox);
        if (guest) {
            custName = getResources().getString(R.string.menu_label_233);
        } else {
            // Without rows the cursor is skipped, and custName keeps its earlier value, which is
            // null the first time. The label then shows that value.
            Cursor cursor = CustomerService.queryCustomer(BizDataManager.AppSettings.bizInfo.getBizId(), DeviceInfo.deviceId);
            if (cursor.getCount() > 0) {
                custName = cursor.getString(cursor.getColumnIndex("cust_first_name"));
                if (!AppUtils.isEmptyOrNull(cursor.getString(cursor.getColumnIndex("cust_pic")))) {
                    try {
                        imageLoader = new ImageManager(activity);
                        // The thumbnail URL is the theme URL, the business id and the stored
                        // picture path with its thumbs folder name replaced. AppUtils.chooseUrl
                        // picks between that URL and the stored path. The image is loaded at 200
                        // by 200 with the avatar drawable as placeholder.
                        String thumbUrl = String.format("%s/%s/%s",
                                AppUtils.getPreference("themeUrl", activity),
                                BizDataManager.AppSettings.bizInfo.getBizId(),
                                cursor.getString(cursor.getColumnIndex("cust_pic")).replace("paptap-thumbs", "paptap"));
                        String bigUrl = cursor.getString(cursor.getColumnIndex("cust_pic")).replace("paptap-thumbs", "paptap");


                        imageLoader.loadUrl(AppUtils.chooseUrl(thumbUrl, bigUrl), activity, imageView,
                                String.format("customers/%s", BizDataManager.AppSettings.bizInfo.getBizId()), 200, 200, R.drawable.avatar);
                    } catch (Exception e) {

                        if (e.getMessage() != null) {
                            Log.e("error", e.getMessage());
                        }

                    }
                }

            }
            // The cursor is closed whether or not a row was found.
            cursor.close();


        }
        textLabel.setText(String.format("%s %s", getResources().getString(R.string.menu_label_232), custName));
        //change background theme color
        view.findViewById(R.id.container_header_user).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()));
    }

    /**
     * Requires categoriesView and imageLoader to be set. It colors the drawer, loads the themed
     * filter icon, inflates the category list only once and fills it, from the cache or from a
     * background fetch. It then wires the filter icon to open the drawer and the list icon to
     * close it.
     */
    public void setupRightDrawer() {
        rightDrawerContent = (LinearLayout) getActivity().findViewById(R.id.rightDrawerContent);
        rightDrawerContent.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()));
        rightDrawer = (LinearLayout) getActivity().findViewById(R.id.rightDrawer);
        ImageView filterIcon = (ImageView) categoriesView.findViewById(R.id.categoriesIcon);

        imageLoader.loadSvg(String.format("%s/templates/%s/filter.svg", AppUtils.getPreference("themeUrl", activity),
                BizDataManager.AppSettings.themeColors.getThemeFolder()),
                "filter.svg", filterIcon, String.format("theme/%s", BizDataManager.AppSettings.themeColors.getThemeFolder()),
                BizDataManager.AppSettings.themeColors.getPrimaryColor(), 50, 50);


        categoryList = (LinearLayout) getActivity().findViewById(R.id.categoryListMain);
        // If categoryListMain already exists in the activity, the list was built before, so it is
        // neither inflated nor filled again. This avoids duplicate rows.
        if (categoryList == null) {
            inflater.inflate(R.layout.category_layout, rightDrawerContent, true);
            categoryList = (LinearLayout) getActivity().findViewById(R.id.categoryListMain);
            //generate categories
            if (categories.size() == 0) {

                // The fetch runs off the UI thread because PaptapApi.getLevels goes to the
                // network. The result is handed back only through categoryHandler, and the views
                // are touched on the looper thread.
                new Thread(new Runnable() {
                    @SuppressLint("FloatMath")
                    @Override
                    public void run() {
                        try {
                            int limit = 999;
                            categories = PaptapApi.getLevels(bizId, String.valueOf(limit), levelNo, parentId, true, activity);
                            PTBizLevelData firstAll = new PTBizLevelData();
                            firstAll.setRowId(-1);
                            firstAll.setHeader(getResources().getString(R.string.menu_label_329));
                            // The made-up entry is placed at index 0 with row id -1, before
                            // message 1 is sent, so the first drawer row is that entry.
                            categories.add(0, firstAll);
                            categoryHandler.sendEmptyMessage(1);
                        } catch (Exception ex) {
                            // errorMessage is written before the message is sent, so the handler
                            // finds it when it shows the toast.
                            errorMessage = activity.getResources().getString(R.string.comunication_error);
                            categoryHandler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            } else {
                populateCategories();
            }
        }
        ImageView categoriesListIcon = (ImageView) categoryList.findViewById(R.id.categoriesListIcon);
        imageLoader.loadSvg(String.format("%s/templates/%s/right.svg", AppUtils.getPreference("themeUrl", activity),
                BizDataManager.AppSettings.themeColors.getThemeFolder()),
                "right.svg", categoriesListIcon, String.format("theme/%s", BizDataManager.AppSettings.themeColors.getThemeFolder()),
                BizDataManager.AppSettings.themeColors.getPrimaryColor(), 50, 50);
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is made visible before the slide-in starts. slideInListener dims the
                // shade and marks the drawer shown only when the animation ends.
                rightDrawer.setVisibility(View.VISIBLE);
                Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_animation);
                slide.setAnimationListener(slideInListener);
                rightDrawer.startAnimation(slide);
            }
        });

        TextView categoriesListLabel = (TextView) categoryList.findViewById(R.id.categoriesListLabel);
        categoriesListLabel.setText(getResources().getString(R.string.menu_label_141));
        categoriesListLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
        categoriesListIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideRightDrawer();
            }
        });

    }

    /**
     * Wires the top search bar. The search icon swaps the logo for the search field and opens the
     * keyboard. Back runs hideSearch, and the clear button empties the field. A text watcher keeps
     * the clear button visible only while the field has text, and the keyboard's search action
     * runs performSearch with category "-1".
     */
    public void setupSearch() {
        final ImageView imageSearch = (ImageView) getActivity().findViewById(R.id.imgButtonSearch);
        ImageView imageSearchBack = (ImageView) getActivity().findViewById(R.id.imgButtonSearchBack);
        final ImageView buttonSearchClear = (ImageView) getActivity().findViewById(R.id.imgButtonSearchClear);
        final EditText searchParam = (EditText) getActivity().findViewById(R.id.editTextSearch);
        imageSearch.setVisibility(View.VISIBLE);
        imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().findViewById(R.id.img_logo).setVisibility(View.GONE);
                getActivity().findViewById(R.id.shopSearchLayout).setVisibility(View.VISIBLE);
                searchParam.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchParam, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        imageSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearch();
            }
        });

        buttonSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchParam.setText("");
                view.setVisibility(View.GONE);
            }
        });

        searchParam.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchParam.getText().toString().isEmpty()) {
                    buttonSearchClear.setVisibility(View.GONE);
                } else {
                    buttonSearchClear.setVisibility(View.VISIBLE);
                }
            }
        });

        searchParam.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Any other action returns false so the system
                // keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(searchParam, "-1", searchParam.getText().toString());
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Hides the keyboard, clears the field and brings the logo back. Clearing the text also fires
     * the TextWatcher from setupSearch, which hides the clear button.
     */
    public void hideSearch() {
        final EditText searchParam = (EditText) getActivity().findViewById(R.id.editTextSearch);
        Object imm = getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        AppUtils.hideKeyboard(imm, searchParam.getWindowToken());
        searchParam.setText("");
        getActivity().findViewById(R.id.img_logo).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.shopSearchLayout).setVisibility(View.GONE);
    }

    public void hideSearchButton() {
        getActivity().findViewById(R.id.imgButtonSearch).setVisibility(View.GONE);
        hideSearch();
    }

    /**
     * Appends one inflated row per cached category to categoryContainer without clearing it first.
     * setupRightDrawer calls it only right after the list is inflated, so rows are not doubled.
     */
    private void populateCategories() {
        categoryContainer = (LinearLayout) categoryList.findViewById(R.id.categoryContainer);
        for (int i = 0; i < categories.size(); i++) {
            View innerView = inflater.inflate(R.layout.category_inner_layout, null, false);
            TextView txtCategory = (TextView) innerView.findViewById(R.id.categorInnerName);
            txtCategory.setText(categories.get(i).getHeader());
            txtCategory.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            final int index = i;
            innerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row reads categories at click time through its captured index. The first
                    // entry sends "-1" with its non-blank header, so it passes performSearch's
                    // guard.
                    performSearch(null, String.valueOf(categories.get(index).getRowId()), categories.get(index).getHeader());
                }
            });
            categoryContainer.addView(innerView);
        }
    }

    /**
     * drawerShown is cleared at once, and the shade is made transparent before the slide starts.
     * slideOutListener hides the drawer only after the animation ends.
     */
    public void hideRightDrawer() {
        drawerShown = false;
        LinearLayout rightDrawerShade = (LinearLayout) getActivity().findViewById(R.id.rightDrawerShade);
        rightDrawerShade.setAlpha(1f);
        rightDrawerShade.setBackgroundColor(Color.TRANSPARENT);
        Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_animation);
        slide.setAnimationListener(slideOutListener);
        rightDrawer.startAnimation(slide);
    }

    /**
     * Replaces imageLoader and loads the business logo from a base-URL preference joined with the
     * image name. A pre-draw listener then resizes the logo and its shadow once the image has a
     * measured width.
     */
    public void setupLogo() {
        final ImageView logo = (ImageView) rootView.findViewById(R.id.imageMainLogo);
        imageLoader = new ImageManager(activity);
        try {
            String imageName = BizDataManager.AppSettings.bizInfo.getBizImage();
            String thumbUrl = String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), imageName);
            imageLoader.displayImageForced(AppUtils.chooseUrl(thumbUrl, imageName), activity, logo,
                    String.format("bizImages/%s", bizId), 300, 150, false);
        } catch (Exception e) {

            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }

        }

        logo.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener stays registered until the logo has a width, then removes
                        // itself so the sizing runs only once. It always returns true so the frame
                        // is still drawn.
                        if (logo.getWidth() > 0) {
                            ImageView shadow = (ImageView) rootView.findViewById(R.id.imageShadowLogo);
                            int screenWidth = DeviceInfo.screenWidth;
                            int screenHeight = DeviceInfo.screenHeight;
                            // Both sizes are ints, so the ratio is truncated. A 600 by 200 logo
                            // gives 3, and its width becomes 75% of the screen. A 390 by 200 logo
                            // gives 1 and takes the other branch.
                            float ratio = logo.getWidth() / logo.getHeight();
                            if (ratio >= 2) {
                                int realWidth = (int) (screenWidth * 0.75);
                                logo.getLayoutParams().width = realWidth;
                                logo.requestLayout();
                                shadow.getLayoutParams().width = realWidth;
                                shadow.requestLayout();
                            } else {
                                // For example, with a screen height of 1920 the logo height
                                // becomes 384. The width is 390 divided by 200/384, which
                                // truncates to 748, and the shadow gets the same width.
                                int realHeight = (int) (screenHeight * 0.2);
                                logo.getLayoutParams().height = realHeight;
                                int realWidth = (int) (logo.getWidth() / ((float) logo.getHeight() / (float) realHeight));
                                logo.getLayoutParams().width = realWidth;
                                logo.requestLayout();
                                shadow.getLayoutParams().width = realWidth;
                                shadow.requestLayout();
                            }
                            logo.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
    }

    public void setupHeartButton() {
        // Modules "1", "29" and "12" get no heart. For the others the inner heart is preferred,
        // and the outer one is the fallback. The starting tint is the primary color when
        // WishListManager already holds this business, module and parent, and the text color with
        // alpha "33" otherwise.
        if (!modId.equals("1") && !modId.equals("29") && !modId.equals("12")) {
            heartButton = (ImageView) rootView.findViewById(R.id.heartButtonInner);
            if (heartButton == null) {
                heartButton = (ImageView) rootView.findViewById(R.id.heartButton);
            }
            heartButton.setVisibility(View.VISIBLE);
            int colorInnactive = AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.themeColors.getTextColor(), "33");
            int color = WishListManager.hasWishListItem(BizDataManager.AppSettings.bizInfo.getBizId(), Integer.parseInt(modId),
                    Integer.parseInt(parentId)) ? Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()) :
                    colorInnactive;
            AppUtils.setTint(heartButton, color);
            heartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Membership is checked again on every tap instead of being cached, so the
                    // toggle follows WishListManager even if the list changed elsewhere. levelNo
                    // is needed only when adding.
                    if (WishListManager.hasWishListItem(BizDataManager.AppSettings.bizInfo.getBizId(), Integer.parseInt(modId),
                            Integer.parseInt(parentId))) {
                        WishListManager.removeFromWishList(BizDataManager.AppSettings.bizInfo.getBizId(), Integer.parseInt(modId),
                                Integer.parseInt(parentId));
                        AppUtils.setTint(heartButton, AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.themeColors.getTextColor(), "33"));
                    } else {
                        WishListManager.addToWishList(BizDataManager.AppSettings.bizInfo.getBizId(), Integer.parseInt(modId),
                                Integer.parseInt(parentId), Integer.parseInt(levelNo));
                        AppUtils.setTint(heartButton, Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()));
                    }
                }
            });
        }

    }

    /**
     * crumbs is set in onCreateView, so this must be called after it.
     */
    public void clearCrumbs() {
        if (crumbs.getChildCount() > 0) {
            crumbs.removeAllViews();
        }
    }

    //===============================================================================================
    // Handlers
    //===============================================================================================

    private static class ErrorHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep the fragment alive. If the fragment
         * has been collected, the message is dropped.
         */
        private final WeakReference<BizBaseFragment> activityRef;

        public ErrorHandler(BizBaseFragment activity) {
            this.activityRef = new WeakReference<BizBaseFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BizBaseFragment activity = activityRef.get();
            if (activity != null) {
                // Only message 0 is handled: it shows errorMessage as a toast and has the activity
                // go back. Other message codes are ignored.
                if (msg.what == 0) {
                    ViewGroup viewGroup = (ViewGroup) activity.activity.findViewById(R.id.custom_toast_layout_id);
                    AppUtils.showToastDefault(activity.activity, viewGroup, activity.errorMessage, "error");
                    ((BizBaseActivity) activity.getActivity()).handleBack(true);
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Receives the result of the category fetch from setupRightDrawer on the looper thread. It
     * keeps the fragment only through a weak reference.
     */
    private static class CategoryHandler extends Handler {
        private final WeakReference<BizBaseFragment> activityRef;

        public CategoryHandler(BizBaseFragment activity) {
            this.activityRef = new WeakReference<BizBaseFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BizBaseFragment activity = activityRef.get();
            if (activity != null) {
                if (msg.what == 0) {
                    ViewGroup viewGroup = (ViewGroup) activity.activity.findViewById(R.id.custom_toast_layout_id);
                    AppUtils.showToastDefault(activity.activity, viewGroup, activity.errorMessage, "error");
                    // The progress dismissal and the back navigation run only while the fragment
                    // is still attached.
                    if (activity.getActivity() != null) {
                        ((BizBaseActivity) activity.getActivity()).dismissProgress();
                        ((BizBaseActivity) activity.getActivity()).handleBack(true);
                    }
                }
                if (msg.what == 1) {
                    try {
                        // Exceptions from building the rows are printed and not rethrown, so a
                        // failure leaves the drawer partly filled instead of crashing.
                        activity.populateCategories();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Left empty on purpose. showBottomButton registers this fragment as the button's listener, so
     * an override receives those clicks.
     */
    @Override
    public void onClick(View v) {

    }

    /*custom listener*/
    private Animation.AnimationListener slideInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The drawer counts as shown only after it has fully slid in. The shade is then dimmed
            // to black at 0.6 alpha, and hideRightDrawer undoes that.
            drawerShown = true;
            LinearLayout rightDrawerShade = (LinearLayout) getActivity().findViewById(R.id.rightDrawerShade);
            rightDrawerShade.setAlpha(0.6f);
            rightDrawerShade.setBackgroundColor(Color.BLACK);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    private Animation.AnimationListener slideOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The drawer is set to GONE only after the slide-out finishes, so it stays visible
            // while it animates away.
            drawerShown = false;
            rightDrawer.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 with a first result of granted opens the map. It uses openMap when a
        // level is selected and the menu action's openMap otherwise. A denied or empty result, as
        // when the dialog is dismissed, does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (selectedLevel == null) {
                    new BizMenuActions(activity, this).openMap();
                } else {
                    openMap();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*WEBVIEW*/

    class UrlWebViewClient extends WebViewClient {
        /**
         * When true, onPageFinished starts the first video element on the page.
         */
        public boolean autoPlay = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every branch returns true, so the WebView never follows a link by itself. A URL
            // without a host, such as a mailto link, is simply dropped.
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return true;
            }
            // Hosts that contain the app's domain string are loaded in this same WebView. Hosts
            // that contain "youtube" go to an ACTION_VIEW intent, and all other hosts are ignored.
            if (host.toLowerCase().contains(getString(R.string.paptap_domain))) {
                try {
                    view.loadUrl(url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            } else if (host.toLowerCase().contains("youtube")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (autoPlay) {
                // If the page has no video element, the script fails inside the page and nothing
                // else happens.
                view.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
            }
        }
    }

    /**
     * Callback from ResultListener. The progress is always dismissed, and only httpCode 0 shows
     * the communication error toast. Here the toast container is looked up in rootView, not in the
     * activity.
     */
    @Override
    public void onResult(int httpCode, String result) {
        ((BizBaseActivity) getActivity()).dismissProgress();
        if (httpCode == 0) {
            ViewGroup viewGroup = (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id);
            AppUtils.showToastDefault(getActivity(), viewGroup, getResources().getString(R.string.comunication_error), "error");
        }
    }

    /**
     * SHOW BUTTONS
     **/
    public void showBottomButton(String title) {
        getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.bottom_shade).setVisibility(View.VISIBLE);
        ((LinearLayout) getActivity().findViewById(R.id.saveMainLayout)).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getGradientEndColor()));
        TextView button = (TextView) getActivity().findViewById(R.id.btnSaveMainLayout);
        ((GradientDrawable) button.getBackground().mutate()).setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getAccentColor()));
        button.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getBackgroundColor())));
        button.setText(title);
        button.setOnClickListener(this);
        if (((BizBaseActivity) getActivity()).layoutType.equals("1")) {
            hideMenu();
        }
    }

    /**
     * The item is converted to a meeting before the response is read, so the meeting is returned
     * in every case, even when the JSON has no "code" or "error" key and the JSONException is only
     * printed.
     */
    public ProductInfo handleBookingResponse(JSONObject response, PTCalendarClassDate item) {
        ProductInfo meeting = ScheduleApi.toMeeting(item);
        try {
            if (response.getString("code").equals("1")) {
                // On success, deleteCartItems runs on the booking cart table before the meeting is
                // inserted. The badge is then refreshed, cartDirty is cleared, and the purchase
                // popup opens with request code 620.
                StoreOrderApi.deleteCartItems("tbl_cart_booking", "");
                StoreOrderApi.insertCartBooking(meeting);
                ((BizBaseActivity) getActivity()).updateCartBadge("tbl_cart_booking");
                ((BizBaseActivity) getActivity()).cartDirty = false;
                Intent intent = new Intent(getContext(), ActionPopUp.class); //Popup
                Bundle bundle = new Bundle();
                bundle.putString("Label", getResources().getString(R.string.menu_label_240));
                bundle.putString("Layout", "purchase");
                bundle.putBoolean("isMeeting", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, 620);
                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
            } else {
                // Only the "no_place" and "already_exist" errors show a toast. Any other error is
                // passed over without a message.
                if (response.getString("error").equals("no_place")) {
                    ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id);
                    AppUtils.showToastAutoDismiss(getActivity(), viewGroup, getResources().getString(R.string.menu_label_221), "error", false);
                }
                if (response.getString("error").equals("already_exist")) {
                    ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id);
                    AppUtils.showToastAutoDismiss(getActivity(), viewGroup, getResources().getString(R.string.menu_label_453), "error", false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meeting;
    }

    /**
     * The keyboard is hidden using rootView's window token, and the activity's popup is closed as
     * well.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        ((BizBaseActivity) getActivity()).closePopup();
    }


    /**
     * Same error handling as handleBookingResponse. On success, though, it writes no cart and
     * opens no popup activity; it shows the activity's popup and the meeting details, which report
     * back through listener.
     */
    public ProductInfo handleBookingResponseWithCallback(JSONObject response, PTCalendarClassDate item, LoyaltyPopupView.MeetingActionListener listener) {
        ProductInfo meeting = ScheduleApi.toMeeting(item);
        try {
            if (response.getString("code").equals("1")) {
                ((BizBaseActivity) getActivity()).showPopup("");
                LoyaltyPopupView.showMeetingDetails(activity, meeting, listener);
            } else {
                if (response.getString("error").equals("no_place")) {
                    ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id);
                    AppUtils.showToastAutoDismiss(getActivity(), viewGroup, getResources().getString(R.string.menu_label_221), "error", false);
                }
                if (response.getString("error").equals("already_exist")) {
                    ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id);
                    AppUtils.showToastAutoDismiss(getActivity(), viewGroup, getResources().getString(R.string.menu_label_453), "error", false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meeting;
    }


}
