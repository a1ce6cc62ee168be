/*
 * Fetches the featured market data with one asynchronous request (identifier 1) and, from the JSON
 * reply, builds an editors' pager and three horizontal grids for ranked apps, rated apps and
 * deals. When the lists already exist, for example because the fragment kept its fields while its
 * view was recreated, the views are rebuilt from them without a network call. App clicks go to
 * openMainApp. A deal click instead builds a launch entry from the deal's fields and passes it to
 * showLoading, and this also needs a network connection.
 */
package com.elroZo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.admin.elements.CustomerService;
import com.admin.elements.MarketJsonParser;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketDealObject;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.paptap.pt318311.R;
import com.viewpagerindicator.CirclePageIndicator;

import app.device.DeviceInfo;
import devTools.AppUtils;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedFragment extends LoadingStatusFragment implements MarketPagerAdapter.PagerItemClickListener, devTools.ResultListener {

    ArrayList<MarketBizObject> editorsApps;
    ArrayList<MarketBizObject> ratedApps;
    ArrayList<MarketDealObject> deals;
    ArrayList<MarketBizObject> rankedApps;
    DealsAdapter dealsAdapter;
    AppGridAdapter ratedAdapter;
    AppGridAdapter rankedAdapter;
    /**
     * Shared by the pager only, with a height tied to the screen width.
     */
    LayoutParams layoutParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.market_featured_frame, container, false);
        layoutParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // For example, a screenWidth of 1080 gives 972 px; intValue truncates any fraction.
        layoutParams.height = ((Double) (DeviceInfo.screenWidth * .90)).intValue();

        // Only editorsApps is checked, so all four lists are expected to be assigned together in
        // onResult.
        if (editorsApps == null)
            loadFeatured();
        else {
            setupEditorsPager();
            setupRankedGrid();
            setupRatedGrid();
            setupDealsGrid();
        }

        // An inactive market shows the service-unavailable state whether or not the data loaded.
        if (!((MarketActivity) getActivity()).marketObject.isActive())
            showServiceUnavailable(true);

        return rootView;
    }

    private void setupEditorsPager() {
        ViewPager mPager = (ViewPager) rootView.findViewById(R.id.pager);
        mPager.setPageMargin(0);
        mPager.setAdapter(new MarketPagerAdapter(editorsApps, R.layout.market_editors_ch_layout, this));
        mPager.setLayoutParams(layoutParams);
        // Turning off child clipping lets neighbouring pages draw outside the pager's bounds.
        mPager.setClipChildren(false);

        CirclePageIndicator mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        // The accent colour string is parsed here and throws if it is malformed.
        mIndicator.setFillColor(Color.parseColor(((MarketActivity) getActivity()).marketObject.getAccentColor()));
        mIndicator.setPageColor(ContextCompat.getColor(getActivity(), R.color.market_dark_gray_color));
        mIndicator.setStrokeColor(ContextCompat.getColor(getActivity(), R.color.market_dark_gray_color));
        mIndicator.setViewPager(mPager);
    }

    private void setupRankedGrid() {
        // This layout name makes AppGridAdapter show the rank halved instead of the user rating.
        rankedAdapter = new AppGridAdapter(rankedApps, "market_ranked_layout", ((MarketActivity) getActivity()).marketObject.getAccentColor());
        TwoWayGridView gridView = (TwoWayGridView) rootView.findViewById(R.id.gridviewTopRanked);
        gridView.setAdapter(rankedAdapter);
        gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes this fragment's own list, because the adapter's getItem
                // returns only the position.
                openMainApp(rankedApps.get(position));
            }
        });
    }

    private void setupRatedGrid() {
        ratedAdapter = new AppGridAdapter(ratedApps, "market_rated_layout", ((MarketActivity) getActivity()).marketObject.getAccentColor());
        TwoWayGridView gridView = (TwoWayGridView) rootView.findViewById(R.id.gridviewTopRated);
        gridView.setAdapter(ratedAdapter);
        gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view,
                                    int position, long id) {
                openMainApp(ratedApps.get(position));
            }
        });
    }

    private void setupDealsGrid() {
        dealsAdapter = new DealsAdapter(deals, "market_deals_layout");
        TwoWayGridView gridView = (TwoWayGridView) rootView.findViewById(R.id.gridviewTopDeals);
        gridView.setAdapter(dealsAdapter);
        gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view,
                                    int position, long id) {
                // Without a connection, the no-internet state is shown and nothing is launched.
                if (AppUtils.isNetworkConnected(getActivity())) {
                    CustomerService.registerCustomerNamed(String.valueOf(deals.get(position).getBizId()), "", true);
                    MarketBizObject biz = new MarketBizObject();
                    biz.setBizId(deals.get(position).getBizId());
                    biz.setName(deals.get(position).getBizShortName());
                    biz.setIcon(deals.get(position).getBizIcon());
                    biz.setLaunchInfo(deals.get(position).getLaunchInfo());
                    biz.setLaunchData(deals.get(position).getLaunchData());
                    // The action encodes the deal id; for example, deal id 42 gives "open_42".
                    biz.setAction(String.format("open_%s", deals.get(position).getDealId()));
                    biz.setActionTitle(deals.get(position).getDealTitle());
                    biz.setDealText(deals.get(position).getDealText());
                    biz.setDealImage(deals.get(position).getDealImage());
                    biz.setDealLink(deals.get(position).getDealLink());
                    showLoading(biz);
                } else {
                    showNoInternet(false);
                }
            }
        });
    }

    private void loadFeatured() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            ((MarketActivity) getActivity()).showLoading();
            // Identifier 1 tags this request so that onResult can match the reply.
            apiClass api = new apiClass(1, this, getActivity());
            // The base URL comes from the stored "paptapUrl" preference, with getMarketFeatured as
            // the action query value.
            api.execute(new String[]{String.format("%s/api/app_market.php?action=%s",
                    AppUtils.getPreference("paptapUrl", getActivity()), "getMarketFeatured"), null});
        } else {
            showNoInternet(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResult(int identifier, String result) {
        // Replies with any other identifier are ignored and not passed to the superclass.
        if (identifier == 1) {
            try {
                JSONObject json = new JSONObject(result);
                editorsApps = MarketJsonParser.parseBizObjects(json.getJSONArray("editors_app"));
                rankedApps = MarketJsonParser.parseBizObjects(json.getJSONArray("ranked_app"));
                ratedApps = MarketJsonParser.parseBizObjects(json.getJSONArray("rated_app"));
                deals = MarketJsonParser.parseDealObjects(json.getJSONArray("deals"));

                setupEditorsPager();
                setupRankedGrid();
                setupRatedGrid();
                setupDealsGrid();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onResult(identifier, result);
        }
    }

    @Override
    public void onItemClick(MarketBizObject biz, int position) {
        openMainApp(biz);
    }


}
