/*
 * Runs the flow for spending points on a shop item: check the locally stored balance, show a
 * confirmation dialog, send the claim request, and on success lower the stored balance. claimItem
 * records the activity, listener, cost and balance in fields. onResult, called back by apiClass,
 * reads those fields later, so it depends on claimItem having run first on the same instance. The
 * activity must be a BizBaseActivity, because both the click handler and onResult cast to it.
 */
package com.admin.elements;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaltaTix.BizBaseActivity;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PagedItem;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.apiClass;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsShopClaimer implements devTools.ResultListener {
    private Activity activity;
    /**
     * Snapshot of the points_balance preference taken in claimItem. onResult subtracts from this
     * copy rather than reading the preference again.
     */
    private int pointsBalance;
    private int pointCost;
    /**
     * Null when the two-argument overload is used; a successful claim then only shows a toast.
     */
    private ResponseListener listener;

    public interface ResponseListener {
        void onComplete(int response, Object data);
    }

    public void claimItem(final Activity activity, final PagedItem item){
        claimItem(activity, item, null);
    }
    public void claimItem(final Activity activity, final PagedItem item, ResponseListener listener){
        this.activity = activity;
        this.listener = listener;
        // The item's priority serves as its price here, and the dialog also shows it as the cost.
        this.pointCost = item.getPriority();
        // parseInt throws NumberFormatException if the preference is not a whole number, before
        // any dialog appears.
        this.pointsBalance = Integer.parseInt(AppUtils.getPreference("points_balance"));

        // The claim must not take the balance below zero. For example, a balance of 100 can claim
        // an item that costs 100.
        if(pointsBalance - pointCost < 0){
            AppUtils.showToastAutoDismiss(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getString(R.string.not_enough_points), "error", false);
        } else {
            LayoutInflater inflater = (LayoutInflater)
                    activity.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.points_shop_get_alert, null, false);
            ((TextView)view.findViewById(R.id.itemText)).setText(item.getDescription());

            if(item.getDetails().isEmpty()){
                view.findViewById(R.id.descriptionWrapper).setVisibility(View.GONE);
            } else {
                ((TextView)view.findViewById(R.id.descriptionText)).setText(item.getDetails());
            }

            ((TextView)view.findViewById(R.id.costText)).setText(String.format("%s %s", item.getPriority(), activity.getResources().getString(R.string.points)));

            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setPositiveButton(activity.getResources().getString(R.string.menu_label_40), null)
                    .setNegativeButton(PaptapApplication.getAppContext().getResources().getString(R.string.menu_label_60), null)
                    .create();
            dialog.setView(view, 0,0,0,0);

            dialog.show();

            // getButton returns the button only after show(), so the click handler is attached
            // here. It replaces the default click handling, which is why dismiss is called
            // explicitly at the end.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        if(AppUtils.isNetworkConnected(activity)){
                            // A new progress dialog is shown only when one already exists and is
                            // hidden; if the field is null, nothing is shown.
                            if(((BizBaseActivity)activity).progressDialog != null && !((BizBaseActivity)activity).progressDialog.isShowing()) {
                                ((BizBaseActivity)activity).progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.menu_label_26), true, false);
                            }
                            // Request ID 604 ties this call to the branch in onResult. The item's
                            // index is sent as the id parameter.
                            new apiClass(604, PointsShopClaimer.this, activity).execute(String.format("%s/api/user_api.php?action=claimFromPointsShop&bizid=%s&id=%s", AppUtils.getPreference("paptapUrl", activity), BizDataManager.AppSettings.bizInfo.getBizId(), item.getIndex()), BizDataManager.AppSettings.bizInfo.getBizId());

                        } else {
                            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
                        }

                    // Runs in both branches, so an offline tap also closes the dialog after the
                    // toast.
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onResult(int requestID, String jsonString) {
        ((BizBaseActivity)activity).dismissProgress();

        // The progress indicator has already been dismissed by this point, for any request ID.
        if(requestID == 604) {
            try {
                JSONObject json = new JSONObject(jsonString);

                if(json.getString("code").equals("1")){
                    // Updates the local balance to match a successful claim. For example, a
                    // balance of 250 and a cost of 100 store "150". The listener then receives the
                    // raw response string, not the parsed object.
                    pointsBalance = pointsBalance - pointCost;
                    AppUtils.savePreference("points_balance", String.valueOf(pointsBalance));
                    if(listener != null) listener.onComplete(requestID, jsonString);
                    AppUtils.showToastAutoDismiss(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getString(R.string.benefit_yours), "error", false);
                } else {
                    AppUtils.showToastAutoDismiss(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getString(R.string.something_went_wrong), "error", false);
                }
            } catch (JSONException e) {
                // On malformed JSON the progress indicator has already been dismissed, and the
                // same error message as for a failed claim is shown to the user.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                AppUtils.showToastAutoDismiss(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getString(R.string.something_went_wrong), "error", false);
            }
        }
    }
}
