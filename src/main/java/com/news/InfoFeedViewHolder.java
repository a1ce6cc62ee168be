package com.news;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of InfoFeedAdapter, kept in the row's tag.
 */
public class InfoFeedViewHolder {
	public ImageView likeIcon;
	public ImageView shareIcon;
	public TextView feedHeader;
	public TextView feedBody;
	public TextView feedLikes;
}
