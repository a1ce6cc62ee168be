/*
 * Feeds a RecyclerView grid of PTAppData entries, one cell per app, each inflated from the same
 * layout. The adapter holds one list and either refills it in place (replaceApps) or swaps in
 * another reference (setApps); both then redraw every cell. Binding goes through
 * AppViewHolder.bind, which fills the texts, loads the icon through the shared ImageManager,
 * decides which counters show, and routes taps on the whole cell to the OnAppClickListener given
 * at construction.
 */
package com.lormeDex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.admin.elements.BizUtils;
import com.paptap.pt318311.R;
import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

class AppGridAdapter extends RecyclerView.Adapter {
    /**
     * The list being shown. replaceApps changes this same object, so a caller still holding the
     * list passed to the constructor sees its contents replaced too.
     */
    private ArrayList<PTAppData> apps;
    private Context context;
    private final OnAppClickListener listener;
    /**
     * One loader, built from the adapter's context and shared by every cell. bind casts that same
     * context to Activity when loading icons, so the adapter has to be built with an Activity.
     */
    public ImageManager imageLoader;
    public Typeface regularTypeface;
    public Typeface boldTypeface;

    AppGridAdapter(Context context, ArrayList<PTAppData> apps, OnAppClickListener listener) {
        this.apps = apps;
        this.context = context;
        this.listener = listener;
        imageLoader = new ImageManager(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateHolder is where this adapter creates its holders, and it
        // always returns an AppViewHolder.
        bindHolder((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Clears the current list and then refills it instead of replacing it, so newApps must not be
     * that same list. If it were, clearing would empty both and nothing would be added.
     */
    public void replaceApps(ArrayList<PTAppData> newApps) {
        apps.clear();
        apps.addAll(newApps);
        this.notifyDataSetChanged();
    }

    public AppViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the cell itself. The parent is
        // passed so the layout's params resolve against it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.biz_grid_adapter_cell, parent, false);
        return new AppViewHolder(itemView);
    }

    public void bindHolder(AppViewHolder holder, int position) {
        holder.bind(apps.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Unlike replaceApps, this keeps the caller's reference, so later changes the caller makes to
     * that list show up on the next redraw.
     */
    public void setApps(ArrayList<PTAppData> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    /**
     * Receives the PTAppData of the cell that was tapped.
     */
    public interface OnAppClickListener {
        void onAppClick(PTAppData pgItem);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView installsText;
        private TextView pushText;
        private TextView couponText;
        private TextView manageText;
        private ImageView iconView;
        private ImageView pencilIcon;
        private View rootView;

        AppViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.appNameText);
            installsText = (TextView) view.findViewById(R.id.txtInstalls);
            pushText = (TextView) view.findViewById(R.id.txtPushLeft);
            couponText = (TextView) view.findViewById(R.id.txtCouponsLeft);
            manageText = (TextView) view.findViewById(R.id.manageApp);
            iconView = (ImageView) view.findViewById(R.id.appImageView);
            pencilIcon = (ImageView) view.findViewById(R.id.ic_pencil);
            rootView = view;
        }

        /**
         * Runs each time a recycled cell is shown for a position. The click listener is replaced
         * on every call, so a tap reports the app bound now and not one shown earlier in the same
         * cell.
         */
        void bind(final PTAppData app, final OnAppClickListener listener) {
            nameText.setText(app.getName());
            installsText.setText(app.getInstalls());
            couponText.setText(app.getCouponsLeft());
            pushText.setText(app.getPushLeft());

            // The first address is the stored base URL, then /icon/, then the image name. For a
            // base B and name a.png it reads B/icon/a.png. AppUtils.chooseUrl then picks the final
            // URL from that string and the bare name.
            String orig = String.format("%s/icon/%s", AppUtils.getPreference("paptapUrl", context), app.getIconImageName());
            String url = AppUtils.chooseUrl(orig, app.getIconImageName());
            iconView.setTag(url);
            // Requests the icon at 110 by 110 through the adapter's single loader.
            imageLoader.loadUrlSized(url, (Activity) context, iconView, 110, 110);

            // The install count and its icon depend only on ownership, through
            // BizUtils.setAdminVisibility.
            BizUtils.setAdminVisibility(installsText, app.isOwner());
            BizUtils.setAdminVisibility(itemView.findViewById(R.id.imgInstalls), app.isOwner());

            // A nonzero reseller id hides the push and coupon counters and their icons whatever
            // the ownership. A zero id lets them follow the same ownership rule as installs.
            if (app.getResellerId() != 0) {
                pushText.setVisibility(View.GONE);
                itemView.findViewById(R.id.imgPushLeft).setVisibility(View.GONE);
                couponText.setVisibility(View.GONE);
                itemView.findViewById(R.id.imgCouponLeft).setVisibility(View.GONE);
            } else {
                BizUtils.setAdminVisibility(pushText, app.isOwner());
                BizUtils.setAdminVisibility(itemView.findViewById(R.id.imgPushLeft), app.isOwner());
                BizUtils.setAdminVisibility(couponText, app.isOwner());
                BizUtils.setAdminVisibility(itemView.findViewById(R.id.imgCouponLeft), app.isOwner());
            }

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAppClick(app);
                }
            });

            // The pencil icon is tinted adminBlueDark on every bind.
            AppUtils.setTint(pencilIcon, ContextCompat.getColor(context, R.color.adminBlueDark));
        }
    }
}
