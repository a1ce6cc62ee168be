package com.elroZo;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BookInfo;
import com.biz.dataManagement.MarketObject;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;

import java.util.ArrayList;

import ui.objects.CornerTransformation;

/**
 * Paged list of the market's notifications (one push each: the business's icon and name, the
 * message and when it was sent). A null entry is the loading row of the next page.
 */
public class MarketAdapter extends LoadMoreAdapter<BookInfo> {

    public MarketObject marketInfo;

    private final ItemClickListener clickListener;
    private final ItemLongClickListener longClickListener;

    public MarketAdapter(Activity activity, ArrayList<BookInfo> items, int layoutRes, ItemClickListener clickListener, ItemLongClickListener longClickListener, RecyclerView recyclerView, LoadMoreListener loadMoreListener) {
        super(activity, items, layoutRes, recyclerView, loadMoreListener);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new NotificationViewHolder(itemView);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, BookInfo item, int position) {
        ((NotificationViewHolder) holder).bind(item, position);
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView message;
        TextView date;

        NotificationViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.bizIcon);
            name = (TextView) itemView.findViewById(R.id.bizName);
            message = (TextView) itemView.findViewById(R.id.notificationMessage);
            date = (TextView) itemView.findViewById(R.id.notificationDate);
        }

        void bind(final BookInfo item, final int position) {
            name.setText(AppUtils.unescapeQuotes(item.getAuthor()));
            name.setTextColor(Color.parseColor(marketInfo.getAccentColor()));
            message.setText(AppUtils.unescapeQuotes(item.getLanguage()));
            if (!item.getYear().isEmpty()) {
                date.setText(AppUtils.formatDate(Long.parseLong(item.getYear())));
            } else {
                date.setText("");
            }
            if (!AppUtils.isEmptyOrNull(item.getPublisher())) {
                Picasso.with(activity).load(item.getPublisher()).transform(new CornerTransformation(0.25f)).into(icon);
            } else {
                Picasso.with(activity).cancelRequest(icon);
                icon.setImageDrawable(null);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(item, position, "details");
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onItemLongClick(item);
                    return true;
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(BookInfo item, int position, String clickedView);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(BookInfo item);
    }
}
