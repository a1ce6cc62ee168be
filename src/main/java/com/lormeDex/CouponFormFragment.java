/*
 * Edits one coupon received in the fragment arguments and checks the form before saving. onCreate
 * reads the coupon. onCreateView sets the header from the "title" argument, clears the activity's
 * dataChanged flag and starts the shared form with the coupon. Tapping save runs date, link and
 * price checks. When the activation switch is on, a confirmation dialog appears first. Finally
 * hideAllSections checks whether coupons may be sold, and the base onClick saves only after every
 * step passes. The server reply returns through onResult.
 */
package com.lormeDex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.biz.dataManagement.PTCouponObject;
import com.global.ScrollListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import devTools.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class CouponFormFragment extends BaseFormFragment implements View.OnClickListener, ScrollListener {

    Bundle arguments;
    PTCouponObject coupon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // Requires arguments holding "coupon_data". If no arguments were set, arguments is null
        // and this line throws.
        coupon = (PTCouponObject) arguments.getSerializable("coupon_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).configureHeader(false, true);
        ((MyApp) getActivity()).setHeaderTitle(arguments.getString("title"));
        applySpaceHeight();

        ((MyApp) getActivity()).actionMenuItem.setVisible(false);
        ((ScrollViewExt) rootView.findViewById(R.id.mainScroll)).setScrollViewListener(this);

        ((MyApp) getActivity()).dataChanged = false;
        // The coupon is handed to the shared form code under the "editCoupon" names, which
        // onResult switches on.
        submitForm("editCoupon", "editCoupon", true, coupon);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).resetHeader();
    }

    @Override
    public void onClick(View v) {

        // Only the save button gets the checks below. Every other view goes straight to the base
        // handler.
        if (v.getId() == R.id.btn_save_form) {
            EditText priceField;
            // Fields are found by tag: "1_valid_field" is the start date, "2_valid_field" the end
            // date and "md_info1" the terms link.
            TextView endDate = (TextView) rootView.findViewWithTag("2_valid_field");
            TextView startDate = (TextView) rootView.findViewWithTag("1_valid_field");
            TextView link = (TextView) rootView.findViewWithTag("md_info1");
            Long startDateVal;
            Long endDateVal;

            // Dates are checked only while the start field is enabled. The end must be strictly
            // later than the start, so equal dates are rejected.
            if (startDate.isEnabled()) {

                startDateVal = AppUtils.parseDate(startDate.getText().toString());
                endDateVal = AppUtils.parseDate(endDate.getText().toString());

                if (endDateVal <= startDateVal) {

                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.end_date_error), "error", false);
                    return;
                }

                // The start is compared with the start of today, so any time today passes and only
                // earlier days are refused.
                if (startDateVal < AppUtils.getTodayStartEpoch()) {

                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.start_date_error), "error", false);
                    return;
                }
            }

            // An empty link is allowed. A non-empty one must match Patterns.WEB_URL, or its row
            // turns red and saving stops.
            if (!link.getText().toString().equals("") && !Patterns.WEB_URL.matcher(link.getText().toString()).matches()) {

                ((LinearLayout) link.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_terms_link), "error", false);
                return;
            }

            SwitchCompat sellCoupon = (SwitchCompat) rootView.findViewWithTag("sell_coupon");
            RadioButton couponType = (RadioButton) rootView.findViewWithTag("1_coupon_type");
            Spinner discountType = (Spinner) rootView.findViewById(R.id.discountType);


            // Checked only for a sold coupon of type 1 with discount position 1; the selling price
            // must stay below the coupon price. An empty or non-numeric field shows the same error.
            if (sellCoupon.isChecked() && couponType.isChecked() && discountType.getSelectedItemPosition() == 1) {

                // The coupon price comes from the "coupon_price" tag and the selling price from
                // the textBuy field.
                priceField = (EditText) rootView.findViewWithTag("coupon_price");
                String valRaw = priceField.getText().toString();
                Float price;
                Float sellPrice;
                try {
                    price = Float.parseFloat(valRaw);

                    String sellPriceRaw = ((EditText) rootView.findViewById(R.id.textBuy)).getText().toString();
                    sellPrice = Float.parseFloat(sellPriceRaw);
                } catch (NumberFormatException e) {
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.sell_price_error), "error", false);
                    return;
                }

                // Selling price 80 against price 100 passes. A selling price of 100 or more is
                // rejected.
                if (sellPrice >= price) {

                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.sell_price_error), "error", false);
                    return;
                }

            }

            // An enabled, checked activation switch first asks for confirmation. "Yes" continues
            // to the selling check and the save. "No" unchecks the switch and saves nothing.
            if (((SwitchCompat) rootView.findViewWithTag("md_bool2")).isChecked() && rootView.findViewWithTag("md_bool2").isEnabled()) {

                new AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getResources().getString(R.string.activate_coupon_mess))
                        .setMessage(getActivity().getResources().getString(R.string.confirm_activate_coupon))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (hideAllSections())
                                    CouponFormFragment.super.onClick(v);
                            }

                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                ((SwitchCompat) rootView.findViewWithTag("md_bool2")).setChecked(false);
                            }

                        }).show();

            } else if (hideAllSections()) {
                // Without activation, saving depends only on the selling check.
                super.onClick(v);
            }


        } else
            super.onClick(v);
    }

    /**
     * Returns false and unchecks "sell_coupon" when selling is on, the plan id is not "4" and the
     * "ResellerID" preference is "0". It then shows a dialog that can open PlansFragment. It
     * returns true in every other case, including when selling is off.
     */
    private boolean hideAllSections() {

        if (((SwitchCompat) rootView.findViewWithTag("sell_coupon")).isChecked() && !((MyApp) getActivity()).appData.getCurrentPlanId().equals("4") && AppUtils.getPreference("ResellerID", getActivity()).equals("0")) {
            ((SwitchCompat) rootView.findViewWithTag("sell_coupon")).setChecked(false);

            new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getResources().getString(R.string.mobile_shop_closed))
                    .setMessage(getActivity().getResources().getString(R.string.cant_sell_coupons))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            ((MyApp) getActivity()).hideKeyboard();
                            ((MyApp) getActivity()).openFragment("PlansFragment", true);
                        }

                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    }).show();

            // A false result stops the caller before the base onClick saves the form.
            return false;

        }

        return true;

    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {

        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));

        if (y == 0) {
            fadeOutShade();
        } else {
            populateForm();
        }

    }

    @Override
    public void onResult(int apiCallType, String apiResult) {

        // The base class handles the reply first. This method only adds the coupon-specific
        // messages.
        super.onResult(apiCallType, apiResult);

        try {
            JSONObject jObject = new JSONObject(apiResult);

            // "editCoupon" is the only form action handled. Other actions fall through with no
            // effect.
            switch (formAction) {

                case "editCoupon":

                    // Code "1" means saved. Code "-1" carries a message that is shown as an error,
                    // and other codes are ignored.
                    if (jObject.getString("code").equals("1")) {

                        ((MyApp) getActivity()).hideKeyboard();
                        AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));

                    } else if (jObject.getString("code").equals("-1")) {

                        // For "no_coupon_left" the saved notice is shown and the activation switch
                        // is turned off. The error toast below is then shown as well.
                        if (jObject.getString("message").equals("no_coupon_left")) {

                            AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
                            ((SwitchCompat) rootView.findViewWithTag("md_bool2")).setChecked(false);
                        }
                        // getIdentifier returns 0 for an unknown resource name, and the raw
                        // message is then shown.
                        int resId = getActivity().getResources().getIdentifier(jObject.getString("message"), "string", getActivity().getPackageName());
                        AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), resId != 0 ? getResources().getString(resId) : jObject.getString("message"), "error", false);
                    }
                    break;

            }

        } catch (JSONException e) {
            // A reply that is not JSON, or lacks "code" or "message", is only logged.
            ThrowableExtension.printStackTrace(e);
        }

    }
}
