/*
 * Shows one loyalty or benefit card: its header image, program summary, validity dates, texts, a
 * stamp grid, and a QR code for an unredeemed customer code. onCreateView either takes the card
 * from the fragment arguments or, when opened from a push, fetches it with request code 1 and
 * waits for onResult. Both paths end in populateCategories, which binds every view from cardData.
 * The stamp grid is built later, in a one-shot pre-draw listener, because it needs the wrapper's
 * laid-out width. For points-shop benefits an unclaim link sends request code 606, whose result
 * updates the stored points balance, removes the item and navigates back.
 */
package com.jaltaTix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.BizDataManager.AppSettings;
import com.biz.dataManagement.PTLoyaltyObject;
import com.global.QrCodeBuilder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import devTools.apiClass;
import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives API responses through onResult as the ResultListener handed to each apiClass request.
 * Most view fields are filled in populateCategories and read later by the pre-draw listener and
 * showQrCode.
 */
public class LoyaltyCardFragment extends BizBaseFragment implements devTools.ResultListener {

    /**
     * Container that receives the stamp rows. It is looked up in populateCategories and measured
     * only once the pre-draw listener fires.
     */
    LinearLayout stampsWrapper;
    /**
     * Width of stampsWrapper captured at pre-draw time; a stamp that would push a row past it
     * starts a new row.
     */
    int stampsWrapperWidth;
    /**
     * Running width of the stamps in the row being filled. It is a field, so it is not reset when
     * the listener starts; it is reset only when a row wraps.
     */
    int rowWidth = 0;
    /**
     * Most recently inflated stamp slot, reused across loop iterations in the pre-draw listener.
     */
    View stampView;
    /**
     * Container passed to onCreateView, used as the parent for layout params when inflating the
     * header and stamp layouts without attaching them.
     */
    ViewGroup parentContainer;
    ImageManager imageManager;
    /**
     * Card being displayed. It must be set before populateCategories runs, either from the
     * "card_data" argument or from the first card parsed in onResult.
     */
    PTLoyaltyObject cardData;
    ImageView qrCodeView;

    ArrayList<HashMap<String, Object>> rows = new ArrayList<>();

    LinkedList<HashMap<String, String>> stringRows = new LinkedList<>();

    /**
     * Customer card code encoded into the QR image; set just before showQrCode is called.
     */
    String loyaltyCode;

    /**
     * Public no-argument constructor, which the Android framework uses to re-create the fragment;
     * data arrives through getArguments instead.
     */
    public LoyaltyCardFragment() {

    }

    /**
     * Inflates the full card layout and stores the shared base-class fields (rootView, activity,
     * inflater, viewHelper) that populateCategories relies on. It then picks one of two data paths
     * based on the "frompush" argument.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.frame_loyalty_full, container, false);
        rootView = v;
        activity = (Activity) v.getContext();
        this.inflater = inflater;

        viewHelper = new DatabaseHelper(activity);

        parentContainer = container;

        applyThemeGradient(false);
        showBackButton();

        Bundle args = getArguments();

        // Only the exact string "1" selects the fetch path. A missing argument or any other value
        // reads the card from the arguments directly. getArguments must be non-null here.
        if ((args.getString("frompush") != null && args.getString("frompush").equals("1"))) {

            readArguments();
            if (getActivity() != null)
                if (AppUtils.isNetworkConnected(getContext())) {

                    // A progress dialog is created only when the activity already holds a dialog
                    // object that is not showing. When that field is null, no dialog is shown
                    // before the request.
                    if (((BizBaseActivity) getActivity()).progressDialog != null)
                        if (!((BizBaseActivity) getActivity()).progressDialog.isShowing())
                            ((BizBaseActivity) getActivity()).progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.menu_label_26), true, false);

                    // The request URL embeds the business id and parentId. The response is
                    // delivered to onResult with request code 1, which then populates the screen.
                    new apiClass(1, LoyaltyCardFragment.this, getContext()).execute(new String[]{String.format("%s/api/get_loyalty.php?bizid=%s&cardId=%s", AppUtils.getPreference("paptapUrl", getContext()), AppSettings.bizInfo.getBizId(), parentId), AppSettings.bizInfo.getBizId()});
                } else {
                    // Without a network connection only a toast is shown and populateCategories
                    // never runs, so the layout stays unbound.
                    AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                }

        } else {
            // Non-push path: the card was passed in as a Serializable under "card_data". It is
            // bound right away, with no network call.
            cardData = (PTLoyaltyObject) args.getSerializable("card_data");
            populateCategories();
        }

        return v;
    }

    /**
     * Binds every part of cardData to the views. The stamp grid is deferred to a pre-draw
     * listener. It ends by dismissing the host's progress dialog, which closes the one opened for
     * the push fetch path.
     */
    public void populateCategories() {

        imageManager = new ImageManager(activity);

        TextView cardHeader = (TextView) rootView.findViewById(R.id.cardHeader);
        stampsWrapper = (LinearLayout) rootView.findViewById(R.id.stampsWrapper);
        View seperetLine = rootView.findViewById(R.id.seperetLine);
        TextView full_descriptionLabel = (TextView) rootView.findViewById(R.id.full_descriptionLabel);
        TextView full_description = (TextView) rootView.findViewById(R.id.full_description);
        TextView hoursLabel = (TextView) rootView.findViewById(R.id.hoursLabel);
        TextView hours = (TextView) rootView.findViewById(R.id.hours);
        TextView disclaimer = (TextView) rootView.findViewById(R.id.disclaimer);
        TextView disclaimerLabel = (TextView) rootView.findViewById(R.id.disclaimerLabel);
        qrCodeView = (ImageView) rootView.findViewById(R.id.qrCode);
        TextView loyaltyCodeLabel = (TextView) rootView.findViewById(R.id.loyaltyCodeLabel);
        TextView loyaltyCodeNumber = (TextView) rootView.findViewById(R.id.loyaltyCodeNumber);
        TextView loyaltyUnclaim = (TextView) rootView.findViewById(R.id.loyaltyUnclaim);
        RelativeLayout loyaltyWrapper = (RelativeLayout) rootView.findViewById(R.id.loyaltyWrapper);

        // The code section appears only when the customer has a card code. Its content then
        // depends on whether that code is redeemed.
        if (!cardData.getCustomerCardCode().equals("")) {
            loyaltyWrapper.setVisibility(View.VISIBLE);

            LinearLayout loyaltyCut = (LinearLayout) rootView.findViewById(R.id.loyaltyCut);
            // mutate() gives this view its own drawable state, so the dashed stroke does not
            // change other views that share the same background resource.
            GradientDrawable loyaltyCutBackground = (GradientDrawable) loyaltyCut.getBackground().mutate();

            // Dashed border 3 px wide, with 25 px dashes and 25 px gaps, in the theme font color.
            loyaltyCutBackground.setStroke(3, Color.parseColor(AppSettings.themeColors.getFontColor()), 25, 25);

            // Only a redeemed flag of "0" shows the code text and QR image; any other value hides
            // both and the QR frame.
            if (cardData.getCustomerCardRedeemed().equals("0")) {
                loyaltyCodeLabel.setText(getResources().getString(R.string.menu_label_378));

                // showQrCode reads this field, so it must be assigned before the call.
                loyaltyCode = cardData.getCustomerCardCode();

                showQrCode();

                loyaltyCodeNumber.setText(cardData.getCustomerCardCode());
                loyaltyCodeNumber.setTextColor(Color.parseColor(AppSettings.themeColors.getFontColor()));
            } else {
                loyaltyCodeLabel.setText(getResources().getString(R.string.menu_label_401));
                loyaltyCodeNumber.setVisibility(View.GONE);
                qrCodeView.setVisibility(View.GONE);
                rootView.findViewById(R.id.frameQr).setVisibility(View.GONE);
            }

            loyaltyCodeLabel.setTextColor(Color.parseColor(AppSettings.themeColors.getFontColor()));

        }

        View headerView = inflater.inflate(R.layout.header_loyalty, parentContainer, false);
        ImageView imgProductBox = (ImageView) headerView.findViewById(R.id.imgProductBox);
        ImageView presentIcon = (ImageView) headerView.findViewById(R.id.presentIcon);
        TextView cardType = (TextView) headerView.findViewById(R.id.cardType);
        LinearLayout cardTypeWrapper = (LinearLayout) headerView.findViewById(R.id.cardTypeWrapper);
        View gradientShade = headerView.findViewById(R.id.gradientShade);

        // The header layout may lack the shade view, so the top-to-bottom gradient is applied only
        // when it exists.
        if (gradientShade != null) {
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x80000000, 0x00000000});
            drawable.setCornerRadius(0);

            AppUtils.setBackgroundCompat(gradientShade, drawable);
        }


        addHeaderView(headerView, 0);

        String cardTypeTxt = "";
        // Builds the badge text from the stamp and reward counts. For example, stampNumber "8" and
        // rewardNumber "1" give "8 + 1" for plus, and "8 + 1%" for discount. Gift shows "8 + "
        // followed by the prize icon. Any other program type leaves the badge empty.
        switch (cardData.getProgramType()) {
            case "plus":
                cardTypeTxt = String.format("%s + %s", cardData.getStampNumber(), cardData.getRewardNumber());
                break;

            case "discount":
                cardTypeTxt = String.format("%s + %s%%", cardData.getStampNumber(), cardData.getRewardNumber());
                break;

            case "gift":
                cardTypeTxt = String.format("%s + ", cardData.getStampNumber());
                presentIcon.setVisibility(View.VISIBLE);
                // The prize SVG comes from the theme template folder and is tinted with the
                // contrast color of the accent, so it reads against the badge background.
                imageManager.loadSvg(String.format("%s/templates/%s/prize.svg", AppUtils.getPreference("themeUrl", activity), AppSettings.themeColors.getThemeName()),
                        "prize.svg",
                        presentIcon,
                        String.format("theme/%s", AppSettings.themeColors.getThemeName()),
                        AppUtils.getContrastColor(AppSettings.themeColors.getAccentColor()),
                        36, 36);
                break;
        }

        cardType.setText(cardTypeTxt);
        cardType.setTextColor(Color.parseColor(AppUtils.getContrastColor(AppSettings.themeColors.getAccentColor())));

        cardTypeWrapper.setBackgroundColor(Color.parseColor(AppSettings.themeColors.getHighlightColor()));

        // The regex removes a backslash placed before a quote. For example, the text Joe\'s
        // becomes Joe's, and \" becomes ". The same cleanup is repeated for the title, disclaimer
        // and description.
        String cardHeaderTxt = String.format("%s", cardData.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        cardHeader.setText(cardHeaderTxt);
        cardHeader.setTextColor(Color.parseColor(AppSettings.themeColors.getFontColor()));
        setHeaderText(String.format("%s", cardData.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));

        hoursLabel.setText(getResources().getString(R.string.menu_label_118));
        disclaimerLabel.setText(getResources().getString(R.string.menu_label_119));
        full_descriptionLabel.setText(getResources().getString(R.string.menu_label_120));

        // The "33" alpha suffix gives the separator a faint version of the font color; stamp
        // outlines use the same tint.
        seperetLine.setBackgroundColor(AppUtils.parseColorWithAlpha(AppSettings.themeColors.getFontColor(), "33"));

        // An empty valid-to date hides the date row entirely. Otherwise both dates are parsed from
        // "yyyy-MM-dd HH:mm:ss" and reprinted without the time.
        if (cardData.getValidTo().equals("")) {
            hours.setVisibility(View.GONE);
            hoursLabel.setVisibility(View.GONE);
        } else {
            SimpleDateFormat dtfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat printDateFrom;
            // countryId "1" prints month first; every other country prints day first.
            if (DeviceInfo.countryId.equals("1")) {
                printDateFrom = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            } else {
                printDateFrom = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            }

            // If either date fails to parse, the trace is printed, the row keeps its layout text,
            // and the colors below are still applied.
            try {
                Date dFrom = dtfmt.parse(cardData.getValidFrom());
                Date dTo = dtfmt.parse(cardData.getValidTo());

                hours.setText(String.format("%s - %s", printDateFrom.format(dFrom), printDateFrom.format(dTo)));
            } catch (ParseException e) {
                ThrowableExtension.printStackTrace(e);
            }

            hours.setTextColor(Color.parseColor(AppSettings.themeColors.getFontColor()));
            hoursLabel.setTextColor(AppUtils.getAlphaColor(AppSettings.themeColors.getFontColor()));
        }

        if (cardData.getDisclaimer().equals("")) {
            disclaimer.setVisibility(View.GONE);
            disclaimerLabel.setVisibility(View.GONE);
        } else {
            disclaimer.setText(String.format("%s", cardData.getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
            disclaimer.setTextColor(Color.parseColor(AppSettings.themeColors.getFontColor()));
            disclaimerLabel.setTextColor(AppUtils.getAlphaColor(AppSettings.themeColors.getFontColor()));
        }

        if (cardData.getDescription().equals("")) {
            full_description.setVisibility(View.GONE);
            full_descriptionLabel.setVisibility(View.GONE);
        } else {
            full_description.setText(String.format("%s", cardData.getDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
            full_description.setTextColor(Color.parseColor(AppSettings.themeColors.getFontColor()));
            full_descriptionLabel.setTextColor(AppUtils.getAlphaColor(AppSettings.themeColors.getFontColor()));
        }

        // Passes both the composed server path under bizImages and the raw trimmed image value to
        // chooseUrl. The result is cached under the business id and drawn at 300 x 188.
        imageManager.displayImageForced(AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), cardData.getImage().trim()), cardData.getImage().trim()),
                activity, imgProductBox, String.format("bizImages/%s", AppSettings.bizInfo.getBizId()), 300, 188, false);

        // Shared by the current and unclaimed stamp slots. The message template's #bizname# is
        // replaced with the business name and #nl# with the platform line separator.
        View.OnClickListener toastClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_370).replace("#bizname#", AppSettings.bizInfo.getBizName()).replace("#nl#", System.getProperty("line.separator")), "error", false);
            }
        };

        // stampsWrapper has no width until it is laid out, so the grid is built just before the
        // first draw.
        ViewTreeObserver viewTreeObserver = stampsWrapper.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                LinearLayout row = new LinearLayout(activity);
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                row.setOrientation(LinearLayout.HORIZONTAL);

                // Read here rather than in populateCategories because only now is the layout
                // measured.
                stampsWrapperWidth = stampsWrapper.getWidth();

                // Only "loyalty" benefits get stamps. For other types the badge is hidden and a
                // single empty row is added after this branch.
                if (!cardData.getBenefitType().equals("loyalty")) {
                    headerView.findViewById(R.id.cardTypeWrapper).setVisibility(View.GONE);
                } else {

                    // One slot per stamp plus a final slot for the reward
                    for (int i = 1; i < (Integer.parseInt(cardData.getStampNumber()) + 2); i++) {
                        // Each slot layout contains all four states; exactly one wrapper is made
                        // visible per slot below. stampNumber and stamps must be numeric strings,
                        // or parseInt throws.
                        stampView = inflater.inflate(R.layout.stamp_layout, parentContainer, false);
                        RelativeLayout stamp_not_claimed_Wrapper, stamp_Claimed_Wrapper,
                                stamp_current_Wrapper, stamp_free_Wrapper;
                        TextView stampText, freeText, stampCurrentText, stampNotClaimedText;
                        ImageView stampWave, stampInner, pIcon;

                        // Worked case with stampNumber 5 and stamps 2: slots 1 and 2 are claimed,
                        // 3 is current, 4 and 5 are unclaimed, and slot 6 is the reward.
                        if (i <= Integer.parseInt(cardData.getStamps())) {
                            stamp_Claimed_Wrapper = (RelativeLayout) stampView.findViewById(R.id.stamp_Claimed_Wrapper);
                            stampText = (TextView) stampView.findViewById(R.id.stampText);
                            stamp_Claimed_Wrapper.getBackground().setColorFilter(AppUtils.parseColorWithAlpha(AppSettings.themeColors.getFontColor(), "33"), PorterDuff.Mode.SRC_IN);

                            stampText.setText(String.valueOf(i));
                            stampText.setTextColor(Color.parseColor(AppSettings.themeColors.getFontColor()));
                            stamp_Claimed_Wrapper.setVisibility(View.VISIBLE);

                        } else {

                            // The current slot is the first one after the collected stamps, unless
                            // that is the reward slot. With stamps equal to stampNumber, slot
                            // stampNumber+1 falls through to the reward branch instead.
                            if ((i == Integer.parseInt(cardData.getStamps()) + 1) && ((Integer.parseInt(cardData.getStampNumber()) + 1) != i)) {
                                stamp_current_Wrapper = (RelativeLayout) stampView.findViewById(R.id.stamp_current_Wrapper);
                                stampCurrentText = (TextView) stampView.findViewById(R.id.stampCurrentText);
                                stamp_current_Wrapper.getBackground().setColorFilter(Color.parseColor(AppSettings.themeColors.getHighlightColor()), PorterDuff.Mode.SRC_IN);

                                stampCurrentText.setText(String.valueOf(i));
                                stampCurrentText.setTextColor(Color.parseColor(AppUtils.getContrastColor(AppSettings.themeColors.getAccentColor())));
                                stamp_current_Wrapper.setVisibility(View.VISIBLE);

                                stamp_current_Wrapper.setOnClickListener(toastClickListener);
                            } else {

                                // Remaining stamp slots before the reward slot are drawn as
                                // outlined circles filled with the background color; the last slot
                                // becomes the reward.
                                if (i < Integer.parseInt(cardData.getStampNumber()) + 1) {
                                    stamp_not_claimed_Wrapper = (RelativeLayout) stampView.findViewById(R.id.stamp_not_claimed_Wrapper);
                                    stampNotClaimedText = (TextView) stampView.findViewById(R.id.stampNotClaimedText);
                                    stampNotClaimedText.setText(String.valueOf(i));
                                    stampNotClaimedText.setTextColor(AppUtils.parseColorWithAlpha(AppSettings.themeColors.getFontColor(), "33"));
                                    stamp_not_claimed_Wrapper.setVisibility(View.VISIBLE);

                                    // mutate() here too keeps the fill and stroke from changing
                                    // the shared background drawable of other slots.
                                    GradientDrawable gDrawable = (GradientDrawable) stamp_not_claimed_Wrapper.getBackground().mutate();
                                    gDrawable.setColor(Color.parseColor(AppSettings.themeColors.getBackgroundColor()));
                                    gDrawable.setStroke(4, AppUtils.parseColorWithAlpha(AppSettings.themeColors.getFontColor(), "33"));

                                    stamp_not_claimed_Wrapper.setOnClickListener(toastClickListener);
                                } else {
                                    stamp_free_Wrapper = (RelativeLayout) stampView.findViewById(R.id.stamp_free_Wrapper);
                                    freeText = (TextView) stampView.findViewById(R.id.freeText);
                                    stampWave = (ImageView) stampView.findViewById(R.id.stampWave);
                                    stampInner = (ImageView) stampView.findViewById(R.id.stampInner);
                                    pIcon = (ImageView) stampView.findViewById(R.id.pIcon);

                                    // Reward label by program type: plus shows a text label,
                                    // discount shows the reward number with a percent sign, and
                                    // gift shows the tinted prize icon instead of text.
                                    switch (cardData.getProgramType()) {
                                        case "plus":
                                            freeText.setText(getResources().getString(R.string.menu_label_270));
                                            freeText.setVisibility(View.VISIBLE);
                                            break;

                                        case "discount":
                                            freeText.setText(String.format("%s%%", cardData.getRewardNumber()));
                                            freeText.setVisibility(View.VISIBLE);
                                            break;

                                        case "gift":
                                            pIcon.setVisibility(View.VISIBLE);
                                            imageManager.loadSvg(String.format("%s/templates/%s/prize.svg", AppUtils.getPreference("themeUrl", activity), AppSettings.themeColors.getThemeName()),
                                                    "prize.svg",
                                                    pIcon,
                                                    String.format("theme/%s", AppSettings.themeColors.getThemeName()),
                                                    AppSettings.themeColors.getHighlightColor(),
                                                    36, 36);
                                            break;
                                    }

                                    freeText.setTextColor(Color.parseColor(AppSettings.themeColors.getHighlightColor()));

                                    // The reward badge is stacked from two SVGs: the outer wave
                                    // tinted with the font color and the inner stamp tinted with
                                    // the background color.
                                    imageManager.loadSvg(String.format("%s/templates/%s/stampouter.svg", AppUtils.getPreference("themeUrl", activity), AppSettings.themeColors.getThemeName()),
                                            "stampouter.svg",
                                            stampWave,
                                            String.format("theme/%s", AppSettings.themeColors.getThemeName()),
                                            AppSettings.themeColors.getFontColor(),
                                            50, 50);

                                    imageManager.loadSvg(String.format("%s/templates/%s/stamp.svg", AppUtils.getPreference("themeUrl", activity), AppSettings.themeColors.getThemeName()),
                                            "stamp.svg",
                                            stampInner,
                                            String.format("theme/%s", AppSettings.themeColors.getThemeName()),
                                            AppSettings.themeColors.getBackgroundColor(),
                                            50, 50);

                                    stamp_free_Wrapper.setVisibility(View.VISIBLE);

                                    // Compares the counts as strings, so this holds only when the
                                    // stamp count text equals the required count. The tap toast is
                                    // attached only when the card is full but no customer code has
                                    // been issued yet.
                                    if (cardData.getStampNumber().equals(cardData.getStamps()) && cardData.getCustomerCardCode().equals("")) {
                                        View.OnClickListener freeListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_371).replace("#bizname#", AppSettings.bizInfo.getBizName()).replace("#nl#", System.getProperty("line.separator")), "error", false);
                                            }
                                        };

                                        stamp_free_Wrapper.setOnClickListener(freeListener);
                                    }
                                }
                            }
                        }


                        // Measuring with unspecified specs (0) gives the slot its natural width,
                        // which is used for wrapping.
                        stampView.measure(0, 0);

                        // Example with a 300 px wrapper and 80 px slots: widths run 80, 160, 240.
                        // The fourth slot makes 320, so the third row item is followed by a new
                        // row starting at 80.
                        rowWidth += stampView.getMeasuredWidth();

                        // Start a new row once the stamps no longer fit in the wrapper's width
                        if (rowWidth > stampsWrapperWidth) {
                            // The filled row is committed before starting a fresh one. The
                            // overflowing stamp becomes the first child of the new row, and
                            // rowWidth restarts from its width.
                            stampsWrapper.addView(row);
                            row = new LinearLayout(activity);
                            row.setGravity(Gravity.CENTER_HORIZONTAL);
                            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            row.addView(stampView);
                            rowWidth = stampView.getMeasuredWidth();
                        } else {
                            row.addView(stampView);
                        }
                    }
                }

                // Commits the last, partly filled row; without this the trailing stamps would
                // never appear.
                stampsWrapper.addView(row);

                // Removing the listener makes the grid build once; otherwise each draw would
                // append another full set of rows. Returning true lets the current frame draw.
                stampsWrapper.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });


        // The unclaim link appears only for points-shop benefits that are still unredeemed. Its
        // result comes back with request code 606.
        if (cardData.getBenefitType().equals("points_redeem") && cardData.getCustomerCardRedeemed().equals("0")) {
            loyaltyUnclaim.setVisibility(View.VISIBLE);
            loyaltyUnclaim.setTextColor(Color.parseColor(AppSettings.themeColors.getHighlightColor()));
            loyaltyUnclaim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null)
                        if (AppUtils.isNetworkConnected(getContext())) {
                            if (((BizBaseActivity) getActivity()).progressDialog != null)
                                if (!((BizBaseActivity) getActivity()).progressDialog.isShowing())
                                    ((BizBaseActivity) getActivity()).progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.menu_label_26), true, false);

                            // Identifies the benefit by its benefit id; onResult later removes
                            // that same id from the data manager.
                            new apiClass(606, LoyaltyCardFragment.this, getContext()).execute(new String[]{String.format("%s/api/user_api.php?action=unclaimFromPointsShop&bizid=%s&id=%s", AppUtils.getPreference("paptapUrl", getContext()), AppSettings.bizInfo.getBizId(), cardData.getBenefitId()), AppSettings.bizInfo.getBizId()});
                        } else {
                            AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                        }
                }
            });
        }

        // getActivity can be null if the fragment is detached before this runs.
        if (getActivity() != null)
            ((BizBaseActivity) getActivity()).dismissProgress();

    }

    /**
     * Precondition: loyaltyCode is set and qrCodeView has been looked up. It makes the QR frame
     * visible and renders the code at medium error correction with no quiet margin.
     */
    private void showQrCode() {
        qrCodeView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.frameQr).setVisibility(View.VISIBLE);

        QrCodeBuilder qrCodeBuilder = new QrCodeBuilder();
        qrCodeBuilder.setErrorCorrectionLevel(ErrorCorrectionLevel.M);
        qrCodeBuilder.setMargin(0);
        qrCodeBuilder.setContent(loyaltyCode);

        Bitmap bmp = qrCodeBuilder.build();

        qrCodeView.setImageBitmap(bmp);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Calls showListButtons whenever the fragment leaves its activity.
        showListButtons();
    }

    /**
     * Only result codes 627 and 626 react: the cart badge for tbl_cart is refreshed and the host
     * navigates back. Any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == 627 || resultCode == 626) {
            ((BizBaseActivity) getActivity()).updateCartBadge("tbl_cart");

            ((BizBaseActivity) getActivity()).handleBack(true);
        }
    }


    @Override
    public void onResult(int requestCode, String result) {
        // The card arrives for this screen only while it is still shown.
        if (requestCode == 1 && isAdded()) {
            // A malformed response leaves jsonArray null, which the check below turns into an
            // error toast.
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            // A response that is not a JSON array of cards leaves the screen empty with an error.
            // Only the first parsed card is used.
            if (jsonArray == null || jsonArray.length() == 0) {
                ((BizBaseActivity) getActivity()).dismissProgress();
                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error", false);
                return;
            }
            cardData = BizDataManager.parseLoyaltyObjects(jsonArray).get(0);

            // This binds the fetched card; populateCategories also dismisses the progress dialog
            // opened in onCreateView.
            populateCategories();
        }

        // Unlike request 1, this branch does not check isAdded; it relies on the getActivity null
        // check below.
        if (requestCode == 606) {
            int points = 0;

            try {
                JSONObject jsonObject = new JSONObject(result);
                // Adds the returned points to the stored balance string. For example, a stored
                // "120" and points 30 save "150". The stored balance must parse as an integer.
                points = jsonObject.getInt("points");
                AppUtils.savePreference("points_balance", (Object) String.valueOf(Integer.parseInt(AppUtils.getPreference("points_balance")) + points));
            } catch (JSONException e) {
                // When the response cannot be read, the balance stays unchanged, but the benefit
                // is still removed and the screen still closes below.
                ThrowableExtension.printStackTrace(e);
            }

            if (getActivity() != null) {
                ((BizBaseActivity) getActivity()).dismissProgress();
                ((BizBaseActivity) getActivity()).bizDataManager.removeItem(cardData.getBenefitId());

                ((BizBaseActivity) getActivity()).bizDataManager.refresh();

                ((BizBaseActivity) getActivity()).handleBack(true);
            }

        }

    }
}
