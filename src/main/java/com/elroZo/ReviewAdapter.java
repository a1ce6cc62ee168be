package com.elroZo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.Review;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;

import java.util.ArrayList;

/**
 * Paged list of an app's reviews, each row as on the app page (stars, name, text, date and the
 * reviewer's picture). A null entry is the loading row of the next page.
 */
public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public MarketObject marketInfo;
    private ArrayList<Review> reviews;
    private int itemLayoutRes;
    private Activity activity;
    public boolean loadingMore;

    private final ReviewClickListener clickListener;
    private final ReviewLongClickListener longClickListener;
    private ReviewLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int loadThreshold = 2;
    private LinearLayoutManager layoutManager;

    public ReviewAdapter(Activity activity, ArrayList<Review> reviews, int layoutRes, ReviewClickListener clickListener, ReviewLongClickListener longClickListener, RecyclerView recyclerView, ReviewLoadMoreListener loadMoreListener) {
        this.activity = activity;
        this.reviews = reviews;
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
                        if (ReviewAdapter.this.loadMoreListener != null) {
                            ReviewAdapter.this.loadMoreListener.onLoadMore();
                        }
                        loadingMore = true;
                    }
                } else {
                    layoutManager = (LinearLayoutManager) ReviewAdapter.this.recyclerView.getLayoutManager();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return reviews.get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ReviewViewHolder(LayoutInflater.from(activity).inflate(itemLayoutRes, parent, false));
        }
        return new LoadingViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReviewViewHolder) {
            ((ReviewViewHolder) holder).bind(reviews.get(position), position);
        } else {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    class ReviewViewHolder extends RecyclerView.ViewHolder {
        RatingBar rating;
        TextView name;
        TextView text;
        TextView date;
        ImageView picture;

        ReviewViewHolder(View itemView) {
            super(itemView);
            rating = (RatingBar) itemView.findViewById(R.id.reviewRating);
            name = (TextView) itemView.findViewById(R.id.reviewName);
            text = (TextView) itemView.findViewById(R.id.reviewText);
            date = (TextView) itemView.findViewById(R.id.reviewDate);
            picture = (ImageView) itemView.findViewById(R.id.reviewPic);
        }

        void bind(final Review review, final int position) {
            rating.setRating(Float.parseFloat(review.getRateScore()));
            LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor(marketInfo.getAccentColor()), PorterDuff.Mode.SRC_ATOP);

            name.setText(review.getRateNickname().isEmpty() ? activity.getString(R.string.menu_label_224) : review.getRateNickname());
            text.setText(review.getRateReviewText());
            date.setText(review.getRateDateTime().isEmpty() ? "" : AppUtils.formatDate(Long.parseLong(review.getRateDateTime())));
            if (!review.getUsrImage().isEmpty()) {
                Picasso.with(activity).load(review.getUsrImage()).into(picture);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(review, position, "details");
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onItemLongClick(review);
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

    public interface ReviewClickListener {
        void onItemClick(Review item, int position, String clickedView);
    }

    public interface ReviewLongClickListener {
        void onItemLongClick(Review item);
    }

    public interface ReviewLoadMoreListener {
        void onLoadMore();
    }
}
