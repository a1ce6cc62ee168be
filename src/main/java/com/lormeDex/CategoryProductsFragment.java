/*
 * Shows the admin list of store categories and lets the user add or edit one. On view creation it
 * sets up the toolbar and tints the action menu item, which opens EditCategoryFragment with an
 * empty category. It then either asks StoreOrderApi for the categories or rebuilds the list from
 * the ones it already holds. The reply comes back through onResponse and goes on to setCategories,
 * which parses it, builds the adapter and sets the empty-list message. The adapter's action codes
 * choose between a deletion notice, an error toast and opening the editor. onDetach puts back the
 * toolbar state set at creation.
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

import com.meldeto.CategoryAdapter2;
import com.biz.dataManagement.CategoryObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.admin.elements.StoreOrderApi;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryProductsFragment extends BaseFormFragment implements View.OnClickListener, StoreOrderApi.Callback {
    ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
    CategoryAdapter2 adapter = null;
    RecyclerView recyclerView;
    /**
     * Null until the first load. It outlives the view, so a recreated view reuses it unless the
     * activity's dataChanged flag is set.
     */
    ArrayList<CategoryObject> categories;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp) getActivity()).setupToolbar(false, true);
        ((MyApp) getActivity()).setToolbarTitle(getResources().getString(R.string.menu_label_141));
        ((MyApp) getActivity()).enterInnerScreen();
        ((MyApp) getActivity()).showTitleBar();
        applySpaceHeight();


        ((MyApp) getActivity()).actionMenuItem.setVisible(true);
        Drawable drawable = ((MyApp) getActivity()).actionMenuItem.getIcon();
        if (drawable != null) {

            // mutate gives this drawable its own state, so the colour filter does not tint other
            // users of the same icon resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).actionMenuItem.setIcon(drawable);
        }
        ((MyApp) getActivity()).actionMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // An empty CategoryObject sent as "category_data" makes the editor open on a blank
                // category.
                CategoryObject cat = new CategoryObject();
                Bundle bundle = new Bundle();
                bundle.putString("title", (getActivity()).getResources().getString(R.string.add_category));
                bundle.putSerializable("category_data", cat);

                ((MyApp) getActivity()).openFragment("EditCategoryFragment", true, bundle);
                // Returning false leaves the click unconsumed, so normal menu handling can still
                // run.
                return false;
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listBtnList);
        // A request is made when no list is held yet or the activity reports changed data.
        // Otherwise the held list is shown again without a request.
        if (categories == null || ((MyApp) getActivity()).dataChanged) {

            ((MyApp) getActivity()).showLoading("");
            // The reply arrives in onResponse, which hides the loading view and passes the data to
            // setCategories.
            new StoreOrderApi(getActivity(), this).loadCategories();
        } else {
            // A null argument tells setCategories to keep the current categories. This branch is
            // only taken when they are non-null.
            setCategories(null);
        }

        return rootView;
    }

    private void setCategories(JSONArray rows) {
        // Null rows keep the held list, so this method both renders fresh data and redisplays
        // cached data.
        if (rows != null) categories = StoreOrderApi.parseCategories(rows);
        adapter = new CategoryAdapter2(getActivity(), categories, R.layout.employee_selector, new CategoryAdapter2.OnCategoryActionListener() {
            @Override
            public void onCategoryAction(CategoryObject category, int actionCode, String message) {
                // Action code -1 follows a deletion and refreshes the empty-list message. Code -2
                // carries an error whose message may name a string resource. Any other code opens
                // the editor for that category.
                if (actionCode == -1) {
                    hideAllSections();
                    AppUtils.showSnackbar(rootView, getResources().getString(R.string.category_deleted));
                } else if (actionCode == -2) {
                    // getIdentifier returns 0 for an unknown name, and the raw message is then shown.
                    int msgId = getActivity().getResources().getIdentifier(message, "string", getActivity().getPackageName());
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), msgId != 0 ? getResources().getString(msgId) : message, "error", false);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", (getActivity()).getResources().getString(R.string.edit_category));
                    bundle.putSerializable("category_data", category);
                    ((MyApp) getActivity()).openFragment("EditCategoryFragment", true, bundle);

                }
            }
        });

        // A new layout manager and adapter are set on each call, replacing whatever the list
        // showed before.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // An offset of 0 means the list is scrolled to the top, where the shade fades out.
                // Any other offset calls populateForm.
                if (recyclerView.computeVerticalScrollOffset() == 0) fadeOutShade();
                else populateForm();
            }
        });
        // The empty-list message is updated only after the adapter holds the new data, and then
        // the loading view is removed.
        hideAllSections();
        ((MyApp) getActivity()).hideLoading();
    }

    /**
     * Shows the activity's noSearchResult view with the no-category text when the list is empty,
     * and hides it otherwise. Any exception is swallowed, for example when categories is still
     * null or the view is absent.
     */
    private void hideAllSections() {

        try {
            //check if no result
            if (categories.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.no_category));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    }

    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDetach() {

        // Undoes the title bar, inner-screen mode and action item visibility that onCreateView
        // set.
        super.onDetach();
        ((MyApp) getActivity()).hideTitleBar();
        (((MyApp) getActivity())).exitInnerScreen();
        ((MyApp) getActivity()).actionMenuItem.setVisible(false);
    }


    @Override
    public void onResponse(int method, Object result) {
        ((MyApp) getActivity()).hideLoading();
        // Only call type 8 is handled. Other types just hide the loading view.
        if (method == 8) {
            try {
                // The result is turned into text and parsed as a JSON array of categories. A parse
                // failure is logged and an empty list is shown.
                setCategories(new JSONArray(result.toString()));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                setCategories(new JSONArray());
            }
        }
    }
}
