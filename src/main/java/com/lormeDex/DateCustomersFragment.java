package com.lormeDex;

import android.os.Bundle;

import com.admin.elements.CustomerService;
import com.biz.dataManagement.PTCalendarClassDate;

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
}
