/*
 * Shows orders in a RecyclerView with endless loading: the list may hold null entries, which
 * render as a progress row instead of an order. A scroll listener added in the constructor calls
 * onLoadMore once the last visible row comes within two of the end, then sets the public loading
 * flag, which the owner must clear before another load can start. Order rows show date, id, total
 * and status. A tap opens details, and the options button opens a popup menu whose choices come
 * back through onOrderAction as action strings.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.biz.dataManagement.PTOrderObject;
import com.paptap.pt318311.R;
import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public boolean compact;
    // When true, bind leaves row padding untouched.
    public boolean hidePadding;
    // Set true by the scroll listener after onLoadMore. Nothing in this class sets it back, so the
    // caller clears it once the next page has arrived.
    public boolean loading;
    public ImageManager imageLoader;
    // How many rows from the end the last visible position may be for loading to trigger.
    private int visibleThreshold;
    // The scroll listener stores the total item count here.
    private int lastVisibleItem;
    // Holds the last visible position, written by the scroll listener.
    private int firstVisibleItem;
    private Activity activity;
    private ArrayList<PTOrderObject> orders;
    private int layoutResId;
    private final OnOrderActionListener orderClickListener;
    private final OnOrderLongClickListener orderLongClickListener;
    private OnLoadMoreListener loadMoreListener;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    public OrderAdapter(Activity a, ArrayList<PTOrderObject> orderList, int layoutResId,
                        OnOrderActionListener orderClickListener,
                        OnOrderLongClickListener orderLongClickListener,
                        RecyclerView recyclerView, OnLoadMoreListener loadMoreListener){
        compact = false;
        hidePadding = false;
        orders = new ArrayList<>();
        visibleThreshold = 2;
        activity = a;
        orders = orderList;
        this.layoutResId = layoutResId;
        this.orderClickListener = orderClickListener;
        this.orderLongClickListener = orderLongClickListener;
        imageLoader = new ImageManager(activity);
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;

        // Asks for more orders once the list is scrolled close to its end
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The layout manager is fetched lazily: the first scroll event only stores it, and
                // checks start from the next event. The cast requires a LinearLayoutManager.
                if (layoutManager != null) {
                    lastVisibleItem = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Worked example: with 20 items and position 18 the last one visible, 20 <= 18
                    // + 2 holds and onLoadMore fires. loading then blocks repeats on later scroll
                    // events until it is reset.
                    if (!loading
                            && lastVisibleItem <= (firstVisibleItem + visibleThreshold)) {
                        if (OrderAdapter.this.loadMoreListener != null) {
                            OrderAdapter.this.loadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
                else
                    layoutManager = (LinearLayoutManager) OrderAdapter.this.recyclerView.getLayoutManager();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is an order row; any other type is the loading row from layout_loading_item.
        if (viewType == 0) {
            View view = LayoutInflater.from(activity).
                    inflate(layoutResId, parent, false);

            return new OrderViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_loading_item, parent, false);

            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class, which matches the type chosen in getItemViewType.
        if (holder instanceof OrderViewHolder) {
            PTOrderObject order = orders.get(position);

            ((OrderViewHolder) holder).bind(order, orderClickListener, orderLongClickListener, position);

        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts loading placeholders too, so the progress row takes a position like any order.
        return orders.size();
    }

    // A null entry stands for the loading row
    @Override
    public int getItemViewType(int position) {
        return orders.get(position) != null ? 0 : 1;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    public interface OnOrderActionListener {
        void onOrderAction(PTOrderObject order, int position, String action);
    }

    public interface OnOrderLongClickListener {
        void onOrderLongClick(PTOrderObject order);
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        ImageView optionsButton;
        ImageView detailsIcon;
        TextView dateText;
        TextView idText;
        TextView totalText;
        TextView statusText;
        TextView editText;
        View rootView;

        OrderViewHolder(View view) {
            super(view);

            dateText = view.findViewById(R.id.orderDate);
            idText = view.findViewById(R.id.orderID);
            totalText = view.findViewById(R.id.orderTotal);
            statusText = view.findViewById(R.id.orderStatus);
            editText = view.findViewById(R.id.editOrder);
            optionsButton = view.findViewById(R.id.textViewOptions);
            detailsIcon = view.findViewById(R.id.ic_details);

            rootView = view;
        }

        void bind(final PTOrderObject order, final OnOrderActionListener actionListener,
                  final OnOrderLongClickListener longClickListener, final int position){
            // Recycled rows keep old padding, so both cases set it: 50dp on top for the first row
            // and 25dp below every row.
            if (!hidePadding){
                if (position == 0) {
                    rootView.setPadding(0, AppUtils.dpToPx(50), 0, AppUtils.dpToPx(25));
                } else {
                    rootView.setPadding(0, 0, 0, AppUtils.dpToPx(25));
                }
            }

            // Date and time both come from getOrderDate, converted to local date and local time
            // and joined by a space.
            dateText.setText(String.format("%s %s", AppUtils.toLocalDate(order.getOrderDate()),
                    AppUtils.toLocalTime(order.getOrderDate())));

            idText.setText(order.getOrderLongID());

            // Total and currency are joined by a space, for example 12.50 and EUR give 12.50 EUR.
            totalText.setText(String.format("%s %s", order.getTotal(), order.getCurrency()));

            statusText.setText(order.getOrderStatusName());

            // A tap anywhere on the row reports the action string details.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onOrderAction(order, position, "details");
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onOrderLongClick(order);

                    // Returning false leaves the long press unconsumed, so on release the row's
                    // click, and with it the details action, can still fire.
                    return false;
                }
            });

            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup =
                            new PopupMenu(activity, optionsButton, Gravity.END);

                    // The popup builds the menu and receives item choices. The helper below shows
                    // that same MenuBuilder, so choices still reach this listener.
                    popup.inflate(R.menu.order_actions);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // menuPayment maps to payment_edit and menuShiping to edit; any other
                            // item reports nothing.
                            switch (menuItem.getItemId()){
                                case R.id.menuPayment: {
                                    actionListener.onOrderAction(order, position, "payment_edit");
                                    break;
                                }
                                case R.id.menuShiping: {
                                    actionListener.onOrderAction(order, position, "edit");
                                    break;
                                }
                            }
                            return false;
                        }
                    });

                    // Shows the menu with its icons
                    MenuPopupHelper menuHelper =
                            new MenuPopupHelper(activity,
                                    (MenuBuilder) popup.getMenu(), optionsButton);

                    // The helper shows the popup's menu with icons forced on, anchored at the end
                    // of optionsButton; popup.show is never called.
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });

            // Tinted on every bind with adminBlueDark.
            AppUtils.setTint(detailsIcon, ContextCompat.getColor(activity, R.color.adminBlueDark));
        }
    }
}
