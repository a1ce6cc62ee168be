/*
 * Shows coupons in a RecyclerView, one card per PTCouponObject from the given list, inflating
 * layout_cupon for each view holder. onBindViewHolder hands the coupon at a position to
 * CouponViewHolder.bind, which sets the type badge, claim line, header, price button and theme
 * colors, loads the coupon picture from the image cache or a background thread, and wires the
 * taps. A tap and a long press pass the coupon to the two listeners given to the constructor, and
 * the heart button adds or removes the coupon in the wish list kept by WishListManager.
 * displayMode, read inside bind, decides how the claim line is written.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.elements.WishListManager;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTCouponObject;
import com.paptap.pt318311.R;
import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

@SuppressLint({ "ParserError", "ParserError" })
public class CouponAdapter2 extends RecyclerView.Adapter<CouponAdapter2.CouponViewHolder> {

    private Activity activity;
    private ArrayList<PTCouponObject> coupons = new ArrayList<>();
    // Both listeners are called without null checks, so passing null makes the matching tap or
    // long press throw.
    private final CouponClickListener clickListener;
    private final CouponLongClickListener longClickListener;
    public boolean showClaimed = false;
    // 0 shows the claim count ahead of the label; any other value shows the label alone.
    public int displayMode = 0;
    public int extraMode = 0;
    public ImageManager imageLoader;

    public interface CouponClickListener {
        public void onCouponClick(PTCouponObject coupon);
    }

    public interface CouponLongClickListener {
        public void onCouponLongClick(PTCouponObject coupon);
    }

    public CouponAdapter2(Activity a, ArrayList<PTCouponObject> list, CouponClickListener c, CouponLongClickListener cl) {
        activity = a;
        coupons = list;
        clickListener = c;
        longClickListener = cl;
        imageLoader = new ImageManager(activity);
    }

    // Holds one coupon card; bind must run for every position because each text, color, listener
    // and image request is reset there.
    class CouponViewHolder extends RecyclerView.ViewHolder {

        CouponViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.cuponType);
            claimedText = (TextView) itemView.findViewById(R.id.cuponClaimed);
            headerText = (TextView) itemView.findViewById(R.id.cuponHeader);
            okButton = (TextView) itemView.findViewById(R.id.btn_ok);
            couponImage = (ImageView) itemView.findViewById(R.id.cuponImage);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            heartButton = (ImageView) itemView.findViewById(R.id.heartButton);
        }

        void bind(final PTCouponObject item, final CouponClickListener clickListener, final CouponLongClickListener longClickListener) {

            // displays the type of event at the top of the box
            typeText.setText(String.format("%s", item.getType().trim()));

            // display mode 0 shows the claimed value before the label
            if (displayMode == 0) {

                // The regexes match a backslash followed by a quote and drop the backslash, so a
                // stored it\'s is shown as it's; the header below is cleaned the same way.
                claimedText.setText(String.format("%s  %s ",
                        item.getNumberOfClaims().trim()
                                .replaceAll("\\\\'", "'")
                                .replaceAll("\\\\\"", "\""),
                        activity.getResources().getString(R.string.menu_label_116)));

                // otherwise display just the text
            } else {
                claimedText.setText(activity.getResources().getString(R.string.menu_label_116));
            }

            // set the header text
            headerText.setText(String.format("%s", item.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
            headerText.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            // The type badge uses the highlight color as background and a contrast color derived
            // from the button color for its text.
            typeText.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.ThemeColors.getButtonColor())));
            typeText.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getHighlightColor()));
            claimedText.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            // if the typeText is blank hide the box
            if (String.format("%s", item.getType().trim()).equals("")) {
                typeText.setVisibility(View.GONE);
            } else {
                typeText.setVisibility(View.VISIBLE);
            }

            // load the image properly
            final String imageUrl = AppUtils.chooseUrl(
                    String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), item.getImage().trim()),
                    String.format("cup_%s", item.getImage().trim()));
            // The cache name joins the theme id with the last path segment of the chosen URL, so
            // .../bizImages/a.png under theme 5 gives cup_5_a.png; a URL with no slash keeps its
            // whole text because lastIndexOf returns -1.
            final String imageCacheName = String.format("cup_%s_%s", BizDataManager.AppSettings.ThemeColors.getThemeId(),
                    imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length()));
            // The tag marks which image this ImageView now waits for, and clearing the drawable
            // stops a recycled card from showing the previous coupon's picture in the meantime.
            couponImage.setTag(imageCacheName);
            couponImage.setImageDrawable(null);

            // A cached picture is read at once on the UI thread at 300 by 188; a read failure is
            // swallowed and leaves the image empty.
            if (imageLoader.isCached(imageCacheName, String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()))) {
                try {
                    couponImage.setImageBitmap(
                            imageLoader.loadCachedBitmap(
                                    imageCacheName,
                                    String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()),
                                    300, 188));
                } catch (Exception e) {
                }
            } else {

                // When the holder is recycled before this finishes, the late result is shown only if
                // this holder's ImageView is still tagged with the same image.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // Download and decode run off the UI thread; only the view update is
                        // posted back through runOnUiThread.
                        final Bitmap imageBitmap = imageLoader.loadIconBitmap(AppUtils.chooseUrl(
                                String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), item.getImage().trim()),
                                item.getImage().trim()),
                                String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()), 300, 188);

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    // The card bitmap is built from the loaded image with the
                                    // coupon_mask_full drawable, under the same folder and cache
                                    // name as the lookup above.
                                    Bitmap cardBitmap = AppUtils.createCardBitmap(
                                                    imageBitmap,
                                                    String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()),
                                                    imageCacheName,
                                                    R.drawable.coupon_mask_full,
                                                    activity);
                                    if (imageCacheName.equals(couponImage.getTag())) {
                                        couponImage.setImageBitmap(cardBitmap);
                                    }
                                } catch (Exception e) {}
                            }

                        });

                    }

                }).start();
            }

            // set the text and color for the ok button
            okButton.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));
            okButton.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonTextColor()));

            // a price of "0" shows a label instead of the price
            if (item.getPrice().equals("0")) {
                okButton.setText(activity.getResources().getString(R.string.menu_label_270));
                // else display the price
            } else {
                // Only the exact text "0" gets the label, so a price such as "0.00" is shown as
                // written, followed by the currency.
                okButton.setText(String.format("%s %s", item.getPrice(), BizDataManager.AppSettings.getCurrency()));
            }

            // Listeners are set again on every bind so a recycled view reports the coupon it now
            // shows, not an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onCouponClick(item);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onCouponLongClick(item);
                    // Returning false leaves the long press unconsumed, so Android may also
                    // deliver a normal click when the press ends.
                    return false;
                }
            });

            // get colors for the heart
            int heartLighterColor = AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getTextColor(), "33");
            // The heart shows the highlight color when this coupon is already in the wish list
            // under the business id and type 26, and otherwise the text color with alpha "33";
            // Integer.parseInt throws if the coupon id is not a plain integer.
            int heartColor = WishListManager.hasWishListItem(BizDataManager.AppSettings.BizInfo.getBizId(), 26, Integer.parseInt(item.getId())) ? Color.parseColor(BizDataManager.AppSettings.ThemeColors.getHighlightColor()) : heartLighterColor;
            AppUtils.setTint(heartButton, heartColor);

            heartButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The click checks the wish list again rather than trusting the current tint,
                    // then toggles the entry and repaints the heart to match; the add call passes
                    // 1 as its last argument.
                    if (WishListManager.hasWishListItem(BizDataManager.AppSettings.BizInfo.getBizId(), 26, Integer.parseInt(item.getId()))) {
                        WishListManager.removeFromWishList(BizDataManager.AppSettings.BizInfo.getBizId(), 26, Integer.parseInt(item.getId()));
                        AppUtils.setTint(heartButton, AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getTextColor(), "33"));
                    } else {
                        WishListManager.addToWishList(BizDataManager.AppSettings.BizInfo.getBizId(), 26, Integer.parseInt(item.getId()), 1);
                        AppUtils.setTint(heartButton, Color.parseColor(BizDataManager.AppSettings.ThemeColors.getHighlightColor()));
                    }

                }

            });

        }


        public TextView typeText, claimedText, headerText, okButton;
        public RelativeLayout mainLayout;
        public ImageView heartButton, couponImage;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when coupons are inserted or removed before
        // it.
        return position;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so RecyclerView can apply the parent's
        // layout params and attach the view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_cupon, parent, false);
        return new CouponViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        PTCouponObject item = coupons.get(position);
        holder.bind(item, clickListener, longClickListener);
    }



    @Override
    public int getItemCount() {
        return coupons.size();
    }
}
