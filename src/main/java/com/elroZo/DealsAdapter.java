/*
 * BaseAdapter for a list of deals. It keeps each row's views in a DealViewHolder stored as the
 * row's tag, so recycled rows skip the findViewById lookups. The row layout is found by name at
 * construction. Each row shows the business name, subcategory and deal title with quotes
 * unescaped, a discount badge that is hidden when the discount type is empty, a rounded business
 * icon and the deal image.
 */
package com.elroZo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.MarketDealObject;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;

import java.util.ArrayList;

import ui.objects.CornerTransformation;

class DealsAdapter extends BaseAdapter {
    /**
     * Being static, the inflater is shared by all instances and reset by each constructor.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<MarketDealObject> deals;
    /**
     * getIdentifier returns 0 when no layout has the given name, so the name must match a layout
     * resource.
     */
    private int layoutId = 0;

    public DealsAdapter(ArrayList<MarketDealObject> deals, String layoutName) {
        this.deals = deals;
        inflater = (LayoutInflater) PaptapApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutId = PaptapApplication.getAppContext().getResources().getIdentifier(layoutName, "layout", PaptapApplication.getAppContext().getPackageName());
    }

    @Override
    public int getCount() {
        return deals.size();
    }

    @Override
    public Object getItem(int position) {
        // Both getItem and getItemId return the position itself, not the deal.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DealViewHolder holder;
        // Inflation and view lookup happen only when there is no row to recycle.
        if (convertView == null) {
            // With a null parent, the layout's root layout params are not applied.
            convertView = inflater.inflate(layoutId, null);
            holder = new DealViewHolder();


            holder.icon = (ImageView) convertView.findViewById(R.id.featuredFavIcon);
            holder.name = (TextView) convertView.findViewById(R.id.featuredFavAppName);
            holder.category = (TextView) convertView.findViewById(R.id.featuredFavAppCategory);
            holder.dealImage = (ImageView) convertView.findViewById(R.id.dealImage);
            holder.title = (TextView) convertView.findViewById(R.id.dealTitle);
            holder.discountText = (TextView) convertView.findViewById(R.id.discountText);
            holder.discountWrapper = (RelativeLayout) convertView.findViewById(R.id.discaountWrapper);


            convertView.setTag(holder);
        } else {
            holder = (DealViewHolder) convertView.getTag();
        }

        holder.name.setText(AppUtils.unescapeQuotes(deals.get(position).getBizShortName()));
        holder.category.setText(AppUtils.unescapeQuotes(deals.get(position).getSubCatName()));
        holder.title.setText(AppUtils.unescapeQuotes(deals.get(position).getDealTitle()));

        // Both branches set visibility because a recycled row may still show the previous deal's
        // badge state.
        if (deals.get(position).getDealDiscountType().equals("")) {
            holder.discountWrapper.setVisibility(View.GONE);
        } else {
            holder.discountWrapper.setVisibility(View.VISIBLE);
            holder.discountText.setText(deals.get(position).getDealDiscountType());
        }


        // Only the icon passes through CornerTransformation. The deal image loads unchanged.
        Picasso.with(PaptapApplication.getAppContext()).load(deals.get(position).getBizIcon()).transform(new CornerTransformation(0.25f)).into(holder.icon);
        Picasso.with(PaptapApplication.getAppContext()).load(deals.get(position).getDealImage()).into(holder.dealImage);

        return convertView;
    }

    public static class DealViewHolder {
        public ImageView icon;
        public ImageView dealImage;
        public TextView name;
        public TextView category;
        public TextView title;
        public TextView discountText;
        public RelativeLayout discountWrapper;
    }
}
