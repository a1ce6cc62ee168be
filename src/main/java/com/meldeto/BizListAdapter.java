/*
 * Binds a list of PTBizLevelData items to RecyclerView rows inflated from a layout the caller
 * chooses. Each row gets its header, description, image, review stars and click handlers.
 * RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to createHolder and
 * BizViewHolder.bind. The public fields displayMode, showImages and showRatings are read during
 * every bind, so changing them only affects rows bound after the change. Theme colors and server
 * URLs are read during each bind from the static BizDataManager.AppSettings and from stored
 * preferences.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.paptap.pt318311.R;

import java.util.ArrayList;

import devTools.AppUtils;
import devTools.ImageManager;

public class BizListAdapter extends RecyclerView.Adapter {

	/**
	 * The click and long-click listeners are fixed at construction, and bind passes them to every
	 * row.
	 */
	private final OnBizClickListener clickListener;
	private final OnBizLongClickListener longClickListener;
	/**
	 * Any layout may be used, but bind relies on it having txtHeader, txtDescription and
	 * imgButton; the other ids are optional and are null-checked.
	 */
	private int layoutResId;

	private ArrayList<PTBizLevelData> items;
	private Activity activity;

	/**
	 * Compared as a string. "4" and "24" switch on the album/video layout logic in bind, and any
	 * other value, including the default "0", takes the plain list branches.
	 */
	public String displayMode = "0";
	public boolean showImages;
	public boolean showRatings;
	public ImageManager imageLoader;


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((BizViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}


	/**
	 * Keeps a reference to the caller's list rather than a copy, so getItemCount and bind always
	 * read its current contents.
	 */
	public BizListAdapter (Activity a, ArrayList<PTBizLevelData> data, int layoutResourceId, OnBizClickListener clickListener,
	                       OnBizLongClickListener longClickListener) {
		this.items = data;
		this.activity = a;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		this.layoutResId = layoutResourceId;
		this.imageLoader = new ImageManager(a);
	}

	public BizViewHolder createHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(activity)
				.inflate(this.layoutResId, parent, false);
		BizViewHolder holder = new BizViewHolder(v);
		return holder;
	}

	/**
	 * The position must be valid for items, because get throws for an index out of range.
	 */
	public void bindHolder(BizViewHolder holder, int position) {
		holder.bind(items.get(position), clickListener, longClickListener);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}



	/**
	 * Holder class
	 */
	class BizViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout cellLayout;

		TextView headerText, descriptionText;
		ImageView imageButton, playOnVideoIcon, shareVideoIcon;
		LinearLayout flashOnImage, separatorLayout, itemSpaceLayout;
		LinearLayout firstBackImage, secondBackImage;

		RatingBar reviewScore;
		TextView totalReviews;
		LinearLayout reviewWrapper;


		/**
		 * findViewById returns null for ids the inflated layout lacks, which is why bind
		 * null-checks the optional views.
		 */
		BizViewHolder(View itemView) {
			super(itemView);

			/* RecyclerView item controls */
			cellLayout = (RelativeLayout) itemView.findViewById(R.id.cellLayout);
			headerText = (TextView) itemView.findViewById(R.id.txtHeader);
			descriptionText = (TextView) itemView.findViewById(R.id.txtDescription);
			imageButton = (ImageView) itemView.findViewById(R.id.imgButton);
			playOnVideoIcon = (ImageView) itemView.findViewById(R.id.playOnVideo);
			shareVideoIcon = (ImageView) itemView.findViewById(R.id.shareVideo);
			separatorLayout =(LinearLayout) itemView.findViewById(R.id.listSaperator);
			itemSpaceLayout =(LinearLayout) itemView.findViewById(R.id.itemSpace);

			/* stacked background and flash overlay controls */
			firstBackImage = (LinearLayout) itemView.findViewById(R.id.firstBackImage);
			secondBackImage = (LinearLayout) itemView.findViewById(R.id.secondBackImage);
			flashOnImage = (LinearLayout) itemView.findViewById(R.id.flahOnImage);


			/* review rating controls */
			reviewScore = (RatingBar) itemView.findViewById(R.id.reviewScore);
			reviewWrapper = (LinearLayout) itemView.findViewById(R.id.reviewWrapper);
			totalReviews = (TextView) itemView.findViewById(R.id.totalReviews);
		}

		/**
		 * Resets every view it may have hidden or shown, because a recycled holder still carries
		 * the state of its previous row.
		 */
		void bind(final PTBizLevelData item, final OnBizClickListener clickListener, final OnBizLongClickListener longClickListener) {
			/* set video background for photo and video view */
			if (firstBackImage != null) {
				// In mode "24" a YouTube item hides the two stacked backgrounds and shows the play
				// and share icons. Every other case shows the stack and hides those icons.
				if (displayMode.equals("24") && item.getNextViewType().equals("YouTube")) {
					firstBackImage.setVisibility(View.GONE);
					secondBackImage.setVisibility(View.GONE);

					if (playOnVideoIcon != null)
						playOnVideoIcon.setVisibility(View.VISIBLE);
					if (shareVideoIcon != null)
						shareVideoIcon.setVisibility(View.VISIBLE);
				} else {
					firstBackImage.setVisibility(View.VISIBLE);
					secondBackImage.setVisibility(View.VISIBLE);

					if (playOnVideoIcon != null)
						playOnVideoIcon.setVisibility(View.GONE);
					if (shareVideoIcon != null)
						shareVideoIcon.setVisibility(View.GONE);

					// The two back layers are tilted 3 and 6 degrees so they fan out behind the
					// image.
					firstBackImage.setRotation(3f);
					secondBackImage.setRotation(6f);

					// Both back layers share one drawable. The second setColor overrides the
					// primary color, so the fill is white with a one-pixel stroke in the faded
					// text color.
					GradientDrawable drawable = new GradientDrawable();
					drawable.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()));
					drawable.setStroke(1, AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
					drawable.setColor(Color.WHITE);

					AppUtils.setBackgroundCompat(firstBackImage, drawable);
					AppUtils.setBackgroundCompat(secondBackImage, drawable);
				}

				// flashOnImage is only touched inside the firstBackImage check, so layouts that
				// have firstBackImage must also have flashOnImage and secondBackImage.
				flashOnImage.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
				flashOnImage.setAlpha(0.6f);
			}

			/* set header */
			final String header = item.getHeader().trim()
					.replaceAll("\\\\'", "\'").replaceAll("\\\\\"", "\"");

			/* set share icon */
			if (shareVideoIcon != null) {
				// Built from the themeUrl preference and the theme name, e.g.
				// "<themeUrl>/templates/<theme>/share.svg", and tinted with the primary color at
				// 36x36.
				String svgUrl = String.format("%s/templates/%s/share.svg", AppUtils.getPreference("themeUrl", activity), BizDataManager.AppSettings.themeColors.getThemeName());
				imageLoader.loadSvg(svgUrl, "share.svg", shareVideoIcon, String.format("theme/%s", BizDataManager.AppSettings.themeColors.getThemeName()),
						BizDataManager.AppSettings.themeColors.getPrimaryColor(), 36, 36);

				// The link is stored on the view and read back in onClick, so the share always
				// uses the link of the item currently bound.
				shareVideoIcon.setTag(item.getLink());
				shareVideoIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String link = v.getTag().toString();
						AppUtils.shareContent(activity, header, link, header, link);
					}
				});
			}

			if (separatorLayout != null)
				separatorLayout.setBackgroundColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

			// header has backslash escapes removed, so Joe\'s becomes Joe's. An empty header after
			// trimming hides the TextView.
			if (!header.equals("")) {
				headerText.setVisibility(View.VISIBLE);
				headerText.setText(header);

				if (displayMode.equals("4") || displayMode.equals("24"))
					headerText.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()));
				else
					headerText.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
			} else {
				headerText.setVisibility(View.GONE);
			}

			/* set description */
			String description = item.getDesc().trim();
			// YouTube and Gallery items show a photo count in mode "4". In mode "24" only Gallery
			// items show a count, labeled as videos, and YouTube items keep their own description.
			if (item.getNextViewType().equals("YouTube") || item.getNextViewType().equals("Gallery")) {

				if (displayMode.equals("4")) {
					/* set total photos in album */
					description = String.format("(%s %s)", item.getPhotos(), activity.getResources().getString(R.string.photos));
				} else if (displayMode.equals("24") && !item.getNextViewType().equals("YouTube")) {
					/* set total videos */
					description = String.format("(%s %s)", item.getPhotos(), activity.getResources().getString(R.string.videos));
				}
			} else {
				if (displayMode.equals("4")) {
					/* set total albums */
					description = String.format("(%s %s)", item.getAlbums(), activity.getResources().getString(R.string.albums));
				}

				// Other items in mode "24" show both counts; with 3 albums and 12 photos this
				// gives "(3 <albums>, 12 <videos>)" using the localized strings.
				if (displayMode.equals("24")) {
					description = String.format("(%s %s, %s %s)", item.getAlbums(), activity.getResources().getString(R.string.albums),
							item.getPhotos(), activity.getResources().getString(R.string.videos));
				}
			}
			// Runs after the counts are chosen, so it also unescapes a description that came
			// straight from the item.
			description = description
					.replaceAll("\\\\'", "\'").replaceAll("\\\\\"", "\"");

			if (!description.equals("")) {
				descriptionText.setVisibility(View.VISIBLE);
				descriptionText.setText(description);

				if (displayMode.equals("4") || displayMode.equals("24"))
					descriptionText.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()));
				else
					descriptionText.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));
			} else {
				descriptionText.setVisibility(View.GONE);
			}

			/* set image */
			String imgPath = item.getIcon().trim();
			// The icon is preferred, and the first image is the fallback; if both are empty a
			// placeholder is used below.
			if (imgPath.equals(""))
				imgPath = item.getFirstImg().trim();


			// Album/video modes request a 200x124 image, and the list branch below requests
			// 100x100. Both are cached under the business's bizImages folder.
			if (displayMode.equals("4") || displayMode.equals("24")) {
				if (!imgPath.equals("")) {
					String albumUrl = String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), imgPath);
					imageLoader.displayImageForced(AppUtils.chooseUrl(albumUrl, imgPath), activity, imageButton,
							String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizFolder()), 200, 124, false);
				} else if (!displayMode.equals("4") && item.getNextViewType().equals("YouTube")) {
					imageButton.setImageResource(R.drawable.gallery_placeholder);
				} else {
					imageButton.setImageResource(R.drawable.gallery_placeholder);
				}

			} else {
				if (showImages) {
					if (!imgPath.equals("")) {
						String url = String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), imgPath);
						imageLoader.displayImageForced(AppUtils.chooseUrl(url, imgPath), activity, imageButton,
								String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizFolder()), 100, 100, false);
					} else {
						imageButton.setImageResource(R.drawable.list_no_image);
					}
				} else {
					// With showImages off the image is hidden and the optional itemSpace view
					// takes its place.
					imageButton.setVisibility(View.GONE);
					if (itemSpaceLayout != null)
						itemSpaceLayout.setVisibility(View.VISIBLE);
				}
			}

			/* check for review display mode */
			if (reviewScore != null && item.getContent() == 1 && showRatings) {
				// Reached only when the layout has a rating bar, the item's content is 1 and
				// showRatings is set; otherwise the wrapper is hidden if it exists.
				reviewWrapper.setVisibility(View.VISIBLE);
				// getReviewScore must hold a numeric string such as "4.5", or parseFloat throws
				// NumberFormatException.
				reviewScore.setRating(Float.parseFloat(item.getReviewScore()));

				// Layer 0 is the empty-star background and layer 2 is the filled progress, tinted
				// with the faded text color and the accent color respectively.
				LayerDrawable stars = (LayerDrawable) reviewScore.getProgressDrawable();
				stars.getDrawable(0).setColorFilter(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()), PorterDuff.Mode.SRC_ATOP);
				stars.getDrawable(2).setColorFilter(Color.parseColor(BizDataManager.AppSettings.themeColors.getAccentColor()), PorterDuff.Mode.SRC_ATOP);

				// A positive review count shows "(n)" next to the stars. Zero or less hides the
				// stars and shows the no-reviews text instead.
				if (item.getInt1() > 0) {
					totalReviews.setText(String.format("(%s)", item.getInt1()));
					reviewScore.setVisibility(View.VISIBLE);
				}else {
					totalReviews.setText(activity.getResources().getString(R.string.no_reviews));
					reviewScore.setVisibility(View.GONE);
				}
			} else if (reviewWrapper != null) {
				reviewWrapper.setVisibility(View.GONE);
			}


			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickListener.onItemClick(item);
				}
			});

			// Returning false leaves the long press unconsumed, so the normal click listener may
			// also fire when the finger lifts.
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					longClickListener.onItemLongClick(item);
					return false;
				}
			});
		}

	}

	/** listener interfaces */
	public interface OnBizClickListener {
		void onItemClick(PTBizLevelData item);
	}

	public interface OnBizLongClickListener {
		void onItemLongClick(PTBizLevelData item);
	}
}
