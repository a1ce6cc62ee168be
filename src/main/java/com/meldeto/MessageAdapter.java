/*
 * Lists BookInfo entries as message cards in a RecyclerView, with one MessageViewHolder per row
 * built from the caller's layout. On bind, a row shows getYear as a local date and time and
 * getLanguage as the unescaped message text. Both are coloured from the theme in
 * BizDataManager.AppSettings.ThemeColors. Row taps and long presses pass the bound entry to the
 * two listeners supplied at construction.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.BookInfo;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private Activity activity;
    private ArrayList<BookInfo> messages = new ArrayList<>();
    public boolean expanded = false;

    private int layoutId;

    private final MessageClickListener clickListener;
    private final MessageLongClickListener longClickListener;

    public devTools.ImageManager imageLoader;

    public interface MessageClickListener {

        void onItemClick(BookInfo message);
    }

    public interface MessageLongClickListener {

        void onItemLongClick(BookInfo message);
    }

    public MessageAdapter(Activity activity, ArrayList<BookInfo> messages, int layoutId, MessageClickListener mListener, MessageLongClickListener longListener) {
        this.activity = activity;
        this.messages = messages;
        this.layoutId = layoutId;

        this.clickListener = mListener;

        this.longClickListener = longListener;

        this.imageLoader = new devTools.ImageManager(activity);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // The layout must contain txtTime, txtMess, btn_details and card_view, since bind uses all
        // four without null checks.
        View view = LayoutInflater.from(activity).inflate(layoutId, parent, false);

        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int position) {

        holder.bind(messages.get(position), clickListener, longClickListener);

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView time, message, detailsButton;
        CardView cardView;

        MessageViewHolder(View itemView) {

            super(itemView);

            time = (TextView) itemView.findViewById(R.id.txtTime);
            message = (TextView) itemView.findViewById(R.id.txtMess);
            detailsButton = (TextView) itemView.findViewById(R.id.btn_details);
            cardView = (CardView) itemView.findViewById(R.id.card_view);

        }

        void bind(final BookInfo message, final MessageClickListener clickListener, final MessageLongClickListener longClickListener) {

            // The background, label and colours are set on every bind because holders are recycled
            // between rows.
            cardView.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getCardColor()));

            detailsButton.setText(MessageAdapter.this.activity.getResources().getString(R.string.menu_label_397));
            // The details label uses the theme accent colour, while the time and message text use
            // the text colour.
            detailsButton.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));

            // A literal "null" string is treated the same as a missing value, so the time view
            // is cleared.
            if (message.getYear() != null && !message.getYear().equals("null")) {

                // The same trimmed value feeds both toLocalDate and toLocalTime, and the two
                // results are joined by one space.
                String timeString = message.getYear().trim();

                time.setText(String.format("%s %s", AppUtils.toLocalDate(timeString), AppUtils.toLocalTime(timeString)));

                // Only this branch sets the colour; the cleared branch keeps whatever colour the
                // previous bind left, which does not show on empty text.
                time.setTextColor(devTools.AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            } else {

                time.setText("");

            }

            if (message.getLanguage() != null) {

                // A backslash before an apostrophe or a double quote is removed, so Don\'t becomes
                // Don't.
                String messageText = message.getLanguage().trim().replaceAll("\\\\\'", "'").replaceAll("\\\\\"", "\"");

                this.message.setText(messageText);

                this.message.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

            } else {

                // Cleared rather than left alone so that a recycled holder never shows the
                // previous row's text.
                this.message.setText("");

            }

            // The listener comes from bind's argument, which onBindViewHolder always fills with
            // the adapter's own clickListener.
            itemView.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View view) {

                    clickListener.onItemClick(message);

                }

            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(final View view) {

                    longClickListener.onItemLongClick(message);
                    // The long press is consumed.
                    return true;

                }

            });

        }

    }

}
