/*
 * Shows a product's categories as a list of switch rows and saves them through StoreOrderApi.
 * onCreateView reads the product from the fragment arguments and sets up the host activity's
 * header and the save button. It then calls hideAllSections, which builds the list. The list held
 * in categories is the one reference given to both the adapter and saveProductCategories. A save
 * disables the button and shows the loader; onResponse hides the loader and re-enables the button
 * when the response code is 0 or 5.
 */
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

import com.meldeto.CategoryAdapter;
import com.admin.elements.StoreOrderApi;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.PTProductObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductGroupFragment extends BaseFormFragment implements View.OnClickListener, StoreOrderApi.Callback {
    /**
     * Holds whatever product.getCategories() returned; this one reference feeds both the adapter
     * and the save request.
     */
    ArrayList<CategoryObject> categories;
    CategoryAdapter adapter = null;
    PTProductObject product;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before the base call, so it is already set when super.onCreateView
        // runs.
        rootView = inflater.inflate( R.layout.admin_cust_group_fragment, container, false );
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle arguments = getArguments();
        // Requires arguments holding a PTProductObject under "product_data": with no arguments
        // this line throws a NullPointerException, and with no product the next line does.
        product = (PTProductObject) arguments.getSerializable("product_data");
        categories = product.getCategories();

        ((MyApp)getActivity()).configureHeader(false, true);
        ((MyApp)getActivity()).setHeaderTitle(arguments.getString("title"));
        applySpaceHeight();
        ((MyApp)getActivity()).headerMenuItem.setVisible(false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listBtnList);

        LinearLayout linearSave = (LinearLayout) rootView.findViewById(R.id.btn_save_form);
        linearSave.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        linearSave.setOnClickListener(this);
        // On ACTION_UP, a view without focus is clicked programmatically. Returning false leaves
        // the event to the view's normal touch handling.
        linearSave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if (!v.hasFocus()) {
                        v.performClick();
                    }
                }
                return false;
            }
        });

        // Despite its name, this call sets the empty-list message and builds the list.
        hideAllSections();
        return rootView;
    }

    private void hideAllSections() {
        try {
            // An empty list shows the no_category text in the noSearchResult view; otherwise that
            // view is removed from the layout with GONE.
            if (categories.size() == 0) {
                rootView.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView)rootView.findViewById(R.id.noSearchResult)).setText(getResources().getString( R.string.no_category ));
            }else{
                rootView.findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception e) {}

        // Both listeners have empty bodies, so taps and long presses on a row do nothing here.
        adapter = new CategoryAdapter(getActivity(), categories,
                R.layout.admin_one_line_switcher,
                new CategoryAdapter.CategoryClickListener() {
                    @Override
                    public void onItemClick(CategoryObject p) {
                    }
                }, new CategoryAdapter.CategoryLongClickListener() {
                    @Override
                    public void onItemLongClick(CategoryObject p) {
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
                // Runs on every scroll event: a list back at the very top calls fadeOutShade, and
                // any other offset calls populateForm.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    fadeOutShade();
                }else{
                    populateForm();
                }
            }
        });

        ((MyApp)getActivity()).hideLoader();
    }

    private void validateAndSave(){

        ((MyApp)getActivity()).showLoader("");
        // Passing this fragment as the callback routes the server result to onResponse.
        StoreOrderApi storeOrder = new StoreOrderApi(getActivity(), this);

        storeOrder.saveProductCategories( ((MyApp)getActivity()).bizData.getBizId(), product.getProductId(),  categories );
    }

    @Override
    public void onDetach() {
        // Restores the header that onCreateView reconfigured and shows the menu item it hid.
        super.onDetach();
        ((MyApp)getActivity()).resetHeader();
        ((MyApp)getActivity()).headerMenuItem.setVisible(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_form:
                // The button stays unclickable until onResponse re-enables it for response code 0
                // or 5, which blocks repeated saves while a request is pending.
                v.setClickable( false );
                saving = true;
                validateAndSave();
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onResponse(int responseCode, Object data) {
        // The answer may come after the screen was left; there is nothing left to show it on.
        if (getActivity() == null) return;
        ((MyApp)getActivity()).hideLoader();

        // For code 0, data is cast to String and shown as an error toast. Any other type would
        // throw ClassCastException.
        if( responseCode == 0 ){
            AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) data, "error", false);
            rootView.findViewById(R.id.btn_save_form).setClickable( true );
        }

        // For code 5, dataChanged is set and the body is parsed as JSON. The snackbar appears only
        // when "code" is the string "1". A missing "code" key throws JSONException, which is only
        // logged.
        if( responseCode == 5 ){
            ((MyApp)getActivity()).dataChanged = true;
            rootView.findViewById(R.id.btn_save_form).setClickable( true );
            try {
                JSONObject jsonObj = new JSONObject(data.toString());
                String status = jsonObj.getString("code");
                if( status.equals("1") ){
                    AppUtils.showSnackbar(rootView, getResources().getString( R.string.forms_saved ), R.color.white, Color.BLUE);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
