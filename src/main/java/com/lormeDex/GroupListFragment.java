/*
 * Lists the customer groups and opens the group editor for a new or an existing group.
 * onCreateView sets up the header and uses the activity's delete menu item as an add-group button.
 * It then either asks CustomerGroupManager to load the groups or reuses the held list. The loaded
 * JSON array reaches onResult under GROUPS_REQUEST and is parsed in loadGroups. The result feeds a
 * GroupAdapter whose callbacks handle deletion and editing.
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

import com.meldeto.GroupAdapter;
import com.admin.elements.CustomerGroupManager;
import com.biz.dataManagement.CustomerGroup;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import devTools.AppUtils;

public class GroupListFragment extends BaseFormFragment
        implements View.OnClickListener, CustomerGroupManager.ActionCallback {

    RecyclerView recyclerView;
    ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    GroupAdapter adapter = null;
    /**
     * Id under which group load answers arrive in onResult.
     */
    static int GROUPS_REQUEST = 1;
    /**
     * Null until the first load, then kept so a new view can reuse it while dataChanged is false.
     */
    ArrayList<CustomerGroup> customerGroups;

    /**
     * Shows the no-groups text when the list is empty and hides it otherwise; the views are looked
     * up on the activity, not on rootView. Any exception, such as a null list before the first
     * load, is caught and leaves the view as it was.
     */
    private void hideAllSections() {
        try {
            if (customerGroups.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult))
                        .setText(getResources().getString(R.string.no_groups));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).applyHeaderStyle(false, true);
        ((MyApp) getActivity()).showTitle(getResources().getString(R.string.groups));
        ((MyApp) getActivity()).hideMenuItems();
        ((MyApp) getActivity()).showFab();
        applySpaceHeight();
        ((MyApp) getActivity()).deleteMenuItem.setVisible(true);
        Drawable drawable = ((MyApp) getActivity()).deleteMenuItem.getIcon();
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).deleteMenuItem.setIcon(drawable);
        }
        ((MyApp) getActivity()).deleteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A blank group tells the editor it is adding; the edit path passes an existing
                // group under the same key.
                CustomerGroup group = new CustomerGroup();
                Bundle bundle = new Bundle();
                bundle.putString("title", getActivity().getResources().getString(R.string.add_group));
                bundle.putSerializable("group_data", group);
                ((MyApp) getActivity()).openFragment("EditGroupFragment", true, bundle);
                return false;
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listBtnList);
        if (customerGroups == null || ((MyApp) getActivity()).dataChanged) {
            // The manager reports back through onResult, and the instance is not kept.
            new CustomerGroupManager(getActivity(), this).loadGroups();

        } else {
            loadGroups(null);
        }
        return rootView;
    }

    /**
     * A null array reuses customerGroups as held, while a non-null one replaces it. The adapter,
     * layout manager and scroll listener are set up again on each call.
     */
    private void loadGroups(JSONArray groups) {
        if (groups != null) {
            customerGroups = CustomerGroupManager.parseGroups(groups);
        }
        adapter = new GroupAdapter(getActivity(), customerGroups,
                R.layout.admin_groups_element,
                new GroupAdapter.OnGroupClickListener() {
                    @Override
                    public void onGroupAction(CustomerGroup group, int actionCode) {
                        // Action -1 is a deletion, so the empty-state check runs again on the list
                        // the adapter was given. Any other code opens the editor for that group.
                        if (actionCode == -1) {
                            hideAllSections();
                            AppUtils.showSnackbar(rootView,
                                    getResources().getString(R.string.group_deleted));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", getActivity().getResources().getString(R.string.edit_group));
                            bundle.putSerializable("group_data", group);
                            ((MyApp) getActivity()).openFragment("EditGroupFragment", true, bundle);
                        }

                    }
                });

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
                // Tell the base fragment whether the list is back at its top
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    fadeOutShade();
                } else {
                    populateForm();
                }
            }
        });
        hideAllSections();
        ((MyApp) getActivity()).hideProgress();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).resetHeader();
        ((MyApp) getActivity()).showMenuItems();
        ((MyApp) getActivity()).deleteMenuItem.setVisible(false);
        ((MyApp) getActivity()).deleteMenuItem.setOnMenuItemClickListener(null);
    }


    @Override
    public void onResult(int id, Object object) {
        // The response text is parsed as a top-level JSON array. If parsing fails, the stack trace
        // is printed and the list is not rebuilt.
        if (id == GROUPS_REQUEST) {
            JSONArray records = null;
            try {
                records = new JSONArray(object.toString());
                loadGroups(records);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }
}
