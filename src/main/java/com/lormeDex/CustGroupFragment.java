/*
 * Lists the employees of one service and saves that list back to the server. The service comes in
 * through the fragment arguments, and its employee list feeds both the RecyclerView adapter and
 * the save request, so both work on the same list object. Tapping save disables the button, shows
 * progress and calls ScheduleApi with this fragment as the callback. onResult then hides progress,
 * re-enables the button for result codes 0 and 13, and reports the outcome.
 */
package com.lormeDex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldeto.EmployeeAdapter;
import com.admin.elements.ScheduleApi;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTService;
import com.paptap.pt318311.R;
import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustGroupFragment extends BaseFormFragment implements View.OnClickListener, ScheduleApi.ResultCallback {
    RecyclerView recyclerView;
    EmployeeAdapter adapter = null;

    PTService service;
    ArrayList<PTEmployee> employees;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        // The arguments must hold a serialized PTService under "service_data". If they do not, the
        // getEmployee call on the next line fails.
        service = (PTService) bundle.getSerializable("service_data");
        employees = service.getEmployee();

        ((MyApp) getActivity()).setToolbarMode(false, true);
        ((MyApp) getActivity()).setToolbarTitle(bundle.getString("title"));

        // applySpaceHeight runs before the list is built, so any spacing it sets is in place
        // first.
        applySpaceHeight();

        ((MyApp) getActivity()).actionMenuItem.setVisible(false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listBtnList);

        LinearLayout saveButton = (LinearLayout) rootView.findViewById(R.id.btn_save_form);
        saveButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        saveButton.setOnClickListener(this);
        // Returning false leaves the touch event to the view's normal handling after the manual
        // click check.
        saveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Trigger the click while the button itself has no focus
                    if (!v.hasFocus() && v.isClickable()) {
                        v.performClick();
                    }
                }

                return false;
            }
        });

        // hideAllSections builds the adapter and list, then hides the progress indicator.
        hideAllSections();


        return rootView;
    }

    /**
     * Wires the employee list into the RecyclerView. Both the click listener and the long-click
     * listener are empty, so rows do not react to taps.
     */
    private void hideAllSections() {
        adapter = new EmployeeAdapter(getActivity(), employees,
                R.layout.admin_cust_group_element,
                new EmployeeAdapter.EmployeeClickListener() {
                    @Override
                    public void onEmployeeClick(PTEmployee employee) {
                    }
                }, new EmployeeAdapter.EmployeeLongClickListener() {
            @Override
            public void onEmployeeLongClick(PTEmployee employee) {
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
            public void onScrolled(RecyclerView listView, int dx, int dy) {
                super.onScrolled(listView, dx, dy);
                // A scroll offset of 0 means the list is at its top, so the shade fades out. Any
                // other offset calls populateForm.
                if (listView.computeVerticalScrollOffset() == 0) {
                    fadeOutShade();
                } else {
                    populateForm();
                }
            }
        });

        ((MyApp) getActivity()).hideProgress();
    }

    private void validateAndSave() {
        ((MyApp) getActivity()).showProgress("");
        ScheduleApi manager = new ScheduleApi(getActivity(), this);
        // The business id, the service's bmt id and the employee list go to saveServiceEmployees.
        // The reply arrives later in onResult.
        manager.saveServiceEmployees(((MyApp) getActivity()).bizData.getBizId(), service.getBmtId(), employees);
    }

    /**
     * The list mode is turned off and the activity's action menu item is shown again, undoing the
     * hide done in onCreateView.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).disableListMode();
        ((MyApp) getActivity()).actionMenuItem.setVisible(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save_form) {
            // The button stays unclickable until onResult sees code 0 or 13. Other result codes
            // leave it disabled.
            view.setClickable(false);
            saving = true;
            validateAndSave();

        }

        super.onClick(view);
    }

    @Override
    public void onResult(int resultCode, Object resultMessage) {
        ((MyApp) getActivity()).hideProgress();
        JSONObject result;

        // For code 0, resultMessage is cast to String and shown as the error text.
        if (resultCode == 0) {
            AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    (String) resultMessage, "error", false);
            rootView.findViewById(R.id.btn_save_form).setClickable(true);
        }

        // Code 13 carries a JSON reply. dataChanged is set before parsing, so it is raised even if
        // the JSON turns out to be unreadable.
        if (resultCode == 13) {
            ((MyApp) getActivity()).dataChanged = true;

            rootView.findViewById(R.id.btn_save_form).setClickable(true);

            try {
                result = new JSONObject(resultMessage.toString());
                // Only a "code" value of exactly "1" counts as success. Any other value is treated
                // as a failure message.
                if (result.getString("code").equals("1")) {
                    AppUtils.showSnackbarColored(rootView, getResources().getString(R.string.forms_saved),
                            R.color.white, Color.BLUE);
                } else {
                    // A failure code carries a string resource name. An unknown name resolves to
                    // 0, and the raw message text is shown instead.
                    int message = getActivity().getResources().getIdentifier(result.getString("message"),
                            "string", getActivity().getPackageName());

                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                            message != 0 ? getResources().getString(message) : result.getString("message"), "error", false);
                }
            } catch (JSONException e) {
                // A malformed reply is only printed to the log, and no message is shown to the
                // user.
                e.printStackTrace();
            }
        }
    }
}
