/*
 * Binds a list of PTBizLevelData deals into rows for an AdapterView, with one row per deal.
 * Recycled rows are reused through a DealViewHolder stored as the view's tag. getView inflates the
 * row layout given to the constructor only when no recycled view is supplied. It then fills the
 * image, title, price, sale badge, variations label and wish-list heart from the deal at that
 * position and from the theme colors in BizDataManager.AppSettings. The heart's click listener
 * reads the wish list again at click time and toggles the entry, so the stored state, not the
 * bound tint, decides whether to add or remove.
 */
package com.meldeto;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class DealListAdapter extends BaseAdapter {

    /**
     * Backing list; the constructor replaces this empty default with the caller's list by
     * reference, so getCount and getView read the caller's current contents directly.
     */
    private ArrayList<PTBizLevelData> deals = new ArrayList<>();

    public boolean loading = false;

    private Activity activity;
    /**
     * Per-instance inflater, assigned in the constructor from this adapter's activity.
     */
    private LayoutInflater inflater=null;

    /**
     * Layout inflated for each new row; it must contain the view IDs looked up in getView, except
     * saleTextView and hasVariationsTitle, which are null-checked before use.
     */
    private int layoutResId = 0;


    public ImageManager imageLoader;

    /**
     * Row being built by the most recent getView call; getView assigns it first and returns it, so
     * it is shared across calls rather than local.
     */
    View view;
    Random random;

    /**
     * Keeps the activity for resources and image loading, the deal list by reference and the row
     * layout ID, and gets the inflater once from the activity's system service.
     */
    public DealListAdapter(Activity activity, ArrayList<PTBizLevelData> deals, int layoutResId) {
        this.activity = activity;
        this.deals = deals;

        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        this.layoutResId = layoutResId;

        this.imageLoader=new ImageManager(this.activity);

            random = new Random();

    }

    public int getCount() {
        return this.deals.size();
    }

    /**
     * Returns the position itself, boxed, not the deal object; callers that need the deal index
     * the list they passed in.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; one instance is
     * stored as the tag of each row inflated here.
     */
    public static class DealViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView priceView;
        TextView oldPriceView;
        TextView saleView;
        TextView variationsView;
        ImageView heartButton;
        public CardView cardView;
    }

    /**
     * Fills a row for the deal at position. The whole body sits in one try block: any exception,
     * such as an unparsable price or a malformed theme color, is printed and the row is returned
     * as far as it was bound.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        view=convertView;

        try {
            final DealViewHolder holder;

            if (convertView == null) {
                // Inflated with no parent; the holder is created and tagged only on this path, so
                // a convertView passed back later is expected to carry one.
                view = inflater.inflate(this.layoutResId, null);
                holder = new DealViewHolder();

                holder.imageView = (ImageView) view.findViewById(R.id.dealImage);
                holder.titleView = (TextView) view.findViewById(R.id.dealTitle);
                holder.priceView = (TextView) view.findViewById(R.id.dealPrice);
                holder.oldPriceView = (TextView) view.findViewById(R.id.dealOldPrice);
                holder.saleView = (TextView) view.findViewById(R.id.saleTextView);
                holder.variationsView = (TextView) view.findViewById(R.id.hasVariationsTitle);
                holder.heartButton = (ImageView) view.findViewById(R.id.heartButton);
                holder.cardView = (CardView) view.findViewById(R.id.card_view);

                view.setTag(holder);
            } else {
                holder = (DealViewHolder) view.getTag();
            }


        // Theme colors are reapplied on every bind; Color.parseColor throws on a malformed color
        // string, which lands in the outer catch.
        holder.cardView.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getCardBackgroundColor()));
        // Image failures are caught separately so a bad icon still leaves the text fields bound;
        // only a non-null message is logged.
        try {
                this.imageLoader.displayImageWithFallback(deals.get(position).getIcon(),
                        activity, holder.imageView, String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()), 300, 200,
                        R.drawable.gallery_placeholder);
            } catch (Exception ex) {
                if (ex.getMessage() != null) {
                    Log.e("error", ex.getMessage());
                }
            }

            holder.titleView.setText(this.deals.get(position).getHeader());
            holder.titleView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            // Loading deal name  in Text view
            holder.titleView.setText(this.deals.get(position).getHeader());
            holder.titleView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));


            // Stays empty unless the deal has attributes, in which case a label string plus a
            // space goes before the amount.
            String prefixString = "";

            if (this.deals.get(position).getAtributesCount() > 0) {
                prefixString =  String.format("%s ", activity.getResources().getString(R.string.menu_label_390));
            }

            // Locale.ENGLISH keeps a dot as the decimal separator; for example, price "12.5" with
            // currency "USD" and no attributes gives "12.50 USD".
            holder.priceView.setText(String.format(Locale.ENGLISH,"%s%.2f %s",
                    prefixString,
                    Float.parseFloat(this.deals.get(position).getPrice()),
                    this.deals.get(position).getCurrency()) );

            // The prices are compared as numbers, so "10" and "10.00" count as no sale.
            if (this.deals.get(position).getPrice().equals(this.deals.get(position).getOldPrice())
                    || Float.parseFloat(this.deals.get(position).getPrice()) == Float.parseFloat(this.deals.get(position).getOldPrice())) {
                // No-sale branch: each view the sale branch changes is hidden or reset here, so a
                // recycled row that showed a sale does not keep its badge, old price or red price.
                holder.oldPriceView.setVisibility(View.GONE);
                if (holder.saleView != null) {
                    holder.saleView.setVisibility(View.GONE);
                }
                holder.priceView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
            }else {
                // Sale branch: the current price turns red and the old price is shown struck
                // through. OR-ing in the strike flag leaves it unchanged when the same row is
                // bound again.
                if (holder.saleView != null) {
                    holder.saleView.setVisibility(View.VISIBLE);
                    holder.saleView.setTextColor(Color.WHITE);
                    holder.saleView.setBackgroundColor(Color.RED);
                    holder.saleView.setText(activity.getResources().getString(R.string.menu_label_394));
                }
                holder.priceView.setTextColor(Color.RED);
                holder.oldPriceView.setVisibility(View.VISIBLE);
                holder.oldPriceView.setText(String.format(Locale.ENGLISH,"%.2f %s", Float.parseFloat(this.deals.get(position).getOldPrice()), this.deals.get(position).getCurrency()));
                holder.oldPriceView.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
                holder.oldPriceView.setPaintFlags(holder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // The variations label is optional in the layout; when present, it shows only for
            // deals with attributes, matching the price prefix above.
            if (holder.variationsView != null) {
                holder.variationsView.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
                if (this.deals.get(position).getAtributesCount() > 0) {
                    holder.variationsView.setVisibility(View.VISIBLE);
                    holder.variationsView.setText(this.activity.getResources().getString(R.string.menu_label_391));
                }else {
                    holder.variationsView.setVisibility(View.GONE);
                }
            }

            // a faded text color marks a deal that is not in the wish list
            int alphaColor = AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getTextColor(), "33");

            // Initial heart tint comes from the stored wish list, keyed by business ID, module ID
            // and row ID.
            int heartColor = WishListManager.hasWishListItem(BizDataManager.AppSettings.BizInfo.getBizId(), this.deals.get(position).getModId(), this.deals.get(position).getRowId())?
                    Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()): alphaColor;

            AppUtils.setTint(holder.heartButton, heartColor);
            // A new listener replaces the old one on each bind. It reads deals.get(position) at
            // click time with the position captured for this bind, and it sets the tint directly
            // without notifying the adapter.
            holder.heartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (WishListManager.hasWishListItem(BizDataManager.AppSettings.BizInfo.getBizId(), deals.get(position).getModId(), deals.get(position).getRowId())) {
                        WishListManager.removeFromWishList(BizDataManager.AppSettings.BizInfo.getBizId(), deals.get(position).getModId(), deals.get(position).getRowId());
                        AppUtils.setTint(holder.heartButton, AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getTextColor(), "33"));
                    }else {
                        WishListManager.addToWishList(BizDataManager.AppSettings.BizInfo.getBizId(), deals.get(position).getModId(),
                                deals.get(position).getRowId(), deals.get(position).getLevelNo());
                        AppUtils.setTint(holder.heartButton, Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
                    }


                }
            });

        }catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }


        //Return the View you just created
        return view;
    }

}
