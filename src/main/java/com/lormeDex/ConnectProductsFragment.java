package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.CategoryProductAdapter;
import com.admin.elements.StoreOrderApi;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.PTProductObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the products of one category, loaded when the view is created and sent back to the server
 * with the save button.
 */
public class ConnectProductsFragment extends BaseFormFragment implements View.OnClickListener, StoreOrderApi.Callback {

    RecyclerView recyclerView;
    ArrayList<PTProductObject> products;
    CategoryObject category;

    CategoryProductAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle arguments = getArguments();
        // The category must be in the arguments; its id is used both to load and to save, so a
        // missing one fails here on first use.
        category = (CategoryObject) arguments.getSerializable("category_data");

        ((MyApp) getActivity()).configureHeader(false, true);
        ((MyApp) getActivity()).setHeaderTitle(arguments.getString("title"));
        applySpaceHeight();

        ((MyApp) getActivity()).actionMenuItem.setVisible(false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listBtnList);
        LinearLayout saveBtn = (LinearLayout) rootView.findViewById(R.id.btn_save_form);
        saveBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

        saveBtn.setOnClickListener(this);
        saveBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Forwards a lift to a click only when the button is clickable and lacks focus;
                // returning false lets normal touch handling go on as well.
                if ((event.getAction() == MotionEvent.ACTION_UP) && !v.hasFocus() && v.isClickable()) {
                    v.performClick();
                }
                return false;
            }
        });

        ((MyApp) getActivity()).showProgress("");
        StoreOrderApi storeOrderApi = new StoreOrderApi(getActivity(), this);
        storeOrderApi.loadCategoryProducts(category.getId());

        return rootView;
    }


    /**
     * A null array keeps the current products; the adapter is rebuilt either way.
     */
    private void loadProducts(JSONArray jsonArray) {

        if (jsonArray != null) {

            products = StoreOrderApi.parseProducts(jsonArray);
        }

        adapter = new CategoryProductAdapter(getActivity(), products, R.layout.admin_cat_prod_element, new CategoryProductAdapter.OnProductClickListener() {
            @Override
            public void onProductClick(PTProductObject product) {

            }

        }, new CategoryProductAdapter.OnProductLongClickListener() {
            @Override
            public void onProductLongClick(PTProductObject product) {

            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    fadeOutShade();
                } else {
                    populateForm();
                }
            }
        });

        // Despite its name, validateAndSave only toggles the empty-list message and saves nothing.
        validateAndSave();

        ((MyApp) getActivity()).hideProgress();

    }


    /**
     * Despite its name, this sends the current product list for the category to the server; the
     * result returns as call type 12.
     */
    private void hideAllSections() {

        ((MyApp) getActivity()).showProgress("");
        StoreOrderApi storeOrderApi = new StoreOrderApi(getActivity(), this);

        storeOrderApi.saveCategoryProducts(((MyApp) getActivity()).appData.getAppId(), category.getId(), products);
    }

    private void validateAndSave() {

        try {

            // A null product list throws here and the exception is swallowed, so the message is
            // left unchanged.
            if (products.size() == 0) {

                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.no_products));
            } else {

                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception e) {}

    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).resetHeader();
        ((MyApp) getActivity()).actionMenuItem.setVisible(true);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_save_form) {

            // The button is disabled until a response arrives; call types 0 and 12 re-enable it.
            v.setClickable(false);
            saving = true;
            hideAllSections();
        }
        super.onClick(v);
    }

    @Override
    public void onResponse(int callType, Object apiResult) {

        ((MyApp) getActivity()).hideProgress();

        // Call type 0 carries an error message string in apiResult.
        if (callType == 0) {

            AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) apiResult, "error", false);
            rootView.findViewById(R.id.btn_save_form).setClickable(true);
        }

        // Call type 12 is the save result. dataChanged is set even when the server rejects the
        // save, so list screens refetch on return.
        if (callType == 12) {

            ((MyApp) getActivity()).dataChanged = true;
            rootView.findViewById(R.id.btn_save_form).setClickable(true);

            try {
                JSONObject jObject = new JSONObject(apiResult.toString());
                // A code of "1" means saved; any other code names a string resource in "message".
                if (jObject.getString("code").equals("1")) {

                    AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);

                } else {

                    int resId = getActivity().getResources().getIdentifier(jObject.getString("message"), "string", getActivity().getPackageName());
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), resId != 0 ? getResources().getString(resId) : jObject.getString("message"), "error", false);
                }

            } catch (JSONException e) {

                ThrowableExtension.printStackTrace(e);
            }


        }

        // Call type 11 is the product list loaded for the category.
        if (callType == 11) {

            try {
                loadProducts(new JSONArray(apiResult.toString()));

            } catch (JSONException e) {

                ThrowableExtension.printStackTrace(e);
            }

        }
    }

}
