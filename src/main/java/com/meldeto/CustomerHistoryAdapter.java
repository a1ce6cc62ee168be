/*
 * Shows CustomerHistory entries in a RecyclerView as a date and an action text, both trimmed and
 * with backslash-escaped quotes unescaped. onBindViewHolder passes the entry at each position and
 * the two listeners to CustomerHistoryViewHolder.bind, which sets the texts and attaches click and
 * long-click handlers.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.CustomerHistory;
import com.paptap.pt318311.R;

import devTools.ImageManager;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class CustomerHistoryAdapter extends RecyclerView.Adapter<CustomerHistoryAdapter.CustomerHistoryViewHolder> {

    private Activity activity;
    // Holds the most recently inflated row; each onCreateViewHolder call overwrites it.
    private View view;
    private ArrayList<CustomerHistory> histories = new ArrayList<>();
    private int layoutResId;
    public boolean enabled = false;
    private final OnCustomerHistoryClickListener clickListener;
    private final OnCustomerHistoryLongClickListener longClickListener;

    public ImageManager imageLoader;

    // Both listeners must be non-null, since bind's handlers call them directly.
    public CustomerHistoryAdapter(Activity activity , ArrayList<CustomerHistory> histories, int layoutResId, OnCustomerHistoryClickListener clickListener, OnCustomerHistoryLongClickListener longClickListener) {
        this.activity = activity;
        this.histories = histories;
        this.layoutResId = layoutResId;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        imageLoader = new ImageManager(activity);
    }

    public interface OnCustomerHistoryClickListener {

        void onCustomerHistoryClick(CustomerHistory history);
    }

    public interface OnCustomerHistoryLongClickListener {

        void onCustomerHistoryLongClick(CustomerHistory history);
    }

    class CustomerHistoryViewHolder extends RecyclerView.ViewHolder {

        TextView dateView, actionView;

        CustomerHistoryViewHolder(View itemView) {

            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.historyDate);
            actionView = (TextView) itemView.findViewById(R.id.historyAction);
        }

        void bind(final CustomerHistory history, final OnCustomerHistoryClickListener clickListener, final OnCustomerHistoryLongClickListener longClickListener) {

            // The created value is shown as stored after trimming and unescaping; it is not parsed
            // or reformatted as a date.
            String dateText = history.getCreated().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            dateView.setText(dateText);

            // The status string is shown as the action text, with \' turned into ' and \" into ".
            String actionText = history.getStatus().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            actionView.setText(actionText);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    clickListener.onCustomerHistoryClick(history);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    longClickListener.onCustomerHistoryLongClick(history);
                    // Returning false leaves the long press unconsumed, so the click listener can
                    // also fire when the finger lifts.
                    return false;
                }
            });
        }
    }

    @Override
    public CustomerHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the one layout from the constructor, and viewType is ignored.
        view = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        return new CustomerHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomerHistoryViewHolder holder, int position) {

        // No position is passed, since this row has no switch or padding that depends on it.
        holder.bind(histories.get(position), clickListener, longClickListener);
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

}
