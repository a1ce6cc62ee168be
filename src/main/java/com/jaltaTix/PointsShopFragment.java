/*
 * Lists shop items that can be bought with points and lets the user claim one when the balance
 * covers its cost. Items come from an apiClass request with code 603. onResult parses the JSON
 * array and rebuilds the list. A claim goes through PointsShopClaimer, whose onComplete with code
 * 604 redraws the balance and rereads it. The balance field is reparsed from the "points_balance"
 * preference in onResume and after a claim, and the click handler compares it with the item's
 * cost.
 */
package com.jaltaTix;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.DealAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PagedItem;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.admin.elements.CustomerService;
import com.admin.elements.PointsShopClaimer;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PointsShopFragment extends BizBaseFragment implements PointsShopClaimer.ResponseListener, devTools.ResultListener {
    /**
     * balance is the last value parsed from the preference; pointCost holds the cost of the item
     * tapped last.
     */
    int balance, pointCost;
    DealAdapter pointsAdapter;
    /**
     * Kept across view recreation, so coming back to the fragment redraws without a new request.
     */
    ArrayList<PagedItem> points = new ArrayList<>();
    String headerTitle = "";

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        viewHelper = new DatabaseHelper(activity);
        imageLoader = new ImageManager(activity);
        readArguments();
        headerTitle = getArguments().getString("biz_mod_mod_name");
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frame_shop_products, container, false);
        this.inflater = inflater;
        setHeaderText(headerTitle);
        applyThemeGradient(false);
        if (points.size() == 0) {
            populateCategories();
        } else {
            showPoints();
        }
        return rootView;
    }

    public void populateCategories() {
        if (AppUtils.isNetworkConnected(getContext())) {
            // A new dialog is shown only when a dialog object already exists and is not showing.
            // With a null progressDialog the request goes out with no dialog.
            if(((BizBaseActivity)getActivity()).progressDialog != null && !((BizBaseActivity)getActivity()).progressDialog.isShowing())
                ((BizBaseActivity)getActivity()).progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.menu_label_26), true, false);
            // The URL is built from the stored base-URL preference and the business id. Code 603
            // routes the reply to onResult.
            new apiClass(603, this, getContext()).execute(String.format("%s/api/user_api.php?action=getPointsShop&bizid=%s", AppUtils.getPreference("paptapUrl", getContext()), BizDataManager.AppSettings.BizInfo.getBizId()), BizDataManager.AppSettings.BizInfo.getBizId());
        } else {
            // Offline, only a toast is shown: no request is sent and the current list stays as it
            // is.
            AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    public void showPoints() {
        TextView list_empty = rootView.findViewById(R.id.nothing_here);
        RecyclerView list = rootView.findViewById(R.id.gridview);
        list_empty.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        if (points != null && points.size() > 0) {
            pointsAdapter = new DealAdapter(getActivity(), points, R.layout.layout_points_shop, new DealAdapter.DealClickListener() {
                @Override public void onItemClick(PagedItem p) {
                    // The item's priority value is used as its point cost.
                    pointCost = p.getPriority();
                    // Without a stored customer phone the signup prompt wins. Otherwise a claim
                    // needs balance - cost >= 0: with balance 50, a cost of 50 leaves 0 and is
                    // claimed, while a cost of 60 gives -10 and shows the not-enough-points toast.
                    if (!CustomerService.hasCustomerPhone(BizDataManager.AppSettings.BizInfo.getBizId()))
                        ((BizBaseActivity)getActivity()).showSignupRequired();
                    else if (balance - pointCost >= 0)
                        new PointsShopClaimer().claimItem(getActivity(), p, PointsShopFragment.this);
                    else
                        AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.not_enough_points), "error", false);
                }
            }, new DealAdapter.DealLongClickListener() {
                @Override public void onItemLongClick(PagedItem p) {
                }
            });
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(pointsAdapter);
        } else {
            list_empty.setText(getResources().getString(R.string.menu_label_267));
            list_empty.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
            list_empty.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
        ((BizBaseActivity)getActivity()).dismissProgress();
    }

    /**
     * Styles the sticky strip, writes the balance text and loads the numeric balance. The
     * preference must hold an integer string for Integer.parseInt.
     */
    private void refreshBalance() {
        LinearLayout shader = categoriesView.findViewById(R.id.subMenu);
        shader.setBackgroundColor(AppUtils.parseColorWithAlpha(BizDataManager.AppSettings.ThemeColors.getBackgroundColor(), "CC"));
        TextView balance_txt = categoriesView.findViewById(R.id.textLabel);
        displayBalance();
        balance_txt.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        balance = Integer.parseInt(AppUtils.getPreference("points_balance"));
    }

    private void displayBalance() {
        TextView balance_txt = categoriesView.findViewById(R.id.textLabel);
        balance_txt.setText(String.format("%s %s", getResources().getString(R.string.points_balance), AppUtils.getPreference("points_balance")));
    }

    @Override public void onPause() {
        super.onPause();
        clearCrumbs();
    }

    @Override public void onResume() {
        super.onResume();
        // Inflated fresh on each resume because onPause clears the crumbs; refreshBalance needs
        // this view to exist.
        categoriesView = inflater.inflate(R.layout.layout_stiky_points, null);
        crumbs.addView(categoriesView);
        refreshBalance();
    }

    /**
     * The progress dialog is dismissed first, whatever the code.
     */
    @Override public void onResult(int code, String response) {
        ((BizBaseActivity)getActivity()).dismissProgress();
        if (code == 603) {
            JSONArray itemsJson = null;
            try {
                // If parsing fails, the stack trace is printed and itemsJson stays null when it is
                // handed to parsePointsShopItems.
                itemsJson = new JSONArray(response);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Replaces the whole list, then rebuilds the adapter, or the empty message when
            // nothing was parsed.
            points = BizDataManager.parsePointsShopItems(itemsJson);
            showPoints();
        }
    }

    @Override public void onComplete(int code, Object obj) {
        if (code == 604) {
            // The text is redrawn here, and the balance field used by the click check is reread
            // from the stored preference.
            displayBalance();
            balance = Integer.parseInt(AppUtils.getPreference("points_balance"));
        }
    }
}
