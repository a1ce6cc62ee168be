package com.jaltaTix;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.admin.elements.CustomerService;
import com.biz.dataManagement.BizDataManager;
import com.global.GlobalCallback;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;


/**
 * The settings screen of the business app (the header's settings button): shows whether this
 * device is registered with the business. A registered customer opens the details form from
 * here; anyone else signs up or logs in with the phone prompt. When the prompt finishes
 * (notifyFragments 83) the screen shows the new state.
 */
public class RegistrationFragment extends BizBaseFragment implements GlobalCallback {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frame_registration, container, false);
        activity = (Activity) rootView.getContext();
        this.inflater = inflater;

        readArguments();
        applyThemeGradient(false);
        setHeaderText(modName);
        showRegistration();

        ((BizBaseActivity) getActivity()).dismissProgress();
        return rootView;
    }

    private void showRegistration() {
        int textColor = Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor());
        TextView statusText = (TextView) rootView.findViewById(R.id.textLabel);
        TextView detailsText = (TextView) rootView.findViewById(R.id.textBox);
        TextView button = (TextView) rootView.findViewById(R.id.btn_ok);
        TextView memberButton = (TextView) rootView.findViewById(R.id.welcomeAlreadyMember);
        statusText.setTextColor(textColor);
        detailsText.setTextColor(textColor);
        ((GradientDrawable) button.getBackground().mutate()).setColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));
        button.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonTextColor()));
        memberButton.setTextColor(textColor);

        if (CustomerService.hasCustomerPhone(bizId)) {
            statusText.setText(getResources().getString(R.string.registered_member));
            Cursor customer = CustomerService.queryCustomer(bizId, DeviceInfo.getAndroidId());
            String details = "";
            if (customer != null && customer.moveToFirst()) {
                details = String.format("%s\n%s", customer.getString(customer.getColumnIndex("cust_first_name")), customer.getString(customer.getColumnIndex("cust_phone1"))).trim();
            }
            if (customer != null) {
                customer.close();
            }
            detailsText.setText(details);
            detailsText.setVisibility(View.VISIBLE);
            memberButton.setVisibility(View.GONE);
            button.setText(getResources().getString(R.string.biz_my_details));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCustomerDetails();
                }
            });
        } else {
            statusText.setText(getResources().getString(R.string.required_signup));
            detailsText.setVisibility(View.GONE);
            button.setText(getResources().getString(R.string.menu_label_109));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BizBaseActivity) getActivity()).showCredentials(false);
                }
            });
            memberButton.setVisibility(View.VISIBLE);
            memberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BizBaseActivity) getActivity()).showCredentials(true);
                }
            });
        }
    }

    /** Opens the customer's details form, the screen of the "Customers" view type. */
    private void openCustomerDetails() {
        Bundle extras = new Bundle();
        extras.putString("biz_id", bizId);
        extras.putString("biz_num_mod", bizNumMod);
        extras.putString("modID", "7");
        extras.putString("biz_mod_mod_name", modName);
        extras.putString("ms_level_no", "1");
        extras.putString("md_parent", "0");
        extras.putString("ms_view_type", "Customers");
        extras.putString("fromMenu", "0");
        ((BizBaseActivity) getActivity()).openScreen(extras);
    }

    @Override
    public void onRefresh(int requestCode, Object data) {
        // 83: the sign-up prompt was closed or finished
        if (requestCode == 83 && rootView != null && isAdded()) {
            showRegistration();
        }
    }
}
