/*
 * Shows the current plan and the billing history for the app. When a network is available,
 * onCreateView shows a progress indicator and sends one getSettings request for the app id.
 * onResult hides the indicator and, for REQUEST_PLANS, parses the reply and hands it to
 * populatePlan. The plan shown is the first custom plan if there is one, else the first regular
 * plan, else a fixed Free entry at 0 per month. Up to three bills are listed at first; a view-more
 * control appends the rest and then hides itself.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTBill;
import com.biz.dataManagement.PTPlan;
import com.global.ScrollListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.admin.elements.BizDataHelper;
import com.admin.elements.BizUtils;
import com.paptap.pt318311.R;
import devTools.AppUtils;
import devTools.apiClass;
import ui.objects.ScrollViewExt;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingFragment extends BaseFormFragment implements View.OnClickListener, ScrollListener, apiClass.ResultListener {
    /**
     * Identifier passed to apiClass and matched again in onResult.
     */
    static int REQUEST_PLANS = 1;
    /**
     * Filled by populatePlan and read again when view more is pressed, to append rows from index 3
     * onward.
     */
    ArrayList<PTBill> bills;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_billing_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setToolbarButtons(false, true);
        ((MyApp) getActivity()).setToolbarTitle(getResources().getString(R.string.settings_billing));

        ScrollViewExt sv = (ScrollViewExt) rootView.findViewById(R.id.mainScroll);
        sv.setScrollViewListener(this);

        rootView.findViewById(R.id.btn_change_plan).setOnClickListener(this);

        if (AppUtils.isNetworkConnected(getContext())) {
            ((MyApp) getActivity()).showProgress("");
            // Request URL: the base URL from preferences, then /api/app_admin.php with action
            // getSettings and bizid set to the app id.
            String wsPublishUrl = String.format("%s/api/app_admin.php?action=%s&bizid=%s", AppUtils.getPreference("paptapUrl", getContext()), "getSettings", ((MyApp) getActivity()).bizData.getAppId());
            new apiClass(REQUEST_PLANS, this, getContext()).execute(wsPublishUrl, null);
        } else {
            AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }

        // Visibility of the change-plan button follows the planSettings permission.
        BizUtils.setPermissionVisibility(rootView.findViewById(R.id.btn_change_plan), "planSettings");

        return rootView;
    }

    private void populatePlan(JSONObject response) {
        TextView name = ((TextView) rootView.findViewById(R.id.planName));
        TextView currency = ((TextView) rootView.findViewById(R.id.planCurrency));
        TextView amount = ((TextView) rootView.findViewById(R.id.planAmount));
        TextView acurrency = ((TextView) rootView.findViewById(R.id.planAcurrency));
        TextView viewMore = ((TextView) rootView.findViewById(R.id.view_more));
        viewMore.setOnClickListener(this);

        // Plans and bills are parsed in separate try blocks. A missing or bad plan section still
        // lets the bill history load, and the reverse.
        try {
            ArrayList<PTPlan> plans = BizDataHelper.parsePlans(response.getJSONArray("plans"), true);
            ArrayList<PTPlan> customPlans = BizDataHelper.parsePlans(response.getJSONArray("customPlan"), true);

            // Order of precedence is custom plan, then first regular plan, then Free. For example,
            // with no custom plan and plans [A, B], A's name and price are shown. Annual plans get
            // the / Year suffix and the rest get / Month.
            if (customPlans.size() > 0) {
                name.setText(customPlans.get(0).getPlanName());
                amount.setText(customPlans.get(0).getPlanPrice());
                acurrency.setText(customPlans.get(0).isAnnual() ? " / Year" : " / Month");
            } else if (plans.size() == 0) {
                name.setText("Free");
                amount.setText("0");
                acurrency.setText(" / Month");
            } else {
                name.setText(plans.get(0).getPlanName());
                amount.setText(plans.get(0).getPlanPrice());
                acurrency.setText(plans.get(0).isAnnual() ? " / Year" : " / Month");
            }

            // In every branch the currency symbol comes from bizData, not from the plan.
            currency.setText(((MyApp) getActivity()).bizData.getBillingSymbol());

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            bills = BizDataHelper.parseBills(response.getJSONArray("billing"));
            // last is the exclusive end index. With 5 bills the first pass adds rows 0 to 2 and
            // shows view more. With 2 bills it adds both, and view more keeps the visibility the
            // layout gives it.
            if (bills.size() > 0) {
                int last;
                last = bills.size();
                if (bills.size() > 3) {
                    viewMore.setVisibility(View.VISIBLE);
                    last = 3;
                }
                addBillRows(bills, 0, last);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Appends rows for data indices start through end - 1 into historyWrapper. Rows already there
     * stay, which is how view more can add index 3 onward below the first three.
     */
    private void addBillRows(ArrayList<PTBill> data, int start, int end) {
        try {
            LinearLayout llWrapper = (LinearLayout) rootView.findViewById(R.id.historyWrapper);
            for (int i = start; i < end; i++) {
                // Inflated with no parent; the row is added to the wrapper below.
                View v = inflater.inflate(R.layout.admin_preview_bill_element, null, false);

                TextView refNumber = ((TextView) v.findViewById(R.id.prefNumberValue));
                TextView billDate = ((TextView) v.findViewById(R.id.billDateValue));
                TextView paymentMethod = ((TextView) v.findViewById(R.id.paymentMethodValue));
                TextView paymentCost = ((TextView) v.findViewById(R.id.billTotalValue));
                ImageView paymentIcon = (ImageView) v.findViewById(R.id.paymentMethodIcon);

                refNumber.setText(data.get(i).getInvoiceRef());
                billDate.setText(data.get(i).getChargeDate());
                paymentCost.setText(data.get(i).getTotalPrice());
                paymentMethod.setText(data.get(i).getPaymentMethod());

                // A payment status of "0" marks the row with a warning icon and red payment-method
                // text. Any other status keeps the default look.
                if (data.get(i).getPaymentStatus().equals("0")) {
                    paymentIcon.setBackgroundResource(R.drawable.warning);
                    paymentMethod.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                }

                llWrapper.addView(v);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).showFabMenu();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Adds bills from index 3 to the end and hides the control, so it cannot be pressed a
        // second time in this view.
        if (view.getId() == R.id.view_more) {
            addBillRows(bills, 3, bills.size());
            rootView.findViewById(R.id.view_more).setVisibility(View.GONE);
        }

        if(view.getId()==R.id.btn_change_plan){
            ((MyApp) getActivity()).openFragment("PlansFragment", true);
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldX, oldY));
        // y of zero is the top of the scroll view: fadeOutShade runs there and populateForm runs
        // elsewhere.
        if (y == 0) {
            fadeOutShade();
        } else {
            populateForm();
        }
    }

    @Override
    public void onResult(int requestIdentifier, String result) {
        ((MyApp) getActivity()).hideProgress();

        // commErrorCode comes from the base class; a match shows a communication-error toast. The
        // two checks are separate ifs, not else-if.
        if (requestIdentifier == commErrorCode) {
            AppUtils.showToastDefault(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }

        if (requestIdentifier == REQUEST_PLANS) {
            // If parsing fails, the exception is printed and jo stays null. populatePlan's own try
            // blocks then catch the errors that the null object raises, and the plan and history
            // stay unfilled.
            JSONObject jo = null;
            try {
                jo = new JSONObject(result);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            populatePlan(jo);
        }
    }
}
