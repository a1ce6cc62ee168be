/*
 * Renders PagedItem deals as cards in a RecyclerView, using the caller's layout and theme colours
 * read from BizDataManager.AppSettings.ThemeColors. Each DealViewHolder looks up its views once,
 * and on bind fills only the views the layout contains. Points and pointsLabel are the exception:
 * they have no null check, so every layout used must include them. The item's fields are shown as
 * follows: notes give the image, code the date, description the title, details the body text and
 * priority the points. Taps on the card or the buy button go to the click listener, and long
 * presses on the card go to the long-click listener.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PagedItem;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;
import java.util.Random;

public class DealAdapter extends RecyclerView.Adapter<DealAdapter.DealViewHolder> {

    private Activity activity;

    private ArrayList<PagedItem> deals = new ArrayList<>();

    private final DealClickListener clickListener;

    private final DealLongClickListener longClickListener;

    public boolean enabled = false;

    Random random;

    private int layoutId = 0;

    public devTools.ImageManager imageLoader;

    public interface DealClickListener {

        void onItemClick(PagedItem deal);
    }

    public interface DealLongClickListener {

        void onItemLongClick(PagedItem deal);
    }

    public DealAdapter(Activity activity, ArrayList<PagedItem> images, int layout, DealClickListener mListener, DealLongClickListener longListener) {
        this.activity = activity;
        // Keeps the caller's list as given, so the item count and binding follow that list.
        this.deals = images;
        this.layoutId = layout;

        this.imageLoader = new devTools.ImageManager(this.activity);

        this.clickListener = mListener;
        this.longClickListener = longListener;

        random = new Random();
    }

    @Override
    public DealViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        View view = LayoutInflater.from(activity).inflate(layoutId, parent, false);

        return new DealViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DealViewHolder holder, final int position) {

        holder.bind(deals.get(position), clickListener, longClickListener);

    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    class DealViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        LinearLayout separator;

        TextView title, description, points, pointsLabel, date, buyNowButton;

        public CardView cardView;

        DealViewHolder(View itemView) {

            super(itemView);

            // findViewById returns null for ids the inflated layout lacks. bind checks most of
            // these views before use, so a layout that omits an optional view still binds.
            image = (ImageView) itemView.findViewById(R.id.dealImage);
            title = (TextView) itemView.findViewById(R.id.dealTitle);
            buyNowButton = (TextView) itemView.findViewById(R.id.buyNow);
            points = (TextView) itemView.findViewById(R.id.points);
            pointsLabel = (TextView) itemView.findViewById(R.id.pointsLabel);
            date = (TextView) itemView.findViewById(R.id.date);
            separator = (LinearLayout) itemView.findViewById(R.id.separator);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            description = (TextView) itemView.findViewById(R.id.description);
        }

        void bind(final PagedItem deal, final DealClickListener clickListener, final DealLongClickListener longClickListener) {

            if (image != null) {

                try {

                    // Loads the image named by getNotes. It passes the folder bizImages/<bizId>
                    // for the current business, a 300 by 200 size and the gallery placeholder as
                    // fallback; for biz id 42 the folder is bizImages/42.
                    imageLoader.displayImageWithFallback(deal.getNotes(), DealAdapter.this.activity, image, String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()), 300, 200, R.drawable.gallery_placeholder);

                } catch (Exception e) {

                    // A loading failure is only logged, and only when it has a message, so the row
                    // still binds its text.
                    if (e.getMessage() != null) {
                        Log.e("error", e.getMessage());
                    }

                }

            }

            if (date != null) {

                // Shows getCode through AppUtils.toLocalDate, coloured with the value
                // AppUtils.getAlphaColor returns for the theme text colour.
                date.setTextColor(devTools.AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
                date.setText(String.format("%s", AppUtils.toLocalDate(deal.getCode())));

            }

            if (separator != null) {

                separator.setBackgroundColor(devTools.AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            }

            if (buyNowButton != null) {

                // Theme colours are strings parsed by Color.parseColor, which throws on a value it
                // cannot read.
                buyNowButton.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

                buyNowButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(final View view) {

                        clickListener.onItemClick(deal);

                    }

                });

            }

            if (title != null) {

                title.setText(deal.getDescription());
                title.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            }

            if (description != null) {

                description.setText(deal.getDetails());
                description.setTextColor(devTools.AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            }

            // Shows priority as a plain decimal number, so 150 becomes "150".
            points.setText(String.valueOf(deal.getPriority()));
            points.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            pointsLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            if (cardView != null) {

                // The card background follows the theme card colour, and it is reset on every bind
                // because holders are recycled.
                cardView.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getCardColor()));
                cardView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(final View view) {

                        clickListener.onItemClick(deal);

                    }

                });

                cardView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(final View view) {

                        longClickListener.onItemLongClick(deal);
                        // Returning false leaves the long press unconsumed, so the card's click
                        // listener can also run after it.
                        return false;
                    }

                });

            }

        }

    }
}
