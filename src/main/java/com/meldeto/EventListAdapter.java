/*
 * Turns a list of ProductInfo events into rows for a ListView-style widget, each row with a choose
 * button. refreshDataList swaps in the list and asks the widget to redraw. getCount and getView
 * then read that list by position. getView inflates a row only when no recycled view is offered,
 * caches the row's child views in an EventViewHolder kept as the view's tag, and refills every
 * field on each call from the event and the theme colors in BizDataManager. A press on the choose
 * button hands that row's event to the EventChooseListener given at construction.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.ProductInfo;
import com.paptap.pt318311.R;
import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class EventListAdapter extends BaseAdapter {

    public interface EventChooseListener {
        void onChoose(ProductInfo event);
    }

    private Activity activity;
    // Public and never assigned in this class, so the owner sets it before rows with an image code
    // are drawn; if it is null, the exception is caught in getView and the picture is left
    // unchanged.
    public ImageManager imageLoader;
    // Stays null until refreshDataList is first called, so getCount throws if the widget asks for
    // a count before that.
    private ArrayList<ProductInfo> events;
    private EventChooseListener listener;
    // Layout inflated for each new row; it must contain every id looked up in getView, because the
    // holder fields are used without null checks.
    private int layoutId;
    // Each instance keeps the inflater of the activity it was created for.
    private LayoutInflater inflater = null;

    public EventListAdapter(Activity a, int layout, EventChooseListener listener) {
        activity = a;
        layoutId = layout;
        this.listener = listener;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Keeps the caller's list object itself, so later changes the caller makes to it appear at the
    // next notifyDataSetChanged.
    public void refreshDataList(ArrayList<ProductInfo> items) {
        events = items;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return events.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    View currentView;

    public View getView(final int position, View convertView, ViewGroup parent) {
        currentView = convertView;
        EventViewHolder holder;

        // A non-null convertView is a row made here earlier, so its tag already holds an
        // EventViewHolder and only the lookups are skipped; all content below is reset either way.
        if (convertView == null) {

            convertView = inflater.inflate(layoutId, null);
            currentView = convertView;

            holder = new EventViewHolder();

            holder.dateFrom = (TextView) convertView.findViewById(R.id.txtDateFrom);
            holder.eventName = (TextView) convertView.findViewById(R.id.txtEventName);
            holder.withLabel = (TextView) convertView.findViewById(R.id.txtWith);
            holder.withContent = (TextView) convertView.findViewById(R.id.txtWithContent);
            holder.nameLabel = (TextView) convertView.findViewById(R.id.txtName);
            holder.address = (TextView) convertView.findViewById(R.id.txtAddress);
            holder.addressContent = (TextView) convertView.findViewById(R.id.txtAddressContent);
            holder.picture = (ImageView) convertView.findViewById(R.id.employeePic);
            holder.chooseButton = (TextView) convertView.findViewById(R.id.btn_choose);
            holder.dateLabel = (TextView) convertView.findViewById(R.id.txtDateLabel);
            holder.border = (LinearLayout) convertView.findViewById(R.id.employeBorder);
            holder.card = (CardView) convertView.findViewById(R.id.card_view);

            holder.position = position;

            convertView.setTag(holder);
        }
        else {
            holder = (EventViewHolder) convertView.getTag();

        }

        String eventDateLabel = activity.getResources().getString(R.string.menu_label_398);

        holder.dateLabel.setText(String.format("%s:", eventDateLabel));
        // Labels get their color through AppUtils.getAlphaColor, while values pass the same theme
        // string to Color.parseColor, which throws IllegalArgumentException on text such as
        // "blue-ish" that is not a recognised color.
        holder.dateLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        String withLabel = activity.getResources().getString(R.string.menu_label_209);

        holder.withLabel.setText(String.format("%s:", withLabel));
        holder.withLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        String withContent = (events.get(position).getColor()).trim();

        holder.withContent.setText(withContent);
        holder.withContent.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        String nameLabel = activity.getResources().getString(R.string.menu_label_400);

        holder.nameLabel.setText(String.format("%s:", nameLabel));
        holder.nameLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        // The same getOrigin value feeds both formatters, and the shown text puts the time first,
        // then a comma and space, then the date.
        String eventDate = devTools.AppUtils.formatDate(Long.valueOf(events.get(position).getOrigin()));
        String eventTime = devTools.AppUtils.formatTime(Long.valueOf(events.get(position).getOrigin()));

        holder.dateFrom.setText(String.format("%s, %s", eventTime, eventDate));
        holder.dateFrom.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        holder.card.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getBackgroundColor()));

        // Each regex matches a backslash followed by a quote and replaces the pair with the bare
        // quote, so Bob\'s party becomes Bob's party.
        String eventName = (events.get(position).getSize()).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

        holder.eventName.setText(eventName);
        holder.eventName.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        try {

            // An empty code shows the built-in avatar; any exception from the load, such as a null
            // code, is caught and logged only when it has a message, so one bad row does not stop
            // drawing.
            if (!events.get(position).getCode().isEmpty()) {
                imageLoader.displayImageForced(events.get(position).getCode(), activity, holder.picture, String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()), 100, 100, false);
            }
            else {
                holder.picture.setImageResource(R.drawable.avatar);
            }
        }
        catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }

        // SRC_IN keeps the border background's shape and transparency but paints its visible
        // pixels in the tint color.
        holder.border.getBackground().setColorFilter(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()), PorterDuff.Mode.SRC_IN);

        holder.chooseButton.setText(activity.getResources().getString(R.string.menu_label_152));
        holder.chooseButton.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));

        // The tag is rewritten on every call, so a recycled button reports the row it shows now
        // rather than the row it was first made for.
        holder.chooseButton.setTag(position);
        holder.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();

                listener.onChoose(events.get(pos));
            }
        });

        return convertView;
    }

    //HOLDER
    public static class EventViewHolder {
        public TextView dateFrom, eventName, withLabel, withContent, nameLabel, address, addressContent, chooseButton, dateLabel;
        public LinearLayout border;
        public CardView card;
        public ImageView picture;
        /**
         * Written only when the holder is created; the click handler reads the button tag instead.
         */
        public int position;
    }

}
