/*
 * Builds the pages of a horizontal pager from a list of business items, choosing a layout and
 * filling it according to each item's external type: product, coupon, pointshop, class, service,
 * or a fallback chosen by element id. instantiateItem inflates the page and looks up its views by
 * id, colours them from the theme settings and binds the item's text and prices. Images come
 * through Picasso when the network is up and through the image manager's per-business folder
 * otherwise. The public layoutMode field changes layouts and styling, so it must be set before
 * pages are built; viewKind is rewritten on every page build. The "more" button, the coupon card
 * and the heart button report back through the click listener and the wish list, and setItems
 * swaps the list and refreshes the pager.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import com.admin.elements.WishListManager;

import devTools.AppUtils;
import devTools.ImageManager;
import devTools.RoundRectOutlineProvider;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

import static com.biz.dataManagement.BizDataManager.AppSettings.BizInfo;
import static com.biz.dataManagement.BizDataManager.AppSettings.ThemeColors;

/**
 * Pages are built on demand by the pager and keyed by the inflated view itself, which
 * instantiateItem returns and isViewFromObject compares by identity.
 */
public class DealPagerAdapter extends PagerAdapter {

    /**
     * Held by reference, not copied, so getCount reflects later changes the caller makes to this
     * list; setItems replaces it outright.
     */
    private ArrayList<PTBizLevelData> items;
    /**
     * Receives the item and its position when a page's "more" button or a coupon's main layout is
     * tapped; it is dereferenced only at tap time.
     */
    private final ItemClickListener listener;

    /**
     * Used for Picasso requests, network checks, string resources, and to post the coupon bitmap
     * back to the UI thread.
     */
    Activity activity;
    /**
     * Reassigned from the application context at the start of each instantiateItem call, so it
     * carries no state between pages.
     */
    LayoutInflater inflater;
    /**
     * Scratch value for the page currently being built. The first switch overwrites it on every
     * call, and the heart button reads it before the next page can change it.
     */
    private int viewKind = 0;
    /**
     * Stays 0 with the three-argument constructor, and it is inflated only for mode 115 products
     * and for types the first switch does not name. Callers that need either of those paths must
     * use the four-argument constructor.
     */
    private int layoutResId = 0;
    /**
     * Compared against 114, 115 and 116 while a page is built. A change affects only pages
     * instantiated afterwards, because pages that already exist are not rebound.
     */
    public int layoutMode = 0;

    /**
     * Callback for taps on a page's action areas, reporting the bound item and the page index it
     * was built for.
     */
    public interface ItemClickListener {
        void onItemClick(PTBizLevelData item, int index);
    }

    /**
     * Use this constructor when pages must inflate a caller-chosen layout, such as mode 115
     * products or fallback types. The image manager is created once here and shared by every page.
     */
    public DealPagerAdapter(Activity activity, ArrayList<PTBizLevelData> items, int layoutResId, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.activity = activity;
        this.layoutResId = layoutResId;
        imageLoader = new ImageManager(PaptapApplication.getAppContext());
    }

    /**
     * Leaves layoutResId at 0, so only types with hard-coded layouts can be built safely.
     */
    public DealPagerAdapter(Activity activity, ArrayList<PTBizLevelData> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.activity = activity;
        imageLoader = new ImageManager(PaptapApplication.getAppContext());
    }

    /**
     * Page count is the current list size; the list must be non-null.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Serves the offline image path and the coupon cache lookups, always under the folder
     * "bizImages/" plus the business id.
     */
    public ImageManager imageLoader;

    /**
     * Builds one page in two passes: a first switch on the external type picks the layout and the
     * wish-list kind, and a second switch binds data and colours. Shared wiring for the "more" and
     * heart buttons follows, then the view is attached to the container and returned as the page
     * key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) PaptapApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v;

        // With an empty list nothing is inflated or added, and null is returned as the page key.
        if (items.size() == 0 || items == null) {
            return null;
        } else {

            // Final because the click listeners and the coupon loader thread capture it and use it
            // after this method returns.
            final PTBizLevelData currentItem = items.get(position);

            // Mutates the shared item itself, so once a page is built in mode 116 the item keeps
            // the "product_light" type for later builds and for other users of the list. Such
            // items then fall into the default branch of both switches.
            if (this.layoutMode == 116 && currentItem.getExternalType().equals("product")) {
                currentItem.setExternalType("product_light");
            }

            // Layout choice keys on the external type as it stands after the mode 116 rewrite.
            switch (currentItem.getExternalType()) {
                case "product":
                    // Only mode 115 substitutes the caller's layout for products; every other mode
                    // uses the fixed product layout.
                    if (layoutMode == 115) {
                        v = inflater.inflate(this.layoutResId, container, false);
                    } else {
                        v = inflater.inflate(R.layout.main_layout_111_product, container, false);
                    }
                    // viewKind is the wish-list category used by the heart button. Products use 9,
                    // coupons 26, point-shop items 18, and classes and services both use 17. The
                    // default branch uses 9 for "product_light" and 0 for any other type.
                    viewKind = 9;

                    break;
                case "coupon":
                    v = inflater.inflate(R.layout.main_layout_111_coupon, container, false);
                    viewKind = 26;
                    break;
                case "pointshop":
                    v = inflater.inflate(R.layout.main_layout_111_points, container, false);
                    viewKind = 18;
                    break;
                case "class":
                    v = inflater.inflate(R.layout.main_layout_111_class, container, false);
                    viewKind = 17;
                    break;
                case "service":
                    // Services use the mode 115 layout only in that mode; every other mode,
                    // including 114, gets the 116 service layout.
                    if (layoutMode == 115) {
                        v = inflater.inflate(R.layout.main_layout_115_service, container, false);
                    } else {
                        v = inflater.inflate(R.layout.main_layout_116_service, container, false);
                    }
                    viewKind = 17;
                    break;

                default:
                    // Unnamed types, including "product_light", inflate the caller's layout; the
                    // second switch then binds them by element id.
                    v = inflater.inflate(this.layoutResId, container, false);
                    viewKind = currentItem.getExternalType().equals("product_light") ? 9 : 0;
            }

            // Tags the page with its position so code holding only the view can recover the index.
            v.setTag(position);

            // Each layout holds only some of these ids, so lookups for absent views return null.
            // Only cardView, saleTextView, lineSeparator, moreButton and heartBtn are null-checked
            // here; the other views are dereferenced only in the type branches that use them.
            ImageView dealImage = (ImageView) v.findViewById(R.id.dealImage);
            ImageView heartBtn = (ImageView) v.findViewById(R.id.heartButton);
            TextView dealTitle = (TextView) v.findViewById(R.id.dealTitle);
            TextView dealDesc = (TextView) v.findViewById(R.id.dealDescription);
            TextView dealOldPrice = (TextView) v.findViewById(R.id.dealOldPrice);
            TextView saleTextView = (TextView) v.findViewById(R.id.saleTextView);
            TextView dealPrice = (TextView) v.findViewById(R.id.dealPrice);
            TextView moreButton = (TextView) v.findViewById(R.id.more);
            CardView cardView = (CardView) v.findViewById(R.id.card_view);

            // These date, time, place and employee views are used by the class and service
            // branches.
            TextView dayView = (TextView) v.findViewById(R.id.day);
            TextView monthYearView = (TextView) v.findViewById(R.id.month_year);
            TextView startTimeLabel = (TextView) v.findViewById(R.id.startTimeLabel);
            TextView endTimeLabel = (TextView) v.findViewById(R.id.endTimeLabel);
            TextView dealDescriptionLabel = (TextView) v.findViewById(R.id.dealDescriptionLabel);
            TextView placeLeftLabelView = (TextView) v.findViewById(R.id.placeLeftLabel);
            LinearLayout employeeBorder = (LinearLayout) v.findViewById(R.id.employeBorder);
            TextView placeLeftOfferView = (TextView) v.findViewById(R.id.placeLeft);

            LinearLayout lineSeparator = (LinearLayout) v.findViewById(R.id.lineSeparator);

            // Every page type gets the theme card background before any type-specific styling, so
            // later branches may still change the card's outline and elevation.
            if (cardView != null) {
                cardView.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getCardBackgroundColor()));
            }

            switch (currentItem.getExternalType()) {
                case "product":

                    // Online, Picasso loads the icon URL directly. Offline, the image manager
                    // shows its copy from the business image folder, sized 150 by 100.
                    String imageSrcPath = currentItem.getIcon();
                    if (AppUtils.isNetworkConnected(this.activity)) {
                        Picasso.with(this.activity).load(imageSrcPath).into(dealImage);
                    } else {
                        imageLoader.displayImageForced(imageSrcPath, this.activity, dealImage, String.format("bizImages/%s", BizInfo.getBizId()), 150, 100, false);
                    }
                    dealTitle.setText(currentItem.getHeader());
                    dealTitle.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                    dealDesc.setText(currentItem.getDesc());
                    dealDesc.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                    moreButton.setTextColor(Color.parseColor(ThemeColors.getAccentColor()));

                    // Locale.ENGLISH fixes the decimal point: with currency "$" and price "12.5"
                    // this shows "$12.50" whatever the device locale. Float.parseFloat throws
                    // NumberFormatException on a non-numeric price, so a price string must parse.
                    dealPrice.setText(String.format(Locale.ENGLISH, "%s%.2f", BizDataManager.AppSettings.getCurrency(), Float.parseFloat(currentItem.getPrice())));
                    // show regular price hide the rest

                    if (currentItem.getPrice().equals(currentItem.getOldPrice())
                            || Float.parseFloat(currentItem.getPrice()) == Float.parseFloat(currentItem.getOldPrice())) {
                        // no need for old price, so we hide the old price and sale

                        dealOldPrice.setVisibility(View.GONE);
                        // The two tests above are joined with "or", so "10" and "10.00" count as
                        // equal (same float) and both hide the old price. Only the product layouts
                        // that contain a sale badge have a saleTextView.
                        if (saleTextView != null) {
                            saleTextView.setVisibility(View.GONE);
                        }
                        dealPrice.setTextColor(Color.parseColor(ThemeColors.getAccentColor()));
                    } else {

                        // Reached only when the prices differ as text and as numbers. For example,
                        // price "8" with old price "10" shows a red "$8.00" beside a
                        // struck-through, translucent "$10.00" with the sale badge.
                        if (saleTextView != null) {
                            saleTextView.setVisibility(View.VISIBLE);
                            saleTextView.setTextColor(Color.WHITE);
                            saleTextView.setBackgroundColor(Color.RED);
                            saleTextView.setText(PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_394));
                        }

                        dealPrice.setTextColor(Color.RED);
                        dealOldPrice.setVisibility(View.VISIBLE);
                        dealOldPrice.setText(String.format(Locale.ENGLISH, "%s%.2f", BizDataManager.AppSettings.getCurrency(), Float.parseFloat(currentItem.getOldPrice())));
                        dealOldPrice.setTextColor(AppUtils.getAlphaColor(ThemeColors.getTextColor()));
                        // ORing keeps the view's existing paint flags and adds only the
                        // strike-through.
                        dealOldPrice.setPaintFlags(dealOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    // Mode 115 product cards additionally dim the description and tint the two
                    // marker images with the accent colour.
                    if (layoutMode == 115) {
                        dealDesc.setTextColor(AppUtils.getAlphaColor(ThemeColors.getTextColor()));
                        AppUtils.setTint((ImageView) v.findViewById(R.id.markerLeft), Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
                        AppUtils.setTint((ImageView) v.findViewById(R.id.markerRight), Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
                    }

                    break;
                case "coupon":

                    // The cache key is "cup_", the theme id, "_" and the text after the last '/'
                    // of the chosen URL. For example, a URL ending "/a.png" under theme 3 gives
                    // "cup_3_a.png", so each theme has its own cached card image.
                    String imageLogoPath = AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), currentItem.getIcon()), String.format("cup_%s", currentItem.getIcon()));
                    final String uniqueImageID = String.format("cup_%s_%s", BizDataManager.AppSettings.ThemeColors.getThemeId(), imageLogoPath.substring(imageLogoPath.lastIndexOf('/') + 1, imageLogoPath.length()));

                    // A cache hit decodes the stored card synchronously at 300 by 188; if decoding
                    // throws, the image view keeps whatever the layout gave it.
                    if (imageLoader.isCached(uniqueImageID, String.format("bizImages/%s", BizInfo.getBizId()))) {
                        try {
                            dealImage.setImageBitmap(imageLoader.loadCachedBitmap(uniqueImageID, String.format("bizImages/%s", BizInfo.getBizId()), 300, 188));
                        } catch (Exception ex) {
                        }
                    } else {
                        // A cache miss fetches the icon off the UI thread. The view is updated
                        // through runOnUiThread because views may be touched only on the UI
                        // thread, and createCardBitmap applies the full coupon mask and receives
                        // the same folder and cache key.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Bitmap bitmap = imageLoader.loadIconBitmap(AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), currentItem.getIcon()), currentItem.getIcon()), String.format("bizImages/%s", BizInfo.getBizId()), 300, 188);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dealImage.setImageBitmap(AppUtils.createCardBitmap(bitmap, String.format("bizImages/%s", BizInfo.getBizId()), uniqueImageID, R.drawable.coupon_mask_full, activity));
                                    }
                                });
                            }
                        }).start();
                    }

                    dealTitle.setText(currentItem.getHeader());
                    dealTitle.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                    // On coupons the sale badge carries the description text, shown in the accent
                    // colour with a text colour that contrasts with the theme background.
                    saleTextView.setText(String.format("%s", currentItem.getDesc()));

                    saleTextView.setTextColor(Color.parseColor(AppUtils.getContrastColor(ThemeColors.getBackgroundColor())));
                    saleTextView.setBackgroundColor(Color.parseColor(ThemeColors.getAccentColor()));

                    // An empty description hides the badge; any other text shows it.
                    if (String.format("%s", currentItem.getDesc()).equals("")) {
                        saleTextView.setVisibility(View.GONE);
                    } else {
                        saleTextView.setVisibility(View.VISIBLE);
                    }

                    // The coupon price sits on the theme background, so the accent text reads
                    // against the page rather than the card.
                    dealPrice.setBackgroundColor(Color.parseColor(ThemeColors.getBackgroundColor()));
                    dealPrice.setTextColor(Color.parseColor(ThemeColors.getAccentColor()));

                    // A price of exactly "0" shows a label string instead of a number. Any other
                    // value is shown verbatim followed by the currency, with no float
                    // parsing.
                    if (currentItem.getPrice().equals("0")) {
                        dealPrice.setText(this.activity.getResources().getString(R.string.menu_label_270));
                    } else {
                        dealPrice.setText(String.format("%s %s", currentItem.getPrice(), BizDataManager.AppSettings.getCurrency()));
                    }

                    // Shows the item's int2 value, two spaces, a label and a trailing space; for
                    // example int2 5 gives "5  " followed by the label.
                    dealDesc.setText(String.format("%s  %s ", currentItem.getInt2(), this.activity.getResources().getString(R.string.menu_label_116)));
                    dealDesc.setTextColor(AppUtils.getAlphaColor(ThemeColors.getTextColor()));

                    RelativeLayout mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
                    // Coupons are clickable across the whole main layout as well as through the
                    // shared "more" button, and both report the same item and position.
                    mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemClick(currentItem, position);
                        }
                    });
                    break;
                case "pointshop":
                    // Point-shop images follow the same online and offline rule as products.
                    String imageLogoPoint = currentItem.getIcon();

                    if (AppUtils.isNetworkConnected(this.activity)) {
                        Picasso.with(this.activity).load(imageLogoPoint).into(dealImage);
                    } else {
                        imageLoader.displayImageForced(imageLogoPoint, this.activity, dealImage, String.format("bizImages/%s", BizInfo.getBizId()), 150, 100, false);
                    }

                    dealTitle.setText(currentItem.getHeader());
                    dealTitle.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                    dealDesc.setText(currentItem.getDesc());
                    dealDesc.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                    moreButton.setTextColor(Color.parseColor(ThemeColors.getAccentColor()));
                    // Point cost goes into the old-price view as raw text with no parsing, and the
                    // price view shows only the "points" label, so no strike-through or sale logic
                    // applies.
                    dealOldPrice.setText(currentItem.getPrice());
                    dealOldPrice.setTextColor(Color.parseColor(ThemeColors.getAccentColor()));
                    dealPrice.setText(this.activity.getResources().getString(R.string.points));
                    dealPrice.setTextColor(Color.parseColor(ThemeColors.getAccentColor()));
                    break;
                case "class":

                    // Splits the formatted date on its first '/' only, so the day goes to one view
                    // and the rest to the other; a formatted result "d/m/y" gives "d" and "m/y".
                    // The formatted date must contain a '/', or reading datePacket[1] throws.
                    int depDate = currentItem.getInt1();
                    String datePacket[] = AppUtils.formatDateUtc(depDate).split("/", 2);
                    dayView.setText(datePacket[0]);
                    monthYearView.setText(datePacket[1]);
                    // Both date cells use the text colour with alpha "1A" as a background, and the
                    // text on them uses the full text colour.
                    dayView.setBackgroundColor(AppUtils.parseColorWithAlpha(ThemeColors.getTextColor(), "1A"));
                    monthYearView.setBackgroundColor(AppUtils.parseColorWithAlpha(ThemeColors.getTextColor(), "1A"));
                    dayView.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                    monthYearView.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                    startTimeLabel.setTextColor(AppUtils.getAlphaColor(ThemeColors.getTextColor()));
                    endTimeLabel.setTextColor(AppUtils.getAlphaColor(ThemeColors.getTextColor()));
                    dealDescriptionLabel.setTextColor(AppUtils.getAlphaColor(ThemeColors.getTextColor()));
                    placeLeftLabelView.setTextColor(AppUtils.getAlphaColor(ThemeColors.getTextColor()));
                    // int1 supplies both the date above and the start time, and int2 the end time.
                    String strStart = AppUtils.formatTime(currentItem.getInt1());
                    String strEnd = AppUtils.formatTime(currentItem.getInt2());

                    // Class layouts reuse the two price views for start and end times, in the
                    // plain text colour.
                    dealOldPrice.setText(strStart);
                    dealOldPrice.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                    dealPrice.setText(strEnd);
                    dealPrice.setTextColor(Color.parseColor(ThemeColors.getTextColor()));

                    String imageClassPath = currentItem.getIcon();

                    // An empty icon path skips loading, leaving the layout's default image.
                    if (!imageClassPath.equals("")) {
                        if (AppUtils.isNetworkConnected(this.activity)) {
                            Picasso.with(this.activity).load(imageClassPath).into(dealImage);
                        } else {
                            imageLoader.displayImageForced(imageClassPath, this.activity, dealImage, String.format("bizImages/%s", BizInfo.getBizId()), 150, 100, false);
                        }
                    }

                    // SRC_IN paints the translucent text colour over the background's existing
                    // shape.
                    employeeBorder.getBackground().setColorFilter(AppUtils.getAlphaColor(ThemeColors.getTextColor()), android.graphics.PorterDuff.Mode.SRC_IN);

                    dealTitle.setText(currentItem.getHeader());
                    dealTitle.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                    dealDesc.setText(currentItem.getDesc());
                    dealDesc.setTextColor(Color.parseColor(ThemeColors.getTextColor()));

                    // int3 is the number of places left, with three display ranges. Above 5 it
                    // shows the number and a label; 1 to 5 use a template with "#number#"
                    // replaced, so 3 gives the template with "3"; at 0 or below both checks run,
                    // the last overwrites the text and the "more" button is hidden.
                    int peopleLeft = currentItem.getInt3();

                    String placesLeft = String.format("%s %s", peopleLeft, this.activity.getResources().getString(R.string.menu_label_450));
                    placeLeftOfferView.setText(placesLeft);
                    placeLeftOfferView.setTextColor(Color.parseColor(ThemeColors.getTextColor()));

                    if (peopleLeft <= 5) {
                        String text = this.activity.getResources().getString(R.string.menu_label_451);
                        placesLeft = text.replace("#number#", String.valueOf(peopleLeft));
                        placeLeftOfferView.setText(placesLeft);
                    }

                    if (peopleLeft <= 0) {
                        moreButton.setVisibility(View.GONE);
                        placeLeftOfferView.setText(this.activity.getResources().getString(R.string.menu_label_454));
                    }

                    // The "more" label is replaced for classes, even when the button has just been
                    // hidden.
                    moreButton.setTextColor(Color.parseColor(ThemeColors.getAccentColor()));
                    moreButton.setText(this.activity.getResources().getString(R.string.menu_label_152));

                    break;
                case "service":

                    // These views exist only in the two service layouts, so they are looked up
                    // here rather than with the shared views.
                    final TextView employeeName = (TextView) v.findViewById(R.id.dealEmployeeName);
                    TextView durationText = (TextView) v.findViewById(R.id.dealDuration);
                    ImageView dealEmployeeImageView = (ImageView) v.findViewById(R.id.dealEmployeeImage);

                    // The main service image is the sub-image under key "1". A JSONException, such
                    // as a missing key, is printed and leaves the image unset, and binding
                    // continues.
                    try {
                        if (AppUtils.isNetworkConnected(this.activity)) {
                            Picasso.with(this.activity).load(currentItem.getSubImages().getString("1")).into(dealImage);
                        } else {
                            imageLoader.displayImageForced(currentItem.getSubImages().getString("1"), activity, dealImage, String.format("bizImages/%s", BizInfo.getBizId()), 150, 100, false);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    // bigInfo1 must hold at least three colon-separated parts for days, hours and
                    // minutes, and each part equal to "0" is left out. For example "0:1:30" gives
                    // the hours part followed by the minutes part, and "0:0:0" gives an empty
                    // header.
                    String[] durationObject = currentItem.getBigInfo1().split(":");

                    String leftDaysString = (durationObject[0].equals("0")) ? "" :
                            String.format("%s %s ", durationObject[0], this.activity.getResources().getString(R.string.menu_label_381));

                    String leftHoursString = (durationObject[1].equals("0")) ? "" :
                            String.format("%s %s ", durationObject[1], this.activity.getResources().getString(R.string.menu_label_446));

                    String leftMinutesString = (durationObject[2].equals("0")) ? "" :
                            String.format("%s %s", durationObject[2], this.activity.getResources().getString(R.string.menu_label_447));

                    String durationHeader = String.format("%s%s%s", leftDaysString, leftHoursString, leftMinutesString);

                    dealTitle.setText(currentItem.getHeader());
                    employeeName.setText(currentItem.getDesc());
                    dealDesc.setText(currentItem.getBigInfo());
                    dealTitle.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                    employeeName.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                    dealDescriptionLabel.setTextColor(AppUtils.getAlphaColor(ThemeColors.getTextColor()));
                    durationText.setTextColor(AppUtils.getAlphaColor(ThemeColors.getTextColor()));
                    dealPrice.setTextColor(Color.parseColor(ThemeColors.getAccentColor()));

                    String imageServicePath = currentItem.getIcon();

                    if (!imageServicePath.equals("")) {
                        if (AppUtils.isNetworkConnected(this.activity)) {
                            Picasso.with(this.activity).load(currentItem.getIcon()).into(dealEmployeeImageView);
                        } else {
                            imageLoader.displayImageForced(currentItem.getIcon(), this.activity, dealEmployeeImageView, String.format("bizImages/%s", BizInfo.getBizId()), 100, 100, false);
                        }
                    }

                    employeeBorder.getBackground().setColorFilter(AppUtils.getAlphaColor(ThemeColors.getTextColor()), android.graphics.PorterDuff.Mode.SRC_IN);

                    // A price of exactly "0" shows only the duration in the price slot. Otherwise
                    // the formatted price appears there and durationText becomes visible with " /
                    // " and the duration.
                    if (currentItem.getPrice().equals("0")) {
                        dealPrice.setText(durationHeader);
                    } else {
                        dealPrice.setText(String.format(Locale.ENGLISH, "%s%.2f", BizDataManager.AppSettings.getCurrency(), Float.parseFloat(currentItem.getPrice())));
                        durationText.setText(String.format(" / %s", durationHeader));
                        durationText.setVisibility(View.VISIBLE);
                    }

                    // Outline providers and elevation need API 21, so older devices keep the
                    // layout's card look. Outside mode 115 every service card gets a fixed
                    // unclipped outline at 10dp elevation.
                    if (layoutMode != 115) {
                        dealDesc.setTextColor(Color.parseColor(ThemeColors.getTextColor()));

                        if (Build.VERSION.SDK_INT >= 21) {
                            RoundRectOutlineProvider roundRectOutlineProvider = new RoundRectOutlineProvider(2, 0.9f, -30, 0, -30);
                            cardView.setOutlineProvider(roundRectOutlineProvider);
                            cardView.setClipToOutline(false);
                            cardView.setElevation(AppUtils.dpToPx(10));
                        }

                    } else {
                        dealDesc.setTextColor(AppUtils.getAlphaColor(ThemeColors.getTextColor()));

                        // shadow
                        if (Build.VERSION.SDK_INT >= 21) {
                            // In mode 115 only the selected service gets the clipped outline at
                            // 20dp elevation; unselected cards keep their layout defaults.
                            if (currentItem.isSelected()) {

                                RoundRectOutlineProvider roundRectOutlineProvider = new RoundRectOutlineProvider(2, 0.9f, 0, 20, 0);
                                cardView.setOutlineProvider(roundRectOutlineProvider);
                                cardView.setClipToOutline(true);
                                cardView.setElevation(AppUtils.dpToPx(20));
                            }
                        }
                        AppUtils.setTint((ImageView) v.findViewById(R.id.markerLeft), Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
                        AppUtils.setTint((ImageView) v.findViewById(R.id.markerRight), Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
                    }
                    break;

                default:
                    // Fallback types bind by element id; ids other than 23 and 46 get only the
                    // card background and the shared button wiring.
                    int elID = currentItem.getElementId();
                    switch (elID) {
                        case 23:

                            if (AppUtils.isNetworkConnected(this.activity)) {
                                Picasso.with(this.activity).load(currentItem.getIcon()).into(dealImage);
                            } else {
                                imageLoader.displayImageForced(currentItem.getIcon(), this.activity, dealImage, String.format("bizImages/%s", BizInfo.getBizId()), 150, 100, false);
                            }

                            dealTitle.setText(currentItem.getHeader());
                            dealDesc.setText(currentItem.getDesc());
                            dealTitle.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                            dealDesc.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                            dealPrice.setText(String.format(Locale.ENGLISH, "%s%.2f", BizDataManager.AppSettings.getCurrency(), Float.parseFloat(currentItem.getPrice())));
                            dealPrice.setTextColor(Color.parseColor(ThemeColors.getAccentColor()));

                            // In mode 116 the title colour is set again and the old-price and
                            // shadow extras apply; other modes show only image, title, description
                            // and price.
                            if (layoutMode == 116) {
                                dealTitle.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                                // In mode 116 the old price and sale badge appear only when the
                                // prices differ as numbers. Otherwise their layout defaults stay in
                                // place.
                                if (!currentItem.getPrice().equals(currentItem.getOldPrice())
                                        && Float.parseFloat(currentItem.getPrice()) != Float.parseFloat(currentItem.getOldPrice())) {
                                    dealOldPrice.setText(String.format(Locale.ENGLISH, "%s%.2f", BizDataManager.AppSettings.getCurrency(), Float.parseFloat(currentItem.getOldPrice())));
                                    dealOldPrice.setTextColor(AppUtils.getAlphaColor(ThemeColors.getTextColor()));
                                    dealOldPrice.setVisibility(View.VISIBLE);
                                    dealOldPrice.setPaintFlags(dealOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                    saleTextView.setVisibility(View.VISIBLE);
                                    saleTextView.setTextColor(Color.WHITE);
                                    saleTextView.setBackgroundColor(Color.RED);
                                    saleTextView.setText(PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_394));
                                }

                                // Same fixed 10dp unclipped shadow as non-115 service cards,
                                // applied only on API 21 and above.
                                if (Build.VERSION.SDK_INT >= 21) {

                                    RoundRectOutlineProvider roundRectOutlineProvider = new RoundRectOutlineProvider(2, 0.9f, -30, 0, -30);
                                    cardView.setOutlineProvider(roundRectOutlineProvider);
                                    cardView.setClipToOutline(false);
                                    cardView.setElevation(AppUtils.dpToPx(10));
                                }
                            }
                            break;
                        case 46:

                            // The 46 path uses sub-image key "1", like services, and a
                            // JSONException is printed while binding continues with the title.
                            try {

                                if (AppUtils.isNetworkConnected(this.activity)) {
                                    Picasso.with(this.activity).load(currentItem.getSubImages().getString("1")).into(dealImage);
                                } else {
                                    imageLoader.displayImageForced(currentItem.getSubImages().getString("1"), this.activity, dealImage, String.format("bizImages/%s", BizInfo.getBizId()), 150, 100, false);
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            dealTitle.setText(currentItem.getHeader());
                            // Mode 114 uses the full text colour and the card shadow; every other
                            // mode shows a translucent title and no extra shadow.
                            if (layoutMode == 114) {
                                dealTitle.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
                                if (Build.VERSION.SDK_INT >= 21) {

                                    RoundRectOutlineProvider roundRectOutlineProvider = new RoundRectOutlineProvider(2, 0.9f, -30, 0, -30);
                                    cardView.setOutlineProvider(roundRectOutlineProvider);
                                    cardView.setClipToOutline(false);
                                    cardView.setElevation(AppUtils.dpToPx(10));
                                }
                            } else {
                                dealTitle.setTextColor(AppUtils.getAlphaColor(ThemeColors.getTextColor()));
                            }
                            // The separator exists only in some fallback layouts, hence the null
                            // check.
                            if (lineSeparator != null) {
                                lineSeparator.setBackgroundColor(AppUtils.getAlphaColor(ThemeColors.getTextColor()));
                            }
                            break;
                    }
            }

            // Wired after type binding, so it also covers class pages where the button was hidden;
            // a hidden button simply cannot be tapped.
            if (moreButton != null) {
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(currentItem, position);
                    }
                });
            }

            // The heart starts tinted with the accent colour when the wish list already holds this
            // business, kind and external id, and with the text colour at alpha "33" otherwise.
            if (heartBtn != null){
                int heartColor = AppUtils.parseColorWithAlpha(ThemeColors.getTextColor(), "33");

                if (WishListManager.hasWishListItem(BizInfo.getBizId(), viewKind, currentItem.getExternalId())) {
                    heartColor = Color.parseColor(ThemeColors.getAccentColor());
                }

                AppUtils.setTint(heartBtn, heartColor);
                // The heart keys its wish by this page's own kind; by the tap the field holds the last page's.
                final int pageKind = viewKind;
                // Each tap re-reads wish-list membership instead of caching it, so the toggle
                // stays correct if the list changed elsewhere. Adding also records the item's
                // level number.
                heartBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (WishListManager.hasWishListItem(BizInfo.getBizId(), pageKind, currentItem.getExternalId())) {
                            WishListManager.removeFromWishList(BizInfo.getBizId(), pageKind, currentItem.getExternalId());
                            AppUtils.setTint((ImageView) view, AppUtils.parseColorWithAlpha(ThemeColors.getTextColor(), "33"));
                        } else {
                            WishListManager.addToWishList(BizInfo.getBizId(), pageKind, currentItem.getExternalId(), currentItem.getLevelNo());
                            AppUtils.setTint((ImageView) view, Color.parseColor(ThemeColors.getAccentColor()));
                        }
                    }
                });
            }
            // The view is added before it is returned because the pager expects instantiateItem to
            // attach the page itself.
            container.addView(v);

            return v;
        }
    }

    /**
     * Removes the page that instantiateItem added. The cast requires every page layout's root to
     * be a RelativeLayout, or a ClassCastException is thrown.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    /**
     * Delegates to PagerAdapter's default, so each page spans the pager's full width.
     */
    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    /**
     * The page key is the view itself, so identity comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Replaces the list reference and tells the pager to re-read getCount. Pages already built
     * keep their bound data, because getItemPosition keeps its default behaviour.
     */
    public void setItems(ArrayList<PTBizLevelData> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

}
