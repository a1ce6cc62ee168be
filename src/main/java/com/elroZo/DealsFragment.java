/*
 * Loads market deals in pages and shows them in a RecyclerView through DealsAdapter2. The first
 * fetch uses result id 2 with both offsets at 0 and shows the loading view. When the list scrolls
 * to its end, a null placeholder row is added and id 3 fetches the next page, using the current
 * coupon and loyalty counts as offsets. appendDeals removes the placeholder, updates the counts
 * and adds the new deals. The deals list outlives the view, so recreating the view rebuilds the
 * adapter without fetching again.
 */
package com.elroZo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketDealObject;
import com.admin.elements.CustomerService;
import com.admin.elements.MarketJsonParser;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DealsFragment extends LoadingStatusFragment implements devTools.ResultListener {

    ArrayList<MarketDealObject> deals;
    DealsAdapter2 dealsAdapter;

    /**
     * These count the coupon and loyalty deals loaded so far and are sent as the per-type start
     * offsets. Deals of other types are not counted.
     */
    private int couponCount, loyaltyCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.market_deals_frame, container, false);

        if (deals == null) {
            loadDeals(0, 0, 2);
        } else {
            showDeals();
        }

        return rootView;
    }

    private void loadDeals(int couponStart, int loyaltyStart, int requestCode) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            // Only the first load shows the full loading view. Later pages rely on the placeholder
            // row instead.
            if (requestCode == 2) {
                ((MarketActivity) getActivity()).showLoading();
            }
            apiClass apiClass = new apiClass(requestCode, this, getActivity());
            // With 10 coupons and 4 loyalty deals loaded, the URL ends in
            // "action=getDeals&startFromCoupon=10&startFromLoyalty=4".
            String url = String.format("%s/api/app_market.php?action=%s&startFromCoupon=%s&startFromLoyalty=%s", AppUtils.getPreference("paptapUrl", getActivity()), "getDeals", couponStart, loyaltyStart);
            apiClass.execute(url, null);
        } else {
            showNoInternet(false);
        }
    }


    private void showDeals() {

        RecyclerView dealsList = (RecyclerView) rootView.findViewById(R.id.dealsList);


        // An empty list hides the RecyclerView and shows noSearchResult. No adapter is created in
        // that case, so load-more never fires.
        if (deals.size() > 0) {

            // The counts are reset before recounting because showDeals also runs on a recreated
            // view over the existing list.
            couponCount = 0;
            loyaltyCount = 0;
            for (MarketDealObject deal : deals) {
                switch (deal.getDealType()) {
                    case "coupon":
                        couponCount++;
                        break;

                    case "loyalty":
                        loyaltyCount++;
                        break;
                }
            }

            dealsAdapter = new DealsAdapter2(getActivity(), deals, R.layout.market_deals_layout_card, new DealsAdapter2.DealClickListener() {
                @Override
                public void onDealClick(MarketDealObject deal, int position, String type) {
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        // The business is registered as a customer before it opens, and this
                        // happens only when online.
                        CustomerService.registerCustomerNamed(String.valueOf(deal.getBizId()), "", true);
                        // The deal's fields are copied into a MarketBizObject. The action becomes
                        // "open_coupon" or "open_loyalty" depending on the deal type.
                        MarketBizObject bizObject = new MarketBizObject();

                        bizObject.setBizId(deal.getBizId());
                        bizObject.setName(deal.getBizShortName());
                        bizObject.setIcon(deal.getBizIcon());
                        bizObject.setBizAppId(deal.getBizAppId());
                        bizObject.setBizAppUrl(deal.getBizAppUrl());
                        bizObject.setAction(String.format("open_%s", deal.getDealType()));
                        bizObject.setActionId(deal.getDealId());
                        bizObject.setActionTitle(deal.getDealTitle());
                        bizObject.setDealTerms(deal.getDealTerms());
                        bizObject.setDealDescription(deal.getDealDescription());

                        openBiz(bizObject);
                    } else {
                        showNoInternet(false);
                    }

                }
            }, new DealsAdapter2.DealLongClickListener() {
                @Override
                public void onDealLongClick(MarketDealObject deal) {

                }
            }, dealsList, new DealsAdapter2.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        // a null entry shows the loading row until the next page arrives
                        deals.add(null);
                        dealsAdapter.notifyItemInserted(deals.size() - 1);
                        // Id 3 sends the response to appendDeals instead of replacing the list.
                        loadDeals(couponCount, loyaltyCount, 3);
                    } else {
                        showNoInternet(false);
                    }
                }
            });

            dealsList.setLayoutManager(new LinearLayoutManager(getContext()));
            dealsList.setAdapter(dealsAdapter);
        } else {
            rootView.findViewById(R.id.dealsList).setVisibility(View.GONE);
            rootView.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
        }
    }

    private void appendDeals(ArrayList<MarketDealObject> newDeals) {
        // The last entry must be the null placeholder from onLoadMore. After removal, deals.size()
        // equals the placeholder's old index, which is what notifyItemRemoved needs.
        deals.remove(deals.size() - 1);
        dealsAdapter.notifyItemRemoved(deals.size());

        // When newDeals is null, only the placeholder is removed.
        if (newDeals != null) {
            for (MarketDealObject deal : newDeals) {
                switch (deal.getDealType()) {
                    case "coupon":
                        couponCount++;
                        break;

                    case "loyalty":
                        loyaltyCount++;
                        break;

                }
                // The counts grow with each appended deal, so the next request starts after
                // everything loaded so far.
                deals.add(deal);
            }


            // loadingMore is cleared only after the new rows are in place. An empty page also
            // clears it.
            dealsAdapter.notifyDataSetChanged();
            dealsAdapter.loadingMore = false;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResult(int resultId, String result) {

        // Id 2 replaces the whole list.
        if (resultId == 2) {
            try {
                JSONArray deals_array = new JSONArray(result);
                deals = MarketJsonParser.parseDealObjects(deals_array);

                showDeals();
            } catch (JSONException e) {
                // If the first page fails to parse, deals stays null, and the next view creation
                // fetches again.
                ThrowableExtension.printStackTrace(e);
            }

            super.onResult(resultId, result);
        }

        // A parse error on a later page drops the null loading row and lets paging try again.
        if (resultId == 3) {
            try {
                JSONArray deals_array = new JSONArray(result);
                ArrayList<MarketDealObject> moreDeals = MarketJsonParser.parseDealObjects(deals_array);
                appendDeals(moreDeals);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                appendDeals(new ArrayList<MarketDealObject>());
            }

            // Base handling runs for both ids, after the list has been updated.
            super.onResult(resultId, result);
        }

    }
}
