/*
 * Binds market feed rows, each a map with bizIcon, bodyImage, cat_id, headLine, postTime_date,
 * cat_name and tap_likes, to views showing a business icon, body image, headline, elapsed time,
 * category name and like count. The row count comes from ArrayAdapter's own list, filled through
 * add and addItem, while getView reads content from items at the same position, so both must hold
 * the same number of entries. Images load through one ImageManager, either from paths under
 * paptapUrl or, when bodyImage is transparent.png, from a randomly chosen local category asset.
 * color must hold a parseable color string before any row is drawn, since it tints the like count
 * and icon.
 */
package com.news;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

public class MarketFeedAdapter extends ArrayAdapter {

    private LinkedList<HashMap<String, String>> items;
    private Activity activity;
    private ImageManager imageLoader;
    /**
     * A shared field reassigned on every getView call; only the returned view matters.
     */
    View currentView;
    private LayoutInflater inflater;
    public Typeface typeface;
    public String color;

    /**
     * Accepts only Strings, cast here, and forwards them to addItem, which stores them in
     * ArrayAdapter's list.
     */
    @Override
    public void add(Object object) {
        addItem((String) object);
    }

    public MarketFeedAdapter(Activity activity, LinkedList<HashMap<String, String>> items) {
        // The simple_list_item_1 layout passed up is not used for rows, since getView inflates
        // feed_layout_market itself.
        super(activity, android.R.layout.simple_list_item_1);
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        imageLoader = new ImageManager(activity);
        this.items = items;

        // load the typeface
        typeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/avantgargotitctregular.ttf");
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unneccessary
        //calls
        MarketFeedViewHolder holder;
        currentView = convertView;
        if (convertView == null) {
            holder = new MarketFeedViewHolder();
            currentView = inflater.inflate(R.layout.feed_layout_market, parent, false);

            holder.bizIconRound = (ImageView) currentView.findViewById(R.id.bizIconRound);
            holder.feedImage = (ImageView) currentView.findViewById(R.id.feedImage);
            holder.whiteImage = (ImageView) currentView.findViewById(R.id.whiteImage);
            holder.triangleIcon = (ImageView) currentView.findViewById(R.id.bizIconTreangle);
            holder.likeIcon = (ImageView) currentView.findViewById(R.id.likeIcon);
            holder.separator = currentView.findViewById(R.id.seperetLine);
            holder.feedHeader = (TextView) currentView.findViewById(R.id.feedHeader);
            holder.feedTime = (TextView) currentView.findViewById(R.id.feedTimeLeft);
            holder.catName = (TextView) currentView.findViewById(R.id.categoryName);
            holder.feedLikes = (TextView) currentView.findViewById(R.id.feedlikes);
            currentView.setTag(holder);
        } else {
            //get the holder back
            holder = (MarketFeedViewHolder) currentView.getTag();
        }
        //Set bizIcon Data
        holder.bizIconRound.setTag(AppUtils.chooseUrl(String.format("%s/icon/%s",
                AppUtils.getPreference("paptapUrl", activity),
                items.get(position).get("bizIcon").trim()), items.get(position).get("bizIcon").trim()));
        // The tag and the load both use the chooseUrl result for paptapUrl/icon/ plus the trimmed
        // bizIcon, and for the bare trimmed name, loaded at 60 by 60; a load error is printed and
        // the row still binds.
        try {
            imageLoader.loadUrlSized(AppUtils.chooseUrl(
                    String.format("%s/icon/%s",
                            AppUtils.getPreference("paptapUrl", activity),
                            items.get(position).get("bizIcon").trim()), items.get(position).get("bizIcon").trim()),
                    activity, holder.bizIconRound, 60, 60);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Local Image
        if (items.get(position).get("bodyImage").equals("transparent.png")) {
            //Randomize the Images
            int randomIndex = new Random().nextInt(34) + 1;
            // nextInt(34) + 1 picks 1 to 34 anew on every bind, so a rebind can show a different
            // picture: cat_id 5 with index 17 loads graphics/category/5/cat_id_5_17.png at 320 by
            // 177.
            String fileUrl = String
                    .format("cat_id_%s_%s.png",
                            items.get(position).get("cat_id"),
                            randomIndex);
            //set tag
            holder.feedImage.setTag(fileUrl);
            try {
                imageLoader.loadAssetOrUrl("graphics/category/" +
                                items.get(position).get("cat_id") +
                                "/" +
                                fileUrl, activity, holder.feedImage,
                        320, 177);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
            }
            //Local image: hide the image views
            holder.whiteImage.setVisibility(View.GONE);
            holder.triangleIcon.setVisibility(View.GONE);
            // Local rows keep the feed image visible so the loaded picture is shown.
            holder.feedImage.setVisibility(View.VISIBLE);

        }

        // Remote Image
        else {
            // All three image views are made visible, because a recycled view may come from a
            // local row that hid two of them.
            holder.whiteImage.setVisibility(View.VISIBLE);
            holder.triangleIcon.setVisibility(View.VISIBLE);
            holder.feedImage.setVisibility(View.VISIBLE);
            // The remote body image uses bizImages in place of icon, with the same tag-then-load
            // order and a 320 by 177 size.
            holder.feedImage.setTag(AppUtils.chooseUrl(
                    String.format("%s/bizImages/%s",
                            AppUtils.getPreference("paptapUrl", activity),
                            items.get(position).get("bodyImage").trim()), items.get(position).get("bodyImage").trim()));
            try {
                imageLoader.loadUrlSized(AppUtils.chooseUrl(
                        String.format("%s/bizImages/%s",
                                AppUtils.getPreference("paptapUrl", activity),
                                items.get(position).get("bodyImage").trim()), items.get(position).get("bodyImage").trim()),
                        activity, holder.feedImage, 320, 177);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        holder.separator.setBackgroundColor(ContextCompat.getColor(activity,R.color.couponline));
        //Set Headline
        holder.feedHeader.setText(items.get(position).get("headLine").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        // The headline, and below it the category name, has backslash-escaped quotes restored, so
        // It\'s shows as It's.
        holder.feedHeader.setTypeface(typeface);
        //Set Time Ago For Feed News Entry
        String postTime = items.get(position).get("postTime_date").trim();
        // Stays empty unless the post time is at least one whole minute in the past.
        String timeleft = "";
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(AppUtils.parseUtcDateTime(postTime));
        // Minutes come from integer division, which truncates before Math.round sees the value:
        // 119999 ms gives 1.
        long diffMin = Math.round(
                ((AppUtils.toUtcMillis(now.getTimeInMillis()) - then.getTimeInMillis()) / 1000 / 60));
        if (diffMin > 0) {
            // The plural s is added only above 1, so exactly 1 minute reads 1 minute ago.
            String minuteStr = diffMin > 1 ? "s" : "";
            timeleft = String.format("%s minute%s", diffMin, minuteStr);
            // Each larger unit replaces the smaller: 150 minutes gives 2 hours ago, and 3000
            // minutes gives 50 hours, then 2 days ago.
            if (diffMin >= 60) {
                long diffHrs = Math.round(diffMin / 60);
                String hourStr = diffHrs > 1 ? "s" : "";
                timeleft = String.format("%s hour%s", diffHrs, hourStr);
                if (diffHrs >= 24) {
                    long diffDays = Math.round(diffHrs / 24);
                    String dayStr = diffDays > 1 ? "s" : "";
                    timeleft = String.format("%s day%s", diffDays, dayStr);
                }
            }
            timeleft = String.format("%s ago", timeleft);
        }
        holder.feedTime.setText(timeleft);
        holder.feedTime.setTypeface(typeface);

        //Set category name
        holder.catName.setText(items.get(position).get("cat_name").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        holder.catName.setTypeface(typeface);

        //Set likes
        holder.feedLikes.setText(items.get(position).get("tap_likes") + "+");
        // The count set above carries a trailing plus, so 12 shows as 12+.
        holder.feedLikes.setTypeface(typeface);
        // color is parsed on every bind, so it must be set and parseable before the list draws or
        // parseColor throws.
        holder.feedLikes.setTextColor(Color.parseColor(color));
        //Set Tint Color
        AppUtils.setTint(holder.likeIcon, Color.parseColor(color));
        return (currentView);
    }

    /**
     * Adds to ArrayAdapter's own list, the one getCount counts.
     */
    public void addItem(final String item) {
        super.add(item);
    }
}
