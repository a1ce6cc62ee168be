package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.elements.CustomerService;
import com.biz.dataManagement.PTCustomer;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldeto.CustomerAdapter;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customers, each with a switch, that the save button sends back all together: the members of a
 * group (CustomerGroupFragment) or the customers of a class date (DateCustomersFragment). The
 * subclass reads what the list is for from the arguments, which also carry a "title", and makes
 * the load and save requests, whose answers come back under the request codes it passes in.
 */
public abstract class CustomerSwitchFragment extends BaseFormFragment implements View.OnClickListener, CustomerService.ResponseListener {
    private final int loadRequest, saveRequest;

    RecyclerView recyclerView;
    ArrayList<PTCustomer> customers = new ArrayList<>();

    CustomerSwitchFragment(int loadRequest, int saveRequest) {
        this.loadRequest = loadRequest;
        this.saveRequest = saveRequest;
    }

    /**
     * Keeps what the customers are listed for, read from the arguments.
     */
    abstract void readArguments(Bundle args);

    abstract void fetchCustomers(CustomerService service, String bizId);

    /**
     * Sends the customers with their switches as they stand.
     */
    abstract void saveCustomers(CustomerService service, String bizId);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        readArguments(args);

        ((MyApp) getActivity()).applyHeaderStyle(false, true);
        ((MyApp) getActivity()).showTitle(args.getString("title"));
        applySpaceHeight();
        ((MyApp) getActivity()).actionMenuItem.setVisible(false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listBtnList);
        LinearLayout saveButton = (LinearLayout) rootView.findViewById(R.id.btn_save_form);
        saveButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        saveButton.setOnClickListener(this);
        saveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus() && v.isClickable()) {
                    v.performClick();
                }
                return false;
            }
        });

        ((MyApp) getActivity()).showProgress("");
        fetchCustomers(new CustomerService(this), ((MyApp) getActivity()).appData.getAppId());
        return rootView;
    }

    private void showCustomers() {
        CustomerAdapter adapter = new CustomerAdapter(getActivity(), customers, R.layout.admin_cust_group_element, "customers",
                new CustomerAdapter.OnCustomerClickListener() {
                    @Override
                    public void onCustomerClick(PTCustomer customer) {
                    }
                }, new CustomerAdapter.OnCustomerLongClickListener() {
            @Override
            public void onCustomerLongClick(PTCustomer customer) {
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                super.onScrolled(list, dx, dy);
                if (list.computeVerticalScrollOffset() == 0) {
                    fadeOutShade();
                } else {
                    populateForm();
                }
            }
        });

        TextView noResult = (TextView) rootView.findViewById(R.id.noSearchResult);
        if (customers.size() == 0) {
            noResult.setVisibility(View.VISIBLE);
            noResult.setText(getResources().getString(R.string.no_customers));
        } else {
            noResult.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).resetHeader();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save_form) {
            view.setClickable(false);
            saving = true;
            ((MyApp) getActivity()).showProgress("");
            saveCustomers(new CustomerService(this), ((MyApp) getActivity()).appData.getAppId());
        }
        super.onClick(view);
    }

    @Override
    public void onResponse(int code, Object response) {
        ((MyApp) getActivity()).hideProgress();
        if (code == 0) {
            AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) response, "error", false);
            rootView.findViewById(R.id.btn_save_form).setClickable(true);
        }
        if (code == loadRequest) {
            try {
                customers = CustomerService.parseCustomers(new JSONArray(response.toString()));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            showCustomers();
        }
        if (code == saveRequest) {
            ((MyApp) getActivity()).dataChanged = true;
            rootView.findViewById(R.id.btn_save_form).setClickable(true);
            try {
                JSONObject result = new JSONObject(response.toString());
                if (result.getString("code").equals("1")) {
                    AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                } else {
                    int message = getActivity().getResources().getIdentifier(result.getString("message"), "string", getActivity().getPackageName());
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), message != 0 ? getResources().getString(message) : result.getString("message"), "error", false);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
