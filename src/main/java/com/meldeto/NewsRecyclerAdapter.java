/*
 * Shows a paged news feed in a RecyclerView, where each item is a string map and a null entry
 * stands for a loading row. onCreateViewHolder and onBindViewHolder switch between a news card and
 * a progress row by getItemViewType. NewsViewHolder.bindNews fills the title, body, relative age,
 * image and wish-list heart from the map. The constructor attaches a scroll listener to the given
 * RecyclerView. That listener calls LoadMoreListener.onLoadMore when the last visible row comes
 * within prefetchThreshold of the item count, then sets loadRequested. No code in this class
 * clears loadRequested, so no further request fires until it is set back to false, and endReached
 * stops requests entirely.
 */
package com.meldeto;

import android.annotation.SuppressLint;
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

import com.biz.dataManagement.BizDataManager;
import com.admin.elements.WishListManager;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

import devTools.AppUtils;
import devTools.ImageManager;

@SuppressLint({"ParserError", "ParserError"})
public class NewsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Held by reference from the caller; a null element is rendered as a progress row rather than
    // a news card.
    private LinkedList<HashMap<String, String>> newsItems = new LinkedList<>();
    public boolean busy = false;

    private Activity activity;
    private String languageCode;

    public ImageManager imageLoader;


    // View type IDs returned by getItemViewType and checked in onCreateViewHolder.
    private final int viewTypeNews = 0;
    private final int viewTypeLoading = 1;

    private RecyclerView recyclerView;


    private LoadMoreListener loadMoreListener;

    private final NewsClickListener newsClickListener;

    private final NewsLongClickListener newsLongClickListener;

    // Written only by the scroll listener: firstVisibleItem receives the last visible adapter
    // position and lastVisibleItem the total item count.
    private int firstVisibleItem;
    private int lastVisibleItem;
    // How close, in items, the last visible position may come to the item count before more items
    // are requested.
    private int prefetchThreshold = 2;

    // Set true when a load is requested; nothing in this class clears it, so it blocks further
    // onLoadMore calls until it is reset from outside.
    public boolean loadRequested;

    // While true, the scroll listener never requests more items.
    public boolean endReached;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    // Filled on the first scroll event from the RecyclerView; it is cast to LinearLayoutManager,
    // so the RecyclerView must use that class or a subclass.
    private LinearLayoutManager layoutManager;

    public NewsRecyclerAdapter(Activity activity, LinkedList<HashMap<String, String>> newsItems,
                               RecyclerView recyclerView,
                               NewsClickListener newsClickListener,
                               NewsLongClickListener newsLongClickListener,
                               LoadMoreListener loadMoreListener) {
        this.activity = activity;
        this.newsItems = newsItems;

        this.imageLoader = new ImageManager(activity);

        languageCode =  BizDataManager.AppSettings.getLanguage();

        this.newsClickListener = newsClickListener;

        this.newsLongClickListener = newsLongClickListener;

        this.loadMoreListener = loadMoreListener;

        this.recyclerView = recyclerView;

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (layoutManager != null) {
                    // The first scroll event only captures the layout manager, so checking starts on
                    // the second.
                    lastVisibleItem = layoutManager.getItemCount();
                    // For example, with 20 items and last visible position 18, the check 20 <= 18
                    // + prefetchThreshold holds and a load is requested, while at position 17 the
                    // check 20 <= 19 fails.
                    firstVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // ask for more items only once until the flag is reset
                    if (!loadRequested && (lastVisibleItem <= (firstVisibleItem + prefetchThreshold)) && !endReached) {
                        if (NewsRecyclerAdapter.this.loadMoreListener != null) {
                            NewsRecyclerAdapter.this.loadMoreListener.onLoadMore();
                        }

                        // Set even when no listener is registered, so later scroll events still
                        // skip the check.
                        loadRequested = true;
                    }
                }else {
                    layoutManager = (LinearLayoutManager) NewsRecyclerAdapter.this.recyclerView.getLayoutManager();
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any view type other than viewTypeNews gets the loading layout.
        if (viewType == this.viewTypeNews) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.layout_news, parent, false);
            return new NewsViewHolder(view);
        }else {
            view = LayoutInflater.from(this.activity).inflate(R.layout.layout_loading_item, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class, which follows from getItemViewType, so a null map never
        // reaches bindNews.
        if (holder instanceof NewsViewHolder) {
            HashMap<String, String> currentNews = this.newsItems.get(position);
            ((NewsViewHolder) holder).bindNews(currentNews, this.newsClickListener, this.newsLongClickListener);
        }else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return this.newsItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the ID, so a row's ID changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element selects the loading type; any other element selects the news type.
        return this.newsItems.get(position) == null ? this.viewTypeLoading : this.viewTypeNews;
    }

    public interface NewsClickListener {
        void onNewsClick(HashMap<String, String> news);
    }

    public interface NewsLongClickListener {
        void onNewsLongClick(HashMap<String, String> news);
    }

    private class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView bodyView;
        TextView timeView;
        TextView moreLinkView;
        ImageView imageView;
        ImageView heartButton;

        NewsViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.newsTitle);
            bodyView = (TextView) view.findViewById(R.id.theNews);
            timeView = (TextView) view.findViewById(R.id.newsTime);
            moreLinkView = (TextView) view.findViewById(R.id.moreTitle);
            imageView = (ImageView) view.findViewById(R.id.newsImage);
            heartButton = (ImageView) view.findViewById(R.id.heartButton);
        }

        /**
         * Requires the map to hold headLine, news, postTime_date, bodyImage and recordID; each
         * value is trimmed or parsed without a null check.
         */
        void bindNews(final HashMap<String, String> news, NewsClickListener newsClickListener, NewsLongClickListener newsLongClickListener) {
            // Trims the text and turns backslash-escaped quotes back into plain ones: the regex
            // matches a backslash followed by a quote, so It\'s becomes It's, and the same is done
            // for double quotes.
            String newsTitleText = String.format("%s", news.get("headLine").trim()
                    .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

            String newsBodyText = String.format("%s", news.get("news").trim()
                    .replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

            titleView.setText(newsTitleText);
            titleView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
            bodyView.setText(newsBodyText);
            bodyView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            String postDate = news.get("postTime_date").trim();

            String newsTime = "";


            Calendar now = Calendar.getInstance();

            Calendar someday = Calendar.getInstance();
            someday.setTime(AppUtils.parseUtcDateTime(postDate));

            // Age in whole minutes: the current time, passed through AppUtils.toUtcMillis, minus
            // the post time, divided by 1000 and then by 60 in integer arithmetic, which truncates
            // before Math.round sees the value.
            long minutes = Math.round((AppUtils.toUtcMillis(now.getTimeInMillis())-someday.getTimeInMillis())/1000/60);
            // A zero or negative age leaves the time text empty.
            if (minutes > 0) {
                String plural = minutes > 1 ? "s": "";
                newsTime =  String.format("%s minute%s",minutes,plural);

                // Units escalate by integer division: 150 minutes gives 150/60 = 2, so "2 hours
                // ago"; 3000 minutes gives 3000/60/24 = 2, so "2 days ago"; 119 minutes truncates
                // to "1 hour ago".
                if (minutes >= 60) {
                    plural = (minutes/60) > 1? "s": "";
                    newsTime =  String.format("%s hour%s", Math.round(minutes/60), plural);
                    if (minutes/60 >= 24) {
                        plural = (Math.round(minutes/60/24)) > 1 ? "s": "";
                        newsTime =  String.format("%s day%s", Math.round(minutes/60/24), plural);
                    }
                }

                newsTime =  String.format("%s ago", newsTime);
            }

            timeView.setText(newsTime);
            timeView.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            moreLinkView.setText(activity.getResources().getString(R.string.menu_label_325));
            moreLinkView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));


            // An image name of transparent.png or an empty name hides the view; the other branch
            // makes it visible again, since a recycled holder may have hidden it.
            if (news.get("bodyImage").trim().equals("transparent.png") || news.get("bodyImage").trim().isEmpty()) {
                imageView.setVisibility(View.GONE);
            }else {
                imageView.setVisibility(View.VISIBLE);
                // Picasso loads into the view whatever AppUtils.chooseUrl picks from two values: a
                // candidate built from the base URL stored in preferences plus bizImages/ and the
                // file name, and the raw file name.
                Picasso.with(activity)
                        .load(AppUtils.chooseUrl(String.format("%s/bizImages/%s", AppUtils.getPreference("paptapUrl", activity), news.get("bodyImage").trim()), news.get("bodyImage").trim()))
                        .into(imageView);
            }

            // Listeners capture this map and are replaced on every bind, so a recycled card
            // reports the news item it currently shows; both listeners must be non-null.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newsClickListener.onNewsClick(news);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    newsLongClickListener.onNewsLongClick(news);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire for it.
                    return true;
                }
            });


            // a faded text color marks news that is not in the wish list
            int alphaColor = AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getTextColor(), "33");

            // Every news item uses the fixed module argument 3 together with its recordID;
            // Integer.parseInt throws if recordID is not an integer string.
            int heartColor = WishListManager.hasWishListItem(BizDataManager.AppSettings.BizInfo.getBizId(), 3, Integer.parseInt(news.get("recordID")))?
                    Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()): alphaColor;

            AppUtils.setTint(heartButton, heartColor);

            // Rechecks the stored wish list at click time and toggles the entry, passing the fixed
            // level argument 1 when adding, then retints directly without rebinding.
            heartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (WishListManager.hasWishListItem(BizDataManager.AppSettings.BizInfo.getBizId(), 3, Integer.parseInt(news.get("recordID")))) {
                        WishListManager.removeFromWishList(BizDataManager.AppSettings.BizInfo.getBizId(), 3, Integer.parseInt(news.get("recordID")));
                        AppUtils.setTint(heartButton, AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getTextColor(), "33"));
                    }else {
                        WishListManager.addToWishList(BizDataManager.AppSettings.BizInfo.getBizId(), 3, Integer.parseInt(news.get("recordID")),1);
                        AppUtils.setTint(heartButton, Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
                    }


                }
            });

        }
    }

    // Holds the spinner for the loading row; onBindViewHolder only switches it to indeterminate
    // mode.
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }
}
