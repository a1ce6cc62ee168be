/*
 * Builds the admin home screen: a two-page ViewFlipper with an app header and management buttons
 * on page 0 and statistics on page 1, plus dot indicators, a header shade that fades with
 * scrolling, and a customer fetch when a notification is pending. onCreate starts the customer
 * request, and the CustomerService callback (onResponse) opens the chat screen with the parsed
 * customer. onCreateView inflates the layout, binds the header and buttons, and attaches the swipe
 * handlers only when BizUtils.hasPermission("home") is false. Flips from swipes or dot taps go
 * through updateDots, which syncs the dots, the bottom bar and the shade, and fills the statistics
 * sections on the first visit to page 1. Each chart is an HTML asset template with its "##data##"
 * marker replaced by data from BizDataHelper and loaded into a WebView.
 */
package com.lormeDex;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.admin.elements.BizDataHelper;
import com.admin.elements.BizUtils;
import com.admin.elements.CustomerService;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.global.ScrollListener;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import devTools.AppUtils;
import ui.objects.CornerTransformation;
import ui.objects.ScrollViewExt;

/**
 * Fragment that handles its own clicks, the CustomerService callbacks and the stats scroll
 * callbacks. Almost every method reads app state through ((MyApp) getActivity()).appData, so it
 * expects to be hosted by MyApp.
 */
@SuppressWarnings("Convert2Lambda")
public class AdminPreviewFragment extends BaseFormFragment implements View.OnClickListener, CustomerService.ResponseListener, ScrollListener {

    /**
     * X coordinate of the last ACTION_DOWN. Both touch listeners write and read it, so the current
     * gesture's ACTION_UP is compared with its own down point.
     */
    private float downX;

    /**
     * Two-page flipper; the code treats child 0 as the manage page and child 1 as the stats page.
     */
    private ViewFlipper flipper;

    private ImageView dot0;
    private ImageView dot1;
    private ImageView headerShade2;
    /**
     * Guards loadAllSections so page 1 is filled once per visible period. onPause clears it.
     */
    private boolean statsLoaded;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pending-notification flag is read here before onCreateView clears it, so this
        // request starts before the flag is reset.
        super.onCreate(savedInstanceState);
        // getActivity() can be null if the fragment is not attached yet; in that case no request
        // is started.
        if (getActivity() != null) {

            final MyApp myApp = (MyApp) getActivity();

            if (myApp.appData != null && myApp.appData.hasPendingNotification()) {
                // Marks the activity result as notification-driven. The customer details then
                // arrive through onResponse.
                getActivity().setResult(MyApp.RESULT_NOTIFICATION, null);
                // get customer
                CustomerService customerService = new CustomerService(this);
                customerService.fetchCustomerDetails(myApp.appData.getAppId(), myApp.appData.getChatCustId());
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is created before the error check so the toast can find its custom layout
        // inside the inflated view.
        rootView = inflater.inflate(R.layout.admin_preview_manage_fragment, container, false);
        // check for error
        if (getActivity() != null && ((MyApp) getActivity()).appData.hasError()) {
            ((MyApp) getActivity()).appData.setHasError(false);
            // The error flag is cleared before the toast is shown, so the same message is not
            // shown again the next time the view is created.
            AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), ((MyApp) getActivity()).appData.getErrorMessage(), "error", false);
        }

        // Called after rootView is set; BaseFormFragment may rely on that field.
        super.onCreateView(inflater, container, savedInstanceState);

        // hide overlay
        ((MyApp) getActivity()).hideOverlay();

        flipper = (ViewFlipper) rootView.findViewById(R.id.manageFlipper);

        headerShade2 = (ImageView) rootView.findViewById(R.id.header_shade);

        /**
         * GUI events
         */

        dot0 = (ImageView) rootView.findViewById(R.id.dot0);
        dot0.setOnClickListener(this);
        // Page 0 is the starting page, so its dot starts in the active colour. dot1 keeps its
        // layout colour until updateDots runs.
        AppUtils.setTint(dot0, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        dot1 = (ImageView) rootView.findViewById(R.id.dot1);
        dot1.setOnClickListener(this);

        // The dots wrapper is shown or hidden by the "home" permission, the same key that decides
        // below whether swiping is enabled.
        BizUtils.setPermissionVisibility(rootView.findViewById(R.id.dotsWrapper), "home");


        rootView.findViewById(R.id.editApp).setOnClickListener(this);
        rootView.findViewById(R.id.engageApp).setOnClickListener(this);
        rootView.findViewById(R.id.promoteApp).setOnClickListener(this);

        // scroll listener
        ((ScrollViewExt) rootView.findViewById(R.id.statsScroll)).setScrollViewListener(this);

        // pending notification - show loading and reset the flag
        if (((MyApp) getActivity()).appData.hasPendingNotification()) {
            // Shows the loading progress while the customer request started in onCreate is
            // running. hideProgress in onResponse ends it.
            getActivity().runOnUiThread(() -> ((MyApp) getActivity()).showProgress("loading"));

            ((MyApp) getActivity()).appData.setPendingNotification(false);
        }

        // The header is filled on every view creation. The stats sections wait until page 1 is
        // first shown.
        loadAppHeader();

        if (!BizUtils.hasPermission("home")) {
            // Swipe handling is installed only on this branch; otherwise the flipper changes pages
            // only through the dots.
            validateAndSave();
        }

        return rootView;
    }


    /**
     * Attaches swipe-to-flip listeners to both the stats ScrollView and the flipper. A swipe flips
     * only when the horizontal travel between down and up is at least 400 pixels.
     */
    private void validateAndSave() {

        // The stats page scrolls vertically, so its touch listener handles horizontal swipes that
        // begin inside it.
        final ScrollView statsScroll = (ScrollView) rootView.findViewById(R.id.statsScroll);
        //noinspection AnonymousHasLambdaAlternative
        statsScroll.setOnTouchListener(new View.OnTouchListener() {


            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent touchevent) {
                // Page index before this event, so the dot update below can tell whether a flip
                // happened.
                final int shownBefore = flipper.getDisplayedChild();
                switch (touchevent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        // Stops the parent views from intercepting the rest of this gesture, so
                        // the ACTION_UP reaches this listener.
                        statsScroll.requestDisallowInterceptTouchEvent(true);
                        // when user first touches the screen we get the x coordinate
                        downX = touchevent.getX();
                        // Returning true for the down event makes the ScrollView the target of the
                        // gesture. Later events return false so the ScrollView can still scroll.
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        float currentX = touchevent.getX();
                        // Finger moved right, so the listener goes back to the previous page.
                        // Example: down at 100 and up at 600 gives a diff of 500; on page 1 that
                        // calls showPrevious, while a diff of 300 does nothing.
                        if (downX < currentX) {
                            float diff = currentX - downX;
                            Log.i("SCROLL left to right", String.valueOf(diff));

                            // No previous page from page 0, and short drags are ignored. The break
                            // leaves the switch, so the opposite-direction check is also skipped.
                            if (flipper.getDisplayedChild() == 0 || diff < 400) {
                                break;
                            }
                            // The animations are set before each flip so the slide direction
                            // matches the swipe.
                            flipper.setInAnimation(getContext(), R.anim.slide_in_left);
                            flipper.setOutAnimation(getContext(), R.anim.slide_out_right);
                            flipper.showPrevious();
                        }
                        // Finger moved left, so the listener goes to the next page, but only from
                        // page 0 and only for a travel of 400 or more.
                        if (downX > currentX) {
                            float diff = downX - currentX;
                            Log.i("SCROLL right to left", String.valueOf(diff));
                            if (flipper.getDisplayedChild() == 1 || diff < 400) {
                                break;
                            }
                            flipper.setInAnimation(getContext(), R.anim.slide_in_right);
                            flipper.setOutAnimation(getContext(), R.anim.slide_out_left);
                            flipper.showNext();
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Runs after a flip, and after every event while page 1 is shown, so the dots
                // match the page shown. The stats are loaded the first time page 1 is shown.
                int child = flipper.getDisplayedChild();
                // A tap on page 1 also triggers an update, but statsLoaded keeps the sections from
                // reloading.
                if (child != shownBefore || child == 1) {
                    updateDots(child);
                }


                // Returns false so the ScrollView's own scrolling still handles the non-down
                // events.
                return false;
            }
        });

        // Same swipe rule as the stats listener, for touches on the flipper itself. Here
        // updateDots runs after every event, whether or not the page changed.
        flipper.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent touchevent) {

                switch (touchevent.getAction()) {
                    // when user first touches the screen we get the x coordinate
                    case MotionEvent.ACTION_DOWN: {
                        downX = touchevent.getX();
                        // Returning true keeps the flipper receiving the rest of the gesture,
                        // including the ACTION_UP checked below.
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        float currentX = touchevent.getX();
                        if (downX < currentX) {
                            float diff = currentX - downX;
                            Log.i("left to right", String.valueOf(diff));

                            // The 400-pixel threshold and the page bound are the same here as in
                            // the stats listener.
                            if (flipper.getDisplayedChild() == 0 || diff < 400) {
                                break;
                            }


                            flipper.setInAnimation(getContext(), R.anim.slide_in_left);
                            flipper.setOutAnimation(getContext(), R.anim.slide_out_right);
                            flipper.showPrevious();
                        }
                        if (downX > currentX) {
                            float diff = downX - currentX;
                            Log.i("right to left", String.valueOf(diff));
                            if (flipper.getDisplayedChild() == 1 || diff < 400) {
                                break;
                            }
                            flipper.setInAnimation(getContext(), R.anim.slide_in_right);
                            flipper.setOutAnimation(getContext(), R.anim.slide_out_left);
                            flipper.showNext();
                        }
                        break;
                    }
                    default:
                        break;
                }

                int child = flipper.getDisplayedChild();
                // Because this runs for every event on page 0 as well, fadeOutShade and
                // showBottomBar are called again on each touch there.
                updateDots(child);

                return false;
            }
        });
    }


    /**
     * First sets both dots to white at 35% alpha, then tints the active dot. It also applies the
     * side effects of each page: the bottom bar, the shade, and the one-time stats load. Positions
     * other than 0 and 1 leave both dots dimmed.
     */
    private void updateDots(int position) {

        // The dot views are looked up again from rootView, so the fields always point at the
        // current layout's views.
        dot0 = (ImageView) rootView.findViewById(R.id.dot0);
        dot1 = (ImageView) rootView.findViewById(R.id.dot1);

        AppUtils.setTintWithAlpha(dot0, ContextCompat.getColor(getActivity(), R.color.white), 0.35f);
        AppUtils.setTintWithAlpha(dot1, ContextCompat.getColor(getActivity(), R.color.white), 0.35f);

        switch (position) {
            case 0:
                AppUtils.setTint(dot0, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                // On page 0 the header shade is hidden and the bottom bar is shown again.
                fadeOutShade();
                ((MyApp) getActivity()).showBottomBar();
                break;
            case 1:
                AppUtils.setTint(dot1, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                ((MyApp) getActivity()).setBottomBarVisible(false);
                // The flag is set after loading; if a section throws, it stays false and the next
                // visit to page 1 tries again.
                if (!statsLoaded) {
                    loadAllSections();
                    statsLoaded = true;
                }
                break;
        }

    }


    /**
     * Header Methods
     */
    private void loadAppHeader() {
        ((TextView) rootView.findViewById(R.id.appName)).setText(((MyApp) getActivity()).appData.getAppName());

        // icon
        ((MyApp) getActivity()).appIconView = (ImageView) rootView.findViewById(R.id.appIcon);
        ((MyApp) getActivity()).appIconView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Keeps the listener until the icon has a width, then removes it. Returning true
                // never cancels the draw.
                if (((MyApp) getActivity()).appIconView.getWidth() > 0) {
                    ((MyApp) getActivity()).appIconView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });

        // The icon URL is the stored base URL preference plus "/icon/" and the icon image name.
        // AppUtils.chooseUrl then picks the address that is actually loaded from that URL and the
        // same name.
        String url = String.format("%s/icon/%s", AppUtils.getPreference("paptapUrl", this.getContext()), ((MyApp) getActivity()).appData.getIconImageName());
        String finalUrl = AppUtils.chooseUrl(url, ((MyApp) getActivity()).appData.getIconImageName());
        // Picasso loads the icon asynchronously with rounded corners (0.25 ratio) into the view
        // stored on MyApp, so other code holding appIconView sees the same image.
        Picasso.with(getContext()).load(finalUrl).transform(new CornerTransformation(0.25f)).into(((MyApp) getActivity()).appIconView);
    }

    /**
     * Manage Methods
     */
    private void loadAllSections() {
        // Order of the sections on the stats page. Each method binds its own views and reads
        // appData directly.
        bindPublishStatus();
        loadInstallsChart();
        loadLocationChart();

        bindRevenueCards();

        loadEntriesChart();

        bindPushAndCoupons();

        loadTopScreenChart();
    }

    /**
     * Maps each store status code to a label and a tint: "2" approved in green, "3" or "4"
     * rejected in red, "1" submitted in orange, and anything else not published in gray.
     */
    private void bindPublishStatus() {
        // Tapping the publish card opens SubmissionFragment through onClick.
        rootView.findViewById(R.id.publishLayout).setOnClickListener(this);

        AppUtils.setTint((ImageView) rootView.findViewById(R.id.publishIcon), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

        // Android Status
        ImageView androidIcon = (ImageView) rootView.findViewById(R.id.androidIcon);
        // equals is called on the returned status, so each status getter must return a non-null
        // string or this throws.
        if (((MyApp) getActivity()).appData.getAndroidStatus().equals("2")) {
            ((TextView) rootView.findViewById(R.id.androidIconLabel)).setText(getResources().getString(R.string.stats_approved));
            AppUtils.setTint(androidIcon, ContextCompat.getColor(getActivity(), R.color.stats_green));
        } else if (((MyApp) getActivity()).appData.getAndroidStatus().equals("3") || ((MyApp) getActivity()).appData.getAndroidStatus().equals("4")) {
            ((TextView) rootView.findViewById(R.id.androidIconLabel)).setText(getResources().getString(R.string.stats_rejected));
            AppUtils.setTint(androidIcon, ContextCompat.getColor(getActivity(), R.color.red));
        } else if (((MyApp) getActivity()).appData.getAndroidStatus().equals("1")) {
            ((TextView) rootView.findViewById(R.id.androidIconLabel)).setText(getResources().getString(R.string.stats_submited));
            AppUtils.setTint(androidIcon, ContextCompat.getColor(getActivity(), R.color.paptapOrange));
        } else {
            ((TextView) rootView.findViewById(R.id.androidIconLabel)).setText(getResources().getString(R.string.stats_not_published));
            AppUtils.setTint(androidIcon, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        }

        // iOS Status
        ImageView iosIcon = (ImageView) rootView.findViewById(R.id.iosIcon);
        // Same code-to-label mapping for the iOS status.
        if (((MyApp) getActivity()).appData.getIosStatus().equals("2")) {
            ((TextView) rootView.findViewById(R.id.iosIconLabel)).setText(getResources().getString(R.string.stats_approved));
            AppUtils.setTint(iosIcon, ContextCompat.getColor(getActivity(), R.color.stats_green));
        } else if (((MyApp) getActivity()).appData.getIosStatus().equals("3") || ((MyApp) getActivity()).appData.getIosStatus().equals("4")) {
            ((TextView) rootView.findViewById(R.id.iosIconLabel)).setText(getResources().getString(R.string.stats_rejected));
            AppUtils.setTint(iosIcon, ContextCompat.getColor(getActivity(), R.color.red));
        } else if (((MyApp) getActivity()).appData.getIosStatus().equals("1")) {
            ((TextView) rootView.findViewById(R.id.iosIconLabel)).setText(getResources().getString(R.string.stats_submited));
            AppUtils.setTint(iosIcon, ContextCompat.getColor(getActivity(), R.color.paptapOrange));
        } else {
            ((TextView) rootView.findViewById(R.id.iosIconLabel)).setText(getResources().getString(R.string.stats_not_published));
            AppUtils.setTint(iosIcon, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        }

        // Amazon Status
        ImageView amazonIcon = (ImageView) rootView.findViewById(R.id.amazonIcon);
        // Same code-to-label mapping for the Amazon status.
        if (((MyApp) getActivity()).appData.getAmazonStatus().equals("2")) {
            ((TextView) rootView.findViewById(R.id.amazonIconLabel)).setText(getResources().getString(R.string.stats_approved));
            AppUtils.setTint(amazonIcon, ContextCompat.getColor(getActivity(), R.color.stats_green));
        } else if (((MyApp) getActivity()).appData.getAmazonStatus().equals("3") || ((MyApp) getActivity()).appData.getAmazonStatus().equals("4")) {
            ((TextView) rootView.findViewById(R.id.amazonIconLabel)).setText(getResources().getString(R.string.stats_rejected));
            AppUtils.setTint(amazonIcon, ContextCompat.getColor(getActivity(), R.color.red));
        } else if (((MyApp) getActivity()).appData.getAmazonStatus().equals("1")) {
            ((TextView) rootView.findViewById(R.id.amazonIconLabel)).setText(getResources().getString(R.string.stats_submited));
            AppUtils.setTint(amazonIcon, ContextCompat.getColor(getActivity(), R.color.paptapOrange));
        } else {
            ((TextView) rootView.findViewById(R.id.amazonIconLabel)).setText(getResources().getString(R.string.stats_not_published));
            AppUtils.setTint(amazonIcon, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        }
        ((TextView) rootView.findViewById(R.id.publishLabel)).setText(getResources().getString(R.string.stats_publish));

        // hide submission card if not permission
        BizUtils.setPermissionVisibility(rootView.findViewById(R.id.publishLayout), "submissionForm");
        // The card and its separator share the "submissionForm" key so they are shown or hidden
        // together.
        BizUtils.setPermissionVisibility(rootView.findViewById(R.id.publishHolderSeparator), "submissionForm");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadInstallsChart() {
        // Web View
        WebView mWebView = (WebView) rootView.findViewById(R.id.webView_installs);
        // Each chart method loads an asset template, substitutes the data and renders it in a
        // WebView.
        mWebView.setPadding(0, 0, 0, 0);
        //noinspection AnonymousHasLambdaAlternative
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps the chart from reacting to gestures.
                return true;
            }
        });

        // The template is an asset text file. Its "##data##" marker is replaced with the series
        // built from the install statistics.
        String htmlString = AppUtils.readAssetAsString("charts/installs.txt", getContext());

        String subStrToReplace = "##data##";
        String replaceStr = BizDataHelper.buildInstallsData(((MyApp) getActivity()).appData.getStatsInstall());


        // String.replace swaps every occurrence of the marker, not only the first.
        htmlString = htmlString.replace(subStrToReplace, replaceStr);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the template's chart script to run. LOAD_NO_CACHE makes the
        // page use fresh data on each load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        mWebView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", null);

        // below lollipop / hide
        if (Build.VERSION.SDK_INT < 21) {
            // Before API 21 the chart is still loaded, but it is hidden and replaced by the
            // old-version message.
            mWebView.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.no_data_installs)).setText(getResources().getString(R.string.graph_old_version));
            rootView.findViewById(R.id.no_data_installs).setVisibility(View.VISIBLE);
        }


    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadLocationChart() {
        // Web View
        WebView mWebView = (WebView) rootView.findViewById(R.id.webView_installLocation);
        mWebView.setPadding(0, 0, 0, 0);
        // Same template flow as the installs chart, using the location statistics.
        mWebView.setPadding(0, 0, 0, 0);
        //noinspection AnonymousHasLambdaAlternative
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        String htmlString = AppUtils.readAssetAsString("charts/location.txt", getContext());

        String subStrToReplace = "##data##";
        // Location statistics are serialized by BizDataHelper into the form the location template
        // expects.
        String replaceStr = BizDataHelper.buildLocationsData(((MyApp) getActivity()).appData.getStatsLocation());

        htmlString = htmlString.replace(subStrToReplace, replaceStr);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        mWebView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", null);

        // below lollipop / hide
        if (Build.VERSION.SDK_INT < 21) {
            mWebView.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.no_data_Locations)).setText(getResources().getString(R.string.graph_old_version));
            rootView.findViewById(R.id.no_data_Locations).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the total revenue, currency and installs counts as strings from appData.
     */
    private void bindRevenueCards() {
        // Revenue Cards
        ((TextView) rootView.findViewById(R.id.revenueTotal)).setText(((MyApp) getActivity()).appData.getTotalRevenue());
        ((TextView) rootView.findViewById(R.id.revenueCurrency)).setText(((MyApp) getActivity()).appData.getBillingCurrency());
        ((TextView) rootView.findViewById(R.id.installTotal)).setText(((MyApp) getActivity()).appData.getInstalls());

        // big markets
        BizUtils.setPermissionVisibility(rootView.findViewById(R.id.appStoreCard), "showBigMarkets");

        // BizUtils visibility - business and admin
        if (BizUtils.hasPermission("revenueGraph") || !(((MyApp) getActivity()).appData.isAdmin() || ((MyApp) getActivity()).appData.isClient())) {
            // The revenue card is hidden when hasPermission("revenueGraph") is true, or when the
            // user is neither admin nor client.
            rootView.findViewById(R.id.revenueCard).setVisibility(View.GONE);
        }
        if (BizUtils.hasPermission("installsCount") || !(((MyApp) getActivity()).appData.isAdmin() || ((MyApp) getActivity()).appData.isClient())) {
            // The installs card follows the same rule with the "installsCount" key.
            rootView.findViewById(R.id.installsCard).setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadEntriesChart() {
        // Web View
        WebView mWebView = (WebView) rootView.findViewById(R.id.webView_entries);
        mWebView.setPadding(0, 0, 0, 0);
        //noinspection AnonymousHasLambdaAlternative
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // check data
        if (((MyApp) getActivity()).appData.getEntries().size() > 0) {
            mWebView.setPadding(0, 0, 0, 0);

            String htmlString = AppUtils.readAssetAsString("charts/entries.txt", getContext());

            String subStrToReplace = "##data##";
            // buildEntriesData is only called when there is at least one entry.
            String replaceStr = BizDataHelper.buildEntriesData(((MyApp) getActivity()).appData.getEntries());

            htmlString = htmlString.replace(subStrToReplace, replaceStr);

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
            mWebView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", null);

        } else {
            mWebView.setVisibility(View.GONE);
            rootView.findViewById(R.id.no_data_entries).setVisibility(View.VISIBLE);
        }
        // below lollipop / hide
        if (Build.VERSION.SDK_INT < 21) {
            // Before API 21 this runs after either branch above, so the no-data view shows the
            // old-version text even when entries exist.
            mWebView.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.no_data_entries)).setText(getResources().getString(R.string.graph_old_version));
            rootView.findViewById(R.id.no_data_entries).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The push and coupon cards are shown only for account type 0. Any other type hides both.
     */
    private void bindPushAndCoupons() {
        // activities
        if (((MyApp) getActivity()).appData.getAccountType() != 0) {
            rootView.findViewById(R.id.pushCard).setVisibility(View.GONE);
            rootView.findViewById(R.id.couponCard).setVisibility(View.GONE);
        } else {
            // Push Card
            ((TextView) rootView.findViewById(R.id.pushTotal)).setText(((MyApp) getActivity()).appData.getPushLeft());
            // Coupon Card
            ((TextView) rootView.findViewById(R.id.couponTotal)).setText(((MyApp) getActivity()).appData.getCouponsLeft());

            // BizUtils visibility - business and admin
            BizUtils.setAdminVisibility(rootView.findViewById(R.id.pushCard), ((MyApp) getActivity()).appData.isAdmin());
            // Even for account type 0, setAdminVisibility can still hide the cards based on
            // isAdmin.
            BizUtils.setAdminVisibility(rootView.findViewById(R.id.couponCard), ((MyApp) getActivity()).appData.isAdmin());
        }
    }

    /**
     * Same flow as the entries chart, using the top pages list and the topscreen template.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadTopScreenChart() {
        // Web View
        WebView mWebView = (WebView) rootView.findViewById(R.id.webView_topScreen);
        mWebView.setPadding(0, 0, 0, 0);
        //noinspection AnonymousHasLambdaAlternative
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // check data
        if (((MyApp) getActivity()).appData.getStatsTopPages().size() > 0) {
            mWebView.setPadding(0, 0, 0, 0);

            String htmlString = AppUtils.readAssetAsString("charts/topscreen.txt", getContext());

            String subStrToReplace = "##data##";
            String replaceStr = BizDataHelper.buildTopScreensData(((MyApp) getActivity()).appData.getStatsTopPages());

            htmlString = htmlString.replace(subStrToReplace, replaceStr);

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
            mWebView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", null);

        } else {
            mWebView.setVisibility(View.GONE);
            rootView.findViewById(R.id.no_data_top_screen).setVisibility(View.VISIBLE);
        }
        // below lollipop / hide
        if (Build.VERSION.SDK_INT < 21) {
            // On old platform versions the chart is hidden after either branch and the no-data
            // text is replaced.
            mWebView.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.no_data_top_screen)).setText(getResources().getString(R.string.graph_old_version));
            rootView.findViewById(R.id.no_data_top_screen).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the header shade in. Alpha is set to 1 right away, so later calls skip the animation
     * until fadeOutShade resets it.
     */
    @Override
    public void populateForm() {
        // The alpha check makes repeated scroll callbacks start the fade-in only once.
        if (headerShade2.getAlpha() != 1) {

            Animation fadeInAnimation = android.view.animation
                    .AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
            headerShade2.startAnimation(fadeInAnimation);
            // Without this, every scroll event would restart the fade-in.
            headerShade2.setAlpha(1f);

        }
    }

    /**
     * Fades the header shade out. Alpha only becomes 0 when the animation ends, so calls made
     * while it runs start the fade again.
     */
    @Override
    public void fadeOutShade() {
        // fade out
        if (headerShade2.getAlpha() != 0) {

            Animation fadeOutAnimation = android.view.animation
                    .AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
            // The listener is attached right after start; onAnimationEnd still fires because the
            // animation ends on a later frame.
            headerShade2.startAnimation(fadeOutAnimation);
            //noinspection AnonymousHasLambdaAlternative
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                // Setting alpha in onAnimationEnd keeps the view hidden after the animation
                // finishes, and the alpha checks then see the new state.
                @Override
                public void onAnimationEnd(Animation animation) {
                    //set invis
                    headerShade2.setAlpha(0f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }


    @Override
    public void onPause() {
        // Clearing the flag makes the stats sections rebuild with current appData the next time
        // page 1 is shown after resuming.
        statsLoaded = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // user button visibility
        if (!BizUtils.hasPermission("userActionsButton") && !BizUtils.hasPermission("users")) {
            // The activity's floating button (fab) is shown only when both permission checks are
            // false. This runs before super.onResume.
            getActivity().findViewById(R.id.fab).setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    @Override
    public void onDetach() {
            super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the fragment checks which of its own views
        // was clicked.
        super.onClick(v);

        // A dot only flips when the flipper is not already on that page. With two pages,
        // showPrevious from page 1 lands on page 0.
        if (v.getId() == R.id.dot0 && flipper.getDisplayedChild() != 0) {
            AppUtils.logFirebaseEvent("flip_to_manage", ((MyApp) getActivity()).appData.getAppId(), "User", "Click");
            flipper.setInAnimation(getContext(), R.anim.slide_in_left);
            flipper.setOutAnimation(getContext(), R.anim.slide_out_right);
            flipper.showPrevious();
            // updateDots is called directly because a programmatic flip does not go through the
            // touch listeners.
            updateDots(0);
        }
        // Tapping dot1 from page 0 flips to the stats page, and updateDots(1) then loads the stats
        // the first time.
        if (v.getId() == R.id.dot1 && flipper.getDisplayedChild() != 1) {
            AppUtils.logFirebaseEvent("flip_to_stats", ((MyApp) getActivity()).appData.getAppId(), "User", "Click");
            flipper.setInAnimation(getContext(), R.anim.slide_in_right);
            flipper.setOutAnimation(getContext(), R.anim.slide_out_left);
            flipper.showNext();
            updateDots(1);
        }

        if (v.getId() == R.id.editApp) {
            AppUtils.logFirebaseEvent("click_edit_app", ((MyApp) getActivity()).appData.getAppId(), "User", "Click");
            Bundle previewArgs = new Bundle();
            // The edit, promote and engage buttons all open EditFragment; only the mType argument
            // ("edit", "promote" or "engage") differs.
            previewArgs.putString("mType", "edit");
            //addFragment
            ((MyApp) getActivity()).addFragment("EditFragment", true, previewArgs);
        }

        if (v.getId() == R.id.promoteApp) {
            AppUtils.logFirebaseEvent("click_promote_app", ((MyApp) getActivity()).appData.getAppId(), "User", "Click");
            Bundle previewArgs = new Bundle();
            previewArgs.putString("mType", "promote");
            //addFragment
            ((MyApp) getActivity()).addFragment("EditFragment", true, previewArgs);
        }
        if (v.getId() == R.id.engageApp) {
            AppUtils.logFirebaseEvent("click_engage_app", ((MyApp) getActivity()).appData.getAppId(), "User", "Click");
            Bundle previewArgs = new Bundle();
            previewArgs.putString("mType", "engage");
            //addFragment
            ((MyApp) getActivity()).addFragment("EditFragment", true, previewArgs);
        }

        if (v.getId() == R.id.publishLayout) {
            // Every handled click logs an analytics event with the app id before navigating.
            AppUtils.logFirebaseEvent("click_publish_app", ((MyApp) getActivity()).appData.getAppId(), "User", "Click");
            ((MyApp) getActivity()).addFragment("SubmissionFragment", true);
        }


    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // Called on every scroll change, so the fade methods below rely on their own alpha checks
        // to avoid restarting.
        Log.i("Scroll view: " , String.format("%s, %s, %s, %s", x, y, oldx, oldy));

        // Only the exact top position (y == 0) hides the shade. Any other offset shows it.
        if (y == 0) {
            fadeOutShade();
        } else {
            populateForm();
        }
    }

    @Override
    public void onResponse(int code, Object data) {
        // The response can arrive after the fragment is detached; a null activity skips all
        // handling.
        if (getActivity() != null) {
            // Code 0 is treated as an error whose data is the message string. The progress is
            // hidden so the loading view does not stay on screen.
            if (code == 0) {
                ((MyApp) getActivity()).hideProgress();
                // Show error message.
                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) data, "error", false);
            }
            // customerDetailsRequestCode carries a PTCustomerData. The parsed customer is marked as
            // coming from a push, then passed to ChatFragment.
            if (code == customerDetailsRequestCode) {
                // parse customer
                PTCustomerData ptCustomerData = (PTCustomerData) data;
                // The response data is cast to PTCustomerData, and its details are parsed into a
                // PTCustomer by CustomerService.
                PTCustomer customer = CustomerService.parseCustomer(ptCustomerData.getDetails());

                customer.setFromChat(true);
                // show chat fragment
                Bundle chatBundle = new Bundle();
                // The customer travels to ChatFragment as a Serializable argument under the
                // "customer_data" key.
                chatBundle.putSerializable("customer_data", customer);
                ((MyApp) getActivity()).addFragment("ChatFragment", true, chatBundle);

                ((MyApp) getActivity()).hideProgress();
            }

        }
    }

}
