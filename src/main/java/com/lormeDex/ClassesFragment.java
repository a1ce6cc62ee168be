/*
 * Shows the admin list of scheduled classes and lets the user add or edit one. onCreateView sets
 * up the header and an action item that opens ClassFragment for a new class. That new class
 * carries the employees and services from the last load. The view then either redisplays held
 * classes or asks ScheduleApi for them. The reply comes back in onResult as call type 624 and goes
 * to loadClassData. That method parses employees, services and then classes, which depend on the
 * first two, and builds the adapter. The adapter's action codes lead to a deletion notice, an
 * error toast, a cannot-delete toast or the editor.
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

import com.meldeto.ClassAdapter;
import com.admin.elements.ScheduleApi;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import devTools.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassesFragment extends BaseFormFragment implements View.OnClickListener, ScheduleApi.ResultCallback {

    RecyclerView recyclerView;

    /**
     * Kept across view recreation, so a held list is redisplayed unless the activity's dataChanged
     * flag is set.
     */
    ArrayList<PTCalendarClass> classes;
    /**
     * Null until a reply has been parsed, so an add action before any load passes null employee
     * and service lists.
     */
    private ArrayList<PTEmployee> employees;
    private ArrayList<PTService> services;
    ArrayList<HashMap<String, Object>> classRows = new ArrayList<HashMap<String, Object>>();
    ClassAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).configureHeader(false, true);
        ((MyApp) getActivity()).setHeaderTitle(getResources().getString(R.string.classes));
        ((MyApp) getActivity()).enterPreviewMode();
        ((MyApp) getActivity()).prepareListHeader();
        applySpaceHeight();

        ((MyApp) getActivity()).actionMenuItem.setVisible(true);
        // The action icon is mutated before tinting, so the filter stays on this drawable instead
        // of spreading to shared instances.
        PorterDuff.Mode mMode = PorterDuff.Mode.MULTIPLY;
        Drawable icon = ((MyApp) getActivity()).actionMenuItem.getIcon();
        if (icon != null) {
            icon = icon.mutate();
            icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), mMode);
            ((MyApp) getActivity()).actionMenuItem.setIcon(icon);
        }
        ((MyApp) getActivity()).actionMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The new class carries the employee and service lists from the last load for
                // ClassFragment to receive.
                PTCalendarClass pc = new PTCalendarClass();

                pc.setEmployees(employees);
                pc.setServices(services);

                Bundle arguments = new Bundle();
                arguments.putString("title", getActivity().getResources().getString(R.string.add_class));
                arguments.putSerializable("class_data", pc);

                ((MyApp) getActivity()).openFragment("ClassFragment", true, arguments);


                // Returning false leaves the menu click unconsumed.
                return false;
            }
        });

        //show List
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listBtnList);

        // The held classes are reused only when they exist and the activity has not flagged
        // changed data. Otherwise a fresh request is made.
        if (classes != null && !((MyApp) getActivity()).dataChanged) {
            loadClassData(null);
        } else {
            ((MyApp) getActivity()).showProgress("");
            ScheduleApi scheduleAPI = new ScheduleApi(getActivity(), this);
            // The reply is delivered to onResult with call type 624.
            scheduleAPI.fetchClassesList();
        }

        return rootView;
    }


    /**
     * A null argument rebuilds the list from the classes already held. On a parse failure the
     * class list is emptied; employees and services set before the failing key keep their new
     * values and the rest keep their old ones.
     */
    private void loadClassData(JSONObject jMainObject) {

        if (jMainObject != null) {

            try {

                // Keys are read in this order because parseClassList needs the employees and
                // services parsed just before it.
                employees = ScheduleApi.parseEmployees(jMainObject.getJSONArray("employee"));
                services = ScheduleApi.parseServices(jMainObject.getJSONArray("services"));
                classes = ScheduleApi.parseClassList(jMainObject.getJSONArray("data"), employees, services);

            } catch (JSONException e) {

                ThrowableExtension.printStackTrace(e);
                classes = new ArrayList<PTCalendarClass>();
            }
        }

        // A new adapter replaces the old one on each call, whether classes came from the reply or
        // from the held list.
        adapter = new ClassAdapter(getActivity(), classes, R.layout.classes_admin_selector, new ClassAdapter.OnClassActionListener() {
            @Override
            public void onClassAction(PTCalendarClass classObj, int position, String actionDetails) {

                // The position argument holds an action code: -1 after a deletion, -2 an error
                // named by actionDetails, -3 a class that cannot be deleted. Any other value opens
                // that class for editing.
                if (position == -1) {

                    hideAllSections();
                    AppUtils.showSnackbar(rootView, getResources().getString(R.string.class_deleted));

                } else if (position == -2) {

                    // getIdentifier returns 0 when no string resource has that name, and the
                    // raw message is then shown.
                    int resId = getActivity().getResources().getIdentifier(actionDetails, "string", getActivity().getPackageName());
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), resId != 0 ? getResources().getString(resId) : actionDetails, "error", false);

                } else if (position == -3) {

                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.cant_delete_class), "error", false);

                } else {

                    // Unlike the add action, no "title" is put in the arguments here.
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("class_data", classObj);

                    ((MyApp) getActivity()).openFragment("ClassFragment", true, arguments);
                }

            }

        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // At offset 0 the list is at the top and the shade fades out. Any scrolled
                // position calls populateForm.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    fadeOutShade();
                } else {
                    populateForm();
                }

            }
        });

        // The empty-list message is refreshed only once the adapter is set, and then the progress
        // view is hidden.
        hideAllSections();
        ((MyApp) getActivity()).hideProgress();
    }


    /**
     * Shows noSearchResult with the no-classes text when the list is empty, and hides it
     * otherwise. The view is looked up in the activity, and exceptions such as a null list are
     * ignored.
     */
    private void hideAllSections() {

        try {

            if (classes.size() == 0) {

                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.noclassesyet));

            } else {

                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }

        } catch (Exception e) {}
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Reverses the header and preview-mode setup done in onCreateView and hides the action
        // item.
        super.onDetach();
        ((MyApp) getActivity()).resetHeader();
        ((MyApp) getActivity()).exitPreviewMode();
        ((MyApp) getActivity()).actionMenuItem.setVisible(false);
    }

    @Override
    public void onResult(int callType, Object apiResult) {
        ((MyApp) getActivity()).hideProgress();

        // Only call type 624 is handled. Other results only hide the progress view.
        if (callType == 624) {

            try {

                JSONObject jMainObject = new JSONObject(apiResult.toString());
                loadClassData(jMainObject);

            } catch (JSONException e) {

                ThrowableExtension.printStackTrace(e);
                // When the reply is not a JSON object, the list is emptied and redrawn. Employees
                // and services keep their previous values.
                classes = new ArrayList<PTCalendarClass>();
                loadClassData(null);
            }

        }

    }

}
