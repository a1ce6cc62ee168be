/*
 * Binds ProductInfo events into RecyclerView rows, each an EventRecyclerViewHolder that looks up
 * its views once and is refilled by bind on every reuse. The adapter holds the event list, the
 * layout id, two listeners and two hide flags. onCreateViewHolder inflates layoutId into the
 * parent, and onBindViewHolder hands the event at that position, both listeners and the current
 * flags to bind. bind applies the theme colors from BizDataManager, loads the event image through
 * the adapter's ImageManager, shows or hides the with, name and price groups, and sends a tap on
 * the card or its choose button to onEventClick and a long press to onEventLongClick.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.biz.dataManagement.ProductInfo;
import com.paptap.pt318311.R;
import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint({"ParserError", "ParserError"})
public class EventRecyclerAdapter extends RecyclerView.Adapter {

    public interface EventClickListener {
        void onEventClick(ProductInfo event);
    }

    public interface EventLongClickListener {
        void onEventLongClick(ProductInfo event);
    }

    // Non-static so bind can reach the adapter's activity and imageLoader; each holder therefore
    // belongs to one adapter instance.
    class EventRecyclerViewHolder extends RecyclerView.ViewHolder {

        public TextView dateFrom;
        public TextView eventName;
        public TextView withLabel;
        public TextView withContent;
        public TextView nameLabel;
        public TextView address;
        public TextView addressContent;
        public ImageView picture;
        public TextView chooseButton, dateLabel;
        public LinearLayout border, priceWrapper;
        public CardView card;
        public TextView priceLabel, currency, price;

        /**
         * Every id looked up here must exist in the inflated layout, because bind uses the fields
         * without null checks.
         */
        EventRecyclerViewHolder(View viewRoot) {
            super(viewRoot);

            dateFrom = (TextView) viewRoot.findViewById(R.id.txtDateFrom);
            eventName = (TextView) viewRoot.findViewById(R.id.txtEventName);
            withLabel = (TextView) viewRoot.findViewById(R.id.txtWith);
            withContent = (TextView) viewRoot.findViewById(R.id.txtWithContent);
            nameLabel = (TextView) viewRoot.findViewById(R.id.txtName);
            address = (TextView) viewRoot.findViewById(R.id.txtAddress);
            addressContent = (TextView) viewRoot.findViewById(R.id.txtAddressContent);
            picture = (ImageView) viewRoot.findViewById(R.id.employeePic);
            chooseButton = (TextView) viewRoot.findViewById(R.id.btn_choose);
            dateLabel = (TextView) viewRoot.findViewById(R.id.txtDateLabel);
            border = (LinearLayout) viewRoot.findViewById(R.id.employeBorder);
            card = (CardView) viewRoot.findViewById(R.id.card_view);
            priceWrapper = (LinearLayout) viewRoot.findViewById(R.id.priceWrapper);
            priceLabel = (TextView) viewRoot.findViewById(R.id.txtPriceLabel);
            currency = (TextView) viewRoot.findViewById(R.id.txtCurrency);
            price = (TextView) viewRoot.findViewById(R.id.txtPrice);
        }

        /**
         * hideWith and hideName hide their wrappers, and false shows them again, so a recycled
         * row follows the current flags.
         */
        void bind(final ProductInfo event, final EventClickListener clickListener, final EventLongClickListener longClickListener, boolean hideWith, boolean hideName) {

            String eventDateLabel = activity.getResources().getString(R.string.menu_label_398);

            dateLabel.setText(String.format("%s:", eventDateLabel));
            dateLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            String withLabelText = activity.getResources().getString(R.string.menu_label_209);

            withLabel.setText(String.format("%s:", withLabelText));
            withLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            String withContentText = (event.getColor()).trim();

            withContent.setText(withContentText);
            withContent.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            try {

                // An empty code falls back to the avatar drawable; a null code or a failed load
                // throws, is caught, and is logged only if the exception carries a message.
                if (!event.getCode().isEmpty()) {
                    imageLoader.displayImageForced(event.getCode(), activity, picture, String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()), 100, 100, false);
                }
                else {
                    picture.setImageResource(R.drawable.avatar);
                }
            }
            catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }

            // withWrapper and nameWrapper are looked up through card on each bind, so both must
            // sit inside the card_view in the layout.
            if (hideWith) {
                card.findViewById(R.id.withWrapper).setVisibility(View.GONE);
            }
            else {
                card.findViewById(R.id.withWrapper).setVisibility(View.VISIBLE);
            }

            String nameLabelText = activity.getResources().getString(R.string.menu_label_400);

            nameLabel.setText(String.format("%s:", nameLabelText));
            nameLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            // Each backslash followed by a quote collapses to the bare quote, so Say \"hi\"
            // becomes Say "hi".
            String eventNameText = event.getSize().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

            eventName.setText(eventNameText);
            eventName.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            if (hideName) {
                card.findViewById(R.id.nameWrapper).setVisibility(View.GONE);
            }
            else {
                card.findViewById(R.id.nameWrapper).setVisibility(View.VISIBLE);
            }

            // Both texts come from the same getOrigin value; the time is shown first, then a comma
            // and space, then the date.
            String eventDateText = AppUtils.formatDate(Long.valueOf(event.getOrigin()));
            String eventTime = AppUtils.formatTime(Long.valueOf(event.getOrigin()));

            dateFrom.setText(String.format("%s, %s", eventTime, eventDateText));
            dateFrom.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            card.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getBackgroundColor()));

            // SRC_IN recolours the border drawable's visible pixels with the tint and keeps its
            // shape and transparency.
            border.getBackground().setColorFilter(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()), PorterDuff.Mode.SRC_IN);

            chooseButton.setText(activity.getResources().getString(R.string.menu_label_152));
            chooseButton.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));

            // Only a price above zero shows the group; zero or below hides it, which also clears a
            // price left from the event a recycled row showed before. For example, 12.5 becomes "
            // 12.50", with a leading space and a dot as decimal mark on every device, because of
            // Locale.ENGLISH.
            if (event.getPrice() > 0) {
                priceLabel.setText(String.format("%s:", activity.getResources().getString(R.string.menu_label_241)));
                priceLabel.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

                currency.setText(BizDataManager.AppSettings.getCurrency());
                currency.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

                price.setText(String.format(Locale.ENGLISH, " %.2f", event.getPrice()));
                price.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

                priceWrapper.setVisibility(View.VISIBLE);
            }
            else {
                priceWrapper.setVisibility(View.GONE);
            }


            // Listeners are replaced on each bind and capture the bound event, so a recycled row
            // reports its new event; clickListener must be non-null, since both taps call it.
            chooseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onEventClick(event);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onEventClick(event);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // longClickListener must be non-null when a long press reaches a row, as it is
                    // called without a check.
                    longClickListener.onEventLongClick(event);

                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });

        }

    }

    private Activity activity;
    // The constructor replaces this empty list with the caller's list object, so changes the
    // caller makes show after a notify call on this adapter.
    ArrayList<ProductInfo> events = new ArrayList<ProductInfo>();
    private final EventClickListener clickListener;
    private final EventLongClickListener longClickListener;
    private int layoutId;
    // The inflater belongs to this instance. It is not used, because
    // createEventHolder inflates through LayoutInflater.from.
    private LayoutInflater inflater = null;

    public ImageManager imageLoader;
    public boolean selectable = false;

    // Both start false, so both groups are shown until setHideOptions is called.
    private boolean hideWith, hideName;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only produces EventRecyclerViewHolder
        // instances.
        bindEventHolder((EventRecyclerViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is passed on but not used, so every row inflates the same layout.
        return createEventHolder(viewGroup, i);
    }

    public EventRecyclerAdapter(Activity a, ArrayList<ProductInfo> items, int layout, EventClickListener listener, EventLongClickListener longListener) {
        activity = a;
        events = items;
        layoutId = layout;
        clickListener = listener;
        longClickListener = longListener;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each adapter builds its own ImageManager from the activity; the field is public, so an
        // owner can replace it.
        imageLoader = new ImageManager(activity);
    }

    public EventRecyclerViewHolder createEventHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout parameters
        // and leaves adding it to RecyclerView.
        View v = LayoutInflater.from(activity).inflate(layoutId, parent, false);

        return new EventRecyclerViewHolder(v);
    }

    public void bindEventHolder(EventRecyclerViewHolder holder, int position) {
        // The flags are read at bind time, so a change through setHideOptions reaches only rows
        // bound after it.
        holder.bind(events.get(position), clickListener, longClickListener, hideWith, hideName);
    }

    // Does not notify the adapter, so rows already on screen keep their old visibility until they
    // are rebound, for example after notifyDataSetChanged.
    public void setHideOptions(boolean hideWith, boolean hideName) {
        this.hideWith = hideWith;
        this.hideName = hideName;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

}
