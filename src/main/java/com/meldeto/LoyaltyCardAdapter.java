/*
 * Shows PTLoyaltyObject cards in a RecyclerView using one fixed card layout. Each card gets a type
 * label, a stamp count, a header and a masked card image. The image is taken from the ImageManager
 * disk cache when present. Otherwise it is fetched on a new thread and set on the UI thread, only
 * if the view's tag still names the same image. Clicks and long clicks hand the card to the
 * listeners given at construction.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTLoyaltyObject;
import com.paptap.pt318311.R;

import java.util.ArrayList;

import devTools.AppUtils;
import devTools.ImageManager;

/**
 * RecyclerView adapter to load loyalty cards
 */

@SuppressLint({"ParserError", "ParserError"})
public class LoyaltyCardAdapter extends RecyclerView.Adapter {

	private final OnLoyaltyClickListener clickListener;
	private final OnLoyaltyLongClickListener longClickListener;

	// The initial empty list is replaced by the caller's list in the constructor, which is kept by
	// reference.
	private ArrayList<PTLoyaltyObject> items = new ArrayList<>();
	private Activity activity;

	public boolean compact = false;
	public int layoutMode = 0;
	public ImageManager imageLoader;


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((LoyaltyViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}


	public LoyaltyCardAdapter(Activity activity, ArrayList<PTLoyaltyObject> cards, OnLoyaltyClickListener clickListener,
							  OnLoyaltyLongClickListener longClickListener) {

		this.activity = activity;
		this.items = cards;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		this.imageLoader = new ImageManager(this.activity);

	}

	// Always inflates layout_loyalty_card; viewType is ignored.
	public LoyaltyViewHolder createHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(activity)
				.inflate(R.layout.layout_loyalty_card, parent, false);
		LoyaltyViewHolder holder = new LoyaltyViewHolder(v);
		return holder;
	}

	public void bindHolder(LoyaltyViewHolder holder, int position) {
		holder.bind(items.get(position), clickListener, longClickListener);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}


	class LoyaltyViewHolder extends RecyclerView.ViewHolder {

		private TextView cardType, cardHeader, cardClaimed;
		private ImageView cardImage, presentIcon;

		public RelativeLayout mainLayout;
		LinearLayout cardTypeWrapper;


		LoyaltyViewHolder(View itemView) {
			super(itemView);

			/* layout controls */
			cardType = (TextView) itemView.findViewById(R.id.cardType);
			cardClaimed = (TextView) itemView.findViewById(R.id.cardClaimed);
			cardHeader = (TextView) itemView.findViewById(R.id.cardHeader);
			cardImage = (ImageView) itemView.findViewById(R.id.cardImage);
			presentIcon = (ImageView) itemView.findViewById(R.id.presentIcon);
			mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
			cardTypeWrapper = (LinearLayout) itemView.findViewById(R.id.cardTypeWrapper);
		}

		/**
		 * Each call replaces the click handlers and the image tag, so a recycled holder acts only
		 * on the card bound last.
		 */
		void bind(final PTLoyaltyObject item, final OnLoyaltyClickListener clickListener, final OnLoyaltyLongClickListener longClickListener) {

			/* set card type */
			String cardTypeText = "";
			// Unknown program types leave the type text empty; presentIcon is only made visible
			// for gift cards and is hidden for every other type.
			presentIcon.setVisibility(View.GONE);
			switch (item.getProgramType()) {
				/* discount card */
				case "discount":
					// With 10 stamps needed and a reward of 20 this reads "10 + 20%"; the doubled
					// % in the format prints a literal percent sign.
					cardTypeText = String.format("%s + %s%%", item.getStampNumber(), item.getRewardNumber());
					break;

				/* add on card */
				case "plus":
					cardTypeText = String.format("%s + %s", item.getStampNumber(), item.getRewardNumber());
					break;

				/* gift card */
				case "gift":
					// Gift cards show only the stamp count, e.g. "10 + ", and the prize icon
					// completes the label.
					cardTypeText = String.format("%s + ", item.getStampNumber());

					/* draw icon */
					presentIcon.setVisibility(View.VISIBLE);
					String svgUrl = String.format("%s/templates/%s/prize.svg", AppUtils.getPreference("themeUrl", activity),
							BizDataManager.AppSettings.themeColors.getThemeName());

					// The prize SVG is tinted with the contrast color of the primary color, the
					// same color used for the type text.
					imageLoader.loadSvg(svgUrl, "prize.svg", presentIcon, String.format("theme/%s",
							BizDataManager.AppSettings.themeColors.getThemeName()), AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()), 36, 36);
					break;
			}

			cardType.setText(cardTypeText);
			// Shows collected over required stamps, e.g. 3 of 10 gives "3/10 " followed by the
			// localized label.
			cardClaimed.setText(String.format("%s/%s %s", item.getStamps(), item.getStampNumber(), activity.getResources().getString(R.string.menu_label_386)));
			cardHeader.setText(String.format("%s", item.getHeader().trim()
					.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));

			/* set theme color */
			cardHeader.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
			// Uses the contrast color of the primary color so the type label stays readable.
			cardType.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getPrimaryColor())));
			cardTypeWrapper.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getAccentColor()));
			cardClaimed.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

			// When the URL is built, the image name has a "cup_" prefix in the second argument to
			// chooseUrl. The background fetch below passes the plain name instead.
			String cardImageUrl = AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity),
					item.getImage().trim()), String.format("cup_%s", item.getImage().trim()));

			/* bitmap full key */
			final String bitmapKey = String.format("card_%s_%s", BizDataManager.AppSettings.themeColors.getThemeId(),
					cardImageUrl.substring(cardImageUrl.lastIndexOf('/') + 1, cardImageUrl.length()));

			cardImage.setTag(bitmapKey);

			/* check for cache */
			if (imageLoader.isCached(bitmapKey, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizFolder()))) {
				// A failed cache read clears whatever image the recycled view
				// already had.
				try {
					cardImage.setImageBitmap(imageLoader.loadCachedBitmap(bitmapKey, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizFolder()), 300, 188));
				} catch (Exception e) {
					cardImage.setImageDrawable(null);
				}
			} else {
				// Clears the old image at once, so a recycled view shows nothing until the fetch
				// for this card ends.
				cardImage.setImageDrawable(null);
				/* run on separate thread */
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs off the UI thread. A null bitmap leaves the image empty.
						final Bitmap bitmap = imageLoader.loadIconBitmap(AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity),
								item.getImage().trim()), item.getImage().trim()), String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizFolder()), 300, 188);

						try {
							// The pause delays the UI update by half a second; an interruption is
							// ignored and the update still runs.
							Thread.sleep(500);
						} catch (Exception e) {
						}

						/* use proper thread activity to modify UI */
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								/* load loyalty card image */
								if (bitmap != null) {
									// By the time this runs the holder may have been rebound to
									// another card, so the image is only shown if the key still matches.
									Bitmap cardBitmap = AppUtils.createCardBitmap(bitmap, String.format("bizImages/%s", BizDataManager.AppSettings.bizInfo.getBizFolder()),
											bitmapKey, R.drawable.loyalty_mask_full, activity);
									if (bitmapKey.equals(cardImage.getTag())) {
										cardImage.setImageBitmap(cardBitmap);
									}
								}
							}
						});
					}
				}).start();
			}

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickListener.onCardClick(item);
				}
			});

			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					longClickListener.onCardLongClick(item);
					// Returning true consumes the long press, so no normal click follows it.
					return true;
				}
			});
		}

	}

	/** listener interfaces */
	public interface OnLoyaltyClickListener {
		void onCardClick(PTLoyaltyObject item);
	}

	public interface OnLoyaltyLongClickListener {
		void onCardLongClick(PTLoyaltyObject item);
	}
}
