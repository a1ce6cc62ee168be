/*
 * Shows the business's employees in a RecyclerView and lets the admin add or edit one and see
 * delete and error results. onCreateView sets up the host MyApp toolbar and its add-employee menu
 * item. It then either reuses the list this fragment already holds, when the activity's
 * dataChanged flag is false, or shows a loader and asks ScheduleApi for the list. ScheduleApi
 * answers through onResult, which parses the JSON and hands it to setEmployees; that method builds
 * the adapter, wires the list and hides the loader. Both the add item and the adapter's edit
 * action open EditEmployeeFragment with a Bundle holding a title and a serialized PTEmployee.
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

import com.meldeto.EmployeeAdapter2;
import com.admin.elements.ScheduleApi;
import com.biz.dataManagement.PTEmployee;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import devTools.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class EmployeeListFragment extends BaseFormFragment implements View.OnClickListener, ScheduleApi.ResultCallback {
    RecyclerView recyclerView;
    /**
     * Survives view recreation while the fragment lives; null until the first successful fetch,
     * then reused by setEmployees(null).
     */
    ArrayList<PTEmployee> employees;
    ArrayList<HashMap<String, Object>> employeeRows = new ArrayList<>();
    EmployeeAdapter2 adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setToolbarState(false, true);
        ((MyApp) getActivity()).setToolbarTitle(getResources().getString(R.string.employees));
        ((MyApp) getActivity()).showToolbarMenu();
        ((MyApp) getActivity()).adjustToolbar();
        applySpaceHeight();

        ((MyApp) getActivity()).addEmployeeItem.setVisible(true);

        Drawable icon = ((MyApp) getActivity()).addEmployeeItem.getIcon();
        if (icon != null) {
            // mutate() gives this icon its own drawable state, so the color filter does not tint
            // other users of the same drawable resource.
            icon = icon.mutate();
            icon.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);

            ((MyApp) getActivity()).addEmployeeItem.setIcon(icon);
        }

        ((MyApp) getActivity()).addEmployeeItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // A blank PTEmployee is passed so the edit screen receives an empty record under
                // the add_employee title.
                PTEmployee employee = new PTEmployee();

                Bundle data = new Bundle();
                data.putString("title", getActivity().getResources().getString(R.string.add_employee));
                data.putSerializable("employee_data", employee);
                ((MyApp) getActivity()).openFragment("EditEmployeeFragment", true, data);

                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listBtnList);

        // The held list is shown without a request only when it exists and the activity reports no
        // change. The first view, or any change flagged by the activity, triggers a fetch.
        if (employees != null && ((MyApp) getActivity()).dataChanged == false) {
            setEmployees(null);
        } else {
            ((MyApp) getActivity()).showLoading("");

            // This fragment is the ResultCallback, so the response arrives in onResult.
            ScheduleApi scheduleApi = new ScheduleApi(getActivity(), this);
            scheduleApi.fetchEmployeesList();
        }

        return rootView;
    }

    /**
     * A non-null result replaces the list with the parsed employees. Null reuses the existing
     * list, which is how the cached path in onCreateView shows data without a request.
     */
    private void setEmployees(JSONArray result) {
        if (result != null) {
            employees = ScheduleApi.parseEmployees(result);
        }

        adapter = new EmployeeAdapter2(this.getActivity(), employees, R.layout.employee_selector, new EmployeeAdapter2.EmployeeActionListener() {
            @Override
            public void onEmployeeAction(PTEmployee employee, int action, String errMessage) {
                // Action codes: -1 confirms a deletion with a snackbar, -2 shows an error toast,
                // and any other value opens the employee for editing.
                if (action == -1) {
                    AppUtils.showSnackbar(rootView, getResources().getString(R.string.employee_deleted));
                } else if (action == -2) {
                    // For -2, errMessage is used as a string resource name. If no resource has
                    // that name, the identifier is 0 and the raw message is then shown.
                    int identifier = getActivity().getResources().getIdentifier(errMessage, "string", getActivity().getPackageName());

                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), identifier != 0 ? getResources().getString(identifier) : errMessage, "error", false);
                } else {
                    Bundle data = new Bundle();
                    data.putString("title", getActivity().getResources().getString(R.string.edit_employee));
                    data.putSerializable("employee_data", employee);
                    ((MyApp) getActivity()).openFragment("EditEmployeeFragment", true, data);
                }
            }
        });

        // A new layout manager and adapter are set on each call, replacing the previous ones.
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

                // At vertical offset 0 the shade fades out; at any other offset populateForm runs
                // on every scroll event.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    // List is at the top
                    fadeOutShade();
                } else {
                    populateForm();
                }
            }
        });

        ((MyApp) getActivity()).hideLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Undoes the toolbar changes from onCreateView and hides the add item again once the
        // fragment leaves its activity.
        super.onDetach();

        ((MyApp) getActivity()).resetToolbar();
        ((MyApp) getActivity()).restoreToolbar();

        ((MyApp) getActivity()).addEmployeeItem.setVisible(false);
    }

    @Override
    public void onResult(int result_code, Object json_data) {
        ((MyApp) getActivity()).hideLoading();

        // Only result code 300 is handled; any other code just hides the loader.
        if (result_code == 300) {
            JSONArray result = null;

            try {
                // The payload is stringified and parsed as a JSON array; a parse failure is logged
                // and leaves the current list unchanged.
                result = new JSONArray(json_data.toString());

                // An empty array keeps the previous list and adapter as they were.
                if (result.length() == 0) {
                    ((MyApp) getActivity()).hideLoading();
                } else {
                    setEmployees(result);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
