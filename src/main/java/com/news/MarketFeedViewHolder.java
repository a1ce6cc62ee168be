package com.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of MarketFeedAdapter, kept in the row's tag.
 */
public class MarketFeedViewHolder {
    public ImageView bizIconRound;
    public ImageView feedImage;
    public ImageView whiteImage;
    public ImageView triangleIcon;
    public ImageView likeIcon;
    public View separator;
    public TextView feedHeader;
    public TextView feedTime;
    public TextView catName;
    public TextView feedLikes;
}
