/*
 * Shows the detail screen for one market business and lets the user install, remove, preview and
 * rate it. onCreate styles the collapsing header and sends request task 1. onResult then replaces
 * the business object with the parsed response, and setupDescription builds the description,
 * modules, rating chart and reviews from it. Install and removal run on worker threads that report
 * back through AppHandler messages 0, 1 and 2, which restyle the buttons and update the saved
 * favorites list. Rating flows through showReviewPrompt, showRatePopup and submitRating, and the
 * task 2 response refreshes the rating views.
 */
package com.elroZo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.Features;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.Review;
import com.admin.elements.CustomerService;
import com.admin.elements.MarketJsonParser;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;
import devTools.KeyboardPaddingHelper;
import devTools.PaptapApi;
import devTools.ShortcutHelper;
import devTools.apiClass;

import app.device.DeviceInfo;

import it.sephiroth.android.library.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own button clicks through onClick and the results of background requests through
 * onResult. The request's task number, 1 for business details or 2 for a rating submission, tells
 * onResult how to parse the response.
 */
public class MainApp extends MarketActivity implements View.OnClickListener, devTools.ResultListener {
    /**
     * Recreated before each install, removal and status check, so it always targets the current
     * business id.
     */
    private BizDataManager installer;
    /**
     * Set while an install worker runs. While it is set, onBackPressed and the back arrow do
     * nothing, so the screen cannot be left mid-install. The worker clears it on every exit path.
     */
    private boolean installing = false;
    /**
     * Added to the vertical target of the collapse animation, because the icon's measured y is
     * relative to the toolbar and not to the window.
     */
    private int statusBarHeight;
    /**
     * Created on the UI thread in installApp and handed to the install worker so it can report
     * progress. AppHandler dismisses it again on every message.
     */
    private ProgressDialog progressDialog;
    /**
     * Written by a worker thread just before it sends message 0. The handler shows it as the error
     * toast.
     */
    private String errorMessage;

    /**
     * Working copy of the list saved under the "Favorites" preference. It is reloaded from that
     * preference before each change in onInstalled and onUninstalled.
     */
    ArrayList<MarketBizObject> favorites = new ArrayList<>();
    /**
     * Created with the activity on the main thread, so its messages are handled there. Worker
     * threads can therefore change the UI by sending it a message code.
     */
    private final AppHandler appHandler = new AppHandler(this);
    private AlertDialog alertDialog = null;
    private LayoutInflater inflater;
    private Typeface titleFont;

    private ImageView smallIcon, appIcon, backdrop;
    private RelativeLayout appIconWrapper;
    private LinearLayout appIconShadow;
    private View gradientView;
    private TextView subtitle;

    /**
     * Numeric id of the module whose name label is currently expanded, or -1 when none is. Only
     * one label is open at a time.
     */
    private int expandedModuleIndex = -1;
    public ImageManager tools;
    /**
     * The popup content container filled by showRatePopup. submitRating reads the rating and text
     * from it, so the popup must have been shown first.
     */
    View popupView;

    /**
     * Positions captured once by the pre-draw listeners in onCreate. They stay 0 until those
     * listeners fire, and the offset listener skips its interpolation while the icon values are
     * still 0.
     */
    float smallIconY = 0, smallIconX = 0, appIconY = 0, appIconX = 0, wrapperY = 0, wrapperX = 0;
    float smallIconWidth = 0, smallIconHeight = 0, appIconWidth = 0, appIconHeight = 0, wrapperWidth = 0, wrapperHeight = 0;
    float subtitleX = 0, subtitleY = 0;

    /**
     * Starts true so that the first global layout in setupDescription can clamp a long description
     * to four lines. After that it records whether the full text is currently shown.
     */
    boolean descriptionExpanded = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and both objects are taken from the extras before super.onCreate runs,
        // so they are already assigned during the superclass call. The intent must carry both the
        // "app_data" and "market_data" extras.
        setContentView(R.layout.market_main_app);

        Bundle extras = getIntent().getExtras();

        this.bizObject = (MarketBizObject) extras.get("app_data");
        this.marketObject = (MarketObject) extras.get("market_data");

        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        tools = new ImageManager(this);

        new KeyboardPaddingHelper(this, findViewById(android.R.id.content)).attach();

        // From API 21 the window draws its own status bar background, which is painted in the
        // market accent color. Below 21 the status bar is left as it is.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(this.marketObject.getAccentColor()));
        }
        // If the font asset cannot be loaded, titleFont stays null and the toolbar keeps its
        // default typeface.
        try {
            titleFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLight.ttf");
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }

        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final FrameLayout titleFrame = (FrameLayout) findViewById(R.id.mainFramelayoutTitle);
        gradientView = findViewById(R.id.gradientView);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        appIcon = (ImageView) findViewById(R.id.appIcon);
        appIconWrapper = (RelativeLayout) findViewById(R.id.appIconWrapper);
        appIconShadow = (LinearLayout) findViewById(R.id.appIconShadow);
        smallIcon = (ImageView) toolbar.findViewById(R.id.smallIcon);
        backdrop = (ImageView) findViewById(R.id.backdrop);
        subtitle = (TextView) findViewById(R.id.subtitle);

        // Below API 21 the icon wrapper gets a fixed 340 dp top margin in place of whatever the
        // layout gives it on newer versions.
        if (Build.VERSION.SDK_INT < 21) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) appIconWrapper.getLayoutParams();
            lp.topMargin = AppUtils.dpToPx(340);
            appIconWrapper.setLayoutParams(lp);
        }

        findViewById(R.id.arrowBack).setOnClickListener(this);
        setSupportActionBar(toolbar);

        toolbar.setBackgroundColor(Color.parseColor(this.marketObject.getAccentColor()));

        statusBarHeight = AppUtils.getStatusBarHeight(this);

        collapsingToolbar.setCollapsedTitleTypeface(titleFont);
        collapsingToolbar.setExpandedTitleTypeface(titleFont);
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setTitle(this.bizObject.getName());
        collapsingToolbar.setBackgroundColor(Color.parseColor(this.marketObject.getAccentColor()));

        subtitle.setText(this.bizObject.getSubCatName());

        // Views have no size before their first layout. The listener waits until the width is
        // positive, stores the small toolbar icon's position and size once, and then removes
        // itself. Returning true lets the frame draw normally.
        smallIcon.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (smallIcon.getWidth() > 0) {
                            smallIconY = smallIcon.getY();
                            smallIconX = smallIcon.getX();
                            smallIconWidth = smallIcon.getWidth();
                            smallIconHeight = smallIcon.getHeight();
                            smallIcon.getViewTreeObserver().removeOnPreDrawListener(this);
                        }

                        return true;
                    }
                });

        // Same one-time capture for the large header icon. The collapse animation uses only
        // appIconY, as part of its readiness check.
        appIcon.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (appIcon.getWidth() > 0) {
                            appIconY = appIcon.getY();
                            appIconX = appIcon.getX();
                            appIconWidth = appIcon.getWidth();
                            appIconHeight = appIcon.getHeight();
                            appIcon.getViewTreeObserver().removeOnPreDrawListener(this);
                        }

                        return true;
                    }
                });

        // Captures the wrapper's expanded bounds together with the subtitle's starting position.
        // These are the start points the collapse animation interpolates from.
        appIconWrapper.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (appIconWrapper.getWidth() > 0) {
                            wrapperY = appIconWrapper.getY();
                            wrapperX = appIconWrapper.getX();
                            wrapperWidth = appIconWrapper.getWidth();
                            wrapperHeight = appIconWrapper.getHeight();

                            subtitleY = subtitle.getY();
                            subtitleX = subtitle.getX();

                            appIconWrapper.getViewTreeObserver().removeOnPreDrawListener(this);
                        }

                        return true;
                    }
                });

        appBarLayout.setBackgroundColor(Color.parseColor(this.marketObject.getAccentColor()));

        Picasso.with(this).load(this.bizObject.getIcon()).into(smallIcon);
        Picasso.with(this).load(this.bizObject.getIcon()).into(appIcon);
        Picasso.with(this).load(this.bizObject.getCoverImage()).into(backdrop);

        titleFrame.setBackgroundColor(Color.parseColor(this.marketObject.getAccentColor()));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Collapse progress from 0 (fully expanded) to 1 (fully collapsed). For example,
                // verticalOffset -150 with a scroll range of 300 gives 0.5, so the backdrop,
                // gradient, shadow and subtitle are drawn at half opacity.
                final float offset = ((float) Math.abs(verticalOffset)) / ((float) appBarLayout.getTotalScrollRange());

                backdrop.setAlpha(1 - offset);
                gradientView.setAlpha(1 - offset);
                appIconShadow.setAlpha(1 - offset);
                subtitle.setAlpha(1 - offset);

                // Each value moves linearly from its expanded value toward the small icon's. For
                // example, with wrapperY 600, smallIconY 20, a status bar of 60 and offset 0.5,
                // the new y is 600 - (600 - 20 - 60) * 0.5 = 340. At offset 1 the wrapper reaches
                // 80, exactly over the small icon.
                if (smallIconY > 0 && appIconY > 0) {
                    appIconWrapper.setY(wrapperY - ((wrapperY - smallIconY - statusBarHeight) * offset));
                    appIconWrapper.setX(wrapperX - ((wrapperX - smallIconX) * offset));

                    // The subtitle aims at 30 dp below and 45 dp right of the small icon, so in
                    // the collapsed bar it sits beside the icon rather than on it.
                    subtitle.setY(subtitleY - ((subtitleY - smallIconY - AppUtils.dpToPx(30) - statusBarHeight) * offset));
                    subtitle.setX(subtitleX - ((subtitleX - smallIconX - AppUtils.dpToPx(45)) * offset));

                    // The size shrinks the same way. For example, width 200 against a 40 px small
                    // icon at offset 0.5 gives 200 - 160 * 0.5 = 120. requestLayout is needed
                    // because changing the layout params alone does not re-measure the view.
                    appIconWrapper.getLayoutParams().width = (int) (wrapperWidth - ((wrapperWidth - smallIconWidth) * offset));
                    appIconWrapper.getLayoutParams().height = (int) (wrapperHeight - ((wrapperHeight - smallIconHeight) * offset));
                    appIconWrapper.requestLayout();
                }
            }
        });

        if (gradientView != null) {
            // 0xCC000000 is black at about 80% alpha (204 of 255), so the backdrop darkens toward
            // its bottom edge.
            final int startColor = Color.TRANSPARENT, endColor = 0xCC000000;

            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
            gd.setCornerRadius(0f);

            AppUtils.setBackgroundCompat(gradientView, gd);
        }

        // Without a connection no request is sent and setupDescription never runs, so the
        // description, modules, chart and reviews stay unbuilt.
        if (AppUtils.isNetworkConnected(this)) {
            showLoading();
            apiClass api = new apiClass(1, this, this);
            // The base URL comes from a stored preference. Task number 1 makes onResult parse the
            // response as the full business object.
            api.execute(new String[]{
                    String.format("%s/api/app_market.php?action=%s&bizid=%s",
                            AppUtils.getPreference("paptapUrl", this), "bizInfo", bizObject.getId()) , null});

        } else {
            showNoInternet(true);
        }
    }

    /**
     * Runs only after the task 1 response has replaced bizObject. It fills the description and
     * styles the buttons, then builds the module, chart and review sections from that parsed data.
     */
    private void setupDescription() {
        final TextView descriptionView = (TextView) findViewById(R.id.descriptionText);
        final TextView seeMoreButton = (TextView) findViewById(R.id.btnSeeMore);
        descriptionView.setText(this.bizObject.getAppDescription());
        seeMoreButton.setTextColor(Color.parseColor(this.marketObject.getAccentColor()));

        // The line count is known only after layout. On the first layout pass, text longer than
        // four lines is clamped to four and the see-more button is shown. The flag turns false
        // even for short text, so the first toggle then expands.
        descriptionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (descriptionExpanded) {
                    descriptionExpanded = false;
                    if (descriptionView.getLineCount() > 4) {
                        seeMoreButton.setVisibility(View.VISIBLE);
                        // A zero-duration ObjectAnimator applies maxLines at once through the
                        // view's setMaxLines setter.
                        ObjectAnimator.ofInt(descriptionView, "maxLines", 4).setDuration(0).start();
                    }
                }
                //remove listener
                descriptionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });

        seeMoreButton.setOnClickListener(this);

        final TextView installButton = (TextView) findViewById(R.id.installBtn);
        final TextView previewButton = (TextView) findViewById(R.id.previewBtn);
        installButton.setBackgroundColor(Color.parseColor(this.marketObject.getAccentColor()));

        installButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);

        // A new instance is needed here because the install status check below reads shared
        // settings that this constructor call prepares for the business id.
        installer = new BizDataManager(this.bizObject.getId(), this);

        // Setup information on current install status
        if (BizDataManager.AppSettings.getInstallStatus().equals("1")) {
            installButton.setText(getResources().getString(R.string.menu_label_202));
            installButton.setBackgroundColor(ContextCompat.getColor(this, R.color.market_light_gray_color));
            installButton.setTextColor(ContextCompat.getColor(this, R.color.black));
            previewButton.setText(getResources().getString(R.string.menu_label_137));
            previewButton.setBackgroundColor(Color.parseColor(this.marketObject.getAccentColor()));
            previewButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        populateModules();
        setupRatingChart();
        setupRatingControls();
    }

    /**
     * Adds one row per feature to the module strip. Each row carries its Features object as its
     * tag, so the shared click handler can recover it. A row that fails to build is skipped, and
     * the loop continues with the next one.
     */
    private void populateModules() {
        final ViewGroup group = (ViewGroup) findViewById(R.id.bizinfoInappLayout);
        // Populate modules
        for (Features feature : this.bizObject.getFeatures()) {
            try {
                // The main wrapper is passed as the parent only so the row's layout params are
                // resolved. Because attachToRoot is false, the row is attached to the module group
                // further down.
                View view = getLayoutInflater().inflate(
                        R.layout.paptapbizinappitem, (ViewGroup) findViewById(R.id.main_wrapper), false);

                final ImageView iconView = (ImageView) view.findViewById(R.id.bizInfoModulesIcon);
                final TextView nameView = (TextView) view.findViewById(R.id.bizInfoModulesName);
                nameView.setText(feature.getFeatureName());
                // The tag "mname" plus the feature id lets click handlers find this label again
                // with findViewWithTag. For example, feature 12 gives "mname12".
                nameView.setTag(String.format("mname%s", feature.getFeatureId()));

                final String module_graphic = String.format("mod%s.png", feature.getFeatureId());

                try {
                    // Loads the bundled icon asset for this feature id, for example feature 12
                    // loads graphics/features/mod12.png at 50x50. Once it has loaded, the bitmap
                    // is replaced by a copy tinted with the accent color. A missing asset just
                    // leaves the icon empty.
                    com.squareup.picasso.Picasso.with(this)
                            .load(String.format("file:///android_asset/%s", String.format("%s%s", "graphics/features/", module_graphic)))
                            .resize(50,50).into(iconView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            iconView.setImageBitmap(AppUtils.tintBitmap(((BitmapDrawable) iconView.getDrawable()).getBitmap(), Color.parseColor(marketObject.getAccentColor())));
                        }

                        @Override
                        public void onError() {
                        }
                    });
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }

                view.setTag(feature);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Features feature = (Features) view.getTag();

                        // The description panel is shared by all modules. It shows the tapped
                        // module's text, or is hidden when that text is empty.
                        if (!feature.getFeatureDescription().equals("")) {
                            findViewById(R.id.moduleDescription).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.moduleDescription)).setText(feature.getFeatureDescription());
                        } else {
                            findViewById(R.id.moduleDescription).setVisibility(View.GONE);
                        }

                        // The label lookup is limited to the tapped row, since the click parameter
                        // shadows the outer row variable.
                        final TextView name = (TextView) view.findViewWithTag(String.format("mname%s", feature.getFeatureId()));

                        // A second tap on an open module closes it. Otherwise any other open label
                        // is collapsed first. For example, with module 7 open, tapping module 12
                        // collapses "mname7", expands "mname12" and sets the index to 12. Feature
                        // ids must be numeric strings for parseInt.
                        if (name.getVisibility() == View.VISIBLE) {
                            collapseWidth(name);
                            expandedModuleIndex = -1;
                        } else {
                            if (expandedModuleIndex != Integer.parseInt(feature.getFeatureId()) && expandedModuleIndex != -1) {

                                collapseWidth((TextView) group.findViewWithTag(String.format("mname%s", expandedModuleIndex)));
                            }

                            expandWidth(name);
                            expandedModuleIndex = Integer.parseInt(feature.getFeatureId());
                        }
                    }
                });
                group.addView(view);
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    /**
     * Also called again after a rating is submitted, so it rebuilds the chart data from the
     * current counts. The average must be a numeric string, and Locale.US forces a dot separator,
     * so 3.46 displays as "3.5".
     */
    private void setupRatingChart() {
        final double avg = Double.parseDouble(this.bizObject.getUserRating());
        ((TextView)findViewById(R.id.avarageRating)).setText(String.format(Locale.US, "%.1f", avg));

        HorizontalBarChart chart = (HorizontalBarChart) findViewById(R.id.ratingChart);

        BarDataSet set = new BarDataSet(this.buildRatingEntries(), "");
        // The chart colors each bar by its entry index, so the 1-star to 4-star bars get the
        // accent color with increasing two-digit hex suffixes, and the 5-star bar gets the plain
        // accent color.
        set.setColors(AppUtils.parseColorWithAlpha(this.marketObject.getAccentColor(), "33"),
                AppUtils.parseColorWithAlpha(this.marketObject.getAccentColor(), "66"),
                AppUtils.parseColorWithAlpha(this.marketObject.getAccentColor(), "99"),
                AppUtils.parseColorWithAlpha(this.marketObject.getAccentColor(), "CC"),
                Color.parseColor(this.marketObject.getAccentColor()));

        set.setDrawValues(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        BarData barData = new BarData(dataSets);

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawLabels(false);
        axisLeft.setDrawLimitLinesBehindData(false);
        axisLeft.setEnabled(false);

        YAxis axisRight = chart.getAxisRight();
        axisRight.setDrawGridLines(false);
        axisRight.setDrawAxisLine(false);
        axisRight.setDrawLabels(false);
        axisRight.setDrawLimitLinesBehindData(false);
        axisRight.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawLimitLinesBehindData(false);

        chart.setData(barData);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);

        chart.getLegend().setEnabled(false);

        chart.setTouchEnabled(false);

        // Zero offsets and hidden axes, labels, legend and description let the bars fill the whole
        // view as a plain histogram. With touch disabled, it cannot be zoomed or highlighted.
        chart.setViewPortOffsets(0f, 0f, 0f, 0f);

        // The bars grow upward over one second.
        chart.animateY(1000);
        chart.invalidate();
    }

    /**
     * Returns five entries where x is the star count minus one and y is the number of ratings with
     * that score. For example, the entry at x = 4 holds the count of 5-star ratings.
     */
    private ArrayList<BarEntry> buildRatingEntries() {
        ArrayList<BarEntry> entries = new ArrayList<>();
        entries.add(new BarEntry(0, bizObject.getRateCountFor("1")));
        entries.add(new BarEntry(1, bizObject.getRateCountFor("2")));
        entries.add(new BarEntry(2, bizObject.getRateCountFor("3")));
        entries.add(new BarEntry(3, bizObject.getRateCountFor("4")));
        entries.add(new BarEntry(4, bizObject.getRateCountFor("5")));

        return entries;
    }

    /**
     * Shows the user's own score and review text, styles the rate and more-reviews buttons, and
     * then lists the reviews. The own score must be a numeric string for parseFloat.
     */
    private void setupRatingControls() {
        // Other rate controls

        RatingBar bizinfoRating = (RatingBar) findViewById(R.id.bizinfoRating);
        bizinfoRating.setRating(Float.parseFloat(this.bizObject.getMyReviews().getRateScore()));

        if(!AppUtils.getPreference("usr_image", this).isEmpty()) {
            ImageView employeePic = (ImageView) findViewById(R.id.employeePic);
            Picasso.with(this).load(AppUtils.getPreference("usr_image", this)).into(employeePic);
        }

        // Tints layer index 2 of the rating bar's layered progress drawable with the accent color.
        // SRC_ATOP keeps each star's shape.
        LayerDrawable stars = (LayerDrawable) bizinfoRating.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor(this.marketObject.getAccentColor()), PorterDuff.Mode.SRC_ATOP);

        final TextView more = (TextView) findViewById(R.id.buttonMoreReviews);
        findViewById(R.id.buttonRate).setOnClickListener(this);
        more.setOnClickListener(this);

        ((TextView)findViewById(R.id.myReview)).setText(this.bizObject.getMyReviews().getRateReviewText());
        ((TextView)findViewById(R.id.buttonRate)).setTextColor(Color.parseColor(this.marketObject.getAccentColor()));
        more.setTextColor(Color.parseColor(this.marketObject.getAccentColor()));

        // An empty own review is hidden. The task 2 result handler makes it visible again once
        // text exists.
        if(this.bizObject.getMyReviews().getRateReviewText().isEmpty())
            findViewById(R.id.myReview).setVisibility(View.GONE);

        addReviews();
    }

    /**
     * Appends one row per review without clearing the container first. Callers that rebuild the
     * list must remove the old rows before calling it.
     */
    private void addReviews(){
        // Add reviews
        LinearLayout reviewsWrapper = (LinearLayout) findViewById(R.id.reviewsWrapper);
        for (Review entry : this.bizObject.getReviews()) {
            View reviewsView = inflater.inflate(R.layout.market_review_layout, null);

            RatingBar rating = (RatingBar) reviewsView.findViewById(R.id.reviewRating);
            rating.setRating(Float.parseFloat(entry.getRateScore()));

            LayerDrawable stars_small = (LayerDrawable) rating.getProgressDrawable();
            stars_small.getDrawable(2).setColorFilter(Color.parseColor(this.marketObject.getAccentColor()), PorterDuff.Mode.SRC_ATOP);

            ((TextView) reviewsView.findViewById(R.id.reviewName)).setText(entry.getRateNickname().isEmpty() ? getString(R.string.menu_label_224) : entry.getRateNickname());
            ((TextView) reviewsView.findViewById(R.id.reviewText)).setText(entry.getRateReviewText());

            // The date is stored as a numeric string of a long timestamp and is formatted only
            // when present. An empty value leaves the layout's default text.
            if(!entry.getRateDateTime().isEmpty())
                ((TextView) reviewsView.findViewById(R.id.reviewDate)).setText(AppUtils.formatDate(Long.parseLong(entry.getRateDateTime())));

            if(!entry.getUsrImage().isEmpty()) {
                ImageView img = (ImageView) reviewsView.findViewById(R.id.reviewPic);
                Picasso.with(this).load(entry.getUsrImage()).into(img);
            }

            reviewsWrapper.addView(reviewsView);
        }

        // The button for the full review list appears only when more than three ratings exist in
        // total.
        if(this.bizObject.getTotalRateCount() > 3)
            findViewById(R.id.buttonMoreReviews).setVisibility(View.VISIBLE);
    }

    private void showRatePopup(){
        showPopup("");

        LinearLayout wrapper = (LinearLayout)findViewById(R.id.popupData);
        // With attachToRoot true, inflate returns the root, so popupView is the popupData
        // container itself. All later lookups search inside it.
        popupView = inflater.inflate(R.layout.market_popup_rank, wrapper, true);

        LinearLayout makePurchaseButton = (LinearLayout) popupView.findViewById(R.id.btnMakePurchase);
        makePurchaseButton.setOnClickListener(this);
        makePurchaseButton.setBackgroundColor(Color.parseColor(this.marketObject.getAccentColor()));

        final RatingBar rateRating = (RatingBar) popupView.findViewById(R.id.rateRating);
        // Prefills the popup with the user's earlier score and text, so submitting again edits
        // them.
        rateRating.setRating(Float.parseFloat(this.bizObject.getMyReviews().getRateScore()));

        LayerDrawable stars = (LayerDrawable) rateRating.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor(this.marketObject.getAccentColor()), PorterDuff.Mode.SRC_ATOP);

        ((EditText)popupView.findViewById(R.id.textBox)).setText(this.bizObject.getMyReviews().getRateReviewText());
        ((TextView)popupView.findViewById(R.id.mainLabel)).setText(String.format("%s \"%s\"", getString(R.string.rate), this.bizObject.getName()));

        if(!AppUtils.getPreference("usr_image", this).isEmpty()) {
            ImageView ratePic = (ImageView) popupView.findViewById(R.id.ratePic);
            Picasso.with(this).load(AppUtils.getPreference("usr_image", this)).into(ratePic);
        }
    }

    private void submitRating(){
        final float userRating = ((RatingBar) popupView.findViewById(R.id.rateRating)).getRating();
        final String userFeedback = ((EditText) popupView.findViewById(R.id.textBox)).getText().toString();

        // A score of zero means no star was picked. A toast is shown and nothing is sent.
        if (userRating == 0) {
            AppUtils.showToastAutoDismiss(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.select_rating), "error", false);
            return;
        }

        if (AppUtils.isNetworkConnected(this)) {
            apiClass api = new apiClass(2, this, this);
            // Task 2 makes onResult refresh the rating views. Name and review text are
            // URI-encoded, so "great app" is sent as "great%20app". The float rating is formatted
            // by %s, so 4 stars is sent as "4.0".
            api.execute(new String[]{String.format("%s/api/app_market.php?action=%s&bizid=%s&rating=%s&name=%s&review=%s",
                    AppUtils.getPreference("paptapUrl", this),
                    "setRating",
                    this.bizObject.getId(),
                    userRating,
                    android.net.Uri.encode(AppUtils.getPreference("usr_name", this)),
                    android.net.Uri.encode(userFeedback)) , null});
        } else {
            // Offline, the popup closes before the message appears, and the typed text is lost.
            hidePopup();
            showNoInternet(false);
        }
    }

    /**
     * Opens the review list screen with both data objects. The screen is chosen by the "fragment"
     * string, and the request code is 0.
     */
    private void openAllReviews(){
        Bundle bundle = new Bundle();

        bundle.putSerializable("app_data", this.bizObject);
        bundle.putSerializable("market_data", this.marketObject);
        bundle.putString("fragment", "Reviews_Fragment");
        bundle.putString("label", getString(R.string.allreviews));
        final Intent intent = new Intent(this, MarketSimple.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Flips the flag and animates maxLines over 100 ms. 999 lines works as "no limit", and 4
     * restores the clamp used by setupDescription. The button text switches between two string
     * resources to match the new state.
     */
    private void toggleDescription(){
        final TextView descriptionView = (TextView) findViewById(R.id.descriptionText);
        final TextView seeMoreButton = (TextView) findViewById(R.id.btnSeeMore);

        if (!descriptionExpanded) {
            descriptionExpanded = true;
            ObjectAnimator.ofInt(descriptionView, "maxLines", 999).setDuration(100).start();
            seeMoreButton.setText(getResources().getString(R.string.menu_label_380));
        } else {
            descriptionExpanded = false;
            ObjectAnimator.ofInt(descriptionView, "maxLines", 4).setDuration(100).start();
            seeMoreButton.setText(getResources().getString(R.string.menu_label_325));
        }
    }

    private void openPreview(){
        // The start screen setting is written before the launch, so the previewed business opens
        // on that screen.
        BizDataManager.AppSettings.setStartScreen("category.Category");

        try {
            CustomerService.registerCustomerNamed(String.valueOf(this.bizObject.getId()), "", true);
            // Only the id, name, icon and launch fields are copied into a fresh object, which is
            // then handed to launchApp.
            final MarketBizObject previewBiz = new MarketBizObject();
            previewBiz.setBizId(String.valueOf(this.bizObject.getId()));
            previewBiz.setName(this.bizObject.getName());
            previewBiz.setIcon(bizObject.getIcon());
            previewBiz.setLaunchData(bizObject.getLaunchData());
            previewBiz.setLaunchExtra(bizObject.getLaunchExtra());
            launchApp(previewBiz);
        } catch (Exception ex) {
            Log.w("error", ex.getMessage());
        }
    }

    /**
     * Sets up the business info and, when the status is "0", shows a progress dialog and starts a
     * worker that installs, re-enables the button and reports the result to appHandler.
     */
    private void installApp(){
        if (!AppUtils.isNetworkConnected(getApplicationContext())) {
            AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        } else {
            // Disabled to stop repeat taps. The worker re-enables it after the install step and in
            // its failure path.
            findViewById(R.id.installBtn).setClickable(false);
            BizDataManager.AppSettings.BizInfo.setBizId(this.bizObject.getId());
            BizDataManager.AppSettings.BizInfo.setIcon(this.bizObject.getIcon());
            installer = new BizDataManager(this.bizObject.getId(), this);

            if (BizDataManager.AppSettings.getInstallStatus().equals("0")) {
                installing = true;

                // installApp runs from a click on the UI thread, so runOnUiThread executes this at
                // once. The dialog therefore exists before the worker checks it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = new ProgressDialog(MainApp.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getResources().getString(R.string.menu_label_54));
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setProgress(0);
                        progressDialog.setMax(100);
                        progressDialog.show();
                    }
                });

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CustomerService.registerCustomer(String.valueOf(bizObject.getId()));
                            String res = "";
                            // With a dialog, the install reports progress into it, and the dialog
                            // is dismissed when the install returns. Without one, the plain
                            // install runs.
                            if (progressDialog != null) {
                                installer.installWithProgress(MainApp.this, true, progressDialog);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } else {
                                installer.install(MainApp.this, true);
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.installBtn).setClickable(true);
                                }
                            });

                            // The business counts as installed only when the server answers "ok"
                            // to marking it as a favorite. Any other answer, or a JSON error
                            // message, becomes the error toast text.
                            try {
                                res = PaptapApi.setFavorite(bizObject.getId(), MainApp.this);
                            } catch (JSONException ex) {
                                installing = false;
                                res = String.valueOf(ex.getMessage());
                            }

                            installing = false;

                            // errorMessage is assigned before the message is sent, so the handler
                            // reads the new value. Code 1 leads to onInstalled and code 0 to the
                            // error toast.
                            if (res.equals("ok")) {
                                appHandler.sendEmptyMessage(1);
                            } else {
                                errorMessage = res;
                                appHandler.sendEmptyMessage(0);
                            }

                        } catch (Exception e) {
                            installing = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.installBtn).setClickable(true);
                                }
                            });
                            errorMessage = getResources().getString(R.string.comunication_error);
                            appHandler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            }
        }
    }

    /* Show custom dialog to confirm remove application */
    public void btnRemove_click() {
        // Asks for confirmation first. On confirm, a worker uninstalls the business, clears its
        // data and unmarks it as a favorite, then reports code 2 on success or code 0 with
        // errorMessage on failure.
        if (AppUtils.isNetworkConnected(this)) {
            View customView = getLayoutInflater().inflate(R.layout.custom_alert, (ViewGroup) findViewById(R.id.main_wrapper), false);

            alertDialog = new AlertDialog.
                    Builder(this).
                    setPositiveButton(getResources().getString(R.string.menu_label_40), null).
                    setNegativeButton(getResources().getString(R.string.menu_label_41), null).create();
            alertDialog.setView(customView, 0, 0, 0, 0);

            // Buttons exist only after show(), which is why their listeners are attached
            // afterwards. Listeners set this way replace the default auto-dismiss, so each one
            // dismisses the dialog itself.
            alertDialog.show();
            Window dialogWindow = alertDialog.getWindow();

            if (dialogWindow != null) {
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // Clearing these two flags lets the dialog window take input focus and the soft
                // keyboard.
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }

            TextView textView = (TextView) customView.findViewById(R.id.text);
            textView.setText(getResources().getString(R.string.menu_label_42));

            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoading();
                    alertDialog.dismiss();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String res = "";
                                // A fresh manager is made inside the worker for the business being
                                // removed.
                                installer = new BizDataManager(bizObject.getId(), MainApp.this);
                                installer.uninstall(bizObject.getId(), MainApp.this);
                                installer.clearData(MainApp.this);

                                try {
                                    res = PaptapApi.unsetFavorite(bizObject.getId(), MainApp.this);
                                } catch (JSONException ex) {
                                    res = String.valueOf(ex.getMessage());
                                }

                                if (res.equals("ok")) {
                                    appHandler.sendEmptyMessage(2);
                                } else {
                                    errorMessage = res;
                                    appHandler.sendEmptyMessage(0);
                                }

                            } catch (Exception e) {
                                BizDataManager.AppSettings.setInstalled(false);
                                errorMessage = getResources().getString(R.string.comunication_error);
                                appHandler.sendEmptyMessage(0);
                            }
                        }
                    }).start();
                }
            });

            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

        } else {
            AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Static with a weak reference, so a message still queued after the screen is destroyed does
     * not keep the activity alive. Such a message is then ignored. Codes: 0 is an error toast, 1
     * is an install, 2 is a removal.
     */
    private static class AppHandler extends Handler {
        private final WeakReference<MainApp> appRef;

        public AppHandler(MainApp inApp) {
            appRef = new WeakReference<>(inApp);
        }

        @Override
        public void handleMessage(Message msg) {
            MainApp app = appRef.get();

            if (app != null) {
                try {
                    // The progress dialog is dismissed on every message code, whichever operation
                    // sent it.
                    if (app.progressDialog != null && app.progressDialog.isShowing()) {
                        app.progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }

                if (msg.what == 0) {
                    app.hideLoading();
                    AppUtils.showToastDefault(app, (ViewGroup) app.findViewById(R.id.custom_toast_layout_id), app.errorMessage, "error");
                }

                if (msg.what == 1) {
                    app.onInstalled();
                }

                if (msg.what == 2) {
                    app.onUninstalled();
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Switches both buttons to installed styling, creates a home screen shortcut from the stored
     * business info and appends the business to the saved favorites. The list is appended without
     * checking for an entry with the same id.
     */
    private void onInstalled(){
        TextView installButton = (TextView) findViewById(R.id.installBtn);
        TextView previewButton = (TextView) findViewById(R.id.previewBtn);
        installButton.setText(getResources().getString(R.string.menu_label_202));
        installButton.setBackgroundColor(ContextCompat.getColor(this, R.color.market_light_gray_color));
        installButton.setTextColor(ContextCompat.getColor(this, R.color.black));
        previewButton.setText(getResources().getString(R.string.menu_label_137));
        previewButton.setBackgroundColor(Color.parseColor(this.marketObject.getAccentColor()));
        previewButton.setTextColor(ContextCompat.getColor(this, R.color.white));

        new ShortcutHelper(this).createShortcut(
                BizDataManager.AppSettings.BizInfo.getName(),
                BizDataManager.AppSettings.BizInfo.getBizId());

        // The saved list is reloaded first, so the change builds on the stored state rather than
        // on this activity's copy.
        Object saved = AppUtils.loadObjectPreference("Favorites");
        if (saved != null) {
            favorites = ((ArrayList) saved);
        }
        favorites.add(this.bizObject);
        AppUtils.saveObjectPreference("Favorites", favorites);

        addOpenedApp(this.bizObject.getId());
    }

    /**
     * Reverses onInstalled: removes the shortcut, marks the business as not installed, restores
     * the uninstalled button styling and drops it from the saved favorites.
     */
    private void onUninstalled(){
        hideLoading();
        new ShortcutHelper(this).removeShortcut(
                BizDataManager.AppSettings.BizInfo.getName(),
                BizDataManager.AppSettings.BizInfo.getBizId());

        BizDataManager.AppSettings.setInstalled(false);
        TextView installButton = (TextView) findViewById(R.id.installBtn);
        TextView previewButton = (TextView) findViewById(R.id.previewBtn);
        installButton.setText(getResources().getString(R.string.menu_label_135));
        installButton.setBackgroundColor(Color.parseColor(this.marketObject.getAccentColor()));
        installButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        previewButton.setText(getResources().getString(R.string.menu_label_134));
        previewButton.setBackgroundColor(ContextCompat.getColor(this, R.color.market_light_gray_color));
        previewButton.setTextColor(ContextCompat.getColor(this, R.color.black));

        Object saved = AppUtils.loadObjectPreference("Favorites");

        if (saved != null) {
            favorites = ((ArrayList) saved);
            // Iterator.remove deletes entries during iteration without a
            // ConcurrentModificationException. Every entry with a matching id is removed,
            // including duplicates.
            for (Iterator<MarketBizObject> it = favorites.iterator(); it.hasNext(); ) {
                MarketBizObject favorite = it.next();
                if (favorite.getId().equals(this.bizObject.getId())) {
                    it.remove();
                }
            }
        }
        // When nothing was saved, the current in-memory list is written as it is.
        AppUtils.saveObjectPreference("Favorites", favorites);
    }

    /**
     * Shrinks a view's width from its current measured width to zero, then hides it with GONE. The
     * width is left at its last step, and expandWidth resets it before the next reveal.
     */
    public static void collapseWidth(final View v) {
        final int initialWidth = v.getMeasuredWidth();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().width = initialWidth - (int) (initialWidth * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration is one millisecond per dp of width. For example, 240 px at density 2.0
        // gives 120 ms, so wider labels take longer at the same visual speed.
        animation.setDuration((int) (initialWidth / DeviceInfo.density));
        v.startAnimation(animation);
    }

    /**
     * Measuring with UNSPECIFIED specs gives the view's natural single-line width, the target to
     * grow to. The width starts at 0 before the view is made visible, so it does not flash at full
     * size.
     */
    public static void expandWidth(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetWidth = v.getMeasuredWidth();
        v.getLayoutParams().width = 0;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the width becomes WRAP_CONTENT, not the fixed target, so the label
                // still fits if its text changes later.
                v.getLayoutParams().width = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetWidth * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration((int) (targetWidth / DeviceInfo.density));
        v.startAnimation(animation);
    }

    /**
     * The superclass handles each click first. The id checks are independent ifs, but the ids are
     * distinct, so at most one branch runs.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back arrow does nothing while an install is running.
        if (v.getId() == R.id.arrowBack && !installing) {
            finish();
        }

        if (v.getId() == R.id.btnSeeMore) {
            toggleDescription();
        }

        if (v.getId() == R.id.previewBtn) {
            if (AppUtils.isNetworkConnected(this)) {
                openPreview();
            } else {
                showNoInternet(false);
            }
        }

        if (v.getId() == R.id.installBtn) {
            if (AppUtils.isNetworkConnected(this)) {
                // The same button installs or removes, depending on the stored install status.
                if (BizDataManager.AppSettings.getInstallStatus().equals("1")) {
                    btnRemove_click();
                } else {
                    installApp();
                }
            } else {
                showNoInternet(false);
            }
        }

        if (v.getId() == R.id.buttonRate) {
            showReviewPrompt();
        }

        if (v.getId() == R.id.buttonMoreReviews) {
            if (AppUtils.isNetworkConnected(this)) {
                openAllReviews();
            } else {
                showNoInternet(false);
            }
        }

        if(v.getId() == R.id.btnMakePurchase) {
            submitRating();
        }
    }

    /**
     * Rating requires a saved user name and a business the user has opened. Without a name, a
     * dialog offers the profile screen (request code 11). Without a prior open, it offers a
     * preview. Otherwise the rate popup opens when online.
     */
    private void showReviewPrompt(){
        if (AppUtils.getPreference("usr_name", this).isEmpty()) {
            View customView = getLayoutInflater().inflate(R.layout.custom_alert, null);

            final AlertDialog dialog = new AlertDialog.
                    Builder(this).
                    setPositiveButton(getResources().getString(R.string.menu_label_109), null).
                    setNegativeButton(getResources().getString(R.string.menu_label_148), null).create();

            dialog.setView(customView, 0, 0, 0, 0);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();

            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            TextView textView = (TextView) customView.findViewById(R.id.text);
            textView.setText(getResources().getString(R.string.registertorate));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("market_data", marketObject);
                    bundle.putString("fragment", "Profile_Fragment");
                    bundle.putString("label", getString(R.string.editprofile));
                    final Intent intent = new Intent(MainApp.this, MarketSimple.class);
                    intent.putExtras(bundle);
                    // The profile screen's result comes back in onActivityResult, which reruns
                    // this prompt once a name exists.
                    startActivityForResult(intent, 11);
                    dialog.dismiss();
                }
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else if (!isAppOpened(this.bizObject.getId())) {
            View customView = getLayoutInflater().inflate(R.layout.custom_alert, null);

            final AlertDialog dialog = new AlertDialog.
                    Builder(this).
                    setPositiveButton(getResources().getString(R.string.menu_label_134), null).
                    setNegativeButton(getResources().getString(R.string.menu_label_148), null).create();

            dialog.setView(customView, 0, 0, 0, 0);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();

            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            TextView textView = (TextView) customView.findViewById(R.id.text);
            textView.setText(getResources().getString(R.string.getorpreviewtorate));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPreview();
                    dialog.dismiss();
                }
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else {
            if (AppUtils.isNetworkConnected(this)) {
                showRatePopup();
            } else {
                showNoInternet(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while installing. Otherwise an open popup is closed first, and only then
        // does the screen finish.
        if (!installing) {
            if (this.popupShowing == true) {
                hidePopup();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onResult(int task, String res) {
        // The loading indicator is hidden for every task, including failed ones. Task 0 signals a
        // failed request.
        hideLoading();
        if (task == 0) {
            AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.comunication_error), "error");
        }

        if(task==1) {
            try {
                // Only after a successful parse is the screen filled in. Malformed JSON leaves the
                // detail sections unbuilt.
                this.bizObject = MarketJsonParser.parseBizObject(new JSONObject(res));
                this.setupDescription();
            } catch (JSONException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        if(task==2) {
            try {
                // The rating response carries "reviews", "my_reviews", "avarage" and "rates". They
                // replace the corresponding data in bizObject before the views are refreshed.
                JSONObject mainObject = new JSONObject(res);

                this.bizObject.parseReviews(mainObject.getJSONArray("reviews"));
                this.bizObject.parseMyReviews(mainObject.getJSONArray("my_reviews"));
                this.bizObject.setUserRating(mainObject.getString("avarage"));
                this.bizObject.parseRates(mainObject.getJSONArray("rates"));

                final double avg = Double.parseDouble(this.bizObject.getUserRating());
                ((TextView)findViewById(R.id.avarageRating)).setText(String.format(Locale.US, "%.1f", avg));

                RatingBar bizinfoRating = (RatingBar) findViewById(R.id.bizinfoRating);
                bizinfoRating.setRating(Float.parseFloat(this.bizObject.getMyReviews().getRateScore()));
                ((TextView)findViewById(R.id.myReview)).setText(this.bizObject.getMyReviews().getRateReviewText());

                // The own review was hidden if it started empty, so it is shown again once text
                // exists.
                if(!this.bizObject.getMyReviews().getRateReviewText().isEmpty())
                    findViewById(R.id.myReview).setVisibility(View.VISIBLE);

                // Old review rows are removed before addReviews, which only appends, so the list
                // is not duplicated. The popup closes only after a successful parse.
                setupRatingChart();
                ((LinearLayout)findViewById(R.id.reviewsWrapper)).removeAllViews();
                addReviews();
                hidePopup();
            } catch (JSONException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts to result code 11. If a user name is now stored, it reloads the profile picture
        // and reruns the rating prompt.
        if (resultCode == 11) {
            if (!AppUtils.getPreference("usr_name", this).isEmpty()) {
                if(!AppUtils.getPreference("usr_image", this).isEmpty()) {
                    ImageView employeePic = (ImageView)findViewById(R.id.employeePic);
                    com.squareup.picasso.Picasso.with(this).load(AppUtils.getPreference("usr_image", this)).resize(200, 200).into(employeePic);
                }

                showReviewPrompt();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
