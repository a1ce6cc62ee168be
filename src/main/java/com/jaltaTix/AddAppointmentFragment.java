/*
 * Lets the user choose an employee, a meeting type or both, then opens the meeting-booking screen
 * for that choice. onCreateView requests employees from ScheduleApi. Results come back through
 * onResult: code 618 rebuilds the employee cells and code 619 rebuilds the meeting-type cells.
 * populateEmployees requests meeting types when none are loaded yet, and populateCategories
 * replays any preselected tap. Tapping a cell moves a chip into place, saves the opposite list in
 * a pending copy and fetches that list again keyed by the chosen item. The chip's change button
 * restores the copy, and the search button sends the selection to openSetMeetingScreen.
 */
package com.jaltaTix;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.elements.LoyaltyPopupView;
import com.admin.elements.ScheduleApi;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.KeyValuePair;
import com.biz.dataManagement.PTEmployee;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.apiClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.RoundedImageView;

/**
 * Both onResult overloads are the entry points for network results and are told apart by their
 * subAction codes. onTimeSet does nothing here.
 */
public class AddAppointmentFragment extends BizBaseFragment implements ScheduleApi.ResultCallback,
        TimePickerDialog.OnTimeSetListener, apiClass.ResultListener {

    /**
     * Parent for the floating chip cells inflated by both click listeners.
     */
    private RelativeLayout mainLayout;
    /**
     * Holds the employee choices. It is collapsed once an employee chip is placed and expanded
     * again when that chip's change button is pressed.
     */
    private RelativeLayout employeeContainer;
    /**
     * Holds the meeting-type choices. It is collapsed and expanded in the same way as
     * employeeContainer, but by the meeting-type listener.
     */
    private RelativeLayout serviceContainer;

    /**
     * Row that is expanded to 45dp to receive the selected employee chip. Its margins are
     * rewritten on each selection change.
     */
    private LinearLayout withLayout;
    private LinearLayout serviceTypeLayout;
    /**
     * Row that is expanded to 45dp to receive the selected meeting-type chip. Its margins are
     * adjusted when an employee is already chosen.
     */
    private LinearLayout serviceTypeRow;
    private LinearLayout scheduleWithLayout;
    /**
     * Copy of employees taken just before a meeting-keyed employee fetch. It is restored when the
     * meeting chip is removed or the booking screen opens.
     */
    private ArrayList<PTEmployee> pendingEmployees;
    /**
     * Employee chosen by a tap, or null. Together with selectedMeeting it decides whether the
     * search button may proceed.
     */
    private PTEmployee selectedEmployee;
    /**
     * Employee id to select automatically; "-1" means none. It is reset to "-1" after the
     * automatic tap so the tap happens once.
     */
    private String preSelectedEmployeeId;
    /**
     * Meeting-type value to select automatically; "-1" means none. It is cleared after its
     * replayed tap.
     */
    private String preSelectedMeetingTypeId;
    /**
     * Set from createEmployeeClickListener. That listener handles taps on meeting-type cells,
     * whose tags are KeyValuePair.
     */
    private View.OnClickListener meetingClickListener;
    /**
     * Set from createMeetingClickListener. That listener handles taps on employee cells, whose
     * tags are PTEmployee.
     */
    private View.OnClickListener employeeClickListener;
    private KeyValuePair selectedMeeting;
    /**
     * Employee cell whose id matched preSelectedEmployeeId. While it is non-null, an employee tap
     * skips the progress dialog. When both preselected views exist, the meeting-type animation
     * opens the booking screen by itself.
     */
    private View selectedEmployeeView;
    private View selectedMeetingView;
    /**
     * Copy of meetings taken just before an employee-keyed meeting-type fetch. It is restored when
     * the employee chip is removed or the booking screen opens.
     */
    private ArrayList<KeyValuePair> pendingMeetings;
    private Button searchButton;

    /**
     * Kept on the fragment instance rather than in the view. If the view is rebuilt while the
     * fragment persists, onCreateView can redraw from these lists instead of fetching again.
     */
    private ArrayList<PTEmployee> employees = new ArrayList<>();
    private ArrayList<KeyValuePair> meetings = new ArrayList<>();

    /**
     * Passed unchanged to the booking screen as selected_dates.
     */
    private String selectedDates = "";
    private boolean isLoading2 = false;
    private boolean hasCalendarPermission = false;

    private ArrayList<HashMap<String, String>> employeeMaps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preselection ids arrive as arguments and default to "-1" when absent. A modId of "0"
        // switches to the values stored in AppSettings.
        super.onCreate(savedInstanceState);

        activity = getActivity();

        Bundle inputData = getArguments();

        // getString is called twice: the first call only tests for null, the second supplies the
        // value.
        preSelectedEmployeeId = inputData.getString("preSelectedEmployeeId") == null ? "-1" : inputData.getString("preSelectedEmployeeId");
        preSelectedMeetingTypeId = inputData.getString("preSelectedMeetingTypeId") == null ? "-1" : inputData.getString("preSelectedMeetingTypeId");

        // Runs after the preselection ids are read and before the modId test, which depends on the
        // modId it fills in.
        readArguments();

        // In this fallback both preselection ids are overwritten from AppSettings, even if they
        // were present in the arguments. isLoading is set, which later enables the logo shade and
        // the offline check in onCreateView.
        if (modId.equals("0")) {
            modId = "17";
            modName = BizDataManager.AppSettings.getModName();
            preSelectedEmployeeId = BizDataManager.AppSettings.getPreSelectedEmployeeId();
            preSelectedMeetingTypeId = BizDataManager.AppSettings.getPreSelectedMeetingTypeId();
            isLoading = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the screen, themes it, and either shows an offline label or starts loading data.
        // The offline label appears only when isLoading is set and there is no connection. In
        // every other case the normal form is wired up, even if the network is down.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.addappointment, container, false);
        rootView = view;

        this.inflater = inflater;
        this.container = container;

        viewHelper = new DatabaseHelper(activity);
        imageLoader = new ImageManager(activity);
        placeholder = DeviceInfo.deviceId;

        // Helpers and placeholder are fields from the base class. They are set here so later image
        // loading and database work can use them.
        applyThemeGradient(false);

        headerLayout = (RelativeLayout) view.findViewById(R.id.container_main);
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainRelativeLayout);

        // Main image
        if (isLoading) {
            LinearLayout shadeLayout = (LinearLayout) rootView.findViewById(R.id.imageMainLogoShade);
            shadeLayout.setVisibility(View.VISIBLE);
            setupLogo();

        }

        // no internet
        if (isLoading && !AppUtils.isNetworkConnected(activity)) {
            RelativeLayout infoWrapper = (RelativeLayout) view.findViewById(R.id.infoWrapper);
            infoWrapper.setVisibility(View.GONE);
            View noInternetConnectionLayout = LoyaltyPopupView
                    .createLabelLayout(activity, activity.getResources().getString(R.string.no_internet));
            headerLayout.addView(noInternetConnectionLayout);
        } else {
            // Hides the activity's floating button while this screen is shown.
            getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);

            serviceTypeRow = (LinearLayout) view.findViewById(R.id.serviceTypeLinearLayout);
            withLayout = (LinearLayout) view.findViewById(R.id.withLinearLayout);
            employeeContainer = (RelativeLayout) view.findViewById(R.id.employeeContainer);
            serviceContainer = (RelativeLayout) view.findViewById(R.id.serviceContainer);
            scheduleWithLayout = (LinearLayout) view.findViewById(R.id.scheduleWithMainLayout);
            serviceTypeLayout = (LinearLayout) view.findViewById(R.id.serviceTypeMainLayout);
            searchButton = (Button) view.findViewById(R.id.searchButton);

            RelativeLayout.LayoutParams layoutParams;

            // For layout type "1", the search button gets 17dp side margins and a 50dp bottom
            // margin. Other layout types keep the margins from the layout file.
            if (((BizBaseActivity) activity).layoutType.equals("1")) {

                int sideMargin = AppUtils.dpToPx(17);
                int bottomMargin = AppUtils.dpToPx(50);

                layoutParams = (RelativeLayout.LayoutParams) searchButton.getLayoutParams();
                layoutParams.setMargins(sideMargin, 0, sideMargin, bottomMargin);


            }

            TextView newAppointmentText = (TextView) view.findViewById(R.id.newAppointmentText);
            TextView withText = (TextView) view.findViewById(R.id.withText);
            TextView meetingTypeText = (TextView) view.findViewById(R.id.meetingTypeText);
            TextView serviceTypeText = (TextView) view.findViewById(R.id.serviceTypeText);
            TextView scheduleWithText = (TextView) view.findViewById(R.id.scheduleWithText);

            employeeContainer.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()));
            serviceContainer.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()));
            scheduleWithLayout.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()));
            serviceTypeLayout.setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()));

            searchButton.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonTextColor()));
            // mutate() gives this button its own drawable state, so recoloring it does not change
            // other views that share the same background resource.
            GradientDrawable buttonDrawable = (GradientDrawable) searchButton.getBackground().mutate();
            buttonDrawable.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonColor()));

            // The search button leads straight to openSetMeetingScreen. That method checks the
            // network and the selection itself.
            searchButton.setOnClickListener(source -> {

                openSetMeetingScreen();


            });

            if (AppUtils.isEmptyOrNull(modName)) {

                modName = BizDataManager.AppSettings.getModName();
            }
            setHeaderText(modName);

            newAppointmentText.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            withText.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            meetingTypeText.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            serviceTypeText.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
            scheduleWithText.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            // The names are crossed. employeeClickListener gets the listener that reads a
            // PTEmployee tag, and meetingClickListener gets the one that reads a KeyValuePair tag.
            employeeClickListener = createMeetingClickListener();
            meetingClickListener = createEmployeeClickListener();

            //check Permission for Calendar
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 501);
            }

            // Fetches only when both lists are empty, which is the first time the view is built.
            // Otherwise it redraws from the lists already held, for example after returning from
            // the booking screen.
            if(employees.size() == 0 && meetings.size() == 0) {

                if (AppUtils.isNetworkConnected(activity)) {
                    // An empty id asks for the full employee list. The reply comes back through
                    // onResult with subAction 618.
                    ScheduleApi.fetchEmployees("", this);
                } else {

                    AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    // The progress dialog may not be showing, or the activity may not be a
                    // BizBaseActivity. Any exception from the dismiss call is swallowed.
                    try {
                        ((BizBaseActivity) getActivity()).dismissProgress();
                    } catch (Exception e) {

                    }

                }

            }else{

                populateEmployees();
                populateCategories();

            }

        }

        return view;
    }

    /**
     * Sends the current selection to the booking screen, which is opened by the activity with a
     * slide transition. At least one of employee or meeting type must be chosen, and a connection
     * is required. Otherwise the method shows an error toast and keeps the state. Any progress
     * dialog is dismissed first in both cases.
     */
    private void openSetMeetingScreen() {
        try {
            ((BizBaseActivity) getActivity()).dismissProgress();
        } catch (Exception e) {

        }

        if (AppUtils.isNetworkConnected(getActivity())) {

            if (selectedEmployee != null || selectedMeeting != null) {

                // The bundle describes a class-layout screen with view type Class_Set_Meeting. A
                // missing employee or meeting type is sent as empty strings. For example, choosing
                // only a meeting type sends emp_id, emp_name and emp_pic as "".
                fromPush = "0";
                Bundle b = new Bundle();
                b.putString("Label", "");
                b.putString("Layout", "class");
                b.putString("ms_view_type", "Class_Set_Meeting");

                b.putString("modID", modId);
                b.putString("biz_id", bizId);
                b.putString("biz_num_mod", bizNumMod);
                b.putString("biz_mod_mod_name", "");
                b.putString("emp_id", (selectedEmployee != null) ? selectedEmployee.getEmployeeId() : "");
                b.putString("meet_id", (selectedMeeting != null) ? selectedMeeting.getValue() : "");
                b.putString("emp_name", (selectedEmployee != null) ? selectedEmployee.getName() : "");
                b.putString("meet_name", (selectedMeeting != null) ? selectedMeeting.getKey() : "");
                b.putString("emp_pic", (selectedEmployee != null) ? selectedEmployee.getEmployeePic() : "");
                b.putString("selected_dates", selectedDates);

                // Reset Data

                if (pendingEmployees != null) {

                    employees = pendingEmployees;
                }

                if (pendingMeetings != null) {

                    meetings = pendingMeetings;

                }

                selectedMeeting = null;
                selectedEmployee = null;

                ((BizBaseActivity) getActivity()).openScreenWithTransition(b, R.anim.slide_in_right, R.anim.slide_out_left);

            } else {

                // Error toast with string menu_label_328, shown when nothing is selected.
                AppUtils.showToastDefault(getActivity(),
                        (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.menu_label_328), "error");

            }

        } else {

            AppUtils.showToastDefault(getActivity(),
                    (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");

        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Pauses the base class's web views, if any, before the fragment itself pauses.
        if (webView != null) {
            webView.onPause();
        }

        if (webViewSecondary != null) {
            webViewSecondary.onPause();

        }

        super.onPause();

    }

    @Override
    public void onResult(int subAction, Object results) {

        // Result code 610 only hides the soft keyboard for this fragment's window.
        if (subAction == 610) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }

    }

    @Override
    public void onResult(int subAction, String results) {

        // Code 618 carries employee rows and code 619 carries meeting-type rows. If the JSON fails
        // to parse, the old list is kept, but the matching populate method still runs and redraws
        // it.
        if (subAction == 618) {

            try {
                employees = ScheduleApi.parseEmployeeRows(new JSONObject(results));
            } catch (JSONException e) {

            }

            // After the first employee load, populateEmployees asks for meeting types, so the two
            // loads run one after the other.
            populateEmployees();

        }

        if (subAction == 619) {

            try {
                meetings = ScheduleApi.parseMeetTypeRows(new JSONObject(results));
            } catch (JSONException e) {

            }

            populateCategories();

        }

    }

    /**
     * Rebuilds the meeting-type cells as rows that wrap to the screen width. It records which cell
     * matches preSelectedMeetingTypeId and then replays any pending preselected tap. An empty
     * meetings list leaves one empty row, but the preselection check still runs.
     */
    public void populateCategories() {

        serviceTypeLayout.removeAllViews();

        // Usable width is the screen width minus 18dp of padding. The sum of measured cell widths
        // is compared against it.
        int availableWidth = DeviceInfo.screenWidth - AppUtils.dpToPx(18);
        int totalWidth = 0;
        int count = meetings.size();

        // The first row is added before the loop starts, so the first cell always has a row to go
        // into.
        LinearLayout tmpLinearLayout = new LinearLayout(getActivity());
        tmpLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        tmpLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        serviceTypeLayout.addView(tmpLinearLayout);

        int currentIndex = 0;
        for (currentIndex = 0; currentIndex < count; currentIndex++) {

            KeyValuePair item = meetings.get(currentIndex);

            // Cells are inflated with the current row as parent only to get layout params, and are
            // attached later by hand. The person image is hidden because meeting types have no
            // picture.
            View cellView = inflater.inflate(R.layout.booking_appointment_cell, tmpLinearLayout, false);

            View imageCircle = cellView.findViewById(R.id.personRoundImageView);
            imageCircle.setVisibility(View.GONE);
            TextView nameTextView = (TextView) cellView.findViewById(R.id.nameTextView);
            nameTextView.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            Drawable drawableContainer = cellView.findViewById(R.id.drawableContainer).getBackground().mutate();
            GradientDrawable drawableGradient = (GradientDrawable) drawableContainer;
            // Each cell's background is mutated so its fill and its 1px faded text-color stroke
            // apply to this cell only.
            drawableGradient.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()));

            drawableGradient.setStroke(1, AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            String text = item.getKey();
            nameTextView.setText(text);
            // The tag carries the KeyValuePair, which the meeting-type listener reads back on tap.
            cellView.setTag(item);
            // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth gives the cell's natural
            // width before it is placed.
            cellView.measure(0, 0);
            totalWidth += cellView.getMeasuredWidth();

            // Add to prexisting line?
            if (totalWidth <= availableWidth) {
                tmpLinearLayout.addView(cellView);
            }
            // Create new line
            else {
                tmpLinearLayout = new LinearLayout(activity);
                tmpLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                tmpLinearLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                serviceTypeLayout.addView(tmpLinearLayout);
                tmpLinearLayout.addView(cellView);
                totalWidth = cellView.getMeasuredWidth();
            }

            cellView.setOnClickListener(meetingClickListener);

            // Compares against the cell's value, not its key. The key is the displayed text. If
            // several cells match, the last one wins.
            if (preSelectedMeetingTypeId.equals(item.getValue())) {

                selectedMeetingView = cellView;

            }

        }

        // Loading ends here once both lists are drawn, so the progress dialog is closed before the
        // automatic taps.
        try {
            ((BizBaseActivity) getActivity()).dismissProgress();
        } catch (Exception e) {

        }

        //Check if preselected
        if (!preSelectedEmployeeId.equals("-1")) {

            if (selectedEmployeeView != null) {
                employeeClickListener.onClick(selectedEmployeeView);
                preSelectedEmployeeId = "-1";
            }

        } else {

            // With only a meeting type preselected, its tap is replayed only if no employee has
            // been chosen yet.
            if (preSelectedEmployeeId.equals("-1") && !preSelectedMeetingTypeId.equals("-1")) {

                if (selectedEmployee == null && selectedMeetingView != null) {

                    meetingClickListener.onClick(selectedMeetingView);
                    preSelectedMeetingTypeId = "-1";


                }

            }

        }

    }

    /**
     * Rebuilds the employee cells with the same row-wrapping method as populateCategories, using
     * 17dp of padding instead of 18dp. It records the cell matching preSelectedEmployeeId. It then
     * fetches meeting types if none are loaded, or otherwise closes the progress dialog.
     */
    public void populateEmployees() {

        scheduleWithLayout.removeAllViews();

        int availableWidth = DeviceInfo.screenWidth - AppUtils.dpToPx(17);
        int totalWidth = 0;
        int count = employees.size();

        LinearLayout tmpLinearLayout = new LinearLayout(getActivity());
        tmpLinearLayout.setPadding(0, 0, 0, 0);
        tmpLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        tmpLinearLayout.setLayoutParams(params); //causes layout update
        scheduleWithLayout.addView(tmpLinearLayout);

        int currentIndex = 0;
        for (currentIndex = 0; currentIndex < count; currentIndex++) {

            PTEmployee item = employees.get(currentIndex);

            View cellView = inflater.inflate(R.layout.booking_appointment_cell, tmpLinearLayout, false);

            RoundedImageView imageCircle = (RoundedImageView) cellView.findViewById(R.id.personRoundImageView);
            TextView nameTextView = (TextView) cellView.findViewById(R.id.nameTextView);
            nameTextView.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            // Employee pictures are loaded by Picasso and scaled to 18dp squares to fit the round
            // image in the cell.
            int iconSize = AppUtils.dpToPx(18);

            Picasso.with(activity).load(item.getEmployeePic()).resize(iconSize, iconSize).into(imageCircle);

            Drawable drawableContainer = cellView.findViewById(R.id.drawableContainer).getBackground().mutate();
            GradientDrawable drawableGradient = (GradientDrawable) drawableContainer;
            drawableGradient.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()));

            drawableGradient.setStroke(1, AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

            String text = item.getName();
            nameTextView.setText(text);
            // The tag carries the PTEmployee, which the employee listener casts back on tap.
            cellView.setTag(item);
            cellView.measure(0, 0);
            totalWidth += cellView.getMeasuredWidth();

            // Add to prexisting line?
            if (totalWidth <= availableWidth) {
                tmpLinearLayout.addView(cellView);
            }
            // Create new line
            else {
                tmpLinearLayout = new LinearLayout(activity);
                tmpLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                tmpLinearLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                scheduleWithLayout.addView(tmpLinearLayout);
                tmpLinearLayout.addView(cellView);
                totalWidth = cellView.getMeasuredWidth();
            }

            cellView.setOnClickListener(employeeClickListener);

            // Records the cell to replay. The replay happens in populateCategories, after meeting
            // types are ready, not here.
            if (preSelectedEmployeeId.equals(item.getEmployeeId())) {

                selectedEmployeeView = cellView;

            }

        }

        //Get meeting types

        if (meetings.size() == 0) {

            ScheduleApi.fetchMeetTypes("", this);

        } else {

            try {
                ((BizBaseActivity) getActivity()).dismissProgress();
            } catch (Exception e) {

            }

        }

    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

    }

    /**
     * Despite its name, this builds the listener for employee cells. A tap stores the employee and
     * shows the search button. It then re-fetches meeting types for that employee, and the row
     * that receives the chip opens up. When the row has opened, the chip slides from the tapped
     * cell into it and the employee list collapses.
     */
    public View.OnClickListener createMeetingClickListener() {

        final View.OnClickListener employeeClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View item) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) withLayout.getLayoutParams();
                // setMargins takes raw pixels, so 37 and 20 are not scaled by screen density.
                params.setMargins(0, 37, 0, 20);

                // The search button fades in over 200ms only while it is fully transparent. A
                // second tap does not restart the fade.
                if(searchButton.getAlpha() == 0) {

                    searchButton.setVisibility(View.VISIBLE);
                    searchButton.animate().alpha(1f).setDuration(200);

                }

                selectedEmployee = (PTEmployee) item.getTag();

                //Fetch meettypes
                if (AppUtils.isNetworkConnected(activity)) {

                    // A replayed preselected tap, which has selectedEmployeeView set, shows no
                    // progress dialog.
                    if (selectedEmployeeView == null) {
                        ((BizBaseActivity) getActivity()).showProgress("");

                    }
                    // The copy of meetings is taken before the fetch whose 619 result replaces the
                    // list. The change button can then bring the earlier list back.
                    new Thread(() -> {
                        //copy
                        pendingMeetings = new ArrayList<>(meetings);

                        // Keys the meeting-type request by the chosen employee's id. The result
                        // replaces meetings through onResult 619.
                        ScheduleApi.fetchMeetTypes(selectedEmployee.getEmployeeId(), AddAppointmentFragment.this);
                    }).start();

                } else {

                    AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");

                }

                // Builds a separate chip, not the tapped cell, styled with the primary color. Its
                // change view is visible and shows a close icon tinted with the button text color.
                View employeeCell = inflater.inflate(R.layout.booking_appointment_cell, mainLayout, false);

                // group 18 x 18
                RoundedImageView personRoundImageView = (RoundedImageView) employeeCell.findViewById(R.id.personRoundImageView);
                int iconSize = AppUtils.dpToPx(18);
                Picasso.with(activity).load(selectedEmployee.getEmployeePic()).resize(iconSize, iconSize).into(personRoundImageView);
                TextView nameTextView = (TextView) employeeCell.findViewById(R.id.nameTextView);
                nameTextView.setText(selectedEmployee.getName());

                nameTextView.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
                Drawable drawableContainer = employeeCell.findViewById(R.id.drawableContainer).getBackground().mutate();
                GradientDrawable drawableGradient = (GradientDrawable) drawableContainer;
                drawableGradient.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()));
                drawableGradient.setStroke(1, AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

                // changeview
                View changeView = employeeCell.findViewById(R.id.changeView);
                changeView.setVisibility(View.VISIBLE);

                ImageView closeImageView = (ImageView) employeeCell.findViewById(R.id.closeImageView);
                AppUtils.setTint(closeImageView, Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonTextColor()));

                Drawable drawableContainer2 = changeView.getBackground().mutate();
                GradientDrawable drawableGradient2 = (GradientDrawable) drawableContainer2;
                drawableGradient2.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonColor()));
                drawableGradient2.setStroke(1, AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getButtonColor()));

                withLayout.bringToFront();

                withLayout.getParent().requestLayout();
                employeeCell.bringToFront();

                final LinearLayout locationLayout = (LinearLayout) rootView.findViewById(R.id.employeeLocation);

                // When a meeting type is already chosen, the bottom margin becomes -21px so the
                // two chip rows sit closer together.
                if(selectedMeeting != null) {

                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) withLayout.getLayoutParams();
                    params2.setMargins(0, 37, 0, -21);
                }

                // Runs when withLayout has finished expanding, so the location container already
                // has its final position when the chip is added and measured.
                Animation.AnimationListener onAnimationEnd = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        locationLayout.addView(employeeCell);

                        int[] cellLocation = new int[2];
                        item.getLocationOnScreen(cellLocation);

                        int[] containerLocation = new int[2];
                        locationLayout.getLocationInWindow(containerLocation);

                        int[] cellLocation2 = new int[2];
                        employeeCell.getLocationOnScreen(cellLocation2);

                        // All four values are offsets from the chip's own position. Example:
                        // tapped cell at x 300, width 200, chip at x 20, width 150 gives fromX =
                        // 300 - 20 - 200 + 150 = 230. toX is the container's x minus the chip's x.
                        // The y values run from the tapped cell's row to the container's row.
                        TranslateAnimation anim = new TranslateAnimation(cellLocation[0] - cellLocation2[0] - item.getWidth() + employeeCell.getWidth(),
                                containerLocation[0] - cellLocation2[0], cellLocation[1] - cellLocation2[1], containerLocation[1] - cellLocation2[1]);
                        anim.setDuration(500);

                        locationLayout.bringToFront();
                        employeeCell.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // The Thread object only serves as a Runnable. runOnUiThread calls
                                // its run method on the UI thread and the thread is never started.
                                activity.runOnUiThread(new Thread(() -> {
                                    // Collapsing the employee list ends with the fade-in listener,
                                    // which shows the search button if it is still hidden.
                                    AppUtils.collapseView(employeeContainer, createFadeInListener());

                                    // Chains a preselected meeting type after the employee chip
                                    // settles. It first resets withLayout's margins, then replays
                                    // the meeting tap once and clears the id.
                                    if (!preSelectedMeetingTypeId.equals("-1")) {

                                        if (selectedMeetingView != null) {

                                            RelativeLayout.LayoutParams withParams = (RelativeLayout.LayoutParams) withLayout.getLayoutParams();
                                            withParams.setMargins(0, 37, 0, 20);


                                            meetingClickListener.onClick(selectedMeetingView);
                                            preSelectedMeetingTypeId = "-1";

                                        }

                                    }
                                }));

                            }
                        });


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                };

                // Expands the chip row to 45dp. The listener above runs only after this animation
                // ends.
                AppUtils.expandView(withLayout, AppUtils.dpToPx(45), onAnimationEnd);

                // The change button undoes the employee choice. It clears selectedEmployee and
                // removes the chip, then collapses the row. When the collapse ends, the employee
                // list reopens and the saved meeting types are redrawn.
                changeView.setOnClickListener((v) -> {

                    Animation.AnimationListener onAnimationEnd2 = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {

                            activity.runOnUiThread(new Thread(() -> AppUtils.expandView(employeeContainer)));


                            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) serviceTypeRow.getLayoutParams();

                            layoutParams2.setMargins(0, 34, 0, 20);

                            // Revert back to copied data

                            if (pendingMeetings != null) {
                                // Restores meeting types from before the employee-keyed fetch.
                                // Clearing pendingMeetings afterwards means a later restore
                                // without a new copy keeps the current list.
                                meetings = pendingMeetings;
                            }
                            pendingMeetings = null;
                            populateCategories();

                            // The search button fades out only if no meeting type is still
                            // selected.
                            if (selectedMeeting == null) {
                                searchButton.animate().alpha(0f).setDuration(200);

                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                    };

                    selectedEmployee = null;

                    locationLayout.removeView(employeeCell);

                    AppUtils.collapseView(withLayout, onAnimationEnd2);
                });

            }
        };

        return employeeClickListener;

    }

    /**
     * Despite its name, this builds the listener for meeting-type cells. A tap stores the meeting
     * type and moves a chip into serviceTypeRow. It then collapses the meeting-type list and
     * re-fetches employees keyed by the choice.
     */
    public View.OnClickListener createEmployeeClickListener() {

        final View.OnClickListener createEmployeeClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View item) {

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) serviceTypeRow.getLayoutParams();

                // Margins are in raw pixels. They are reset on every tap, then overridden below
                // when an employee is already chosen.
                layoutParams2.setMargins(0, 34, 0, 20);

                selectedMeeting = (KeyValuePair) item.getTag();

                View employeeCell = inflater.inflate(R.layout.booking_appointment_cell, mainLayout, false);

                View imageCircle = employeeCell.findViewById(R.id.personRoundImageView);
                imageCircle.setVisibility(View.GONE);
                TextView nameTextView = (TextView) employeeCell.findViewById(R.id.nameTextView);
                nameTextView.setText(selectedMeeting.getKey());

                nameTextView.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));
                Drawable drawableContainer = employeeCell.findViewById(R.id.drawableContainer).getBackground().mutate();
                GradientDrawable drawableGradient = (GradientDrawable) drawableContainer;
                drawableGradient.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getPrimaryColor()));
                drawableGradient.setStroke(1, AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getTextColor()));

                // changeview
                View changeView = employeeCell.findViewById(R.id.changeView);
                changeView.setVisibility(View.VISIBLE);

                ImageView closeImageView = (ImageView) employeeCell.findViewById(R.id.closeImageView);
                AppUtils.setTint(closeImageView, Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonTextColor()));

                Drawable drawableContainer2 = changeView.getBackground().mutate();
                GradientDrawable drawableGradient2 = (GradientDrawable) drawableContainer2;
                drawableGradient2.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonColor()));
                drawableGradient2.setStroke(1, AppUtils.getAlphaColor(BizDataManager.AppSettings.themeColors.getButtonColor()));

                employeeCell.bringToFront();

                final LinearLayout locationLayout = (LinearLayout) rootView.findViewById(R.id.serviceTypeLocation);

                // With an employee chip already shown, a -10px top margin pulls this row up under
                // it.
                if(selectedEmployee != null) {

                    layoutParams2 = (RelativeLayout.LayoutParams) serviceTypeRow.getLayoutParams();

                    layoutParams2.setMargins(0, -10, 0, 20);
                }

                // The same chip-slide sequence as the employee listener, using the
                // serviceTypeLocation container. Unlike the employee listener, it does not bring
                // the container to the front.
                Animation.AnimationListener onAnimationEnd = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        locationLayout.addView(employeeCell);

                        int[] cellLocation = new int[2];
                        item.getLocationOnScreen(cellLocation);

                        int[] containerLocation = new int[2];
                        locationLayout.getLocationInWindow(containerLocation);

                        int[] cellLocation2 = new int[2];
                        employeeCell.getLocationOnScreen(cellLocation2);

                        TranslateAnimation anim = new TranslateAnimation(cellLocation[0] - cellLocation2[0] - item.getWidth() + employeeCell.getWidth(),
                                containerLocation[0] - cellLocation2[0], cellLocation[1] - cellLocation2[1], containerLocation[1] - cellLocation2[1]);
                        anim.setDuration(500);

                        employeeCell.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                AppUtils.collapseView(serviceContainer, createFadeInListener());

                                // Both preselected views being set means both automatic taps have
                                // run. The views are cleared so this happens once. After 550ms,
                                // which is past the 500ms slide, the booking screen opens without
                                // the search button.
                                if (selectedEmployeeView != null && selectedMeetingView != null) {

                                    selectedEmployeeView = null;
                                    selectedMeetingView = null;

                                    // In this case open confirmation screen
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            openSetMeetingScreen();


                                        }
                                    }, 550);

                                }

                            }
                        });

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                };

                AppUtils.expandView(serviceTypeRow, AppUtils.dpToPx(45), onAnimationEnd);

                // The change button clears the meeting type and removes its chip, then collapses
                // the row. When the collapse ends, it hides the row, reopens the meeting-type
                // list, resets withLayout's margins and redraws the saved employees.
                changeView.setOnClickListener((v) -> {
                    selectedMeeting = null;
                    locationLayout.removeView(employeeCell);

                    Animation.AnimationListener onAnimationEnd2 = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {

                            serviceTypeRow.setVisibility(View.GONE);
                            activity.runOnUiThread(new Thread(() -> AppUtils.expandView(serviceContainer)));

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) withLayout.getLayoutParams();
                            params.setMargins(0, 37, 0, 20);


                            // Revert back to copied data

                            if (pendingEmployees != null) {
                                // Restores employees from before the meeting-keyed fetch, then
                                // clears the copy, as the employee listener does for meeting
                                // types.
                                employees = pendingEmployees;
                            }
                            pendingEmployees = null;

                            // populateEmployees also closes the progress dialog here, because
                            // meetings is not empty at this point.
                            populateEmployees();

                            if (selectedEmployee == null) {
                                searchButton.animate().alpha(0f).setDuration(200);

                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                    };

                    AppUtils.collapseView(serviceTypeRow, onAnimationEnd2);
                });

                // Offline, the chip and animations still run, but no keyed employee fetch is made
                // and the employee list stays as it is.
                if (AppUtils.isNetworkConnected(activity)) {

                    ((BizBaseActivity) getActivity()).showProgress("");

                    // The copy is taken before the fetch whose 618 result replaces employees. It
                    // is keyed by the chosen meeting's value.
                    new Thread(() -> {


                        //copy that can use that later
                        pendingEmployees = new ArrayList<>(employees);

                        ScheduleApi.fetchEmployees(selectedMeeting.getValue(), AddAppointmentFragment.this);

                    }).start();


                } else {

                    AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");

                }



            }

        };

        return createEmployeeClickListener;

    }

    /**
     * Built fresh for each collapse of a choice list. It reveals the search button with a 350ms
     * fade when the collapse ends, unless the button is already visible.
     */
    public Animation.AnimationListener createFadeInListener() {

        final Animation.AnimationListener fadeInListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                // The check on alpha 0 stops the fade from restarting when the button was already
                // shown by the employee tap.
                if (searchButton.getAlpha() == 0) {

                    searchButton.setVisibility(View.VISIBLE);
                    searchButton.animate().alpha(1f).setDuration(350);

                }

            }

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

            }
        };

        return fadeInListener;
    }

}
