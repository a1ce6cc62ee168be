/*
 * Shows market categories as pages of a ViewPager and opens a subcategory screen when a page is
 * tapped. The first creation of the view fetches the list with apiClass under result id 10.
 * onResult parses the "data" array into categories and builds the pager. The categories field
 * outlives the view, so later calls to onCreateView reuse it without fetching again.
 */
package com.elroZo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.CategoryObject;
import com.admin.elements.MarketJsonParser;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends LoadingStatusFragment implements CategoryPagerAdapter.CategoryListener, devTools.ResultListener {
    ArrayList<CategoryObject> categories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.market_category_frame, container, false);

        // The null check picks between a fetch and a rebuild. A failed or offline load leaves
        // categories null, so the next view creation tries again.
        if (categories == null) {
            loadCategories();
        } else {
            showCategories();
        }

        return rootView;
    }


    private void showCategories() {
        final ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setPageMargin(0);
        pager.setAdapter(new CategoryPagerAdapter(categories, R.layout.market_category_layout, this));
        // With a page margin of 0 and clipping off, neighbouring pages can draw outside their
        // bounds.
        pager.setClipChildren(false);
    }

    private void loadCategories() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            ((MarketActivity) getActivity()).showLoading();
            // Id 10 is the value onResult checks to route this response.
            apiClass apiClass = new apiClass(10, this, getActivity());
            // This yields "<stored base URL>/api/app_market.php?action=getCategoryList".
            String url = String.format("%s/api/app_market.php?action=%s", AppUtils.getPreference("paptapUrl", getActivity()), "getCategoryList");
            apiClass.execute(url, null);
        } else {
            showNoInternet(false);
        }
    }

    /**
     * This casts the host to MainMarket, while loading casts it to MarketActivity, so both casts
     * must hold for this screen to work.
     */
    private void openSubCategory(CategoryObject categoryObject) {
        Bundle params = new Bundle();
        params.putSerializable("subCategory_data", categoryObject);
        ((MainMarket) getActivity()).showFragment("SubCategory", params);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResult(int resultId, String result) {
        // Results with other ids are ignored completely, including the base handling.
        if (resultId == 10) {

            try {
                JSONObject jObject = new JSONObject(result);
                JSONArray dataArray = jObject.getJSONArray("data");
                categories = MarketJsonParser.parseCategories(dataArray);

                showCategories();
            } catch (JSONException e) {
                // If parsing fails, the pager is not built and categories keeps its previous
                // value.
                ThrowableExtension.printStackTrace(e);
            }

            // Base handling runs for id 10 whether parsing succeeded or not.
            super.onResult(resultId, result);
        }
    }


    @Override
    public void onCategoryClick(CategoryObject category, int position) {
        openSubCategory(category);
    }
}
