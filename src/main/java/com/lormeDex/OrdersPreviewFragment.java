/*
 * Shows the shop's orders in a RecyclerView and lets the admin change an order's status or payment
 * status, or open its details. Orders come from StoreOrderApi on first show or when the activity's
 * dataChanged flag is set; otherwise the cached orders list is shown again. All replies reach
 * onResponse, which routes by request code to a full load, a page append or one of the two status
 * updates. The status updates rely on selectedOrder, selectedPosition, selectedStatus and
 * selectedStatusName, which the popup's OK button sets just before it sends its request.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meldeto.OrderAdapter;
import com.admin.elements.StoreOrderApi;
import com.biz.dataManagement.PTOrderObject;
import com.paptap.pt318311.R;
import devTools.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersPreviewFragment extends BaseFormFragment implements View.OnClickListener, StoreOrderApi.Callback {

    /**
     * onResponse tells the first load and the next-page loads apart by these codes; the page code
     * is passed to loadOrdersPage explicitly.
     */
    static int ordersRequestCode = 13;
    static int moreOrdersRequestCode = 15;

    /**
     * Backs the adapter and outlives the view, so reopening the screen can skip the network.
     * During a page load its last element is a null placeholder.
     */
    ArrayList<PTOrderObject> orders;
    /**
     * Holds only the most recently parsed page before it is appended to orders.
     */
    ArrayList<PTOrderObject> moreOrders;

    ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    OrderAdapter adapter = null;
    RecyclerView recyclerView;
    /**
     * The order whose popup is open; together with selectedPosition it is updated in onResponse
     * once the server answers.
     */
    private PTOrderObject selectedOrder;
    private String selectedStatus;
    /**
     * Starts at 0 and is overwritten each time an edit or payment popup opens.
     */
    private int selectedPosition = 0;
    private String selectedStatusName;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get arguments
        getArguments();
    }


    // inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setAdminHeader(false, true);
        ((MyApp) getActivity()).setAdminTitle(getResources().getString(R.string.shop_orders));
        ((MyApp) getActivity()).showAdminToolbar();
        ((MyApp) getActivity()).showAdminMenu();
        applySpaceHeight();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listBtnList);
        // Fetch when nothing is cached yet or the activity marks data as changed.
        if (orders == null || ((MyApp) getActivity()).dataChanged) {
            ((MyApp) getActivity()).showLoader("");
            // Offset 0 asks for the first page; the loader shown above is hidden at the end of
            // loadOrders.
            new StoreOrderApi(getActivity(), this).loadOrders(0);
        } else {
            loadOrders(null);
        }

        return rootView;
    }


    /**
     * Builds a fresh adapter over orders each time it runs. A non-null array is saved through
     * StoreOrderApi and parsed into a new orders list; null keeps the current list, so orders must
     * already be non-null.
     */
    private void loadOrders(JSONArray result) {

        if (result != null) {
            StoreOrderApi.saveOrders(result);
            orders = StoreOrderApi.parseOrders(result);
        }

        adapter = new OrderAdapter(getActivity(), orders, R.layout.admin_preview_order_element,

                new OrderAdapter.OnOrderActionListener() {
                    // The adapter reports taps with an action name: edit, payment_edit or details.
                    // Any other name does nothing here.
                    @Override public void onOrderAction(PTOrderObject order, int position, String actionName) {

                        //Edit order status
                        if (actionName.equals("edit")) {
                            selectedPosition = position;
                            selectedOrder = order;

                            //Open the popup and inflate its content into the popup container
                            ((MyApp) getActivity()).showPopup("", true);
                            LinearLayout viewGroup = (LinearLayout) getActivity().findViewById(R.id.popupData);
                            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                            // With attachToRoot true, inflate returns viewGroup itself, so
                            // popupView is the whole popup container and the lookups below search
                            // all of it.
                            LinearLayout popupView = (LinearLayout) layoutInflater.inflate(R.layout.admin_popup_edit_order, viewGroup, true);

                            //Replace the order number in the popup
                            ((TextView) popupView.findViewById(R.id.header)).setText(getResources().getString(R.string.edit_status_header).replace("#order_number#", order.getOrderLongID()));

                            //Show proper radio button
                            final RadioGroup radioGroup = (RadioGroup) popupView.findViewById(R.id.radioGroupBox);
                            ((RadioButton) radioGroup.getChildAt(Integer.parseInt(order.getOrderStatus()) - 1)).setChecked(true);

                            //OK button
                            ImageView btn = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                            // The OK button belongs to the shared popup, so each popup replaces
                            // its listener; the listener captures this popup's radio group and
                            // order.
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    if (AppUtils.isNetworkConnected(getContext())) {
                                        //Send API request
                                        int idx = radioGroup.indexOfChild(popupView.findViewById(radioGroup.getCheckedRadioButtonId()));
                                        // Radio children map to 1-based status IDs: the third
                                        // button, idx 2, sends "3", and the popup pre-checks child
                                        // status minus one the same way.
                                        String status = String.valueOf(idx + 1);
                                        String statusName = ((RadioButton) radioGroup.getChildAt(idx)).getText().toString();
                                        // Kept for onResponse, which writes them into the order
                                        // only after the reply arrives.
                                        selectedStatus = status;
                                        selectedStatusName = statusName;
                                        ((MyApp) getActivity()).showLoader("");
                                        new StoreOrderApi(OrdersPreviewFragment.this).requestOrderStatus(
                                                ((MyApp) getActivity()).appData.getBizId(),
                                                order.getOrderServerID(),
                                                status
                                        );
                                    } else {
                                        AppUtils.showToastDefault(
                                                getActivity(),
                                                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                                getResources().getString(R.string.no_internet),
                                                "error");
                                    }
                                }
                            });
                        }

                        //Edit payment status
                        if (actionName.equals("payment_edit")) {
                            selectedPosition = position;
                            selectedOrder = order;

                            //Open the popup and inflate its content into the popup container
                            ((MyApp) getActivity()).showPopup("", true);
                            LinearLayout viewGroup = (LinearLayout) getActivity().findViewById(R.id.popupData);
                            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                            LinearLayout popupView = (LinearLayout) layoutInflater.inflate(R.layout.admin_popup_edit_paid, viewGroup, true);

                            //Replace the order number in the popup
                            ((TextView) popupView.findViewById(R.id.header)).setText(getResources().getString(R.string.edit_payment_status_header).replace("#order_number#", order.getOrderLongID()));

                            //Show proper radio button
                            final RadioGroup radioGroup = (RadioGroup) popupView.findViewById(R.id.radioGroupBox);
                            ((RadioButton) radioGroup.getChildAt(Integer.parseInt(order.getPaymentStatusId()))).setChecked(true);

                            //OK button
                            ImageView btn = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    if (AppUtils.isNetworkConnected(getContext())) {
                                        //Send API request
                                        int idx = radioGroup.indexOfChild(popupView.findViewById(radioGroup.getCheckedRadioButtonId()));
                                        // Payment status IDs are 0-based, unlike order status: the
                                        // first button, idx 0, sends "0", matching the pre-check
                                        // of child paymentStatusId.
                                        String status = String.valueOf(idx);
                                        String statusName = ((RadioButton) radioGroup.getChildAt(idx)).getText().toString();
                                        selectedStatus = status;
                                        selectedStatusName = statusName;
                                        ((MyApp) getActivity()).showLoader("");
                                        new StoreOrderApi(OrdersPreviewFragment.this).requestOrderPaymentStatus(
                                                ((MyApp) getActivity()).appData.getBizId(),
                                                order.getOrderServerID(),
                                                status
                                        );
                                    } else {
                                        AppUtils.showToastDefault(
                                                getActivity(),
                                                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                                getResources().getString(R.string.no_internet),
                                                "error");
                                    }
                                }
                            });
                        }


                        //Show Order details
                        if (actionName.equals("details")) {
                            ((MyApp) getActivity()).setAdminTitle(String.format("%s %s",
                                    getResources().getString(R.string.menu_label_375),
                                    order.getOrderLongID()
                            ));

                            // Arguments for the order info screen. The order itself travels as a
                            // Serializable, and modID and payment_status are fixed values.
                            Bundle args = new Bundle();
                            args.putString("Label", "");
                            args.putString("Layout", "order");
                            args.putString("ms_view_type", "Order_info");
                            args.putString("modID", "9");
                            args.putString("biz_id", ((MyApp) getActivity()).appData.getBizId());
                            args.putString("biz_num_mod", ((MyApp) getActivity()).appData.getBizNumMod());
                            args.putString("biz_mod_mod_name", String.format("%s %s",
                                    getResources().getString(R.string.menu_label_375),
                                    order.getOrderLongID()
                            ));
                            args.putSerializable("order_data", order);
                            args.putString("payment_status", "1");
                            ((MyApp) getActivity()).openFragment("Order_info_Fragment", true, args);
                        }
                    }
                },

                new OrderAdapter.OnOrderLongClickListener() {
                    // Long clicks are accepted and ignored.
                    @Override public void onOrderLongClick(PTOrderObject order) {
                    }
                },

                recyclerView,

                new OrderAdapter.OnLoadMoreListener() {
                    // A null row is appended as the loading indicator before the request. The
                    // offset is the count of real orders: with 20 loaded, the list grows to 21 and
                    // offset is 20. The reply comes back under moreOrdersRequestCode.
                    @Override public void onLoadMore() {
                        orders.add(null);
                        adapter.notifyItemInserted(orders.size() - 1);
                        int offset = orders.size() - 1;
                        new StoreOrderApi(getActivity(), OrdersPreviewFragment.this).loadOrdersPage(offset, moreOrdersRequestCode);
                    }
                }
        );

        adapter.hidePadding = true;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A scroll offset of 0 means the list is at the top, which fades the shade; any
                // other offset calls populateForm.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    fadeOutShade();
                } else {
                    populateForm();
                }
            }
        });


        // Shows or hides the empty-list message for the rebuilt list before the loader goes away.
        hideAllSections();
        ((MyApp) getActivity()).hideLoader();

    }

    /**
     * Expects the null placeholder from onLoadMore as the last element and removes it first. The
     * removal index is the new size, e.g. 21 elements with the placeholder at 20 leave size 20 and
     * notify position 20. Parsed orders are then appended and adapter.loading is cleared so the
     * adapter may ask for another page.
     */
    private void appendOrders(JSONArray result) {
        orders.remove(orders.size() - 1);
        adapter.notifyItemRemoved((orders.size()));

        if (result != null) {
            moreOrders = StoreOrderApi.parseOrders(result);

            for (PTOrderObject o : moreOrders) {
                orders.add(o);
            }

            adapter.notifyDataSetChanged();
            adapter.loading = false;
        }
    }

    /**
     * Views are looked up in the activity. Any exception, such as a missing view or a null orders
     * list, is swallowed and leaves the message as it was.
     */
    private void hideAllSections() {

        try {

            if (orders.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_376));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }

    }

    // onPause of the fragment.
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        // Leaving the screen hides the admin menu and toolbar that onCreateView showed.
        super.onDetach();
        ((MyApp) getActivity()).hideAdminMenu();
        ((MyApp) getActivity()).hideAdminToolbar();
    }

    @Override public void onResponse(int requestCode, Object reply) {

        //Orders request
        if (requestCode == ordersRequestCode) {

            try {
                // The reply's text is parsed as a JSON array of orders; a parse failure falls to
                // the catch below.
                JSONArray json = new JSONArray(reply.toString());
                loadOrders(json);
            } catch (JSONException e) {
                e.printStackTrace();
                // On an unreadable first load, an empty list stands in when nothing is cached, so
                // loadOrders can build the adapter and the empty message is shown.
                if (orders == null) {
                    orders = new ArrayList<>();
                }
                loadOrders(null);
            }
        }

        //Paginated orders request
        if (requestCode == moreOrdersRequestCode) {

            try {
                JSONArray json = new JSONArray(reply.toString());
                appendOrders(json);
            } catch (JSONException e) {
                e.printStackTrace();
                // An empty array still removes the placeholder row and clears the adapter's
                // loading flag.
                appendOrders(new JSONArray());
            }
        }

        //Order status updated
        if (requestCode == orderStatusRequestCode) {
            ((MyApp) getActivity()).closePopup();
            // The choice saved when OK was pressed is written to the held order and to the list
            // entry at selectedPosition, then the whole list redraws.
            selectedOrder.setOrderStatus(selectedStatus);
            selectedOrder.setOrderStatusName(selectedStatusName);
            orders.get(selectedPosition).setOrderStatus(selectedStatus);
            orders.get(selectedPosition).setOrderStatusName(selectedStatusName);
            adapter.notifyDataSetChanged();
            AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
            ((MyApp) getActivity()).hideLoader();
        }

        //Payment status updated
        if (requestCode == codeTwentyFive) {
            ((MyApp) getActivity()).closePopup();
            ((MyApp) getActivity()).hideLoader();

            // Payment replies are JSON objects with a result key and, on refusal, a message key.
            try {
                JSONObject json = new JSONObject(reply.toString());

                // Only result "1" applies the saved payment choice; the popup and loader are
                // closed above for every reply, successful or not.
                if (json.getString("result").equals("1")) {
                    selectedOrder.setPaymentStatusId(selectedStatus);
                    selectedOrder.setPaymentStatus(selectedStatusName);
                    orders.get(selectedPosition).setPaymentStatusId(selectedStatus);
                    orders.get(selectedPosition).setPaymentStatus(selectedStatusName);
                    adapter.notifyDataSetChanged();
                    AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
                } else {
                    // The server message is tried as a string resource name. getIdentifier returns
                    // 0 when no such resource exists, and the raw message is shown instead.
                    int messageID = getActivity().getResources().getIdentifier(
                            json.getString("message"),
                            "string",
                            getActivity().getPackageName()
                    );

                    AppUtils.showToastAutoDismiss(
                            getActivity(),
                            (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                            messageID != 0 ? getResources().getString(messageID) : json.getString("message"),
                            "error",
                            false);
                }

            } catch (JSONException e) {
                // A reply without the expected keys is only logged, leaving the order unchanged.
                e.printStackTrace();
            }
        }
    }
}
