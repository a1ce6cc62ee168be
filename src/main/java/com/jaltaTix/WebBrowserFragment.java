/*
 * Shows an in-app browser for one module. onCreateView themes the screen and wires the back,
 * forward, home and refresh buttons, then a background thread asks PaptapApi for the module's
 * levels and takes the first level's header as the home URL. populateCategories, run back on the
 * UI thread, configures the WebView, offsets it below the app bar and loads that URL. The
 * WebViewClient shows progress for each page, clears history after a home reload and refreshes the
 * button tints, while onClick drives navigation.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.PaptapApi;

import java.util.ArrayList;

public class WebBrowserFragment extends BizBaseFragment implements View.OnClickListener {

    WebView browserWebView;
    ImageView backButton;
    ImageView forwardButton;
    ImageView homeButton;
    ImageView refreshButton;

    /**
     * Written on the background thread and read by populateCategories and the home button; it
     * stays null when the level list is empty.
     */
    String homeUrl;

    /**
     * Set by the home button and cleared in onPageFinished, so history is wiped only after the
     * home page has loaded, leaving it as the sole entry.
     */
    boolean clearHistoryPending = false;

    // Overwrite onCreateView method
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.wbrowser, container, false);

        activity = (Activity) rootView.getContext();
        this.inflater = inflater;

        readArguments();

        applyThemeGradient(false);
        collapseToolbar();

        rootView.findViewById(R.id.container_main).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getBackgroundColor()));

        rootView.findViewById(R.id.navigationWrapper).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getBackgroundColor()));
        rootView.findViewById(R.id.navigationSeperator).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        // initialize the settings
        browserWebView = (WebView) rootView.findViewById(R.id.webview);
        backButton = (ImageView) rootView.findViewById(R.id.wb_left);
        forwardButton = (ImageView) rootView.findViewById(R.id.wb_right);
        homeButton = (ImageView) rootView.findViewById(R.id.wb_home);
        refreshButton = (ImageView) rootView.findViewById(R.id.wb_refresh);

        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        // Back and forward start dimmed with the alpha colour since there is no history yet;
        // updateNavButtons brightens them after each page finishes.
        AppUtils.setTint(backButton,AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));
        AppUtils.setTint(forwardButton,AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));
        AppUtils.setTint(homeButton,Color.parseColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));
        AppUtils.setTint(refreshButton,Color.parseColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));

        // The levels are fetched off the UI thread, and the WebView is touched only from the
        // runOnUiThread callback.
        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            @Override
            public void run() {
                try {

                    ArrayList<PTBizLevelData> levels = PaptapApi.getLevels(bizId, modId, levelNo, parentId, String.valueOf(instanceId), activity);
                    if (levels.size() > 0) {
                        homeUrl = levels.get(0).getHeader();
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            populateCategories();
                        }
                    });

                } catch (Exception e) {
                    // On any failure only errorMessage is set and populateCategories is skipped,
                    // so nothing is loaded.
                    errorMessage = activity.getResources().getString(R.string.comunication_error);
                }
            }
        }).start();

        // Layout type "1" hides the menu while browsing; onDetach shows it again for the same
        // type.
        if (((BizBaseActivity)getActivity()).layoutType.equals("1")) {
            hideMenu();
        }

        ((BizBaseActivity) getActivity()).dismissProgress();

        return rootView;

    }

    /**
     * Must run on the UI thread after homeUrl has been fetched.
     */
    private void populateCategories() {

        setHeaderText(modName);

        browserWebView.setHorizontalScrollBarEnabled(false);
        browserWebView.setVerticalScrollBarEnabled(true);
        browserWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        browserWebView.setScrollbarFadingEnabled(false);

        // A wide viewport with overview mode, plus the smallest initial scale set below, starts
        // pages zoomed out to their full width; caching is off, so every load fetches fresh
        // content.
        final WebSettings settings = browserWebView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        browserWebView.loadUrl(homeUrl);
        browserWebView.setInitialScale(1);

        // The top margin is the app bar height minus the status bar and 10 dp, with 52 dp standing
        // in when there is no app bar; a 168 px bar, a 72 px status bar and 30 px for 10 dp give
        // 66 px.
        final int defaultHeight = AppUtils.dpToPx(52);
        final AppBarLayout appBarLayout = ((AppBarLayout) getActivity().findViewById(R.id.appbar));
        int resultHeight = 0;
        if(appBarLayout != null){
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            resultHeight = params.height;
        }
        else
            resultHeight = defaultHeight;

        ViewGroup.MarginLayoutParams vp = (ViewGroup.MarginLayoutParams) browserWebView.getLayoutParams();
        vp.topMargin = resultHeight - AppUtils.getStatusBarHeight((Context) getActivity()) - AppUtils.dpToPx(10);
        browserWebView.setLayoutParams(vp);

        // Asks parent views not to intercept the gesture so scrolling stays inside the page;
        // returning false still lets the WebView handle the touch itself.
        browserWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // The string overload serves older devices and the request overload API 24 and up; both
        // defer to handleUrl, whose false result keeps every link loading inside this WebView.
        browserWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(Uri.parse(url));
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl());
            }

            // The progress indicator shown at each page start is dismissed again in
            // onPageFinished.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                ((BizBaseActivity) getActivity()).showProgress("");
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                ((BizBaseActivity) getActivity()).dismissProgress();

                if (clearHistoryPending) {
                    browserWebView.clearHistory();
                    clearHistoryPending = false;
                }

                updateNavButtons();
            }

            private boolean handleUrl(Uri http) {
                String host = http.getHost();
                String scheme = http.getScheme();
                return false;
            }
        });

        // The alert hook only delegates to the default WebChromeClient behaviour.
        browserWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

    }


    /**
     * Full primary colour marks a direction that canGoBack or canGoForward allows, and the alpha
     * variant marks one that is unavailable.
     */
    private void updateNavButtons() {
        if (browserWebView.canGoBack()) {
            AppUtils.setTint(backButton,Color.parseColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));
        } else {
            AppUtils.setTint(backButton,AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));
        }
        if (browserWebView.canGoForward()) {
            AppUtils.setTint(forwardButton,Color.parseColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));
        } else {
            AppUtils.setTint(forwardButton,AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));
        }
    }


    /**
     * Reverses the hideMenu that onCreateView applies for layout type "1", and also its
     * collapseToolbar.
     */
    @Override
    public void onDetach() {

        super.onDetach();
        if (((BizBaseActivity)getActivity()).layoutType.equals("1")) {
            showMenu();
        }
        expandToolbar();
    }


    /**
     * Back and forward act only when history allows; home sets the history-clear flag before
     * reloading the home URL, and refresh reloads the current page.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wb_left) {
            if (browserWebView.canGoBack())
                browserWebView.goBack();
        }

        if (v.getId() == R.id.wb_right) {
            if (browserWebView.canGoForward())
                browserWebView.goForward();
        }

        if (v.getId() == R.id.wb_home) {
            clearHistoryPending = true;
            browserWebView.loadUrl(homeUrl);
        }

        if (v.getId() == R.id.wb_refresh) {
            browserWebView.reload();
        }
    }
}
