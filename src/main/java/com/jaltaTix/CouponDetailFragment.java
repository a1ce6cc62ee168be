/*
 * Shows one coupon, lets the user claim or unclaim it, and keeps its claim state in the local
 * tbl_coupons table. onCreateView gets the coupon in one of two ways. On a push launch it fetches
 * the coupon list on a background thread and waits for message 4; otherwise it reads the coupon
 * from the fragment arguments and calls populateCategories at once. populateCategories fills the
 * views and uses the stored row for the coupon's redeem code to choose between the claimed layout
 * (code, QR or redeemed date) and the unclaimed layout (claim button). Background threads write
 * shared fields such as coupons, redeemDate and errorMessage, then post a code to QuoteHandler,
 * which reads those fields and does the UI and database work.
 */
package com.jaltaTix;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTCouponObject;
import com.admin.elements.CustomerService;
import com.admin.elements.StoreOrderApi;
import com.global.QrCodeBuilder;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.PaptapApi;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public class CouponDetailFragment extends BizBaseFragment {
    /**
     * Every background thread reports through this handler, so UI updates and the tbl_coupons
     * writes run on the looper of the thread that built the fragment. The delayed back-navigation
     * runnable is also posted here.
     */
    private final QuoteHandler handler = new QuoteHandler(this);
    ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    LinkedList<HashMap<String, String>> history = new LinkedList<HashMap<String, String>>();
    /**
     * Redeem code shown as text and encoded in the QR image. populateCategories resets it to an
     * empty string and then copies it from the coupon. onClaimClicked either reuses the coupon's
     * code or generates a new one.
     */
    String redeemCode;
    /**
     * Redemption time as a string, read from tbl_coupons or from the server. When it is non-empty
     * it is passed to Long.valueOf, so it must be numeric. An empty value means no redemption is
     * known.
     */
    String redeemDate;
    /**
     * The coupon being shown. It comes either from the arguments or from the first fetched coupon.
     * populateCategories and onClaimClicked dereference it without a null check.
     */
    PTCouponObject coupon;
    /**
     * These views are assigned in populateCategories and stay null until it runs. Several of them
     * are looked up in the host activity, not in rootView.
     */
    RelativeLayout floatingButton;
    RelativeLayout cuponCodeLayout;
    RelativeLayout mainTransparent;
    TextView cuponCodeNumber;
    ImageView qrCodeImage;
    TextView cuponCodeLabel;


    /**
     * Starts true so that the first layout pass collapses a long description. After that, the
     * see-more button flips it on every tap.
     */
    boolean descriptionExpanded = true;
    /**
     * Filled by the push-launch fetch. Message 4 reads its first element.
     */
    ArrayList<PTCouponObject> coupons = new ArrayList<>();

    // Message codes: 0 error, 1 claim succeeded, 2 coupon already redeemed, 3 coupon not yet redeemed, 4 coupon loaded
    private static class QuoteHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed fragment reachable.
         */
        private final WeakReference<CouponDetailFragment> fragmentRef;

        public QuoteHandler(CouponDetailFragment fragment) {
            this.fragmentRef = new WeakReference<CouponDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            CouponDetailFragment fragment = fragmentRef.get();
            // Messages are dropped once the fragment is collected or detached, because every
            // branch needs its activity.
            if (fragment != null && fragment.getActivity() != null) {
                // Code 0 shows the error text left in errorMessage by the failing thread,
                // dismisses the progress dialog and navigates back.
                if (msg.what == 0) {
                    AppUtils.showToastDefault(fragment.activity, (ViewGroup) fragment.rootView
                                    .findViewById(R.id.custom_toast_layout_id),
                            fragment.errorMessage, "error");
                    ((BizBaseActivity)fragment.getActivity()).dismissProgress();
                    ((BizBaseActivity)fragment.getActivity()).handleBack(true);
                }

                // Code 1 arrives after a successful claim. The stored row count for the coupon's
                // redeem code decides whether this claim inserts a row or removes one. A null code
                // is looked up as "-1", which finds no row.
                if (msg.what == 1) {
                    fragment.viewHelper = new DatabaseHelper(
                            fragment.activity);
                    String sqlStmt = "";
                    String count = fragment.viewHelper.selectValue(String.format("select count(redeem_code) from  "
                            + "tbl_coupons where redeem_code = '%s'", fragment.coupon.getRedeemCode() != null ? escapeSql(fragment.coupon.getRedeemCode()) :"-1" ));

                    // No stored row, so the coupon is saved locally. Each text column is trimmed,
                    // backslash-escaped quotes are restored, and then single quotes are doubled.
                    // For example, a header it\'s becomes it's and then it''s. price, vat and
                    // item_id sit in unquoted %s slots, so their values go into the SQL as bare
                    // literals.
                    if (count.equals("0")) {

                        // The stored claim count is one more than the coupon's count. For example,
                        // "12" is stored as 13. A non-integer claim count throws
                        // NumberFormatException here.
                        int counter = Integer.parseInt(fragment.coupon.getNumberOfClaims()) +1;
                        sqlStmt = String.format("INSERT INTO tbl_coupons " +
                                        "(cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,cou_description," +
                                        "cou_timeLeft,cou_hours,cou_disclaimer,cou_fulldescription,cou_terms,cou_enddate,cou_bizIcon,cou_cat_name,cou_long,cou_lati," +
                                        "cou_call,cou_sms,cou_email,cou_bizShortName,price,vat,item_id,redeem_code ) VALUES ( '%s', " +
                                        "'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s'" +
                                        ",'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,%s,%s,'%s')",
                                fragment.coupon.getRecordId().trim()
                                        .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")
                                        .replaceAll("'", "''"),
                                fragment.coupon.getBizId().trim()
                                        .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")
                                        .replaceAll("'", "''"),
                                escapeSql(fragment.coupon.getType()),
                                counter,
                                fragment.coupon.getHeader().trim()
                                        .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""
                                        )
                                        .replaceAll("'", "''"),
                                fragment.coupon.getCouponImageName().trim()
                                        .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""
                                        )
                                        .replaceAll("'", "''"),
                                fragment.coupon.getShortDescription().trim()
                                        .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")
                                        .replaceAll("'", "''"),
                                fragment.coupon.getTimeLeft().trim()
                                        .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")
                                        .replaceAll("'", "''"),
                                fragment.coupon.getHours().trim()
                                        .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""
                                        )
                                        .replaceAll("'", "''"),
                                fragment.coupon.getDisclaimer().trim()
                                        .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")
                                        .replaceAll("'", "''"),
                                fragment.coupon.getFulldescription().trim()
                                        .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")
                                        .replaceAll("'", "''"),
                                fragment.coupon.getTermsLink().trim()
                                        .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""
                                        )
                                        .replaceAll("'", "''"),
                                fragment.coupon.getDate().trim().replaceAll(
                                        "\\\\'", "'").replaceAll("\\\\\"",
                                        "\"").replaceAll("'", "''"),
                                fragment.coupon.getIconImageName().trim().replaceAll(
                                        "\\\\'", "'").replaceAll("\\\\\"",
                                        "\"").replaceAll("'", "''"),

                                fragment.coupon.getCategoryName().trim().replaceAll(
                                        "\\\\'", "'").replaceAll("\\\\\"",
                                        "\"").replaceAll("'", "''"),
                                fragment.coupon.getLongi().trim().replaceAll(
                                        "\\\\'", "'").replaceAll("\\\\\"",
                                        "\"").replaceAll("'", "''"),
                                fragment.coupon.getLati().trim().replaceAll(
                                        "\\\\'", "'").replaceAll("\\\\\"",
                                        "\"").replaceAll("'", "''"),
                                fragment.coupon.getPhone().trim().replaceAll(
                                        "\\\\'", "'").replaceAll("\\\\\"",
                                        "\"").replaceAll("'", "''"),

                                fragment.coupon.getSms().trim().replaceAll(
                                        "\\\\'", "'").replaceAll("\\\\\"",
                                        "\"").replaceAll("'", "''"),

                                fragment.coupon.getEmail().trim().replaceAll(
                                        "\\\\'", "'").replaceAll("\\\\\"",
                                        "\"").replaceAll("'", "''"),

                                BizDataManager.AppSettings.BizInfo.getBizName().trim().replaceAll(
                                        "\\\\'", "'").replaceAll("\\\\\"",
                                        "\"").replaceAll("'", "''"),

                                fragment.coupon.getPrice(),
                                fragment.coupon.getVat(),
                                fragment.coupon.getItemId(),
                                escapeSql(fragment.redeemCode)
                        );         AppUtils.showToastAutoDismiss(fragment.activity, (ViewGroup) fragment.rootView
                                        .findViewById(R.id.custom_toast_layout_id),
                                fragment.getResources().getString(R.string.menu_label_228), "error",false);
                        // Setting counter to 1 makes a later populateCategories hide the
                        // claimed-count label. onPause copies this value to the activity.
                        fragment.counter =1;

                    }else{
                        // A row already exists, so this claim acts as an unclaim. The row is
                        // deleted, a toast is shown, and the screen closes.
                        sqlStmt = String.format("delete from tbl_coupons where redeem_code = '%s'", escapeSql(fragment.coupon.getRedeemCode().trim()) );
                        AppUtils.showToastDefault(fragment.activity, (ViewGroup) fragment.rootView
                                        .findViewById(R.id.custom_toast_layout_id),
                                fragment.getResources().getString(R.string.menu_label_198), "error");


                        // Runs after 2000 ms on the same handler, so the toast stays visible
                        // first. The result code 1 is set before going back.
                        fragment.handler.postDelayed(new Runnable() {
                            @Override public void run() {
                                fragment.activity.setResult(1,null);

                                ((BizBaseActivity)fragment.getActivity()).handleBack(true);
                            }
                        }, 2000);
                    }
                    // Runs whichever statement the branch chose. Both paths then hide the QR frame
                    // and the unclaim button and dismiss the progress dialog.
                    fragment.viewHelper.execSql(sqlStmt);
                    fragment.qrCodeImage.setVisibility(View.GONE);
                    fragment.getActivity().findViewById(R.id.frameQr).setVisibility(View.GONE);
                    ((BizBaseActivity)fragment.getActivity()).dismissProgress();
                    fragment.getActivity().findViewById(R.id.unclaimBtn).setVisibility(View.GONE);
                }

                // Code 2 means the server reported a redemption time, which the thread stored in
                // redeemDate before posting. The formatted time replaces the code, and the QR and
                // unclaim views are hidden.
                if (msg.what == 2) {
                    TextView cuponCodeNumber = (TextView)fragment.getActivity().findViewById(R.id.cuponCodeNumber);
                    TextView cuponCodeLabel = (TextView)fragment.getActivity().findViewById(R.id.cuponCodeLabel);
                    cuponCodeNumber.setText(AppUtils.formatDate((Long.valueOf(fragment.redeemDate)) ));
                    cuponCodeLabel.setText(fragment.getResources().getString(R.string.menu_label_269));
                    fragment.qrCodeImage.setVisibility(View.GONE);
                    fragment.getActivity().findViewById(R.id.frameQr).setVisibility(View.GONE);
                    fragment.getActivity().findViewById(R.id.unclaimBtn).setVisibility(View.GONE);
                }

                // Code 3 means no redemption was reported, or the status request failed. The
                // redeem code is shown as text and as a QR image.
                if (msg.what == 3) {
                    TextView cuponCodeNumber = (TextView)fragment.getActivity().findViewById(R.id.cuponCodeNumber);
                    TextView cuponCodeLabel = (TextView)fragment.getActivity().findViewById(R.id.cuponCodeLabel);
                    cuponCodeNumber.setText(fragment.redeemCode);
                    cuponCodeLabel.setText(fragment.getResources().getString(R.string.menu_label_123));
                    fragment.showQrCode();
                }

                // Code 4 follows the push-launch fetch. The first coupon in the list becomes the
                // shown coupon, so the list must hold at least one entry.
                if (msg.what == 4) {
                    fragment.coupon = fragment.coupons.get(0);
                    fragment.populateCategories();

                }


                // Any message code that is not matched above still reaches the base Handler.
                super.handleMessage(msg);
            }
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with attachToRoot false. activity is taken from the inflated
        // view's context, and populateCategories uses it for lookups.
        rootView = inflater.inflate(R.layout.frame_cupon_full, container, false);
        activity = (Activity)rootView.getContext();
        this.inflater = inflater;

        // This helper serves every tbl_coupons query and write made while populateCategories runs.
        viewHelper = new DatabaseHelper(activity);

        // Restores the claim counter that onPause saved on the activity, so the claimed-label rule
        // survives a new fragment instance.
        counter = ((BizBaseActivity)getActivity()).pendingCount;

        applyThemeGradient(false);
        showBackButton();
        // getArguments must return a bundle here, because it is read without a null check.
        Bundle bundle = getArguments();
        readArguments();

        modId = "26";


        // A push launch has no serialized coupon. The coupon list is fetched off the main thread
        // using bizId and parentId. Success posts 4; any exception posts 0 with the communication
        // error text.
        if (bundle.getString("frompush") != null && bundle.getString("frompush").equals("1")) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        coupons = PaptapApi.getCoupons(bizId, "-1", "", parentId , activity);
                        CouponDetailFragment.this.handler.sendEmptyMessage(4);
                    } catch (Exception e) {
                        errorMessage = activity.getResources().getString(R.string.comunication_error);
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        }
        else {
            // Otherwise the caller passes the coupon serialized under "coupon_data", and parentId
            // is taken from its record id.
            coupon = (PTCouponObject)bundle
                    .getSerializable("coupon_data");
            parentId = coupon.getRecordId();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The result of this request is discarded and any exception is ignored.
                        PaptapApi.getCoupons(coupon.getBizId(), "-1", "", coupon.getRecordId() , activity);

                    } catch (Exception e) {

                    }
                }
            }).start();
            // Runs straight away on the main thread, without waiting for the request above.
            populateCategories();




        }
        return rootView;
    }


    /**
     * Binds every field of coupon to the fragment's views and the activity's views, then picks the
     * claimed or unclaimed layout from tbl_coupons. It must run on the main thread after rootView,
     * activity, inflater and viewHelper are set. It is called directly from onCreateView or
     * through message 4, and it finishes by dismissing the progress dialog.
     */
    public void populateCategories() {





        setupHeartButton();
        // A price of "0" marks a free coupon. Priced coupons also reveal the activity's
        // rightButtons bar when that bar exists.
        if (!coupon.getPrice().equals("0")) {
            LinearLayout rightButtons = (LinearLayout) activity.findViewById(R.id.rightButtons);
            if (rightButtons != null) rightButtons.setVisibility(View.VISIBLE);
        }

        ImageManager iManager = new ImageManager(activity);
        TextView cuponClaimed = (TextView) rootView
                .findViewById(R.id.cuponClaimed);
        TextView cuponHeader = (TextView) rootView
                .findViewById(R.id.cuponHeader);
        TextView cuponShortDescription = (TextView) rootView
                .findViewById(R.id.cuponShortDescription);
        TextView timeLeft = (TextView) rootView.findViewById(R.id.timeLeft);
        TextView timeLabel = (TextView) rootView.findViewById(R.id.timeLabel);
        TextView hours = (TextView) rootView.findViewById(R.id.hours);
        TextView hoursLabel = (TextView) rootView.findViewById(R.id.hoursLabel);
        TextView disclaimer = (TextView) rootView
                .findViewById(R.id.disclaimer);
        TextView disclaimerLabel = (TextView) rootView
                .findViewById(R.id.disclaimerLabel);
        TextView fullDescription = (TextView) rootView
                .findViewById(R.id.full_description);
        TextView fullDescriptionLabel = (TextView) rootView
                .findViewById(R.id.full_descriptionLabel);
        TextView terms = (TextView) rootView.findViewById(R.id.terms);
        TextView termsLabel = (TextView) rootView.findViewById(R.id.termsLabel);
        // These three views and the claim or unclaim controls belong to the host activity's
        // layout, not to rootView. That is why onDetach clears them.
        cuponCodeNumber = (TextView) getActivity().findViewById(R.id.cuponCodeNumber);
        qrCodeImage = (ImageView) getActivity().findViewById(R.id.qrCode);
        cuponCodeLabel =  (TextView) getActivity().findViewById(R.id.cuponCodeLabel);

        final ImageView cuponCut = (ImageView) rootView.findViewById(R.id.cuponCut);
        final View seperetLine = rootView.findViewById(R.id.seperetLine);
        TextView btnOk = (TextView) rootView.findViewById(R.id.btn_ok);
        final TextView unclaimBtn = (TextView) getActivity().findViewById(R.id.unclaimBtn);
        ImageView floatingButtonIcon = (ImageView) getActivity().findViewById(R.id.floatingButtonIcon);
        floatingButton = (RelativeLayout) getActivity().findViewById(R.id.floatingButton);
        mainTransparent = (RelativeLayout) rootView.findViewById(R.id.main_transparent);
        final TextView btnSeeMore = (TextView) rootView.findViewById(R.id.btnSeeMore);
        LinearLayout floatingRace= (LinearLayout)  getActivity().findViewById(R.id.floatingspace);

        // The activity's floatingspace is hidden while the coupon is open, and onDetach shows it
        // again.
        if (floatingRace != null) {
            floatingRace.setVisibility(View.GONE);

        }

        // The header is inflated without a parent and handed to addHeaderView at position 0.
        View headerView = inflater.inflate(R.layout.header_coupon, null, false);
        ImageView productBox = (ImageView) headerView.findViewById(R.id.imgProductBox);
        TextView cuponTypeHeader = (TextView) headerView
                .findViewById(R.id.cuponType);
        View gradientView = headerView.findViewById(R.id.gradientShade);
        if (gradientView!=null) {
            // The shade runs top to bottom, from black at alpha 0x80 (about half opacity) to fully
            // transparent, with square corners.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x80000000, 0x00000000});
            gd.setCornerRadius(0);
            AppUtils.setBackgroundCompat(gradientView, gd);
        }
        addHeaderView(headerView,0);

        // A blank type hides the badge; its text is still set below.
        if(coupon.getType().trim().equals("") ) {
            cuponTypeHeader.setVisibility(View.GONE);
        }
        cuponTypeHeader.setText(String.format("%s", coupon.getType().trim()));

        cuponTypeHeader.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor())));
        cuponTypeHeader.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
        // The claim count has backslash-escaped quotes restored before it is shown next to its
        // label.
        cuponClaimed
                .setText(String.format("%s  %s ", coupon.getNumberOfClaims().trim()
                                .replaceAll("\\\\'", "'")
                                .replaceAll("\\\\\"", "\""),
                        getResources().getString(R.string.menu_label_116)));
        cuponClaimed.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        cuponHeader
                .setText(String.format("%s", coupon.getHeader().trim()
                        .replaceAll("\\\\'", "'")
                        .replaceAll("\\\\\"", "\"")));
        cuponHeader
                .setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        cuponShortDescription
                .setText(String.format("%s", coupon.getShortDescription().trim()
                        .replaceAll("\\\\'", "'")
                        .replaceAll("\\\\\"", "\"")));
        cuponShortDescription
        .setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        // Tapping the floating claim icon runs onClaimClicked with the tapped view.
        floatingButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClaimClicked(view);
            }
        });
        setHeaderText(String.format("%s", coupon.getHeader().trim()
                .replaceAll("\\\\'", "'")
                .replaceAll("\\\\\"", "\"")));
        timeLabel.setText(getResources().getString(R.string.menu_label_117));
        hoursLabel.setText(getResources().getString(R.string.menu_label_118));
        disclaimerLabel.setText(getResources().getString(
                R.string.menu_label_119));
        fullDescriptionLabel.setText(getResources().getString(
                R.string.menu_label_120));
        termsLabel.setText(getResources().getString(R.string.menu_label_121));

        // The end date must be in yyyy-MM-dd form to parse.
        String date = coupon.getDate().trim();
        // A stored row for this redeem code means the coupon was already claimed
        String count = viewHelper.selectValue(String.format("select count(redeem_code) from  "
                + "tbl_coupons where redeem_code = '%s'", coupon.getRedeemCode() != null ? escapeSql(coupon.getRedeemCode()) :"-1" ));
        // cal holds the current time, and the remaining time is measured from it.
        final Calendar cal = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // end defaults to now. If the date cannot be parsed, the difference comes out near zero
        // and the default time-left text stays.
        Date end = cal.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        try {
            end = sdf.parse(date);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }




        // The claim icon is a theme SVG, tinted with the contrast color of the primary color and
        // drawn at 50 by 50.
        iManager.loadSvgImage(String.format("%s/templates/%s/claim.svg", AppUtils.getConfigValue("themeUrl",activity), BizDataManager.AppSettings.ThemeColors.getThemeName()), "claim.svg",
                floatingButtonIcon,
                String.format("theme/%s", BizDataManager.AppSettings.ThemeColors.getThemeName()), AppUtils.getContrastColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()),50,50);

        endDate.setTime(end);


        String timeLeftDate = getResources()
                .getString(R.string.menu_label_122);
        timeLeft.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        // The remaining time is reduced by integer division, so Math.round changes nothing. For
        // example, 90061000 ms gives 90061 s, then 1501 minutes, then 25 hours, then "1 day".
        // Because the parsed end is midnight at the start of the end date, a coupon ending today
        // already shows no remaining time.
        long diffInMilliSec = endDate.getTimeInMillis() - cal.getTimeInMillis();
        long diffInSec = (diffInMilliSec/1000) ;
        long diff = Math.round(diffInSec / 60);
        // A zero or negative difference (expired, or the parse failed) keeps the menu_label_122
        // text.
        if (diff > 0 ) {
            timeLeft.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
            String ending = diff > 1 ? "s" :"";
            timeLeftDate = String.format("%s minute%s", diff, ending);
            if(diff >= 60) {
                diff = Math.round(diff / 60);
                ending = diff > 1 ? "s" :"";

                timeLeftDate = String.format("%s hour%s", diff, ending);
                if(diff >= 24) {
                    diff = Math.round(diff / 24);
                    ending = diff > 1 ? "s" :"";
                    timeLeftDate = String.format("%s day%s", diff, ending);
                }
            }

            // Country id "1" uses month-first dates, and every other country uses day-first. The
            // end date is appended in parentheses after the largest unit.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            if (!(DeviceInfo.countryId.equals("1"))) {
                formatter = new SimpleDateFormat(
                        "dd/MM/yyyy", Locale.getDefault());
            }
            timeLeftDate = String.format("%s (%s)", timeLeftDate,formatter.format(end));
        }
        // Cleared before the branch, so the unclaimed layout keeps an empty code.
        redeemCode = "";
        cuponCodeLayout = (RelativeLayout) getActivity().findViewById(R.id.cuponCodeLayout);
        // Only a count of exactly "1" selects the claimed layout. Zero, or any other count, falls
        // to the unclaimed layout.
        if (count.equals("1")) {

            // counter is 1 right after a claim in this session, or when restored from the
            // activity. The claimed-count label is hidden then.
            if (counter==1){
                 cuponClaimed.setVisibility(View.GONE);

            }
            cuponCodeLayout.setVisibility(View.VISIBLE);
            floatingButton.setVisibility(View.GONE);
            // The claimed layout reserves 220 dp at the bottom for the code panel, or 300 dp when
            // the activity's layoutType is "1". The unclaimed layout reserves 100 dp.
            int height = 220;
            if (((BizBaseActivity)getActivity()).layoutType.equals("1")) {
                height = 300;
            }

            FrameLayout.LayoutParams mainTransLayoutParams = (FrameLayout.LayoutParams)mainTransparent.getLayoutParams();
            mainTransLayoutParams.bottomMargin = AppUtils.dpToPx(height);
            redeemCode = coupon.getRedeemCode();
            // The stored redemption time for this code. An empty string is treated as not yet
            // redeemed.
            redeemDate = viewHelper.selectValue(String.format("select redeem_date from  "
                    + "tbl_coupons where redeem_code = '%s'", escapeSql(coupon.getRedeemCode())));


            cuponCodeLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
            cuponCodeNumber.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
            if (count.equals("1")) {
               floatingButton.setVisibility(View.GONE);
                // Free claimed coupons offer the unclaim button; priced ones hide it.
                if (    coupon.getPrice().equals("0")) {
                    unclaimBtn.setVisibility(View.VISIBLE);
                }else {
                    unclaimBtn.setVisibility(View.GONE);
                }
            }

            // A stored redemption time shows the formatted time instead of the code. INVISIBLE
            // keeps the claim button's space while hiding it, and the QR and unclaim views go
            // away.
            if (!redeemDate.equals("")) {
                cuponCodeNumber.setText(AppUtils.formatDate((Long.valueOf(redeemDate)) ));
                cuponCodeLabel.setText(getResources().getString(R.string.menu_label_269));
                floatingButton.setVisibility(View.INVISIBLE);
                qrCodeImage.setVisibility(View.GONE);
                getActivity().findViewById(R.id.frameQr).setVisibility(View.GONE);
                unclaimBtn.setVisibility(View.GONE);
             }else {
                // Online, the server is asked for the redemption status on a background thread.
                // Offline, the code and QR are shown straight away without checking.
                if (AppUtils.isNetworkConnected (activity)){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String redeemDateTemp = "";
                            try {
                                // An IOException leaves redeemDateTemp empty, so a failed request
                                // is handled as not redeemed.
                                redeemDateTemp = PaptapApi.getRedeemStatus(redeemCode ,activity );

                            } catch (IOException e) {

                            }
                            if (!redeemDateTemp.equals("")) {
                                // A reported time is stored locally, so the next opening can skip
                                // the request.
                                viewHelper.execSql(String.format("update tbl_coupons set redeem_date='%s' where redeem_code = '%s'"
                                        , escapeSql(redeemDateTemp), escapeSql(coupon.getRedeemCode())));
                                // Assigned before the message is posted, because the code 2 branch
                                // reads redeemDate.
                                redeemDate = redeemDateTemp;
                                handler.sendEmptyMessage(2);
                            }else {
                                handler.sendEmptyMessage(3);
                            }
                        }
                    }).start();
                }else{
                    cuponCodeNumber.setText(redeemCode);
                    cuponCodeLabel.setText(getResources().getString(R.string.menu_label_123));
                    showQrCode();
                }
            }
        }else {
            // With no stored claim, the code panel is hidden and the claim button is shown.
            cuponCodeLayout.setVisibility(View.GONE);
            floatingButton.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams mainTransLayoutParams = (FrameLayout.LayoutParams)mainTransparent.getLayoutParams();
            mainTransLayoutParams.bottomMargin = AppUtils.dpToPx(100);
         }
        timeLeft.setText(String.format("%s", timeLeftDate));
        timeLabel.setTextColor(AppUtils.getAlphaColor( BizDataManager.AppSettings.ThemeColors.getTextColor()));
        seperetLine.setBackgroundColor(AppUtils.getAlphaColor( BizDataManager.AppSettings.ThemeColors.getTextColor()));

        // The emptiness check uses the untrimmed value, so a value of only spaces still shows the
        // row with blank text.
        if (coupon.getHours().equals("") ) {
            hours.setVisibility(View.GONE);
            hoursLabel.setVisibility(View.GONE);

        }else{
            hours.setText(String.format("%s", coupon.getHours().trim()
                    .replaceAll("\\\\'", "'")
                    .replaceAll("\\\\\"", "\"")));
            hours.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
            hoursLabel.setTextColor(AppUtils.getAlphaColor( BizDataManager.AppSettings.ThemeColors.getTextColor()));
        }

        if (coupon.getDisclaimer().equals("")) {
            disclaimer.setVisibility(View.GONE);
            disclaimerLabel.setVisibility(View.GONE);

        }else{
            disclaimer.setText(String.format("%s", coupon.getDisclaimer().trim()
                    .replaceAll("\\\\'", "'")
                    .replaceAll("\\\\\"", "\"")));
            disclaimer.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
            disclaimerLabel.setTextColor(AppUtils.getAlphaColor( BizDataManager.AppSettings.ThemeColors.getTextColor()));
        }

        if (coupon.getFulldescription().equals("")) {
            fullDescription.setVisibility(View.GONE);
            fullDescriptionLabel.setVisibility(View.GONE);

        }else{
            final TextView fullDescriptionView = fullDescription;
            fullDescriptionView.setText(String.format("%s", coupon.getFulldescription().trim()
                    .replaceAll("\\\\'", "'")
                    .replaceAll("\\\\\"", "\"")));
            fullDescriptionView.setTextColor( Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
            fullDescriptionLabel.setTextColor(AppUtils.getAlphaColor( BizDataManager.AppSettings.ThemeColors.getTextColor()));
            String btnTitle =  getResources().getString(R.string.menu_label_325);
            btnSeeMore.setText(btnTitle);
            btnSeeMore.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
            final TextView seemoreView = btnSeeMore ;
            // Collapse long descriptions to four lines after the first layout pass
            fullDescriptionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener runs once and then removes itself. On that first pass it clears
                    // the flag, and if the text wraps to more than four lines it shows see-more
                    // and caps the text at four lines.
                    if (descriptionExpanded == true) {
                            descriptionExpanded = false;
                        if (fullDescriptionView.getLineCount() > 4) {
                            seemoreView.setVisibility(View.VISIBLE);
                            // An ObjectAnimator with duration 0 sets maxLines at once through the
                            // TextView's setter.
                            ObjectAnimator.ofInt(fullDescriptionView, "maxLines", 4).setDuration(0).start();
                        }
                    }

                    fullDescriptionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            // Each tap flips descriptionExpanded. Expanding animates maxLines to 999 and switches
            // the label to menu_label_380; collapsing animates back to 4 lines and restores
            // menu_label_325.
            btnSeeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (descriptionExpanded == false) {
                        descriptionExpanded = true;
                        ObjectAnimator.ofInt(fullDescriptionView, "maxLines", 999).setDuration(100).start();
                        seemoreView.setText(getResources().getString(R.string.menu_label_380));
                    }else {
                         descriptionExpanded = false;
                        ObjectAnimator.ofInt(fullDescriptionView, "maxLines", 4).setDuration(100).start();
                        seemoreView.setText(getResources().getString(R.string.menu_label_325));

                    }
                }
            });
             }

        if (coupon.getTermsLink().equals("")) {
            terms.setVisibility(View.GONE);
            termsLabel.setVisibility(View.GONE);

        }else{
            terms.setClickable(true);
            // LinkMovementMethod plus the click listener below make the underlined terms text act
            // as a link.
            terms.setMovementMethod(LinkMovementMethod.getInstance());
            final String termsLink = coupon.getTermsLink().trim()
                    .replaceAll("\\\\'", "'")
                    .replaceAll("\\\\\"", "\"");
            terms.setText (termsLink);
            terms.setPaintFlags( terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            terms.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
            termsLabel.setTextColor(AppUtils.getAlphaColor( BizDataManager.AppSettings.ThemeColors.getTextColor()));
            terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (termsLink != null) {
                        String termsLinkTemp = termsLink;
                        if(!termsLinkTemp.startsWith("http://") && !termsLinkTemp.startsWith("https://"))
                            termsLinkTemp = String.format("http://%s", termsLinkTemp);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsLinkTemp));
                        startActivity(browserIntent);

                    }
                }
            });

        }
        // The coupon image is fetched from the bizImages path of the configured server URL at 300
        // by 188, and cached under bizImages/ followed by the business id.
        iManager.loadImage(AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.getConfigValue("paptapUrl", activity),
                coupon.getCouponImageName().trim()), coupon.getCouponImageName()
                        .trim()), activity, productBox,
                String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()), 300,
                188, false);



        btnOk.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
        // A free coupon shows the menu_label_270 text. A priced coupon shows its price followed by
        // the app currency.
        if (coupon.getPrice().equals("0")) {
            btnOk.setText(getResources().getString(R.string.menu_label_270));
        }else {
            btnOk.setText(String.format("%s %s",coupon.getPrice(), BizDataManager.AppSettings.getCurrency()));
        }
        // The record id is stored on the claim button's tag, and onClaimClicked sends it as the
        // coupon id.
        floatingButton.setTag(coupon.getRecordId());
        ((BizBaseActivity)getActivity()).dismissProgress();
    }




    /**
     * Starts a claim after two checks: a network connection, and a customer phone for the business
     * (otherwise signup is required). A free coupon is claimed on a background thread, and the
     * result goes to QuoteHandler as code 1 or 0. A priced coupon needs a merchant and is added to
     * the cart instead.
     */
    public void onClaimClicked(View view) {
        if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showToastDefault(
                    activity,
                    (ViewGroup) rootView
                            .findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.menu_label_230), "error");
            return;
        }

        if (!CustomerService.hasCustomerPhone(BizDataManager.AppSettings.BizInfo.getBizId())) {
            ((BizBaseActivity)getActivity()).showSignupRequired();
            return;

        }
        // Read on the main thread before the worker starts, because the worker uses it as the
        // coupon id.
        final String tag = floatingButton.getTag().toString();

        ((BizBaseActivity)getActivity()).progressDialog = ProgressDialog.show(activity, "",
                getResources().getString(R.string.menu_label_26), true,
                false);
        if (coupon.getPrice().equals("0") ) {

            // Free coupon: claim it directly with a generated redeem code
            Long tsLong = System.currentTimeMillis()/1000;
            // An existing redeem code is reused. Otherwise the code is the record id plus the last
            // 8 digits of the current Unix seconds. For example, record 57 at seconds 9876543210
            // gives 5776543210.
            if (coupon.getRedeemCode() != null && !coupon.getRedeemCode().equals("")) {
                redeemCode = coupon.getRedeemCode();
            }else{
                redeemCode = String.format("%s%s", coupon.getRecordId() ,tsLong.toString().substring(tsLong.toString().length()-8));
            }
            final String itmName = coupon.getHeader().trim()
                    .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            // The claim is sent as one item at price 0 under the generated redeem code.
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("itmName", itmName);
            params.put("quantity", "1");
            params.put("price", "0");
            params.put("item_id", String.valueOf(coupon.getItemId()));
            params.put("redeemCode", redeemCode);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The server reply goes into the shared errorMessage field. Only "ok"
                        // counts as success; any other text is shown by message 0.
                        errorMessage = PaptapApi.claimCoupon(
                                BizDataManager.AppSettings.BizInfo.getBizId(),
                                tag, params,
                                "0", BizDataManager.AppSettings.getCurrency(), redeemCode, activity);
                    } catch (IOException e) {
                        // An IOException is replaced by the communication error text. Other
                        // exception types are not caught here.
                        errorMessage = getResources().getString(
                                R.string.comunication_error);
                    }
                    if (errorMessage.equals("ok")) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        }else{

            // Priced coupons need a merchant account. Without one, the progress dialog is
            // dismissed and an alert with the askForMerchant action is shown instead.
            if(!BizDataManager.AppSettings.hasMerchant()) {
               ((BizBaseActivity)getActivity()).dismissProgress();
                AppUtils.showAlertDialog(activity, false,
                        getResources().getString(
                                R.string.menu_label_330),
                        getResources().getString(R.string.menu_label_9),
                        "", "askForMerchant");
                return;
            }

            // A priced coupon is added to the cart and the cart view opens. No server claim or
            // tbl_coupons row is made on this path.
            StoreOrderApi.insertCouponCartItem(coupon,  BizDataManager.AppSettings.BizInfo.getBizId());
            ((BizBaseActivity)getActivity()).dismissProgress();
            openView(view ,"tbl_cart" );
        }
    }


    /**
     * Doubles every single quote so a value can sit inside a quoted SQL string; null passes
     * through. For example, O'Neil becomes O''Neil.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Makes the QR image and its frame visible, then encodes redeemCode as a QR bitmap with medium
     * error correction and no margin.
     */
    private void showQrCode() {
        qrCodeImage.setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.frameQr).setVisibility(View.VISIBLE);
        QrCodeBuilder builder = new QrCodeBuilder();
        builder.setErrorCorrectionLevel(ErrorCorrectionLevel.M);
        builder.setMargin(0);

        builder.setContent(redeemCode);
        Bitmap result = builder.build();
        qrCodeImage.setImageBitmap(result);

    }



    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Saves counter on the activity, so a later instance restores it in onCreateView.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((BizBaseActivity)getActivity()).pendingCount = counter;
    }




    /**
     * Because the code panel and the floating button live in the activity, they are cleared and
     * hidden here so the next screen does not show them. cuponCodeLayout is null when
     * populateCategories never ran, so clearing is skipped then. floatingspace and the list
     * buttons are restored.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (cuponCodeLayout != null) {
            cuponCodeLayout.setVisibility(View.GONE);
            cuponCodeNumber.setText("");
            cuponCodeLabel.setText("");
        }
        LinearLayout floatingRace= (LinearLayout)  getActivity().findViewById(R.id.floatingspace);

        if (floatingRace != null) {
            floatingRace.setVisibility(View.VISIBLE);
        }
        showListButtons();
        getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);

    }

    /**
     * Result codes 626 and 627 refresh the cart badge and leave the coupon screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode == 627 ) || (resultCode == 626 ) ) {
            ((BizBaseActivity)getActivity()).updateCartBadge("tbl_cart");
            ((BizBaseActivity)getActivity()).handleBack(true);
        }

    }




}
