/*
 * Shows market businesses in a RecyclerView, and any null entry in the list is shown as a loading
 * row. A scroll listener added in the constructor asks LoadMoreListener for more items when the
 * last visible position gets within loadThreshold of the end. It then sets loadingMore so the
 * request is not repeated until the owner clears that flag. Each business row shows its rating,
 * name, category and icon, with the filled stars tinted in market's accent colour, and passes taps
 * and long presses to the supplied listeners.
 */
package com.elroZo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint("ParserError")
public class MarketAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by every business-row bind for its accent colour, so it must be set before rows are
     * bound, or getAccentColor throws a NullPointerException.
     */
    public MarketObject market;
    /**
     * Holds the caller's list itself rather than a copy, so the caller adds items or a null
     * placeholder to it and then notifies the adapter.
     */
    private ArrayList<MarketBizObject> bizItems = new ArrayList<>();
    public boolean hasMore = false;
    private int itemLayoutRes;
    private Activity activity;
    /**
     * Set to true only by the scroll listener and never reset in this class, so the owner must set
     * it back to false after a load before another request can fire.
     */
    public boolean loadingMore;

    private final BizClickListener clickListener;
    private final BizLongClickListener longClickListener;
    private LoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    /**
     * Example: with 20 items and the last visible position at 18, 20 <= 18 + 2 holds and more
     * items are requested; at position 17, 20 <= 19 fails.
     */
    private int loadThreshold = 2;
    private int itemCount;
    private int lastVisiblePosition;
    private LinearLayoutManager layoutManager;

    public MarketAdapter2(Activity activity, ArrayList<MarketBizObject> items, int layoutRes, BizClickListener clickListener, BizLongClickListener longClickListener, RecyclerView recyclerView, LoadMoreListener loadMoreListener) {
        this.activity = activity;
        this.bizItems = items;
        this.itemLayoutRes = layoutRes;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The layout manager is fetched lazily, so the first scroll event only caches it
                // and checks nothing; the cast fails unless the RecyclerView uses a
                // LinearLayoutManager.
                if (layoutManager != null) {
                    // Ask for more items once the scroll position comes within loadThreshold of the end
                    itemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    if (!loadingMore && itemCount <= (lastVisiblePosition + loadThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loadingMore = true;
                    }
                } else {
                    layoutManager = (LinearLayoutManager) MarketAdapter2.this.recyclerView.getLayoutManager();
                }
            }
        });
    }
    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading placeholder and gets view type 1; real items get 0, which
        // onCreateViewHolder uses to choose the layout.
        if (bizItems.get(position) == null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(activity).inflate(itemLayoutRes, parent, false);
            return new BizViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The branch follows the holder class that onCreateViewHolder built for this position's
        // view type.
        if (holder instanceof BizViewHolder) {

            final MarketBizObject biz = bizItems.get(position);
            BizViewHolder realHolder = (BizViewHolder) holder;

            realHolder.bind(biz, clickListener, longClickListener, position);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder realHolder = (LoadingViewHolder) holder;
            realHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        return bizItems.size();
    }

    class BizViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        TextView name;
        TextView category;
        RatingBar ratingBar;

        BizViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.bizIcon);
            name = (TextView) itemView.findViewById(R.id.bizName);
            category = (TextView) itemView.findViewById(R.id.bizCategory);
            ratingBar = (RatingBar) itemView.findViewById(R.id.reviewRating);
            this.rootView = itemView;
        }

        void bind(final MarketBizObject bizObject, final BizClickListener clickListener, final BizLongClickListener longClickListener, final int position) {

            // The rating string must parse as a float: a malformed value throws
            // NumberFormatException and null throws NullPointerException.
            this.ratingBar.setRating(Float.parseFloat(bizObject.getUserRating()));

            LayerDrawable stars = (LayerDrawable) this.ratingBar.getProgressDrawable();

            // Index 2 is taken as the filled-star layer, so the progress drawable must have at
            // least three layers.
            Drawable progress = stars.getDrawable(2);

            // Color.parseColor throws IllegalArgumentException if the accent colour string is not
            // a recognised colour.
            int markedColor = Color.parseColor(market.getAccentColor());

            progress.setColorFilter(markedColor, PorterDuff.Mode.SRC_ATOP);

            this.name.setText(bizObject.getName());

            this.category.setText(bizObject.getSubCatName());

            // The icon is only loaded when the business has a non-empty icon value.
            if (!AppUtils.isEmptyOrNull(bizObject.getBizIcon())) {
                Picasso.with(MarketAdapter2.this.activity).load(bizObject.getBizIcon()).into(this.icon);
            }

            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is the one captured at bind time, passed with the fixed
                    // "details" tag.
                    clickListener.onBizClick(bizObject, position, "details");
                }
            });

            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onBizLongClick(bizObject);
                    // Returning true consumes the long press, so the framework does not also
                    // treat it as a normal press afterwards.
                    return true;
                }
            });
        }
    }

    /**
     * Holder for the placeholder row, whose spinner onBindViewHolder sets to indeterminate.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    public interface BizClickListener {
        void onBizClick(MarketBizObject bizObject, int position, String clickedView);
    }

    public interface BizLongClickListener {
        void onBizLongClick(MarketBizObject bizObject);
    }

    /**
     * Called from the scroll listener at most once until loadingMore is cleared again.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
