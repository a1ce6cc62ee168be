package com.elroZo;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.biz.dataManagement.BookInfo;
import com.biz.dataManagement.MarketObject;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;

import java.util.ArrayList;

import ui.objects.CornerTransformation;

/**
 * Paged list of the market's notifications (one push each: the business's icon and name, the
 * message and when it was sent). A null entry is the loading row of the next page.
 */
public class MarketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public MarketObject marketInfo;
    private ArrayList<BookInfo> items;
    private int itemLayoutRes;
    private Activity activity;
    public boolean loadingMore;

    private final ItemClickListener clickListener;
    private final ItemLongClickListener longClickListener;
    private LoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int loadThreshold = 2;
    private LinearLayoutManager layoutManager;

    public MarketAdapter(Activity activity, ArrayList<BookInfo> items, int layoutRes, ItemClickListener clickListener, ItemLongClickListener longClickListener, RecyclerView recyclerView, LoadMoreListener loadMoreListener) {
        this.activity = activity;
        this.items = items;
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
                        if (MarketAdapter.this.loadMoreListener != null) {
                            MarketAdapter.this.loadMoreListener.onLoadMore();
                        }
                        loadingMore = true;
                    }
                } else {
                    layoutManager = (LinearLayoutManager) MarketAdapter.this.recyclerView.getLayoutManager();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new NotificationViewHolder(LayoutInflater.from(activity).inflate(itemLayoutRes, parent, false));
        }
        return new LoadingViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotificationViewHolder) {
            ((NotificationViewHolder) holder).bind(items.get(position), position);
        } else {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView message;
        TextView date;

        NotificationViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.bizIcon);
            name = (TextView) itemView.findViewById(R.id.bizName);
            message = (TextView) itemView.findViewById(R.id.notificationMessage);
            date = (TextView) itemView.findViewById(R.id.notificationDate);
        }

        void bind(final BookInfo item, final int position) {
            name.setText(AppUtils.unescapeQuotes(item.getAuthor()));
            name.setTextColor(Color.parseColor(marketInfo.getAccentColor()));
            message.setText(AppUtils.unescapeQuotes(item.getLanguage()));
            if (!item.getYear().isEmpty()) {
                date.setText(AppUtils.formatDate(Long.parseLong(item.getYear())));
            }
            if (!AppUtils.isEmptyOrNull(item.getPublisher())) {
                Picasso.with(activity).load(item.getPublisher()).transform(new CornerTransformation(0.25f)).into(icon);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(item, position, "details");
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onItemLongClick(item);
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

    public interface ItemClickListener {
        void onItemClick(BookInfo item, int position, String clickedView);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(BookInfo item);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
