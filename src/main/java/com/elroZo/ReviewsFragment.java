/*
 * Shows the business's reviews in a RecyclerView that loads more as the user scrolls. onCreateView
 * fetches the first page with request code 4, unless a list is already held, in which case it
 * rebuilds the view at once. onLoadMore appends a null placeholder row and fetches the next page
 * with code 5 from offset reviewCount. onResult parses both kinds of reply with MarketJsonParser
 * and passes them to showReviews or appendReviews.
 */
package com.elroZo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.Review;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.admin.elements.MarketJsonParser;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ReviewsFragment extends LoadingStatusFragment implements OnMapReadyCallback, devTools.ResultListener {

    /**
     * Null until the first page arrives, and kept when the view is recreated so no new request is
     * made. While a page is loading, its last element is a null placeholder.
     */
    ArrayList<Review> reviews;
    ReviewAdapter reviewAdapter;
    private int reviewCount;

    public ReviewsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.market_review_frame, container, false);

        if (reviews == null) {
            loadReviews(0, 4);
        } else
            showReviews();

        return rootView;
    }

    /**
     * Only the first-page code 4 shows the activity's loading indicator. The offset is sent as
     * limitStart, together with the host's business id.
     */
    private void loadReviews(int offset, int requestCode) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            if (requestCode == 4)
                ((MarketActivity)getActivity()).showLoading();
            new apiClass(requestCode, this, getActivity()).execute(new String[]{
                    String.format("%s/api/app_market.php?action=%s&limitStart=%s&bizid=%s",
                            AppUtils.getPreference("paptapUrl", getActivity()), "getRating", offset,
                            ((MarketActivity) getActivity()).bizObject.getId()), null});
        } else
            showNoInternet(false);
    }

    private void showReviews() {
        RecyclerView reviewsList = (RecyclerView) rootView.findViewById(R.id.reviewsList);
        // An empty first page hides the list and shows the no-result view instead.
        if (reviews.size() > 0) {
            // reviewCount tracks how many items were fetched and is the next offset. It is set
            // from the list size, so calling this again on the same list keeps it correct.
            reviewCount = reviews.size();
            reviewAdapter = new ReviewAdapter(getActivity(), reviews,
                    R.layout.market_review_layout, new ReviewAdapter.ReviewClickListener() {
                @Override
                public void onItemClick(Review item, int position, String action) {
                }
            }, new ReviewAdapter.ReviewLongClickListener() {
                @Override
                public void onItemLongClick(Review item) {
                }
            }, reviewsList, new ReviewAdapter.ReviewLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if(AppUtils.isNetworkConnected(getActivity())) {
                        // The null placeholder goes in before the request, and appendReviews
                        // removes it when the reply arrives.
                        reviews.add(null);
                        reviewAdapter.notifyItemInserted(reviews.size() - 1);

                        loadReviews(reviewCount, 5);
                    }
                    else
                        showNoInternet(false);
                }
            });
            reviewAdapter.marketInfo = ((MarketActivity)getActivity()).marketObject;

            reviewsList.setLayoutManager(new LinearLayoutManager(getContext()));
            reviewsList.setAdapter(reviewAdapter);
        } else {
            rootView.findViewById(R.id.reviewsList).setVisibility(View.GONE);
            rootView.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
        }
    }

    private void appendReviews(ArrayList<Review> moreReviews) {
        // The trailing placeholder is removed first, so notifyItemRemoved gets the new size, which
        // is the placeholder's old index. Each added review advances the offset: 10 loaded plus 10
        // more makes the next offset 20.
        reviews.remove(reviews.size() - 1);
        reviewAdapter.notifyItemRemoved(reviews.size());
        if (null != moreReviews) {
            for (Review rev : moreReviews) {
                reviewCount++;
                reviews.add(rev);
            }
            reviewAdapter.notifyDataSetChanged();
            reviewAdapter.loadingMore = false;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
    }

    @Override
    public void onResult(int requestCode, String result) {
        if (requestCode == 4) {
            try {
                reviews = MarketJsonParser.parseReviews(new JSONArray(result));
                showReviews();
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                // A first page that fails to parse shows the no-result view.
                rootView.findViewById(R.id.reviewsList).setVisibility(View.GONE);
                rootView.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
            }
            super.onResult(requestCode, result);
        }
        if (requestCode == 5) {
            try {
                appendReviews(MarketJsonParser.parseReviews(new JSONArray(result)));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                // A failed page still removes the placeholder. loadingMore is cleared here because
                // appendReviews clears it only when reviews arrived.
                appendReviews(null);
                reviewAdapter.loadingMore = false;
            }
            super.onResult(requestCode, result);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
