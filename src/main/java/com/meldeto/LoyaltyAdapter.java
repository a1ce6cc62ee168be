/*
 * Lists loyalty cards, memberships and similar benefits in a RecyclerView, one row per
 * PTLoyaltyObject. Creation and binding follow the usual adapter path into LoyaltyViewHolder.bind,
 * which restores the layout's default texts and icon, picks the caption from the benefit type, and
 * shows the card image either from the bitmap cache or from a background thread that masks the
 * downloaded image and posts it back to the UI thread. Because that thread may finish after the
 * row has been recycled, each holder remembers the cache key of its latest bind and only accepts a
 * bitmap for that key. A tap on the redeem area and a long press on the row go to the caller's
 * listeners.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.biz.dataManagement.PTLoyaltyObject;
import com.paptap.pt318311.R;
import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class LoyaltyAdapter extends RecyclerView.Adapter {
    public boolean selectable;
    public ImageManager imageLoader;
    private ArrayList<PTLoyaltyObject> loyaltyCards;
    private Activity activity;
    private int layoutResId;
    private final OnLoyaltyClickListener clickListener;
    private final OnLoyaltyLongClickListener longClickListener;

    public LoyaltyAdapter(Activity a, ArrayList<PTLoyaltyObject> loyaltyList,
                          int layoutResId, OnLoyaltyClickListener clickListener,
                          OnLoyaltyLongClickListener longClickListener){
        selectable = false;
        loyaltyCards = new ArrayList<>();
        activity = a;
        // Keeps the caller's list itself, not a copy, so the caller's changes show after the usual
        // notify calls.
        loyaltyCards = loyaltyList;
        this.layoutResId = layoutResId;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        imageLoader = new ImageManager(activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((LoyaltyViewHolder) holder, position);
    }

    public LoyaltyViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(activity)
                .inflate(layoutResId, parent, false);
        return new LoyaltyViewHolder(view);
    }

    public void bindViewHolder(LoyaltyViewHolder holder, int position){
        holder.bind(loyaltyCards.get(position), clickListener, longClickListener, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return loyaltyCards.size();
    }

    class LoyaltyViewHolder extends RecyclerView.ViewHolder {
        private TextView cardHeader;
        private TextView rewardedText;
        private TextView rewardedLabel;
        private TextView cardClaimed;
        private ImageView cardImage;
        private ImageView presentImage;
        private ImageView redeemIcon;
        private LinearLayout redeemWrapper;
        private LinearLayout redeemLayout;
        public RelativeLayout mainLayout;
        View rootView;
        /**
         * Captured from the inflated layout before any bind. bind puts these back so that a row
         * recycled from a punch card does not keep the punch text and icon.
         */
        private CharSequence defaultLabelText;
        private CharSequence defaultClaimedText;
        private Drawable defaultPresentDrawable;
        /**
         * Cache key of the most recent bind; the background loader compares against it before
         * setting its bitmap.
         */
        private String boundCacheKey;
        LoyaltyViewHolder(View view) {
            super(view);
            cardHeader = view.findViewById(R.id.cardHeader);
            rewardedText = view.findViewById(R.id.rewardedText);
            rewardedLabel = view.findViewById(R.id.rewardedLabel);
            cardClaimed = view.findViewById(R.id.cardClaimed);
            cardImage = view.findViewById(R.id.cardImage);
            presentImage = view.findViewById(R.id.presentImage);
            redeemIcon = view.findViewById(R.id.redeemIcon);
            mainLayout = view.findViewById(R.id.mainLayout);
            redeemWrapper = view.findViewById(R.id.redeemWrapper);
            redeemLayout = view.findViewById(R.id.redeemLayout);
            rootView = view;
            // rewardedLabel, cardClaimed and presentImage must exist in every layout passed to the
            // adapter, because their contents are read here.
            defaultLabelText = rewardedLabel.getText();
            defaultClaimedText = cardClaimed.getText();
            defaultPresentDrawable = presentImage.getDrawable();
        }

        void bind(final PTLoyaltyObject loyalty, final OnLoyaltyClickListener clickListener, final OnLoyaltyLongClickListener longClickListener, final int position){
            // Only the first row gets 50dp on top; others are reset to zero because recycled views
            // keep their padding.
            if (position == 0) {
                rootView.setPadding(0, AppUtils.dpToPx(50), 0, 0);
            }
            else {
                rootView.setPadding(0, 0, 0, 0);
            }

            // The null check lets layouts without a redeemIcon view use this holder.
            if (redeemIcon != null) {
                AppUtils.setTint(redeemIcon, ContextCompat.getColor(activity, R.color.adminPink));
            }

            rewardedLabel.setText(defaultLabelText);
            cardClaimed.setText(defaultClaimedText);
            presentImage.setImageDrawable(defaultPresentDrawable);

            // String switch on the benefit type: a type not listed takes the default personal
            // benefit caption, and a null type throws NullPointerException.
            switch (loyalty.getBenefitType()) {
                case "loyaltyCard": {
                    rewardedText.setText("");
                    // Shows progress as stamps over total stamps plus a label, for example "3/10 "
                    // followed by the label. Only this branch sets rewardedLabel and the punch
                    // icon; other types get the layout defaults back.
                    rewardedLabel.setText(String.format("%s/%s %s",
                            loyalty.getStamps(), loyalty.getStampNumber(),
                            activity.getResources().getString(R.string.menu_label_386)));
                    cardClaimed.setText(activity.getResources().getString(R.string.punch));
                    presentImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_punch));

                    // Visibility of the punch text and icon is handed to setPermissionVisibility
                    // under the punchCard key, while every other type uses redeemReward.
                    BizUtils.setPermissionVisibility(cardClaimed, "punchCard");
                    BizUtils.setPermissionVisibility(presentImage, "punchCard");
                    break;
                }

                case "loyalty": {
                    // Uses the menu_label_430 text with every colon removed.
                    rewardedText.setText(activity.getResources().getString(R.string.menu_label_430).
                            replace(":", ""));
                    BizUtils.setPermissionVisibility(cardClaimed, "redeemReward");
                    BizUtils.setPermissionVisibility(presentImage, "redeemReward");
                    break;
                }

                case "membership": {
                    rewardedText.setText(activity.getResources().getString(R.string.membership_benefit));
                    BizUtils.setPermissionVisibility(cardClaimed, "redeemReward");
                    BizUtils.setPermissionVisibility(presentImage, "redeemReward");
                    break;
                }

                case "points_redeem": {
                    rewardedText.setText(activity.getResources().getString(R.string.points_shop));
                    BizUtils.setPermissionVisibility(cardClaimed, "redeemReward");
                    BizUtils.setPermissionVisibility(presentImage, "redeemReward");
                    break;
                }

                case "scratch": {
                    rewardedText.setText(activity.getResources().getString(R.string.scratch_card));
                    BizUtils.setPermissionVisibility(cardClaimed, "redeemReward");
                    BizUtils.setPermissionVisibility(presentImage, "redeemReward");
                    break;
                }

                default: {
                    rewardedText.setText(activity.getResources().getString(R.string.personal_benefit));
                    BizUtils.setPermissionVisibility(cardClaimed, "redeemReward");
                    BizUtils.setPermissionVisibility(presentImage, "redeemReward");
                    break;
                }
            }

            // The regexes turn a backslash followed by a quote into the bare quote, so Joe\'s card
            // shows as Joe's card.
            cardHeader.setText(String.format("%s",
                    loyalty.getHeader().trim().replaceAll("\\\\'", "'").
                            replaceAll("\\\\\"", "\"")));

            cardHeader.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
            // Two candidate names: the full server path built from the paptapUrl preference, and a
            // cup_ name. chooseUrl decides which one names the card.
            String cardImageUrl = String.format("%s/bizImages/%s",
                    AppUtils.getPreference("paptapUrl", activity), loyalty.getImage().trim());
            String cupUrl = String.format("cup_%s", loyalty.getImage().trim());
            final String chosenUrl = AppUtils.chooseUrl(cardImageUrl, cupUrl);
            // The key is card_, then the reward number, then the last path segment of the chosen
            // URL. For reward 7 and .../bizImages/abc.png it is card_7_abc.png. For cup_abc.png,
            // which has no slash, lastIndexOf gives -1, the substring starts at 0, and the key is
            // card_7_cup_abc.png.
            final String cacheKey = String.format("card_%s_%s", loyalty.getRewardNumber(),
                    chosenUrl.substring(chosenUrl.lastIndexOf('/') + 1, chosenUrl.length()));
            // Cached bitmaps load at once. If decoding fails, the image is loaded again.
            boundCacheKey = cacheKey;
            // Stays null when nothing is cached under the key or when loading it threw.
            Bitmap cachedBitmap = null;
            if (imageLoader.isCached(cacheKey, "bizImages/2")) {
                try {
                    cachedBitmap = imageLoader.loadCachedBitmap(cacheKey, "bizImages/2",
                                    300, 188);
                } catch (Exception x) {
                }
            }
            if (cachedBitmap != null) {
                cardImage.setImageBitmap(cachedBitmap);
            }
            else {
                // Loads the card image off the UI thread and masks it before showing
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The path is rebuilt here, and the second candidate passed to chooseUrl
                        // is the bare image name rather than the cup_ name used in the key.
                        final String cardImageUrl = String.format("%s/bizImages/%s",
                                AppUtils.getPreference("paptapUrl", activity), loyalty.getImage().trim());
                        // Loads into the bizImages/2 folder at 300 by 188, the same folder and
                        // size the cache check above uses.
                        final Bitmap rawBitmap =
                                imageLoader.loadIconBitmap(AppUtils.chooseUrl(cardImageUrl,
                                        loyalty.getImage().trim()),
                                        "bizImages/2", 300, 188);
                        // Waits half a second before handing the result over; an interrupt only
                        // cuts the wait short.
                        try { Thread.sleep(500); } catch (Exception x) {
                        }
                        // View changes must run on the UI thread, so masking and display are
                        // posted there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null download leaves the image view as it was.
                                if (rawBitmap != null) {
                                    // Masks the raw image with loyalty_mask_full over the
                                    // adminCardBack color and passes the same cacheKey that
                                    // isCached checks on later binds.
                                    Bitmap cardBitmap =
                                            AppUtils.createCardBitmap(rawBitmap, "bizImages/2",
                                                    cacheKey, R.drawable.loyalty_mask_full,
                                                    ContextCompat.getColor(activity, R.color.adminCardBack),
                                                    activity);
                                    // If the holder was bound to another card meanwhile,
                                    // boundCacheKey differs and the bitmap is dropped, so a
                                    // recycled row does not show another card's image.
                                    if (cacheKey.equals(boundCacheKey)) {
                                        cardImage.setImageBitmap(cardBitmap);
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }
            // Only the exact string 1 shows the redeemed layout; any other value hides it.
            if (loyalty.getCustomerCardRedeemed().equals("1")) {
                redeemLayout.setVisibility(View.VISIBLE);
            }
            else {
                redeemLayout.setVisibility(View.GONE);
            }
            // Taps are taken on redeemWrapper, not on the whole row, and the listener receives
            // redeemLayout along with the card and the position.
            redeemWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onLoyaltyClick(loyalty, redeemLayout, position);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onLoyaltyLongClick(loyalty);
                    // Consumes the long press, so no click follows it.
                    return true;
                }
            });

            // Runs after the switch and the reset to defaults, so whichever drawable presentImage
            // now holds is tinted adminBlueDark.
            AppUtils.setTint(presentImage, ContextCompat.getColor(activity, R.color.adminBlueDark));
        }
    }

    public interface OnLoyaltyClickListener {
        void onLoyaltyClick(PTLoyaltyObject loyalty, LinearLayout redeemLayout, int position);
    }

    public interface OnLoyaltyLongClickListener {
        void onLoyaltyLongClick(PTLoyaltyObject loyalty);
    }
}
