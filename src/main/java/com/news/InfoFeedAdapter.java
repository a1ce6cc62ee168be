/*
 * Binds info feed rows, each a map with recordID, headLine, story_short, tap_likes and bizID, to
 * views showing the headline, short body, like count and tinted like and share icons. Like state
 * is cached per recordID in rowScores, read once from tbl_like, where any row means already liked
 * ("0") and none means not liked ("1"). Tapping like sends the cached score from a new thread to
 * PaptapApi, records it in tbl_like and posts the result to likeHandler, which flips the cache and
 * updates the row if its view still shows it. market must be set before any row is drawn, since
 * each bind reads its accent color.
 */
package com.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketObject;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.PaptapApi;

import java.util.HashMap;
import java.util.LinkedList;

public class InfoFeedAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity activity;
	public Typeface typeface, boldTypeface;
	/**
	 * Public and assigned by the caller; its accent color string tints the like count and both
	 * icons of every row.
	 */
	public MarketObject market;
	private DatabaseHelper databaseHelper = null;
	/**
	 * Hold the last bound row's views while that row is drawn.
	 */
	private TextView likesText;
	private ImageView likeIcon;
	private LinkedList<HashMap<String, String>> items;
	/**
	 * Maps recordID to like score, "0" once liked and "1" otherwise; filled on a record's first
	 * bind and flipped only by likeHandler after a successful call.
	 */
	private final HashMap<String, String> rowScores = new HashMap<String, String>();
	@SuppressWarnings("UnusedAssignment")
	private String likeMessage, likeScore = "1";
	Thread worker = null;

	public InfoFeedAdapter(Activity activity,
			LinkedList<HashMap<String, String>> items) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.items = items;
		typeface = Typeface.createFromAsset(activity.getAssets(),
				"fonts/avantgargotitctregular.ttf");

		boldTypeface = Typeface.createFromAsset(activity.getAssets(),
				"fonts/avantgargotitctbold.ttf");
		databaseHelper = new DatabaseHelper(activity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		View currentView = convertView;
		InfoFeedViewHolder holder;

		// A null convertView means a new row: inflate it and keep the looked-up children in a
		// holder stored as its tag; recycled rows reuse that holder.
		if (convertView == null) {
			holder = new InfoFeedViewHolder();
			currentView = inflater.inflate(R.layout.feed_layout_info, parent, false);

            holder.likeIcon = (ImageView) currentView.findViewById(R.id.likeIcon);
            holder.shareIcon = (ImageView) currentView.findViewById(R.id.shareIcon);
			holder.feedHeader = (TextView) currentView.findViewById(R.id.feedHeader);
			holder.feedBody = (TextView) currentView.findViewById(R.id.feedBody);
			holder.feedLikes = (TextView) currentView.findViewById(R.id.feedlikes);
			currentView.setTag(holder);
		} else {
			holder = (InfoFeedViewHolder) convertView.getTag();
		}

		// Show Likes Section
		likesText = holder.feedLikes;
		likeIcon = holder.likeIcon;

		//Set Tint Color(Like Icon)

		holder.feedLikes.setTextColor(Color.parseColor(market
                .getAccentColor()));
		// Already liked: show the liked icon
		String rowRecordID = items.get(position).get("recordID");
		// The database is queried once per recordID and later binds read the cache; for example
		// record 42 with one tbl_like row gets count 1 and is cached as "0".
		if (!rowScores.containsKey(rowRecordID)) {
			Cursor likeCursor = databaseHelper.query(
					String.format("SELECT * FROM tbl_like where like_record_id=%s",
	                        sqlValue(rowRecordID)));
			rowScores.put(rowRecordID, likeCursor.getCount() > 0 ? "0" : "1");
			likeCursor.close();
		}
		likeScore = rowScores.get(rowRecordID);
		// "0" (liked) shows add_like; any other value shows no_like.
		if (likeScore.equals("0")) {
			likeIcon.setImageResource(R.drawable.add_like);
		} else {
			likeIcon.setImageResource(R.drawable.no_like);
		}
        AppUtils.setTint(likeIcon,Color.parseColor(market.getAccentColor()));

		// Set HeadLine
		holder.feedHeader.setText(items.get(position).get("headLine")
				.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		// The headline set above, like the body below, has backslash-escaped quotes restored, so
		// It\'s shows as It's.
		holder.feedHeader.setTypeface(boldTypeface);

		// Set short Story Body
		holder.feedBody.setText(items.get(position).get("story_short")
				.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
		holder.feedBody.setTypeface(typeface);

		// Set likes
		holder.feedLikes.setText(items.get(position).get("tap_likes"));
		holder.feedLikes.setTypeface(typeface);

		// Set Share Button Data
		holder.shareIcon.setTag(position);
		// The position is written into the tag on every bind, so a recycled view's listener reads
		// the row it currently shows.
		holder.shareIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int tappedPosition = (Integer) v.getTag();
				String body = items.get(tappedPosition).get("story_short")
						.replaceAll("\\\\" + "'", "'")
						.replaceAll("\\\\" + "\"", "\"");
				// For paptapUrl P, bizID 7 and recordID 42 the link is P/app/7/n-42.
				String shareUrl = String.format("%s/app/%s/n-%s", AppUtils
								.getPreference("paptapUrl", activity),
						items.get(tappedPosition).get("bizID"),
                        items.get(tappedPosition).get("recordID"));
				String headLine = items.get(tappedPosition).get("headLine")
						.replaceAll("\\\\" + "'", "'")
						.replaceAll("\\\\" + "\"", "\"");
				String subMessage = headLine;
				// Headlines over 140 characters are cut to their first 139: a 200-character
				// headline gives a 139-character sub message.
				if (!headLine.equals("") && headLine.length() > 140) {
					 subMessage = headLine.substring(0, 139);
				}

				AppUtils.shareContent(activity, headLine, body, subMessage, shareUrl);
			}
		});

		AppUtils.setTint(holder.shareIcon,Color.parseColor(market.getAccentColor()));
		// Set Like Buttons Data
		holder.likeIcon.setTag(position);
		// Final copy of the likes view so the anonymous listener and its worker can capture it.
		final TextView rowLikes = holder.feedLikes;
		holder.likeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final int tappedPosition = (Integer) v.getTag();
				final String tappedRecordID = items.get(tappedPosition).get("recordID");
				// The score is read on the main thread at tap time, so the value sent and stored
				// is the one shown, even if the cache changes before the worker runs.
				final String tappedScore = rowScores.get(tappedRecordID);
				// The network call and the database write run off the main thread; each tap starts
				// its own thread.
				Thread worker = new Thread(new Runnable() {
					public void run() {
								try {
                                    // Sends the tapped row's own score, read when the row was tapped.
                                    String message = PaptapApi.setTapLike(tappedRecordID, tappedScore, activity);
                                    databaseHelper.execute(String.format("REPLACE INTO tbl_like (like_record_id, like_score) VALUES (%s, %s)",
												sqlValue(tappedRecordID), sqlValue(tappedScore)
										));
                                    // Uses what 1 and arg1 as the tapped position; likeHandler
                                    // reads the array by index, so its order must stay icon, likes
                                    // view, recordID, sent score, server message.
                                    likeHandler.obtainMessage(1, tappedPosition, 0,
                                            new Object[]{v, rowLikes, tappedRecordID, tappedScore, message}).sendToTarget();
								} catch (Exception e) {
                                    Log.e("set_tap_like Error", String.valueOf(e.getMessage()));
								}
					}
				});
				worker.start();

			}
		});

		return (currentView);
	}

	/**
	 * Formats a value for the SQL text: null becomes NULL, optionally signed digit strings pass
	 * unquoted ("42" stays 42, "-5" stays -5), and anything else is single-quoted with inner
	 * quotes doubled by sqlEscapeString.
	 */
	private static String sqlValue(String value) {
		if (value == null) {
			return "NULL";
		}
		if (value.matches("-?\\d+")) {
			return value;
		}
		return DatabaseUtils.sqlEscapeString(value);
	}

	/**
	 * A default Handler binds to the Looper of the thread that constructs the adapter, so
	 * handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler likeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread after a successful like; stores the tapped row's flipped score
			// and, while that row is still shown, sets its reply text and icon.
			if (msg.what == 1) {
				Object[] result = (Object[]) msg.obj;
				ImageView likeIcon = (ImageView) result[0];
				TextView likesText = (TextView) result[1];
				String likeScore = (String) result[3];
				String likeMessage = (String) result[4];
				// The cache flips even when the row has scrolled away: a sent "1" is cached as
				// "0".
				rowScores.put((String) result[2], likeScore.equals("1") ? "0" : "1");
				// A recycled view whose tag no longer equals the tapped position now shows another
				// row, so its text and icon are left alone.
				if (!Integer.valueOf(msg.arg1).equals(likeIcon.getTag())) {
					return;
				}
				// The server's reply replaces the like count text.
				likesText.setText(likeMessage);
				if (likeScore.equals("1")) {
					likeScore = "0";
					likeIcon.setImageResource(R.drawable.add_like);
                    AppUtils.setTint(likeIcon, Color.parseColor(market
                            .getAccentColor()));
				} else {
					likeScore = "1";
					likeIcon.setImageResource(R.drawable.no_like);
                    AppUtils.setTint(likeIcon, Color.parseColor(market
                            .getAccentColor()));
				}
			}
		}
	};

}
