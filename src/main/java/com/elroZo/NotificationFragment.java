/*
 * Shows a paged list of push notifications fetched from the market server. onCreateView requests
 * the first page with request code 16; onResult parses it, and setupList builds either a
 * MarketAdapter list or an empty-state message. When the adapter asks for more, a null placeholder
 * row is added and the next page is requested with code 9 from rowCount, and appendNotifications
 * swaps that placeholder for the new rows. Tapping a row copies its BookInfo fields into a
 * MarketBizObject and opens it when the device is online.
 */
package com.elroZo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.admin.elements.CustomerService;
import com.admin.elements.MarketJsonParser;
import com.biz.dataManagement.BookInfo;
import com.biz.dataManagement.MarketBizObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationFragment extends LoadingStatusFragment implements devTools.ResultListener {

    MarketAdapter adapter;
    /**
     * Start row for the next page, equal to the number of notifications received so far: a first
     * page of 20 sets it to 20, and a following page of 10 raises it to 30.
     */
    private int rowCount;


    /**
     * Given directly to the adapter. A code-16 response replaces this list, while load-more and
     * appendNotifications change it in place.
     */
    ArrayList<BookInfo> notifications = new ArrayList<BookInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.market_notification_frame, container, false);

        // The host activity must be a MarketSimple, or this cast throws ClassCastException.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((MarketSimple) getActivity()).setSupportActionBar(toolbar);
        if (((MarketSimple) getActivity()).getSupportActionBar() != null) {
            ((MarketSimple) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Code 16 marks the initial load, which shows the activity's loading indicator and leads
        // to setupList. startRow 0 asks for the first page.
        fetchNotifications(0, 16);
        return rootView;
    }


    private void setupList() {
        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.notificationsList);

        // An empty first page shows the noSearchResult text instead of a list, and no adapter or
        // load-more listener is created.
        if (notifications.size() > 0) {
            rowCount = rowCount + notifications.size();
            adapter = new MarketAdapter(getActivity(), notifications, R.layout.market_notification_layout, new MarketAdapter.ItemClickListener() {
                @Override
                public void onItemClick(BookInfo item, int position, String clickedView) {

                    if (AppUtils.isNetworkConnected(getActivity())) {
                        // The item's page count serves as the business id both for registration
                        // and for the MarketBizObject built below.
                        CustomerService.registerCustomerNamed(String.valueOf(item.getPageCount()), "", true);
                        MarketBizObject biz = new MarketBizObject();
                        biz.setBizId(String.valueOf(item.getPageCount()));
                        biz.setBizShortName(item.getAuthor());
                        biz.setBizIcon(item.getPublisher());
                        biz.setMsViewType(item.getSubtitle());
                        biz.setBizLayout(item.getTitle());
                        showLoadingThenOpen(biz,item);
                    } else {
                        showNoInternet(false);
                    }


                }

            }, new MarketAdapter.ItemLongClickListener() {
                @Override
                public void onItemLongClick(BookInfo item) {
                    // long presses are ignored
                }
            }, listView, new MarketAdapter.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        // The placeholder goes in before the request is sent, and
                        // appendNotifications relies on it being the last element.
                        if (notifications.size() > 0) {
                            //null placeholder, removed again when the next page arrives
                            notifications.add(null);
                            fetchNotifications(rowCount, 9);
                        }
                    } else {

                        showNoInternet(false);
                    }
                }
            });
            // The host is cast to MarketActivity here as well, as fetchNotifications does for code
            // 16.
            adapter.marketInfo = ((MarketActivity) getActivity()).marketObject;


            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.noSearchResult).setVisibility(View.GONE);

        } else {

            rootView.findViewById(R.id.notificationsList).setVisibility(View.GONE);
            TextView emptyText =((TextView) rootView.findViewById(R.id.noSearchResult));
            emptyText.setText(getResources().getString(R.string.menu_label_267));
            rootView.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
        }

    }


    /**
     * Runs for code-9 responses after onLoadMore has appended a null. The removed index equals the
     * size left afterwards: with 31 entries including the placeholder, index 30 is removed and
     * notifyItemRemoved(30) is sent. A null newNotes leaves loadingMore unchanged, while an empty
     * list still resets it to false.
     */
    private void appendNotifications(ArrayList<BookInfo> newNotes) {

        if (notifications.size() > 0) {
            //remove the null placeholder
            notifications.remove(notifications.size() - 1);
            adapter.notifyItemRemoved(notifications.size());
        }
        if (newNotes != null) {
            for (BookInfo note : newNotes) {
                rowCount++;
                notifications.add(note);
            }
            adapter.notifyDataSetChanged();
            adapter.loadingMore = false;

        }

    }


    /**
     * requestCode travels through apiClass back to onResult, where 16 replaces the list and 9
     * appends to it. When offline, no request is sent and the no-internet view is shown.
     */
    private void fetchNotifications(int startRow, int requestCode) {

        if (AppUtils.isNetworkConnected(getActivity())) {
            if (requestCode == 16) {
                ((MarketActivity) getActivity()).showLoading();
            }

            apiClass task = new apiClass(requestCode, this, getActivity());


            // The base URL comes from the stored paptapUrl preference. startRow 20, for example,
            // yields action=getNotifications&startRow=20 in the query.
            task.execute(String.format("%s/api/app_market.php?action=%s&startRow=%s", AppUtils.getPreference("paptapUrl", getActivity()), "getNotifications", startRow), null);

        } else {

          showNoInternet(false);

        }

    }


    @Override
    public void onResult(int responseCode, String response) {

        // On a JSON error the list is not built and the earlier notifications stay. super.onResult
        // runs in both outcomes.
        if (responseCode == 16) {

            try {
                notifications = MarketJsonParser.parsePushNotifications(new JSONArray(response));
                setupList();
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            super.onResult(responseCode, response);
        }

        // Code 9 appends a page; a JSON error removes the placeholder row and appends nothing.
        if (responseCode == 9) {

            try {
                appendNotifications(MarketJsonParser.parsePushNotifications(new JSONArray(response)));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                appendNotifications(new ArrayList<BookInfo>());
            }
            super.onResult(responseCode, response);

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
