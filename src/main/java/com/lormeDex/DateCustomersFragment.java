package com.lormeDex;

import android.os.Bundle;

import com.admin.elements.CustomerService;
import com.biz.dataManagement.PTCalendarClassDate;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customers booked on one date of a class ("date_data", with a "title"):
 * each customer's switch says whether the customer takes part, and the save button sends them all.
 */
public class DateCustomersFragment extends CustomerSwitchFragment {
    static int LOAD_REQUEST = 3, SAVE_REQUEST = 4;

    PTCalendarClassDate date;

    public DateCustomersFragment() {
        super(LOAD_REQUEST, SAVE_REQUEST);
    }

    @Override
    void readArguments(Bundle args) {
        date = (PTCalendarClassDate) args.getSerializable("date_data");
    }

    @Override
    void fetchCustomers(CustomerService service, String bizId) {
        service.fetchDateCustomers(bizId, date.getRecordID());
    }

    @Override
    void saveCustomers(CustomerService service, String bizId) {
        service.saveDateCustomers(bizId, date.getRecordID(), customers, date.getClassId());
    }

    @Override
    public void onResponse(int code, Object response) {
        super.onResponse(code, response);
        // Once saved, the class screen's date shows the customers that take part.
        if (code == SAVE_REQUEST) {
            try {
                if (new JSONObject(response.toString()).getString("code").equals("1")) {
                    ((ClassFragment) getFragmentManager().findFragmentByTag("ClassFragment")).setDateCustomers(customers);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
