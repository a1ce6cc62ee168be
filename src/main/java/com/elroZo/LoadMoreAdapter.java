package com.elroZo;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.paptap.pt318311.R;

import java.util.ArrayList;

/**
 * The paging of the market's lists (deals, notifications, reviews). A null entry is the loading
 * row shown while the next page is fetched; scrolling near the end asks the LoadMoreListener for
 * that page once, until the owner clears loadingMore. The subclass makes and fills the item rows.
 */
public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<T> items;
    private int itemLayoutRes;
    Activity activity;
    public boolean loadingMore;

    private LoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int loadThreshold = 2;
    private LinearLayoutManager layoutManager;

    LoadMoreAdapter(Activity activity, ArrayList<T> items, int layoutRes, RecyclerView recyclerView, LoadMoreListener loadMoreListener) {
        this.activity = activity;
        this.items = items;
        this.itemLayoutRes = layoutRes;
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
                        if (LoadMoreAdapter.this.loadMoreListener != null) {
                            LoadMoreAdapter.this.loadMoreListener.onLoadMore();
                        }
                        loadingMore = true;
                    }
                } else {
                    layoutManager = (LinearLayoutManager) LoadMoreAdapter.this.recyclerView.getLayoutManager();
                }
            }
        });
    }

    /**
     * The holder of one item row, made from the item layout.
     */
    abstract RecyclerView.ViewHolder createItemHolder(View itemView);

    abstract void bindItem(RecyclerView.ViewHolder holder, T item, int position);

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return createItemHolder(LayoutInflater.from(activity).inflate(itemLayoutRes, parent, false));
        }
        return new LoadingViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            bindItem(holder, items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
