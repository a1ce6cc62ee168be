package com.lormeDex;

import android.os.Bundle;

import com.admin.elements.CustomerService;
import com.biz.dataManagement.CustomerGroup;

/**
 * The customers of one group ("group_data", with a "title"): each customer's switch says whether
 * the customer is in the group, and the save button sends them all.
 */
public class CustomerGroupFragment extends CustomerSwitchFragment {
    static int LOAD_REQUEST = 1, SAVE_REQUEST = 2;

    CustomerGroup group;

    public CustomerGroupFragment() {
        super(LOAD_REQUEST, SAVE_REQUEST);
    }

    @Override
    void readArguments(Bundle args) {
        group = (CustomerGroup) args.getSerializable("group_data");
    }

    @Override
    void fetchCustomers(CustomerService service, String bizId) {
        service.fetchGroupCustomers(bizId, group.getId());
    }

    @Override
    void saveCustomers(CustomerService service, String bizId) {
        service.saveGroupCustomers(bizId, group.getId(), customers);
    }
}
