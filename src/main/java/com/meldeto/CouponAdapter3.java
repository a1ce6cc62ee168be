/*
 * Binds a list of PTCouponObject items to RecyclerView rows, each showing a header, a reformatted
 * date, a card image and a redeem area. onCreateViewHolder inflates the layout given to the
 * constructor, and onBindViewHolder passes the coupon at that position, the two listeners and the
 * position to CouponViewHolder.bind, which fills the views and attaches the handlers. The coupon
 * list is the caller's own list, held by reference, so getItemCount reads its current size. Card
 * images come from the ImageManager cache when present; otherwise a background thread loads them
 * and posts the result back to the UI thread.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.elements.BizUtils;
import com.biz.dataManagement.PTCouponObject;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import devTools.AppUtils;
import devTools.ImageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint({"ParserError", "ParserError"})
public class CouponAdapter3 extends RecyclerView.Adapter<CouponAdapter3.CouponViewHolder> {

    private Activity activity;
    private ArrayList<PTCouponObject> coupons = new ArrayList<>();
    private int layoutResId;
    public boolean enabled = false;
    private final OnCouponClickListener clickListener;
    private final OnCouponLongClickListener longClickListener;

    // Created once in the constructor from the activity and shared by every holder for cache
    // checks and loads.
    public ImageManager imageLoader;

    // Keeps the list and listeners as given. bind invokes both listeners directly on click and
    // long press, so neither may be null.
    public CouponAdapter3(Activity activity , ArrayList<PTCouponObject> coupons, int layoutResId, OnCouponClickListener clickListener, OnCouponLongClickListener longClickListener) {
        this.activity = activity;
        this.coupons = coupons;
        this.layoutResId = layoutResId;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        imageLoader = new ImageManager(activity);
    }

    // Receives the coupon and the redeem layout of its row when the redeem wrapper is tapped.
    public interface OnCouponClickListener {

        void onCouponClick(PTCouponObject coupon, LinearLayout couponLayout);
    }

    public interface OnCouponLongClickListener {

        void onCouponLongClick(PTCouponObject coupon);
    }

    // Looks up its views once in the constructor. bind then resets each view it touches, which
    // matters because RecyclerView reuses a holder for other positions.
    class CouponViewHolder extends RecyclerView.ViewHolder {

        View itemRoot;
        private TextView headerView;
        private TextView rewardedTextView;
        private TextView rewardedLabelView;
        private ImageView cardImageView;
        private ImageView redeemIconView;
        public RelativeLayout mainLayout;
        private LinearLayout redeemWrapper;
        private LinearLayout redeemLayout;
        private ImageView presentImageView;

        CouponViewHolder(View itemView) {

            super(itemView);
            headerView = (TextView) itemView.findViewById(R.id.cardHeader);
            rewardedTextView = (TextView) itemView.findViewById(R.id.rewardedText);
            rewardedLabelView = (TextView) itemView.findViewById(R.id.rewardedLabel);
            cardImageView = (ImageView) itemView.findViewById(R.id.cardImage);
            redeemIconView = (ImageView) itemView.findViewById(R.id.redeemIcon);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            redeemWrapper = (LinearLayout) itemView.findViewById(R.id.redeemWrapper);
            redeemLayout = (LinearLayout) itemView.findViewById(R.id.redeemLayout);
            presentImageView = (ImageView) itemView.findViewById(R.id.presentImage);
            itemRoot = itemView;
        }

        void bind(final PTCouponObject coupon, final OnCouponClickListener clickListener, final OnCouponLongClickListener longClickListener, int position) {

            // Only the first row gets 50 dp of top padding. The else branch clears it, so a
            // first-row holder that is recycled to a later position loses the offset.
            if (position == 0) {

                itemRoot.setPadding(0, AppUtils.dpToPx(50), 0, 0);
            } else {

                itemRoot.setPadding(0, 0, 0, 0);
            }

            // The redeem icon may be absent from the inflated layout, so it is tinted only when
            // findViewById found one.
            if (redeemIconView != null) {

                AppUtils.setTint(redeemIconView, ContextCompat.getColor(activity, R.color.adminPink));
            }

            // Starts as the current time, so if the stored date fails to parse, the catch below
            // leaves it unchanged and the row shows today's date.
            Date dbDate = Calendar.getInstance().getTime();

            SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {

                // The stored date is trimmed and must be in yyyy-MM-dd form. A null date would
                // throw here, before the try can catch a ParseException.
                dbDate = postFormater.parse(coupon.getDate().trim());
            } catch (ParseException e) {

                e.printStackTrace();
            }

            SimpleDateFormat newFormat;
            // A countryId of "1" selects month-first output (MM/dd/yyyy). Any other value selects
            // day-first output (dd/MM/yyyy).
            if (DeviceInfo.countryId.equals("1")) {

                newFormat = new SimpleDateFormat("MM/dd/yyyy", java.util.Locale.getDefault());
            } else {

                newFormat = new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault());
            }

            String redeemedDate = newFormat.format(dbDate);

            rewardedTextView.setText(redeemedDate);
            rewardedLabelView.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_249)));

            // The regex \\' matches a literal backslash followed by an apostrophe. So \' becomes '
            // and \" becomes " in the shown header.
            headerView.setText(String.format("%s", coupon.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
            headerView.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));

            // Builds a URL from the paptapUrl preference, the bizImages path and the trimmed image
            // name. It passes that URL, together with a cup_-prefixed name, to AppUtils.chooseUrl,
            // whose result is used.
            String avatarImgUrl = AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.readPreference("paptapUrl", activity), coupon.getCouponImageName().trim()), String.format("cup_%s", coupon.getCouponImageName().trim()));
            // The cache key joins the record id with the part of the chosen URL after its last
            // slash. For example, record 7 and a URL ending in /a.png give card_7_a.png. With no
            // slash, lastIndexOf gives -1 and the whole string is used.
            final String cacheName = String.format("card_%s_%s", coupon.getRecordId(), avatarImgUrl.substring(avatarImgUrl.lastIndexOf('/') + 1, avatarImgUrl.length()));

            // Clearing the drawable keeps a recycled holder from showing the previous coupon's
            // card. Tagging the view with the key lets the background load check, later, that the
            // view still belongs to this coupon.
            cardImageView.setImageDrawable(null);
            cardImageView.setTag(cacheName);

            // A cached card is decoded synchronously at 300 by 188. If that throws, the view stays
            // blank because its drawable was cleared above.
            if (imageLoader.isCached(cacheName, "bizImages/2")) {

                try {

                    cardImageView.setImageBitmap(imageLoader.loadCachedBitmap(cacheName, "bizImages/2", 300, 188));
                } catch (Exception e) {

                    ;
                }
            } else {

                // Loads the image in the background, then masks it into a card on the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        final String imageUrl = AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.readPreference("paptapUrl", activity), coupon.getCouponImageName().trim()), coupon.getCouponImageName().trim());

                        // This blocking load runs off the UI thread. A null result means nothing
                        // is set on the view.
                        final Bitmap iconBitmap = imageLoader.loadIconBitmap(imageUrl, "bizImages/2", 300, 188);

                        try {
                            // Waits half a second after the load before handing work to the UI
                            // thread.
                            Thread.sleep(500);
                        } catch (Exception e) { ; }

                        // Views may only be touched on the UI thread, so the card is built and set
                        // inside runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (iconBitmap != null) {

                                    Bitmap cardBitmap = AppUtils.createCardBitmap(iconBitmap, "bizImages/2", cacheName, R.drawable.coupon_mask_full, ContextCompat.getColor(activity, R.color.adminCardBack), activity);
                                    // During the load the holder may have been rebound to another
                                    // coupon with a different tag. The bitmap is set only if the
                                    // tag still matches this key, though the card bitmap is
                                    // created either way.
                                    if (cacheName.equals(cardImageView.getTag())) {
                                        cardImageView.setImageBitmap(cardBitmap);
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }

            // A non-empty redeem date shows the redeem layout, and an empty one hides it. Both
            // branches set visibility because holders are reused.
            if (!coupon.getRedeemDate().isEmpty()) {

                redeemLayout.setVisibility(View.VISIBLE);
            } else {

                redeemLayout.setVisibility(View.GONE);
            }

            // Visibility of the redeem wrapper is left to BizUtils for the redeemCoupon
            // permission.
            BizUtils.setPermissionVisibility(redeemWrapper, "redeemCoupon");

            // Listeners are replaced on every bind, so each closure holds the coupon currently
            // shown in this row.
            redeemWrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    clickListener.onCouponClick(coupon, redeemLayout);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    longClickListener.onCouponLongClick(coupon);
                    // Returning true consumes the long press.
                    return true;
                }
            });

            AppUtils.setTint(presentImageView, ContextCompat.getColor(activity, R.color.adminBlueDark));
        }
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the one layout from the constructor, and viewType is ignored.
        View view = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        return new CouponViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {

        // The position is passed so bind can pad the first row.
        holder.bind(coupons.get(position), clickListener, longClickListener, position);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

}
