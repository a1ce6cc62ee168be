/*
 * Shows a list of coupons in a RecyclerView and lets the user edit, show or hide, or delete each
 * one. Each row's bind fills its views and sends a row tap to the listener with the action "edit".
 * It also wires an options menu whose visibility and delete entries send requests through
 * CouponManager, with this adapter as the result listener. Before each request, the tapped coupon
 * and its position are stored in adapter fields, and a visibility request also stores the row's
 * overlay and menu item. onResult reads them back when the reply arrives, and a later request
 * overwrites them. Outcomes reach the CouponActionListener as position -1 for a finished delete
 * and -2 with a message for a failure.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.elements.CouponManager;
import com.lormeDex.MyApp;
import com.biz.dataManagement.PTCouponObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> implements CouponManager.ResultListener{


    private int layoutResId;
    private Activity activity;
    // After construction this holds the caller's own list, so rows removed after a delete also
    // disappear from that list.
    private ArrayList<PTCouponObject> coupons =  new ArrayList<>();
    public boolean busy = false;
    LayoutInflater inflater;
    // Coupon and row index from the latest menu request; onResult uses them to find which row to
    // change or remove.
    private PTCouponObject selectedCoupon;
    private int selectedPosition;
    private ImageManager imageLoader;
    // Overlay of the row and popup item whose visibility was last requested, kept so onResult can
    // update that overlay and the item's title in place.
    private View invisibleLayout;
    private MenuItem visibilityItem;
    private final CouponActionListener actionListener;

    // Callback for row events: position is the row index with action "edit" on a tap, -1 with an
    // empty action after a successful delete, and -2 with a server message or
    // "something_went_wrong" when a request fails.
    public interface CouponActionListener {
        void onCouponAction(PTCouponObject coupon, int position, String action);
    }


    public CouponAdapter(Activity act, ArrayList<PTCouponObject> coupons, int listRowResId, CouponActionListener listener){
        this.activity = act;
        this.coupons = coupons;
        this.layoutResId = listRowResId;
        this.actionListener = listener;
        // One loader shared by every row's bind.
        imageLoader = new ImageManager(this.activity);
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(this.layoutResId, viewGroup, false);
        return new CouponViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    @Override
    public void onBindViewHolder(CouponViewHolder couponsViewHolder, int i) {
        // The list index is passed on to bind and captured by that row's click handlers.
        PTCouponObject coupon = coupons.get(i);
        couponsViewHolder.bind(coupon, actionListener, i);
    }

    // Called by CouponManager with the request type and the raw response; both branches hide the
    // progress shown when the request began and treat "code" equal to "1" as success.
    @Override
    public void onResult(int type, Object data) {
        // response to a delete request
        if(type == 3){
            ((MyApp) activity).hideProgress();
            try {
                // A response that is not JSON or lacks "code" prints the trace and is reported to
                // the listener as a failure, so the row stays as it was.
                JSONObject jsonObj = new JSONObject(data.toString());
                if(jsonObj.getString("code").equals("1")){
                    // Removes the row by the stored index and redraws the whole list.
                    coupons.remove(selectedPosition);
                    notifyDataSetChanged();
                    // Position -1 tells the listener the delete finished.
                    actionListener.onCouponAction(selectedCoupon, -1, "");
                } else {
                    actionListener.onCouponAction(selectedCoupon, -2, jsonObj.getString("message"));
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                actionListener.onCouponAction(selectedCoupon, -2, "something_went_wrong");
            }
        }
        // response to a visibility change request
        if(type == 2){
            ((MyApp) activity).hideProgress();
            try {
                JSONObject jsonObj = new JSONObject(data.toString());
                if(jsonObj.getString("code").equals("1")){
                    // The local flag flips only after the server accepts the change; for example,
                    // a visible coupon becomes invisible, so its overlay is shown and the menu
                    // item reads set_visible.
                    coupons.get(selectedPosition).setVisible(!coupons.get(selectedPosition).isVisible());
                    if(coupons.get(selectedPosition).isVisible()){
                        invisibleLayout.setVisibility(View.GONE);
                        visibilityItem.setTitle(activity.getResources().getString(R.string.set_invisible));
                    } else {
                        invisibleLayout.setVisibility(View.VISIBLE);
                        visibilityItem.setTitle(activity.getResources().getString(R.string.set_visible));
                    }
                    // Redraw so rows are rebound from the updated flag.
                    notifyDataSetChanged();
                } else {
                    actionListener.onCouponAction(selectedCoupon, -2, jsonObj.getString("message"));
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                actionListener.onCouponAction(selectedCoupon, -2, "something_went_wrong");
            }
        }
    }


    // Caches the row's views once; findViewById gives null for ids absent from the inflated
    // layout, and bind relies on that for couponHeader.
    class CouponViewHolder extends RecyclerView.ViewHolder{

        TextView headerText;
        TextView descriptionText;
        TextView expiredText;
        TextView typeText;
        TextView priceText;
        ImageView couponImage;
        ImageView optionsIcon;
        TextView overlayText;
        ImageView invisibleIcon;
        ImageView expiredIcon;
        LinearLayout invisibleLayout;
        ImageView pencilIcon;

        View root;

        CouponViewHolder(View container){
            super(container);

            root = container;

            headerText = (TextView) container.findViewById(R.id.couponHeader);
            descriptionText = (TextView) container.findViewById(R.id.couponDescription);
            typeText = (TextView) container.findViewById(R.id.couponType);
            expiredText = (TextView) container.findViewById(R.id.couponExpired);
            priceText = (TextView) container.findViewById(R.id.couponPrice);

            overlayText = (TextView) container.findViewById(R.id.overlayText);

            couponImage = (ImageView) container.findViewById(R.id.couponImage);

            optionsIcon = (ImageView) container.findViewById(R.id.textViewOptions);

            invisibleIcon = (ImageView) container.findViewById(R.id.invisibleIcon);
            expiredIcon = (ImageView) container.findViewById(R.id.expiredIcon);


            pencilIcon = (ImageView) container.findViewById(R.id.ic_pencil);

            invisibleLayout = (LinearLayout) container.findViewById(R.id.invisibleLayout);

        }

        /**
         * Fills one row from the coupon and installs click handlers that capture the coupon and
         * IdxItem; when the layout has a couponHeader view, only the header text and the image are
         * set.
         */
        void bind(PTCouponObject coupon, CouponActionListener listener, int IdxItem){

            // Tapping anywhere in the row reports "edit" with the row index.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCouponAction(coupon, IdxItem, "edit");
                }
            });

            try{
                // A non-empty image name is set as the view's tag and loaded at 150 by 100; an
                // empty name shows the placeholder, and any exception here is only logged so the
                // rest of the row still binds.
                if(!coupon.getCouponImageName().isEmpty()){
                    couponImage.setTag(coupon.getCouponImageName());
                    imageLoader.loadUrlSized(coupon.getCouponImageName(), activity, couponImage, 150, 100);
                } else {
                    couponImage.setImageResource(R.drawable.gallery_placeholder);
                }
            } catch (Exception ex){
                if(ex.getMessage()!= null) {
                    Log.e("error", ex.getMessage());
                }
            }

            if(headerText != null){
                headerText.setText(coupon.getHeader());
            } else {

                // Full layout: the header text goes into the description view.
                descriptionText.setText(coupon.getHeader());
                typeText.setText(coupon.getType());

                if(coupon.isActive()){
                    // Appends a midnight time to the stored date so AppUtils.formatDisplayDate
                    // receives a full timestamp; inactive coupons show not_active in pink instead.
                    expiredText.setText(String.format("%s %s", activity.getResources().getString(R.string.expiration), AppUtils.formatDisplayDate(String.format("%s 00:00:00", coupon.getDate()))));
                    expiredText.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
                } else{
                    expiredText.setText(activity.getResources().getString(R.string.not_active));
                    expiredText.setTextColor(ContextCompat.getColor(activity, R.color.adminPink));
                }

                // The price line shows only when both the item id and the record id differ from
                // "0".
                if(coupon.getItemId().equals("0") || coupon.getRecordId().equals("0")){
                    priceText.setVisibility(View.GONE);
                } else {
                    priceText.setVisibility(View.VISIBLE);
                    priceText.setText(String.format("%s: %s%s", activity.getResources().getString(R.string.menu_label_241), coupon.getSymbol(), coupon.getPrice()));
                    priceText.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));
                }

                AppUtils.setTint(invisibleIcon, ContextCompat.getColor(activity, R.color.adminPink));
                AppUtils.setTint(expiredIcon, ContextCompat.getColor(activity, R.color.adminPink));

                // Expired takes precedence over invisible: an expired coupon shows the overlay
                // with the expired icon whatever its visibility flag.
                if(coupon.isExpired()){
                    invisibleLayout.setVisibility(View.VISIBLE);
                    expiredIcon.setVisibility(View.VISIBLE);
                    invisibleIcon.setVisibility(View.GONE);
                    overlayText.setText(activity.getResources().getString(R.string.menu_label_122));
                } else{
                    // A visible coupon that has not expired hides the overlay; an invisible one
                    // shows it with the invisible icon and text.
                    if(coupon.isVisible()){
                        invisibleLayout.setVisibility(View.GONE);
                    } else {
                        expiredIcon.setVisibility(View.GONE);
                        invisibleIcon.setVisibility(View.VISIBLE);

                        overlayText.setText(activity.getResources().getString(R.string.invisible));
                        invisibleLayout.setVisibility(View.VISIBLE);
                    }
                }

                optionsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is built on each tap, so the first item's title matches the
                        // coupon's visibility at that moment.
                        PopupMenu popup= new PopupMenu(activity, optionsIcon, Gravity.END);
                        popup.inflate(R.menu.coupon_actions);
                        if(coupon.isVisible()){
                            popup.getMenu().getItem(0).setTitle(activity.getResources().getString(R.string.set_invisible));
                        } else {
                            popup.getMenu().getItem(0).setTitle(activity.getResources().getString(R.string.set_visible));
                        }
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                int id = item.getItemId();
                                // A new manager is made for every menu tap, with this adapter as
                                // the listener whose onResult handles the reply.
                                CouponManager manager = new CouponManager(activity, CouponAdapter.this);
                                switch (id) {
                                    case R.id.menuVisible:
                                        // Stores the request context for onResult, including this
                                        // row's overlay and the popup's first item.
                                        selectedCoupon = coupon;
                                        selectedPosition = IdxItem;
                                        CouponAdapter.this.invisibleLayout = CouponViewHolder.this.invisibleLayout;
                                        visibilityItem = popup.getMenu().getItem(0);
                                        ((MyApp) activity).showProgress("");
                                        // Sends the wanted new state: "0" when the coupon is
                                        // visible now, "1" when it is invisible.
                                        manager.hideCoupon(coupon.getRecordId(), coupon.isVisible()?"0":"1");
                                        break;
                                    case R.id.menuDelete:
                                        // A coupon that has orders is not deleted; a toast
                                        // explains why and no request is sent.
                                        if(coupon.isHeveOrders()){
                                            AppUtils.showToastAutoDismiss(activity, (ViewGroup) v.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.cant_delete_paid_coupon), "error", false);
                                        }else{
                                            new AlertDialog.Builder(activity)
                                                    .setTitle(activity.getResources().getString(R.string.delete_coupon))
                                                    .setMessage(activity.getResources().getString(R.string.confirm_delete_coupon))
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // The selection is stored only after confirmation,
                                                            // so cancelling leaves the previous one untouched.
                                                            selectedCoupon = coupon;
                                                            selectedPosition = IdxItem;
                                                            ((MyApp) activity).showProgress("");
                                                            new CouponManager(activity, CouponAdapter.this).deleteCoupon(coupon.getRecordId());
                                                        }
                                                    })
                                                    .setNegativeButton(android.R.string.no, null).show();
                                        }
                                        break;

                                    default:
                                        break;
                                }
                                return false;
                            }
                        });
                        // MenuPopupHelper shows the popup's menu anchored at the options icon with
                        // icons forced visible; popup.show is not called.
                        MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), optionsIcon);
                        menuHelper.setForceShowIcon(true);
                        menuHelper.setGravity(Gravity.END);
                        menuHelper.show();

                    }
                });


                // The pencil tint is applied only in the full-layout branch.
                AppUtils.setTint(pencilIcon, ContextCompat.getColor(activity, R.color.adminBlueDark));

            }
        }

    }
}
