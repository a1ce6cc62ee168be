package com.elroZo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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
public class ReviewAdapter extends LoadMoreAdapter<Review> {

    public MarketObject marketInfo;

    private final ReviewClickListener clickListener;
    private final ReviewLongClickListener longClickListener;

    public ReviewAdapter(Activity activity, ArrayList<Review> reviews, int layoutRes, ReviewClickListener clickListener, ReviewLongClickListener longClickListener, RecyclerView recyclerView, ReviewLoadMoreListener loadMoreListener) {
        super(activity, reviews, layoutRes, recyclerView, loadMoreListener);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new ReviewViewHolder(itemView);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, Review item, int position) {
        ((ReviewViewHolder) holder).bind(item, position);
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
            } else {
                Picasso.with(activity).cancelRequest(picture);
                picture.setImageResource(R.drawable.market_user_placeholder);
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
                    return true;
                }
            });
        }
    }

    public interface ReviewClickListener {
        void onItemClick(Review item, int position, String clickedView);
    }

    public interface ReviewLongClickListener {
        void onItemLongClick(Review item);
    }

    public interface ReviewLoadMoreListener extends LoadMoreListener {
    }
}
