package com.elroZo;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
public class DealsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<MarketDealObject> deals;
    private int itemLayoutRes;
    private Activity activity;
    public boolean loadingMore;

    private final DealClickListener clickListener;
    private final DealLongClickListener longClickListener;
    private LoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int loadThreshold = 2;
    private LinearLayoutManager layoutManager;

    public DealsAdapter2(Activity activity, ArrayList<MarketDealObject> deals, int layoutRes, DealClickListener clickListener, DealLongClickListener longClickListener, RecyclerView recyclerView, LoadMoreListener loadMoreListener) {
        this.activity = activity;
        this.deals = deals;
        this.itemLayoutRes = layoutRes;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    int itemCount = layoutManager.getItemCount();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    if (!loadingMore && itemCount <= (lastVisible + loadThreshold)) {
                        if (DealsAdapter2.this.loadMoreListener != null) {
                            DealsAdapter2.this.loadMoreListener.onLoadMore();
                        }
                        loadingMore = true;
                    }
                } else {
                    layoutManager = (LinearLayoutManager) DealsAdapter2.this.recyclerView.getLayoutManager();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return deals.get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new DealViewHolder(LayoutInflater.from(activity).inflate(itemLayoutRes, parent, false));
        }
        return new LoadingViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DealViewHolder) {
            ((DealViewHolder) holder).bind(deals.get(position), position);
        } else {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return deals.size();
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

            Picasso.with(activity).load(deal.getBizIcon()).transform(new CornerTransformation(0.25f)).into(icon);
            if (!AppUtils.isEmptyOrNull(deal.getDealImage())) {
                Picasso.with(activity).load(deal.getDealImage()).into(dealImage);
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
                    return false;
                }
            });
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    public interface DealClickListener {
        void onDealClick(MarketDealObject deal, int position, String clickedView);
    }

    public interface DealLongClickListener {
        void onDealLongClick(MarketDealObject deal);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
