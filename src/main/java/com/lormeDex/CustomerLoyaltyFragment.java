/*
 * Lists a customer's loyalty cards and lets an admin add one stamp to a card. onCreate reads the
 * customer argument, and onCreateView fills the header and asks CustomerService for the customer's
 * details. That reply arrives in onResponse, which stores customerData and calls validateAndSave
 * to build the RecyclerView. Tapping a card stores it in selectedCard and selectedPosition and
 * opens a confirm popup whose OK button sends the punch request. The punch reply then updates that
 * stored card in place or removes it from the list.
 */
package com.lormeDex;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.elements.CustomerService;
import com.meldeto.LoyaltyAdapter;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.biz.dataManagement.PTLoyaltyObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerLoyaltyFragment extends BaseFormFragment implements View.OnClickListener, CustomerService.ResponseListener {
    PTCustomer customer;
    /**
     * Null until the details reply arrives; validateAndSave reads it, so it must run only after
     * that reply.
     */
    PTCustomerData customerData;

    /**
     * Row layout that the adapter hands back with the tapped card.
     */
    private LinearLayout selectedLayout;
    /**
     * Card from the most recent tap; the punch reply is applied to this card, so it must still be
     * the card that was confirmed.
     */
    private PTLoyaltyObject selectedCard;

    /**
     * The same list the adapter displays; editing or removing entries and then notifying the
     * adapter refreshes the rows.
     */
    private ArrayList<PTLoyaltyObject> loyaltyCards;

    LoyaltyAdapter adapter = null;
    /**
     * Index of the tapped card in loyaltyCards, used to remove or update that entry after a punch;
     * 0 until a card is tapped.
     */
    private int selectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customer = (PTCustomer) getArguments().getSerializable("customer_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_cust_loyalty_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        hideAllSections();

        return rootView;
    }

    /**
     * Fills the header the same way the actions screen does and then starts the details request
     * that drives everything else.
     */
    private void hideAllSections() {
        String name = customer.getCustFirstName().trim()
                .replaceAll("\\\\'", "'")
                .replaceAll("\\\\\"", "\"");

        TextView textFullName = (TextView) rootView.findViewById(R.id.txtName);
        textFullName.setText(name);

        TextView textEmail = (TextView) rootView.findViewById(R.id.txtEmail);
        // An empty or null email leaves the text view as the layout set it; otherwise escaped
        // quotes are restored, so a\'b becomes a'b.
        if (!AppUtils.isEmptyOrNull(customer.getCustEmail()))
            textEmail.setText(customer.getCustEmail().trim()
                    .replaceAll("\\\\'", "'")
                    .replaceAll("\\\\\"", "\""));

        ImageView imgButton = (ImageView) rootView.findViewById(R.id.imgButton);

        try {
            String imageUrl = String.format("%s/cust_pic/%s/%s",
                    AppUtils.getPreference("paptapUrl", getActivity()),
                    customer.getBizId(),
                    customer.getCustPic().trim());

            imageUrl = AppUtils.chooseUrl(imageUrl, customer.getCustPic().trim());

            loadingDialog.loadImage(imageUrl, getActivity(), imgButton, String.format("customers/%s", customer.getBizId()), 30, 30, R.drawable.avatar);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        TextView textContent = (TextView) rootView.findViewById(R.id.txtMore);
        textContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("customer_data", customer);
                ((MyApp) getActivity()).openFragment("CustomerFragment", true, bundle);
            }
        });

        // This request is answered in onResponse with tag customerDetailsRequestCode. That
        // reply fills customerData and builds the list.
        new CustomerService(this).fetchCustomerDetails(customer.getBizId(), customer.getCustNumber());
    }

    /**
     * Builds the card list from customerData; an empty list hides the RecyclerView and shows the
     * no-cards message instead.
     */
    private void validateAndSave() {
        loyaltyCards = customerData.getLoyaltyCards();
        if (loyaltyCards.size() > 0) {
            adapter = new LoyaltyAdapter(getActivity(),
                    loyaltyCards,
                    R.layout.admin_preview_reward_element,
                    new LoyaltyAdapter.OnLoyaltyClickListener() {
                        @Override
                        public void onLoyaltyClick(PTLoyaltyObject card, LinearLayout selectedLayout, int position) {
                            // Stored before the popup opens so the punch reply knows which row and
                            // card to change.
                            CustomerLoyaltyFragment.this.selectedLayout = selectedLayout;
                            selectedPosition = position;
                            selectedCard = card;

                            ((MyApp) getActivity()).showPopup("", true);

                            LinearLayout parent = (LinearLayout) getActivity().findViewById(R.id.popupData);
                            // With attachToRoot true, inflate returns popupData itself, so the
                            // lookups below search the whole popup.
                            LinearLayout popupView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_punch, parent, true);

                            LinearLayout cutView = (LinearLayout) popupView.findViewById(R.id.cuponCut);
                            TextView currentCode = (TextView) popupView.findViewById(R.id.codeLabel);
                            currentCode.setText(card.getHeader());

                            // The cut view's background must be a GradientDrawable for this cast;
                            // setStroke draws a white dashed border 3 px wide with 25 px dashes
                            // and 25 px gaps.
                            GradientDrawable stroke = (GradientDrawable) cutView.getBackground();
                            stroke.setStroke(3, ContextCompat.getColor(getContext(), R.color.white), 25, 25);

                            TextView currentHeader = (TextView) popupView.findViewById(R.id.header);
                            // Shows the stamp count after this punch over the card total: stamps
                            // "4" with stampNumber "10" shows "<sure_to_punch> 5/10?". parseInt
                            // throws on non-numeric stamps.
                            currentHeader.setText(String.format("%s %s/%s?",
                                    getResources().getString(R.string.sure_to_punch),
                                    Integer.parseInt(card.getStamps()) + 1,
                                    card.getStampNumber()));

                            ((ImageView) getActivity().findViewById(R.id.btnOkPopUp)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // When offline it shows the no-internet toast; when online it
                                    // shows progress and sends the customer card id, the card id
                                    // and the customer id, and the reply is handled in
                                    // onResponse's punch branch.
                                    if (AppUtils.isNetworkConnected(getContext())) {
                                        ((MyApp) getActivity()).showProgress("");
                                        new CustomerService(CustomerLoyaltyFragment.this).punchLoyalty(
                                                ((MyApp) getActivity()).appData.getAppId(),
                                                card.getCustomerCardId(),
                                                card.getCardId(),
                                                customer.getCustId());
                                    } else {
                                        AppUtils.showToastDefault(getActivity(),
                                                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                                getResources().getString(R.string.no_internet), "error");
                                    }
                                }
                            });
                        }
                    }, new LoyaltyAdapter.OnLoyaltyLongClickListener() {
                @Override
                public void onLoyaltyLongClick(PTLoyaltyObject response) {
                    // nothing to do
                }
            });

            // A vertical LinearLayoutManager is set before the adapter so the rows are laid out as
            // a list.
            RecyclerView listRewardCards = (RecyclerView) rootView.findViewById(R.id.listRewardCards);
            listRewardCards.setLayoutManager(new LinearLayoutManager(getContext()));
            listRewardCards.setAdapter(adapter);
        } else {
            rootView.findViewById(R.id.listRewardCards).setVisibility(View.GONE);
            rootView.findViewById(R.id.noRewardCards).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MyApp) getActivity()).setScreenBackground(R.drawable.customer_actions_bg);
        ((MyApp) getActivity()).applyCustomerScreenStyle();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    /**
     * Hides progress for any tag, then handles the details reply or the punch reply.
     */
    @Override
    public void onResponse(int tag, Object response) {

        ((MyApp) getActivity()).hideProgress();

        if (tag == customerDetailsRequestCode) {
            // Casts the reply to PTCustomerData, so the details request must deliver that type.
            customerData = (PTCustomerData) response;
            validateAndSave();
        }

        if (tag == punchLoyaltyRequestCode) {
            try {
                JSONObject responseObj = new JSONObject(response.toString());
                // Any result other than "0" counts as success, with num_stamps one above the
                // stored count, so "9" becomes 10. Result "2" removes the full card from the list;
                // "3" also stores the customer card id sent back in "message"; any other value
                // only raises the count. Each success then closes the popup.
                if (!responseObj.getString("result").equals("0")) {
                    int num_stamps = Integer.parseInt(selectedCard.getStamps()) + 1;
                    if (responseObj.getString("result").equals("2")) {
                        loyaltyCards.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                        AppUtils.showSnackbar(rootView, getResources().getString(R.string.fully_punched));
                    } else if (responseObj.getString("result").equals("3")) {
                        // Both the stored card and the list entry get the new count, so the
                        // adapter shows it whether or not they are the same object.
                        selectedCard.setStamps(String.valueOf(num_stamps));
                        loyaltyCards.get(selectedPosition).setStamps(String.valueOf(num_stamps));

                        selectedCard.setCustomerCardId(responseObj.getString("message"));
                        loyaltyCards.get(selectedPosition).setCustomerCardId(responseObj.getString("message"));

                        adapter.notifyDataSetChanged();
                        AppUtils.showSnackbar(rootView, getResources().getString(R.string.punched_successfully));
                    } else {
                        selectedCard.setStamps(String.valueOf(num_stamps));
                        loyaltyCards.get(selectedPosition).setStamps(String.valueOf(num_stamps));
                        adapter.notifyDataSetChanged();
                        AppUtils.showSnackbar(rootView, getResources().getString(R.string.punched_successfully));
                    }

                    ((MyApp) getActivity()).closePopup();

                } else {
                    // the server returns the name of a string resource as the error message
                    int resId = getActivity().getResources().getIdentifier(
                            responseObj.getString("message"),
                            "string",
                            getActivity().getPackageName()
                    );

                    // getIdentifier returns 0 when no string resource has the given name, and the
                    // raw server message is shown instead; the popup stays open so the punch can
                    // be retried.
                    AppUtils.showToastAutoDismiss(getActivity(),
                            (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                            resId != 0 ? getResources().getString(resId) : responseObj.getString("message"), "error", false);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
