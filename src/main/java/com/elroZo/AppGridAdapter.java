/*
 * Binds a list of market business entries to grid cells, each showing a rounded icon, the
 * unescaped name and sub-category, and, when the layout has one, a star rating tinted with an
 * accent colour. The constructor looks up the cell layout by name and decides the rating source:
 * the layout named "market_ranked_layout" shows the rank halved, and any other layout shows the
 * user rating. Cells are recycled, and a ViewHolder stored as the view tag keeps their child
 * lookups.
 */
package com.elroZo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import devTools.AppUtils;
import ui.objects.CornerTransformation;

import java.util.ArrayList;

class AppGridAdapter extends BaseAdapter {

    /**
     * Static, so it is shared by every instance and reassigned by each constructor call.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<MarketBizObject> items;
    private int layoutId = 0;
    private String color;
    private boolean ranked;


    public AppGridAdapter(ArrayList<MarketBizObject> items, String layoutName, String accentColor) {
        this.items = items;
        inflater = (LayoutInflater) PaptapApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is resolved by name at runtime, so layoutName must match a layout resource in
        // the app package; getIdentifier returns 0 when no such resource exists.
        layoutId = PaptapApplication.getAppContext().getResources().getIdentifier(layoutName, "layout", PaptapApplication.getAppContext().getPackageName());
        color = accentColor;
        ranked = layoutName.equals("market_ranked_layout");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the entry, so callers such as the grid click listeners
        // index their own lists with it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.featuredFavIcon);
            holder.appName = (TextView) convertView.findViewById(R.id.featuredFavAppName);
            holder.category = (TextView) convertView.findViewById(R.id.featuredFavAppCategory);
            // Layouts without a bizinfoRating view leave this null, which is why the rating block
            // below is guarded.
            holder.rating = (RatingBar) convertView.findViewById(R.id.bizinfoRating);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder.rating != null) {
            float rating;
            // ranked scores are on a ten-point scale, the rating bar shows five stars
            if (ranked)
                rating = Float.parseFloat(items.get(position).getRank()) / 2;
            else
                rating = Float.parseFloat(items.get(position).getUserRating());
            // For example, rank "7" gives 3.5 stars; Float.parseFloat throws on a non-numeric
            // string.
            holder.rating.setRating(rating);

            LayerDrawable stars = (LayerDrawable) holder.rating.getProgressDrawable();
            // Layer 2 of a RatingBar's progress drawable is the filled-star layer, so only the
            // filled stars take the accent colour; Color.parseColor throws on a malformed colour
            // string.
            stars.getDrawable(2).setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
        }
        holder.appName.setText(AppUtils.unescapeQuotes(items.get(position).getName()));
        holder.category.setText(AppUtils.unescapeQuotes(items.get(position).getSubCatName()));
        // Picasso loads asynchronously and rebinding a recycled ImageView replaces its earlier
        // request, so a reused cell does not keep a stale icon.
        Picasso.with(PaptapApplication.getAppContext()).load(items.get(position).getIcon())
                .transform(new CornerTransformation(0.25f)).into(holder.icon);

        return convertView;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView appName;
        public TextView category;
        public RatingBar rating;

    }

}
