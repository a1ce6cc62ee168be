/*
 * Shows the child categories of one market sub category in a vertical list, topped by a header
 * with the category's asset image, a dark gradient and its name. onCreateView reads the
 * CategoryObject from the arguments and keeps its child list. setupRecyclerView then builds a
 * CategoryAdapter over that list with this fragment as click listener, attaches the header and
 * hands the adapter the host's market object. A tapped child opens MarketSimple when a network is
 * connected, and shows the inherited no-internet state otherwise. The host activity must be a
 * MarketActivity, since both paths cast to it.
 */
package com.elroZo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

public class MarketSubCategoryFragment extends LoadingStatusFragment implements CategoryAdapter.CategoryClickListener {

    private boolean refreshNeeded = false;
    CategoryObject subCategory;
    ArrayList<CategoryObject> subCategories;

    private static final boolean assertionsOff;

    static {
        // Set once to true, so the null check in onCreateView is turned off.
        assertionsOff = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Kept in the inherited rootView field as well as in the local variable.
        View rootView = this.rootView = inflater.inflate(R.layout.market_sub_category_frame, container, false);

        // Arguments must hold a serialized CategoryObject under the key subCategory_data.
        subCategory = (CategoryObject) getArguments().getSerializable("subCategory_data");

        if (!assertionsOff && subCategory == null) {
            throw new AssertionError();
        }

        subCategories = subCategory.getSubCategories();

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.subCatList);

        setupRecyclerView(recyclerView);

        return rootView;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        CategoryAdapter adapter = new CategoryAdapter(subCategories, R.layout.market_sub_category_layout,this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Inflated against the list only for its layout params and not added to it; attachHeader
        // below places it in the adapter.
        View view = getActivity().getLayoutInflater().inflate(R.layout.market_sub_category_header, recyclerView, false);
        ImageView image = (ImageView) view.findViewById(R.id.imageView);

        String thumbImage = String.format("file:///android_asset/graphics/category/%s.jpg", subCategory.getId());
        Picasso.with(PaptapApplication.getAppContext()).load(thumbImage).into(image);

        // create a gradient background programatically
        View backgroundView = view.findViewById(R.id.gradiantMarketWrapper);
        if (backgroundView != null) {
            // Fades from fully transparent at the top to mostly opaque black at the bottom, with
            // square corners.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, 0xE6000000});
            gd.setCornerRadius(0f);
            AppUtils.setBackgroundCompat(backgroundView, gd);
        }


        TextView categoryLabel = (TextView) view.findViewById(R.id.catName);
        categoryLabel.setText(subCategory.getName());

        adapter.attachHeader(view, recyclerView);
        // The market object is set before setAdapter, so the adapter already has it for its first
        // bind.
        adapter.market = ((MarketActivity) getActivity()).marketObject;

        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onCategoryClick(CategoryObject category) {

        if (AppUtils.isNetworkConnected(getActivity())) {
            // Open the search screen for the chosen sub category
            Bundle extras = new Bundle();
            // Extras carry the host's biz and market objects, the Search_Fragment name, the tapped
            // category and its name as label; the screen is started for a result with request code
            // 0.
            extras.putSerializable("app_data", ((MarketActivity) getActivity()).bizObject);
            extras.putSerializable("market_data", ((MarketActivity) getActivity()).marketObject);
            extras.putString("fragment", "Search_Fragment");
            extras.putSerializable("subCategory", category);
            extras.putString("label", category.getName());
            Intent searchIntent = new Intent(getContext(), MarketSimple.class);
            searchIntent.putExtras(extras);
            startActivityForResult(searchIntent, 0);
        } else {
            showNoInternet(false);
        }
    }





@Override
public void onPause() {
    super.onPause();
}
}
