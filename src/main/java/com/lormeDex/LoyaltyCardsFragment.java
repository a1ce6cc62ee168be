/*
 * Shows the admin list of loyalty reward cards, with a menu action to add a card and a row action
 * to edit one. The cards, products and services are kept in fields. The server is asked again only
 * when no cards are held yet or the activity's dataChanged flag is set. Otherwise the held lists
 * are shown again. LoyaltyRewardsManager delivers the reply to onResult, which parses it through
 * applyLoadedData. The products and services lists are passed to RewardFragment for both adding
 * and editing a card.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.RewardAdapter;
import com.admin.elements.LoyaltyRewardsManager;
import com.admin.elements.ScheduleApi;
import com.admin.elements.StoreOrderApi;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTProductObject;
import com.biz.dataManagement.PTService;
import com.paptap.pt318311.R;
import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyCardsFragment extends BaseFormFragment implements View.OnClickListener, LoyaltyRewardsManager.LoyaltyResultListener {
    RecyclerView listView;
    RewardAdapter adapter = null;
    /**
     * This is the request code onResult expects from the rewards fetch. Any other code is ignored.
     */
    static int LOAD_REQUEST = 1;

    ArrayList<PTLoyaltyObject> loyaltyCards;
    ArrayList<PTProductObject> products;
    ArrayList<PTService> services;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setToolbarMode(false, true);
        ((MyApp) getActivity()).setToolbarTitle(getResources().getString(R.string.loyatlty_cards));
        ((MyApp) getActivity()).showAdminMenu();
        ((MyApp) getActivity()).enableListMode();

        applySpaceHeight();

        ((MyApp) getActivity()).actionMenuItem.setVisible(true);
        // mutate gives this menu item its own drawable state, so the blue tint does not spread to
        // other users of the same icon resource.
        Drawable drawable = ((MyApp) getActivity()).actionMenuItem.getIcon();
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).actionMenuItem.setIcon(drawable);
        }

        // The menu action opens the reward editor for a new card
        ((MyApp) getActivity()).actionMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                PTLoyaltyObject reward = new PTLoyaltyObject();
                // A card id of "0" is what opens RewardFragment for a new card rather than an
                // existing one.
                reward.setCardId("0");

                Bundle bundle = new Bundle();
                bundle.putString("title", getActivity().getResources().getString(R.string.add_reward_card));
                bundle.putSerializable("reward_data", reward);
                bundle.putSerializable("product_data", LoyaltyCardsFragment.this.products);
                bundle.putSerializable("serviec_data", LoyaltyCardsFragment.this.services);
                ((MyApp) getActivity()).openFragment("RewardFragment", true, bundle);
                // Returning false lets the click go on to any other handling of the menu item.
                return false;
            }
        });

        listView = rootView.findViewById(R.id.listBtnList);

        // Fields outlive the view when the fragment comes back from the back stack, so reuse is
        // possible. dataChanged forces a fresh fetch after another screen has saved.
        if (loyaltyCards == null || ((MyApp) getActivity()).dataChanged) {
            ((MyApp) getActivity()).showProgress("");
            LoyaltyRewardsManager dao = new LoyaltyRewardsManager(getActivity(), this);
            dao.fetchRewardsList();
        } else {
            applyLoadedData(null);
        }

        return rootView;

    }

    /**
     * Takes the fetched JSON, or null to reuse the held lists, then builds the adapter and list
     * and updates the empty-state view. The "data", "products" and "services" arrays are parsed in
     * that order, and one catch covers all three. If a later array fails to parse, the earlier
     * lists have already been replaced.
     */
    private void applyLoadedData(JSONObject rewardProduct) {
        if (rewardProduct != null) {
            try {
                loyaltyCards = LoyaltyRewardsManager.parseLoyaltyList(rewardProduct.getJSONArray("data"));
                products = StoreOrderApi.parseProducts(rewardProduct.getJSONArray("products"));
                services = ScheduleApi.parseServices(rewardProduct.getJSONArray("services"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        adapter = new RewardAdapter(getActivity(), loyaltyCards,
                R.layout.rewards_admin_selector, new RewardAdapter.RewardCallback() {
            @Override
            public void onRewardAction(PTLoyaltyObject reward, int rewardId, String action) {
                // The adapter uses negative ids as signals. -1 means a card was deleted, so the
                // empty-state view is recomputed and a snackbar is shown. -2 means action holds an
                // error message. Any other id opens that card for editing.
                if (rewardId == -1) {
                    hideAllSections();
                    AppUtils.showSnackbar(rootView, getResources().getString(R.string.reward_deleted));
                } else if (rewardId == -2) {
                    // getIdentifier returns 0 when no string has that name, and the raw message is
                    // then shown.
                    int message = getActivity().getResources().getIdentifier(action,
                            "string", getActivity().getPackageName());

                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                            message != 0 ? getResources().getString(message) : action, "error", false);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.edit_reward_card));
                    bundle.putSerializable("reward_data", reward);
                    bundle.putSerializable("product_data", products);
                    bundle.putSerializable("serviec_data", services);
                    ((MyApp) getActivity()).openFragment("RewardFragment", true, bundle);
                }
            }
        });

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is turned off, so the list scrolls only within its enclosing scroll
        // parent.
        listView.setNestedScrollingEnabled(false);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView listView, int dx, int dy) {
                super.onScrolled(listView, dx, dy);
                // As in the other list screens, an offset of 0 fades the shade out and any other
                // offset calls populateForm.
                if (listView.computeVerticalScrollOffset() == 0) {
                    fadeOutShade();
                } else {
                    populateForm();
                }
            }
        });

        hideAllSections();
        ((MyApp) getActivity()).hideProgress();
    }

    /**
     * Shows the "no loyalty yet" text only when the card list is empty, and hides it otherwise.
     * The view is looked up in the activity, not in rootView. Any exception is swallowed,
     * including one from a null list or a missing view, and the view is left unchanged.
     */
    private void hideAllSections() {
        try {
            if (loyaltyCards.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.noloyaltyyet));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).disableListMode();
        ((MyApp) getActivity()).hideAdminMenu();
        ((MyApp) getActivity()).actionMenuItem.setVisible(false);
    }

    @Override
    public void onResult(int requestCode, Object msg) {
        ((MyApp) getActivity()).hideProgress();

        // Progress is hidden before this check, so it is hidden even for request codes that are
        // otherwise ignored.
        if (requestCode == LOAD_REQUEST) {
            JSONObject rewardProduct;
            try {
                rewardProduct = new JSONObject(msg.toString());
                applyLoadedData(rewardProduct);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure the card list is set to empty if it is still null. The empty
                // state then shows instead of the adapter receiving null.
                if (loyaltyCards == null) {
                    loyaltyCards = new ArrayList<>();
                }
                applyLoadedData(null);
            }
        }
    }
}
