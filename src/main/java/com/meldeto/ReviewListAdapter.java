/*
 * Lists customer reviews in a RecyclerView, each row showing the nickname, text, local date,
 * avatar and a star rating colored from the theme settings. onBindViewHolder hands the row to
 * bindViewHolder, which passes the review and both listeners to the holder's bind. Every bind sets
 * each view and listener again, so a recycled row keeps nothing from the review it showed before.
 * Clicks and long presses report the bound review to the listeners given at construction.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.Review;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

public class ReviewListAdapter extends RecyclerView.Adapter
{
	private ArrayList<Review> reviews;
	private Activity activity;
	private final OnReviewClickListener clickListener;
	private final OnReviewLongClickListener longClickListener;
	private int layoutId;
	public ImageManager imageLoader;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder recHolder, int position) { ReviewListAdapter.ReviewHolder viewHolder = (ReviewListAdapter.ReviewHolder) recHolder; bindViewHolder(viewHolder, position); }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return createHolder(parent, viewType); }

	public ReviewListAdapter(Activity activity,ArrayList<Review> reviews, int layoutId,OnReviewClickListener clickListener,OnReviewLongClickListener longClickListener)
	{
		this.reviews=reviews;
		this.activity=activity;
		this.clickListener=clickListener;
		this.longClickListener=longClickListener;
		this.layoutId=layoutId;
		this.imageLoader=new ImageManager(this.activity);
	}

	public ReviewListAdapter.ReviewHolder createHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(this.activity).inflate(layoutId, parent, false);
		ReviewListAdapter.ReviewHolder myHolder = new ReviewListAdapter.ReviewHolder(view);
		return myHolder;
	}

	public void bindViewHolder(ReviewListAdapter.ReviewHolder holder, int position)
	{
		Review item=this.reviews.get(position);
		holder.bind(item,this.clickListener,this.longClickListener);
	}

	@Override
	public int getItemCount() { return this.reviews.size(); }

	class ReviewHolder extends RecyclerView.ViewHolder
	{
		TextView dateView;
		TextView nameView;
		TextView reviewText;
		ImageView avatarView;
		RatingBar ratingBar;

		ReviewHolder(View itemView)
		{
			super(itemView);
			this.dateView=(TextView)itemView.findViewById(R.id.reviewDate);
			this.nameView=(TextView)itemView.findViewById(R.id.customerName);
			this.reviewText=(TextView)itemView.findViewById(R.id.reviewText);
			this.avatarView=(ImageView)itemView.findViewById(R.id.customerImage);
			this.ratingBar=(RatingBar)itemView.findViewById(R.id.reviewScore);
		}

		void bind(final Review review,final OnReviewClickListener clickListener,final OnReviewLongClickListener longClickListener)
		{
			//name
			this.nameView.setText(review.getRateNickname());
			//review
			this.reviewText.setText(review.getRateReviewText());
			//date
			this.dateView.setText(AppUtils.toLocalDate(review.getRateDateTime()));
			//colors
			this.nameView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
			// The theme text color is a string that Color.parseColor must accept; otherwise it
			// throws IllegalArgumentException.
			this.reviewText.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
			this.dateView.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
			//avatar
			if(review.getUsrImage().isEmpty())
			{
				// Cancelling first stops a Picasso load started for an earlier review from landing
				// in this recycled view after the default avatar is set.
				Picasso.with(ReviewListAdapter.this.activity).cancelRequest(this.avatarView);
				this.avatarView.setImageResource(R.drawable.avatar);
			}
			else
			{
				Picasso.with(ReviewListAdapter.this.activity).load(review.getUsrImage()).into(this.avatarView);
			}
			//stars
			float rate=Float.parseFloat(review.getRateScore());
			this.ratingBar.setRating(rate);
			// The cast requires the rating bar's progress drawable to be a LayerDrawable. Layer 0,
			// the background, takes the text color and layer 2, the filled progress, takes the
			// highlight color; layer 1 is left untouched.
			LayerDrawable stars = (LayerDrawable)this.ratingBar.getProgressDrawable();
			stars.getDrawable(0).setColorFilter(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()),PorterDuff.Mode.SRC_ATOP);
			stars.getDrawable(2).setColorFilter(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getHighlightColor()), PorterDuff.Mode.SRC_ATOP);
			//events
			itemView.setOnClickListener (new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					clickListener.onReviewClick(review);
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					longClickListener.onReviewLongClick(review);
					// Returning true consumes the long press, so the click listener does not
					// also fire when the finger lifts.
					return true;
				}
			});
		}
	}

	public interface OnReviewClickListener { void onReviewClick(Review review); }
	public interface OnReviewLongClickListener { void onReviewLongClick(Review review); }
}
