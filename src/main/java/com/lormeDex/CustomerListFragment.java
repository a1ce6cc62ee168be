package com.lormeDex;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * The app's customers ("module" "customers") or its chats ("module" "chat"). A customer opens the
 * customer actions screen; a chat opens the conversation.
 */
public class CustomerListFragment extends BaseFormFragment implements View.OnClickListener, CustomerService.ResponseListener {
    static int CUSTOMERS_REQUEST = 602;

    RecyclerView recyclerView;
    CustomerAdapter adapter = null;
    ArrayList<PTCustomer> customers;
    String module = "customers";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        if (args != null && args.getString("module") != null) {
            module = args.getString("module");
        }

        ((MyApp) getActivity()).applyHeaderStyle(false, true);
        ((MyApp) getActivity()).showTitle(getResources().getString(module.equals("chat") ? R.string.chat : R.string.members));
        ((MyApp) getActivity()).hideMenuItems();
        applySpaceHeight();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listBtnList);
        if (customers == null || ((MyApp) getActivity()).dataChanged) {
            ((MyApp) getActivity()).showProgress("");
            new CustomerService(this).fetchCustomers(((MyApp) getActivity()).appData.getAppId(), 0, 1);
        } else {
            setCustomers(null);
        }

        // The toolbar's search asks the server for the customers that match (get_customers' qs).
        ((MyApp) getActivity()).searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                ((MyApp) getActivity()).showProgress("");
                new CustomerService(CustomerListFragment.this).fetchCustomersFiltered(((MyApp) getActivity()).appData.getAppId(), 0, 1, s);
                ((MyApp) getActivity()).searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        ((MyApp) getActivity()).searchMenuItem.setVisible(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        ((MyApp) getActivity()).searchView.setVisibility(View.GONE);
        ((MyApp) getActivity()).searchMenuItem.setVisible(false);
        super.onPause();
    }

    /**
     * A null array keeps the customers already loaded.
     */
    private void setCustomers(JSONArray rows) {
        if (rows != null) {
            customers = CustomerService.parseCustomers(rows);
        }
        adapter = new CustomerAdapter(getActivity(), customers, R.layout.admin_customer_element, module,
                new CustomerAdapter.OnCustomerClickListener() {
                    @Override
                    public void onCustomerClick(PTCustomer customer) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("customer_data", customer);
                        ((MyApp) getActivity()).openFragment(module.equals("chat") ? "ChatFragment" : "CustomerActionsFragment", true, bundle);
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

        TextView noResult = (TextView) getActivity().findViewById(R.id.noSearchResult);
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
        getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
        ((MyApp) getActivity()).resetHeader();
        ((MyApp) getActivity()).showMenuItems();
    }

    @Override
    public void onResponse(int code, Object response) {
        ((MyApp) getActivity()).hideProgress();
        // Code 0 carries an error message.
        if (code == 0) {
            AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) response, "error", false);
        }
        if (code == CUSTOMERS_REQUEST) {
            try {
                String text = response.toString().trim();
                // The list comes as {"rows": [...]} or as a plain array.
                setCustomers(text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).getJSONArray("rows"));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
