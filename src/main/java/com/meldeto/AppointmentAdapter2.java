/*
 * Shows a list of appointments in a RecyclerView, one inflated row per ProductInfo, and hands row
 * taps and long presses back to the caller through the two listener interfaces. onCreateViewHolder
 * inflates the layout given to the constructor, and onBindViewHolder passes the item at the
 * position to AppointmentViewHolder.bind, which fills the texts, loads the avatar and sets the
 * listeners. Holders read the adapter's activity, image loader and appointment list, and each bind
 * overwrites the shared noteText field.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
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

@SuppressLint({"ParserError", "ParserError"})
public class AppointmentAdapter2 extends RecyclerView.Adapter {
    public boolean selectable;
    public ImageManager imageLoader;
    ArrayList<ProductInfo> appointments;
    String noteText;
    private Activity activity;
    private LayoutInflater inflater;
    private int layoutResId;
    private final OnAppointmentClickListener clickListener;
    private final OnAppointmentLongClickListener longClickListener;

    // Keeps the caller's list itself, not a copy: the empty list made first is replaced at once,
    // so items the caller adds or removes show up after the usual notify calls.
    public AppointmentAdapter2(Activity a, ArrayList<ProductInfo> appointmentList, int layoutResId, OnAppointmentClickListener clickListener, OnAppointmentLongClickListener longClickListener){
        selectable = false;
        appointments = new ArrayList<>();
        activity = a;
        appointments = appointmentList;
        this.layoutResId = layoutResId;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        // The inflater is per adapter and unused here. Rows are inflated through
        // LayoutInflater.from instead.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageManager(activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AppointmentViewHolder
        // instances.
        bindViewHolder((AppointmentViewHolder) holder, position);
    }

    public AppointmentViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        // Passing parent with attachToRoot false lets the layout's own LayoutParams apply while
        // RecyclerView does the attaching itself.
        View view = LayoutInflater.from(activity)
                .inflate(layoutResId, parent, false);
        return new AppointmentViewHolder(view);
    }

    public void bindViewHolder(AppointmentViewHolder holder, int position){
        holder.bind(appointments.get(position), clickListener, longClickListener, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    class AppointmentViewHolder extends RecyclerView.ViewHolder {
        public TextView dateFromView;
        public TextView titleView;
        public TextView withLabel;
        public TextView withContent;
        public TextView fromLabel;
        public TextView dateToView;
        public ImageView avatarView;
        public LinearLayout borderView;
        View rootView;
        AppointmentViewHolder(View itemView) {
            super(itemView);
            dateFromView = itemView.findViewById(R.id.txtDateFrom);
            titleView = itemView.findViewById(R.id.txtEventName);
            withLabel = itemView.findViewById(R.id.txtWith);
            withContent = itemView.findViewById(R.id.txtWithContent);
            fromLabel = itemView.findViewById(R.id.txtFrom);
            dateToView = itemView.findViewById(R.id.txtDateTo);
            avatarView = itemView.findViewById(R.id.employeePic);
            borderView = itemView.findViewById(R.id.employeBorder);
            rootView = itemView;
        }

        void bind(final ProductInfo appointment, final OnAppointmentClickListener clickListener, final OnAppointmentLongClickListener longClickListener, final int position){
            // Recycled rows keep their old padding, so both branches set it: the first row gets
            // 50dp on top, and every row gets 25dp below.
            if (position == 0){
                rootView.setPadding(0, AppUtils.dpToPx(50), 0, AppUtils.dpToPx(25));
            }
            else {
                rootView.setPadding(0, 0, 0, AppUtils.dpToPx(25));
            }

            // Label and value sit in separate views; a label text L is shown as L: with a colon
            // added.
            String withLbl = activity.getResources().getString(R.string.menu_label_209);
            withLabel.setText(String.format("%s:", withLbl));

            String employeeName = appointment.getColor().trim();
            withContent.setText(employeeName);

            String fromLabelText = activity.getResources().getString(R.string.menu_label_210);
            fromLabel.setText(String.format("%s:", fromLabelText));

            // Start and end come from getOrigin and getReference, each split by AppUtils into a
            // date part and a time part.
            String dateFrom = AppUtils.formatDate(Long.valueOf(appointment.getOrigin()));
            String timeFrom = AppUtils.formatTime(Long.valueOf(appointment.getOrigin()));
            String dateTo = AppUtils.formatDate(Long.valueOf(appointment.getReference()));
            String timeTo = AppUtils.formatTime(Long.valueOf(appointment.getReference()));

            // The same-day test compares formatted date strings, so two instants count as one day
            // whenever formatDate renders them alike.
            String fromTo;

            // Same-day appointments show a single date with a time range
            if (dateFrom.equals(dateTo)){
                fromTo = String.format("%s - %s", timeFrom, timeTo);
                dateToView.setVisibility(View.GONE);
            }
            else {
                fromTo = String.format("%s -", timeFrom);
                dateToView.setVisibility(View.VISIBLE);
            }

            // Worked example: a same-day booking shows one line such as date, 09:00 - 10:30; one
            // that runs past midnight shows date1, 22:00 - and a second visible line date2, 01:00.
            dateFromView.setText(String.format("%s, %s", dateFrom, fromTo));
            dateToView.setText(String.format("%s, %s", dateTo, timeTo));

            noteText = appointment.getSize().trim();
            // Undoes backslash escaping of quotes: the regexes match a backslash followed by ' or
            // ", so It\'s becomes It's.
            noteText = noteText.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            titleView.setText(noteText);

            try {
                // Loads the avatar named by getCode from the bizImages folder of the current
                // business at 100 by 100, with R.drawable.avatar as the fallback image.
                imageLoader.displayImageWithFallback(appointment.getCode(),
                        activity, avatarView,
                        String.format("bizImages/%s",
                                BizDataManager.AppSettings.BizInfo.getBizId()), 100, 100,
                        R.drawable.avatar);
            } catch (Exception x) {
                // A failure only logs the message, when there is one, and the rest of the row is
                // still bound.
                if (x.getMessage() != null)
                    Log.e("error", x.getMessage());
            }

            Drawable avatarBg = borderView.getBackground();
            // SRC_IN keeps the background's shape and alpha but replaces its color with
            // adminFormBorder.
            avatarBg.setColorFilter(ContextCompat.getColor(activity, R.color.adminFormBorder), PorterDuff.Mode.SRC_IN);

            // Listeners are replaced on every bind and capture that bind's item and position, so a
            // recycled row reports the item it was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onAppointmentClick(appointment, position);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onAppointmentLongClick(appointment, position);
                    // Returning true consumes the event, so no click fires after the
                    // long click.
                    return true;
                }
            });
        }
    }

    public interface OnAppointmentClickListener {
        void onAppointmentClick(ProductInfo appointment, int position);
    }

    public interface OnAppointmentLongClickListener {
        void onAppointmentLongClick(ProductInfo appointment, int position);
    }
}
