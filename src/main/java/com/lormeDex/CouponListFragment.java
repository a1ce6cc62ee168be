/*
 * Lists the business's coupons on an admin screen and routes add, edit, delete and error events
 * from that list. onCreateView sets up the toolbar and the add menu item. It then either redraws
 * the coupons kept on this instance or shows a progress indicator and asks CouponManager to
 * reload; that reply comes back through onResult into loadCoupons. loadCoupons builds a fresh
 * CouponAdapter and toggles the empty-state label through hideAllSections. onDetach undoes the
 * toolbar and navigation state that onCreateView set.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.admin.elements.CouponManager;
import com.meldeto.CouponAdapter;
import com.biz.dataManagement.PTCouponObject;
import com.paptap.pt318311.R;
import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponListFragment extends BaseFormFragment implements View.OnClickListener, CouponManager.ResultListener {

    CouponAdapter adapter = null;
    RecyclerView couponList;
    /**
     * Parsed coupons. The field outlives the view, so a later onCreateView on the same instance
     * can redraw them without a server call unless the activity's dataChanged flag is set.
     */
    ArrayList<PTCouponObject> coupons;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation comes first so that rootView is already assigned when the base class's
        // onCreateView runs.
        rootView = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
		super.onCreateView( inflater, container,  savedInstanceState);
        ((MyApp)getActivity()).setupToolbar(false,true);
        ((MyApp)getActivity()).setToolbarTitle(getResources().getString(R.string.coupons));
        ((MyApp)getActivity()).openSection();
        ((MyApp)getActivity()).lockNavigation();

        applySpaceHeight();

        ((MyApp)this.getActivity()).addMenuItem.setVisible(true);
        Drawable icon = ((MyApp)this.getActivity()).addMenuItem.getIcon();
        if (icon != null) {
            // mutate gives this icon its own drawable state, so the MULTIPLY tint does not spread
            // to other users of the same icon resource.
            Drawable wrapIcon = icon.mutate();
            wrapIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp)this.getActivity()).addMenuItem.setIcon(wrapIcon);
        }
        ((MyApp)this.getActivity()).addMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A blank coupon with record id "0" and the business's symbol fields opens
                // CouponFragment with the add title. The edit path in loadCoupons sends an
                // existing coupon under the same "coupon_data" key with the edit title.
                PTCouponObject coupon = new PTCouponObject();
                coupon.setRecordId("0");
                coupon.setSymbol(((MyApp) CouponListFragment.this.getActivity()).bizInfo.getSymbol());
                coupon.setSymbolId(((MyApp)CouponListFragment.this.getActivity()).bizInfo.getSymbolId());

                Bundle b = new Bundle();
                b.putString("title", getActivity().getResources().getString(R.string.add_coupon));
                b.putSerializable("coupon_data", coupon);
                ((MyApp)getActivity()).openFragment("CouponFragment",true, b);
                return false;
            }
        });

        couponList = (RecyclerView) rootView.findViewById(R.id.listBtnList);

        // Either loadCoupons runs at once with null, which keeps the cached list, or reloadCoupons
        // is asked for fresh data, whose reply reaches loadCoupons through onResult.
        if (coupons != null && !((MyApp)this.getActivity()).dataChanged) {
            loadCoupons(null);
        } else {
            ((MyApp)getActivity()).showProgress("");
            CouponManager couponManager = new CouponManager(getActivity(), this);
            couponManager.reloadCoupons();
        }

        return rootView;
	}

    /**
     * A null result keeps the current coupons, so these must already be filled; a non-null array
     * replaces them. The adapter is rebuilt on every call, and the progress indicator is hidden at
     * the end.
     */
    private void loadCoupons(JSONArray result) {
        if (result != null) {
            coupons = CouponManager.parseCouponList(result);
        }
        adapter = new CouponAdapter(getActivity(), coupons, R.layout.coupons_admin_selector, new CouponAdapter.CouponActionListener() {
            @Override
            public void onCouponAction(PTCouponObject coupon, int actionIndex, String result) {
                // -1 and -2 are special action codes from the adapter; any other value opens that
                // coupon for editing.
                if (actionIndex == -1) {
                    // Coupon deleted
                    hideAllSections();
                    AppUtils.showSnackbar(rootView, getResources().getString(R.string.coupon_deleted));
                } else if (actionIndex == -2) {
                    // getIdentifier returns 0 when no string has that name, and the raw message is
                    // then shown.
                    int stringResource = getActivity().getResources().getIdentifier(result, "string", getActivity().getPackageName());
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup)rootView.findViewById(R.id.custom_toast_layout_id), stringResource != 0 ? getResources().getString(stringResource) : result, "error", false);
                } else {
                    // Open coupon
                    Bundle b = new Bundle();
                    b.putString("title",getResources().getString(R.string.edit_coupon));
                    b.putSerializable("coupon_data", coupon);
                    ((MyApp)getActivity()).openFragment("CouponFragment", true, b);
                }

            }
        });
        couponList.setLayoutManager(new LinearLayoutManager(getContext()));
        couponList.setNestedScrollingEnabled(false);

        couponList.setAdapter(adapter);

        couponList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An offset of 0 means the list is at its top, which calls fadeOutShade; any other
                // offset calls populateForm.
                if (recyclerView.computeVerticalScrollOffset() == 0)
                {
                    fadeOutShade();
                }
                else
                {
                    populateForm();
                }
            }
        });

        hideAllSections();
        ((MyApp)getActivity()).hideProgress();
    }

    /**
     * Shows the noSearchResult label with the menu_label_111 text when coupons is empty and hides
     * it otherwise. Any exception, such as a null coupons list or a missing view, is caught and
     * ignored, which leaves the label as it was.
     */
    private void hideAllSections() {

        try {
            if (coupons.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_111));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
    }

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
        ((MyApp)getActivity()).unlockNavigation();
        ((MyApp)getActivity()).closeSection();
        ((MyApp)this.getActivity()).addMenuItem.setVisible(false);
	}

    @Override
    public void onResult(int method, Object returnResult) {
        ((MyApp)getActivity()).hideProgress();
        // Only method code 71 rebuilds the list; for any other code the progress indicator is just
        // hidden.
        if (method == 71) {
            try {
                // The result's string form must parse as a JSON array. On a JSONException the
                // trace is printed and the list is not rebuilt.
                loadCoupons(new JSONArray(returnResult.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
