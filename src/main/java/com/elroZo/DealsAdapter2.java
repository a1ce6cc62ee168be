package com.elroZo;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketDealObject;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;

import java.util.ArrayList;

import ui.objects.CornerTransformation;

/**
 * Paged list of deals. A null entry is the loading row shown while the next page is fetched;
 * scrolling near the end asks the LoadMoreListener for that page once, until the owner clears
 * loadingMore.
 */
public class DealsAdapter2 extends LoadMoreAdapter<MarketDealObject> {

    private final DealClickListener clickListener;
    private final DealLongClickListener longClickListener;

    public DealsAdapter2(Activity activity, ArrayList<MarketDealObject> deals, int layoutRes, DealClickListener clickListener, DealLongClickListener longClickListener, RecyclerView recyclerView, LoadMoreListener loadMoreListener) {
        super(activity, deals, layoutRes, recyclerView, loadMoreListener);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new DealViewHolder(itemView);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, MarketDealObject item, int position) {
        ((DealViewHolder) holder).bind(item, position);
    }

    class DealViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView dealImage;
        TextView name;
        TextView category;
        TextView title;
        TextView discountText;
        View discountWrapper;

        DealViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.featuredFavIcon);
            name = (TextView) itemView.findViewById(R.id.featuredFavAppName);
            category = (TextView) itemView.findViewById(R.id.featuredFavAppCategory);
            dealImage = (ImageView) itemView.findViewById(R.id.dealImage);
            title = (TextView) itemView.findViewById(R.id.dealTitle);
            discountText = (TextView) itemView.findViewById(R.id.discountText);
            discountWrapper = itemView.findViewById(R.id.discaountWrapper);
        }

        void bind(final MarketDealObject deal, final int position) {
            name.setText(AppUtils.unescapeQuotes(deal.getBizShortName()));
            category.setText(AppUtils.unescapeQuotes(deal.getSubCatName()));
            title.setText(AppUtils.unescapeQuotes(deal.getDealTitle()));

            if (AppUtils.isEmptyOrNull(deal.getDealDiscountType())) {
                discountWrapper.setVisibility(View.GONE);
            } else {
                discountWrapper.setVisibility(View.VISIBLE);
                discountText.setText(deal.getDealDiscountType());
            }

            if (!AppUtils.isEmptyOrNull(deal.getBizIcon())) {
                Picasso.with(activity).load(deal.getBizIcon()).transform(new CornerTransformation(0.25f)).into(icon);
            }
            if (!AppUtils.isEmptyOrNull(deal.getDealImage())) {
                Picasso.with(activity).load(deal.getDealImage()).into(dealImage);
            } else {
                Picasso.with(activity).cancelRequest(dealImage);
                dealImage.setImageDrawable(null);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onDealClick(deal, position, "details");
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onDealLongClick(deal);
                    return true;
                }
            });
        }
    }

    public interface DealClickListener {
        void onDealClick(MarketDealObject deal, int position, String clickedView);
    }

    public interface DealLongClickListener {
        void onDealLongClick(MarketDealObject deal);
    }
}
