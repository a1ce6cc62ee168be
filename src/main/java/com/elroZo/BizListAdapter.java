/*
 * RecyclerView adapter for business rows. Each row shows an icon, a name, a subcategory and an
 * options button tinted with the market accent color. The options button opens a popup built from
 * favorites_actions, and each of its three items passes the business, its position and an action
 * string ("open", "uninstall" or "restore") to the BizActionListener given at construction. The
 * row layout and the data list both come from the caller.
 */
package com.elroZo;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

public class BizListAdapter extends RecyclerView.Adapter<BizListAdapter.BizViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private ArrayList<MarketBizObject> bizList = new ArrayList<>();
    private Activity activity;
    /**
     * The caller's row layout must contain bizIcon, bizName, bizCategory and textViewOptions, or
     * the holder's casts and setText calls fail.
     */
    private int layoutId;
    public boolean isLoading = false;

    class BizViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView category;
        ImageView options;
        View rootView;

        BizViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.bizIcon);
            name = (TextView) view.findViewById(R.id.bizName);
            category = (TextView) view.findViewById(R.id.bizCategory);
            options = (ImageView) view.findViewById(R.id.textViewOptions);
            rootView = view;
        }

        /**
         * The position is captured when the row is bound, and that bound position is what the menu
         * reports.
         */
        void bind(final MarketBizObject bizObject, final BizActionListener actionListener, final int position) {
            name.setText(bizObject.getName());
            category.setText(bizObject.getSubCatName());
            Picasso.with(activity).load(bizObject.getIcon()).into(icon);

            // This reads the adapter's market field, so market must be assigned before any row is
            // bound.
            AppUtils.setTint(options, Color.parseColor(market.getAccentColor()));
            options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View selectedView) {


                    PopupMenu popup = new PopupMenu(activity, options, Gravity.END);
                    popup.inflate(R.menu.favorites_actions);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Menu items without a matching case fall through without
                                    // calling the listener.
                                    switch (item.getItemId()) {
                                        case R.id.menuOpen:
                                            actionListener.onBizAction(bizObject, position, "open");
                                            break;

                                        case R.id.menuUninstall:
                                            actionListener.onBizAction(bizObject, position, "uninstall");
                                            break;

                                        case R.id.menuRestoreIcon:
                                            actionListener.onBizAction(bizObject, position, "restore");
                                            break;
                                    }

                                    // Returning false reports the click as not consumed.
                                    return false;
                                }
                            }
                    );

                    // The popup itself is never shown. MenuPopupHelper shows the same menu,
                    // anchored on the options icon, and the cast relies on the support PopupMenu's
                    // menu being a MenuBuilder.
                    MenuPopupHelper menu = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), options);
                    menu.show();
                }
            });
        }
    }

    private final BizActionListener listener;
    public MarketObject market;

    /**
     * The list reference is stored as given, so the caller and the adapter share one list.
     */
    public BizListAdapter(Activity activity, ArrayList<MarketBizObject> dataList, int viewLayout, BizActionListener actionListener) {
        this.activity = activity;
        bizList = dataList;
        layoutId = viewLayout;
        listener = actionListener;

    }

    @Override
    public BizListAdapter.BizViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        return new BizViewHolder(v);
    }


    @Override
    public void onBindViewHolder(BizViewHolder holder, int position) {
        // The shared listener is passed on each bind instead of being stored in the holder.
        holder.bind(bizList.get(position), listener, position);

    }

    @Override
    public int getItemCount() {
        return bizList.size();
    }

    public interface BizActionListener {
        void onBizAction(MarketBizObject bizObject, int bizPosition, String actionType);
    }
}
