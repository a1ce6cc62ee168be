/*
 * Binds a list of PTBizLevelData deals into RecyclerView cards through RecyclerView's create and
 * bind cycle. onCreateViewHolder inflates the layout passed to the constructor and wraps it in a
 * DealRecyclerViewHolder. onBindViewHolder looks up the deal by position and hands it, with the
 * click and long-click listeners, to the holder's bindDeal. bindDeal sets theme colors, price and
 * sale display, the variations label and the wish-list heart. It captures the deal object itself
 * in every listener, so each listener acts on the deal that was bound, not on whatever later sits
 * at that position.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.admin.elements.WishListManager;
import com.paptap.pt318311.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import devTools.AppUtils;
import devTools.ImageManager;

public class DealRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference from the constructor; getItemCount reads its size directly.
     */
    private ArrayList<PTBizLevelData> deals = new ArrayList<>();

    public boolean loading = false;

    private Activity activity;
    private int layoutResId = 0;


    /**
     * Must be non-null: the item listeners in bindDeal call both of these without a null check.
     */
    private final DealClickListener clickListener;
    private final DealLongClickListener longClickListener;


    public ImageManager imageLoader;

    Random random;

    /**
     * Stores the activity, list, layout ID and listeners; no inflater is kept, because
     * createDealHolder gets one from the activity on each call.
     */
    public DealRecyclerAdapter(Activity activity, ArrayList<PTBizLevelData> deals, int layoutResId, DealClickListener dealClickListener, DealLongClickListener dealLongClickListener) {
        this.activity = activity;
        this.deals = deals;


        this.layoutResId = layoutResId;

        this.imageLoader=new ImageManager(this.activity);

        this.clickListener = dealClickListener;
        this.longClickListener = dealLongClickListener;

        random = new Random();

    }

    @Override
    public int getItemCount() {
        return this.deals.size();
    }

    /**
     * Receives the bound deal object when its card is tapped.
     */
    public interface DealClickListener {
        void onDealClick(PTBizLevelData deal);
    }

    /**
     * Receives the bound deal object on a long press of its card.
     */
    public interface DealLongClickListener {
        void onDealLongClick(PTBizLevelData deal);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDealHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds holders through
        // createDealHolder, whatever the viewType.
        bindDealHolder((DealRecyclerViewHolder) holder, position);
    }

    /**
     * Inflates with the parent so the parent's layout parameters apply, but with attachToRoot
     * false, because RecyclerView attaches item views itself; viewType is ignored, so every item
     * uses the same layout.
     */
    public DealRecyclerViewHolder createDealHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.activity).inflate(this.layoutResId, parent, false);
        return new DealRecyclerViewHolder(view);
    }

    /**
     * Resolves the deal at position now and passes the object on, so the holder never reads the
     * list itself.
     */
    public void bindDealHolder(final DealRecyclerViewHolder holder, int position) {
        holder.bindDeal(this.deals.get(position), this.clickListener, this.longClickListener);
    }

    /**
     * Non-static so bindDeal can use the adapter's activity and imageLoader; child views are
     * looked up once here, and saleView and variationsView may be null when the layout lacks them.
     */
    class DealRecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView priceView;
        TextView oldPriceView;
        TextView saleView;
        TextView variationsView;
        ImageView heartButton;
        public CardView cardView;

        DealRecyclerViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.dealImage);
            titleView = (TextView) view.findViewById(R.id.dealTitle);
            priceView = (TextView) view.findViewById(R.id.dealPrice);
            oldPriceView = (TextView) view.findViewById(R.id.dealOldPrice);
            saleView = (TextView) view.findViewById(R.id.saleTextView);
            variationsView = (TextView) view.findViewById(R.id.hasVariationsTitle);
            heartButton = (ImageView) view.findViewById(R.id.heartButton);
            cardView = (CardView) view.findViewById(R.id.card_view);
        }

        /**
         * Each view state this method touches is set on both sides of every branch, since a
         * recycled holder may still show the previous deal's badge, label or tint. Price and old
         * price must parse as floats; a parse or color failure here is not caught and propagates
         * out of onBindViewHolder.
         */
        void bindDeal(final PTBizLevelData deal, DealClickListener clickListener, DealLongClickListener longClickListener) {
            cardView.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getCardBackgroundColor()));

            // Image errors are caught on their own so the text fields are still bound; only a
            // non-null message is logged.
            try {
                imageLoader.displayImageWithFallback(deal.getIcon(),
                        activity, imageView, String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()), 300, 200,
                        R.drawable.gallery_placeholder);
            } catch (Exception ex) {
                if (ex.getMessage() != null) {
                    Log.e("error", ex.getMessage());
                }
            }

            titleView.setText(deal.getHeader());
            titleView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            // Loading deal name  in Text view
            titleView.setText(deal.getHeader());
            titleView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            // The prefix is a label plus a space only for deals with attributes; for example,
            // price "9" with currency "EUR" and no attributes gives "9.00 EUR".
            String prefixString = "";

            if (deal.getAtributesCount() > 0) {
                prefixString =  String.format("%s ", activity.getResources().getString(R.string.menu_label_390));
            }

            // Locale.ENGLISH fixes the decimal separator as a dot regardless of the device locale.
            priceView.setText(String.format(Locale.ENGLISH,"%s%.2f %s",
                    prefixString,
                    Float.parseFloat(deal.getPrice()),
                    deal.getCurrency()) );

            // The prices are compared as numbers, so "10" and "10.00" count as no sale.
            if (deal.getPrice().equals(deal.getOldPrice())
                    || Float.parseFloat(deal.getPrice()) == Float.parseFloat(deal.getOldPrice())) {
                // The no-sale case hides the old price and badge and restores the accent color
                // that a sale bind may have replaced with red.
                oldPriceView.setVisibility(View.GONE);
                if (saleView != null) {
                    saleView.setVisibility(View.GONE);
                }
                priceView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
            }else {
                if (saleView != null) {
                    saleView.setVisibility(View.VISIBLE);
                    saleView.setTextColor(Color.WHITE);
                    saleView.setBackgroundColor(Color.RED);
                    saleView.setText(activity.getResources().getString(R.string.menu_label_394));
                }
                // For example, price "8" and old price "10" show "8.00" in red and "10.00" struck
                // through; the strike flag is OR-ed in, so repeating it on a rebind has no further
                // effect.
                priceView.setTextColor(Color.RED);
                oldPriceView.setVisibility(View.VISIBLE);
                oldPriceView.setText(String.format(Locale.ENGLISH,"%.2f %s", Float.parseFloat(deal.getOldPrice()), deal.getCurrency()));
                oldPriceView.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
                oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // The variations label is shown only for deals with attributes, matching the price
            // prefix, and is skipped when the layout has no such view.
            if (variationsView != null) {
                variationsView.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
                if (deal.getAtributesCount() > 0) {
                    variationsView.setVisibility(View.VISIBLE);
                    variationsView.setText(activity.getResources().getString(R.string.menu_label_391));
                }else {
                    variationsView.setVisibility(View.GONE);
                }
            }

            // Listeners capture the bound deal and are replaced on each bind, so a recycled card
            // reports the deal it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onDealClick(deal);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onDealLongClick(deal);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });


            // a faded text color marks a deal that is not in the wish list
            int alphaColor = AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getTextColor(), "33");

            // The initial tint reflects whether the wish list holds this deal's business ID,
            // module ID and row ID.
            int heartColor = WishListManager.hasWishListItem(BizDataManager.AppSettings.BizInfo.getBizId(), deal.getModId(), deal.getRowId())?
                    Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()): alphaColor;

            AppUtils.setTint(heartButton, heartColor);

            // Checks the stored wish list again at click time and toggles the entry, then updates
            // the tint directly rather than rebinding the item.
            heartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (WishListManager.hasWishListItem(BizDataManager.AppSettings.BizInfo.getBizId(), deal.getModId(), deal.getRowId())) {
                        WishListManager.removeFromWishList(BizDataManager.AppSettings.BizInfo.getBizId(), deal.getModId(), deal.getRowId());
                        AppUtils.setTint(heartButton, AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getTextColor(), "33"));
                    }else {
                        WishListManager.addToWishList(BizDataManager.AppSettings.BizInfo.getBizId(), deal.getModId(),
                                deal.getRowId(), deal.getLevelNo());
                        AppUtils.setTint(heartButton, Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
                    }


                }
            });
        }
    }
}
