/*
 * Runs an admin screen that previews and edits a home-screen structure, picked by the menu item's
 * id. onCreateView starts a data load through BizDataHelper, and the request 308 result is parsed
 * into homeStructure before any section is built. hideAllSections then submits the structure type
 * and, for ids 98 and 99, fills the large button form and its spinners. The spinners and the
 * coupon popup write their choices into selectedEmployeeId, selectedServiceId and buttonForm's
 * coupon. saveForm checks those fields and the form views, then sends them as one payload. Server
 * replies come back through the two onResult overloads, keyed by request code.
 */
package com.lormeDex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.device.DeviceInfo;

import com.meldeto.ComboAdapter;
import com.meldeto.CouponAdapter;
import com.admin.elements.BizDataHelper;
import com.admin.elements.BizUtils;
import com.admin.elements.CouponManager;
import com.biz.dataManagement.PTAppMenuObject;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTEngagement;
import com.biz.dataManagement.PTScheduleSnapshot;
import com.biz.dataManagement.PTService;
import com.global.PaptapApplication;
import com.global.ScrollListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.AppUtils;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

/**
 * Several callback interfaces point at this one instance, so request codes 71, 308, 309 and the
 * inherited save and error codes must stay distinct across both onResult overloads.
 */
public class AdminPreviewFragment2 extends BaseFormFragment implements View.OnClickListener, BizDataHelper.DataChangeListener, CouponManager.ResultListener, ScrollListener, apiClass.ResultListener {

    /**
     * Set to the popup container when the coupon list popup is inflated; with attachToRoot true,
     * inflate returns the existing popupData layout, not a new child.
     */
    LinearLayout popupView;
    /**
     * Filled only by the request 71 result and read by showCouponPopup, which expects it to be
     * non-null.
     */
    ArrayList<PTCouponObject> coupons;
    RecyclerView couponList;
    /**
     * Service choices for spinnerService, with a blank first entry. The 309 result swaps in a new
     * list, and the service listener reads this field rather than a captured copy, so picks always
     * index the current list.
     */
    ArrayList<PTComboElement> services;
    /**
     * Empty means no employee. It is seeded from the engagement's emp_id param and changed by the
     * employee spinner. The save check also treats "0" as unset.
     */
    String selectedEmployeeId = "";
    /**
     * Empty means no service. It is seeded from the meet_type param, cleared whenever a new
     * employee is picked, and sent as service_id on save.
     */
    String selectedServiceId = "";
    /**
     * Read from the "struct_data" argument. Its id picks the structure type in hideAllSections and
     * the validation and payload branches in saveForm.
     */
    private PTAppMenuObject menuItem;
    private BizDataHelper structureBuilder;
    /**
     * Stays null until the 308 result is parsed, and every section builder reads employees,
     * services, engagements and item lists from it.
     */
    private PTScheduleSnapshot homeStructure;
    // The first selection event comes from the initial setSelection call
    private boolean skipNextSelection = true;
    /**
     * The engagement with bubble size "XL", which drives the large button form. Coupon picks
     * change its coupon record id in place before the save sends it.
     */
    PTEngagement buttonForm;

    @Override
    public void onCreate(Bundle savedIS) {
        super.onCreate(savedIS);
        Bundle b = this.getArguments();
        // Without arguments menuItem stays null, yet onCreateView reads its name right away.
        if (b != null) menuItem  = (PTAppMenuObject) b.getSerializable("struct_data");
    }

    @Override
    public View onCreateView(LayoutInflater baseInflater, ViewGroup root, Bundle bundle) {

        // rootView is an inherited field and gets the inflated layout before super.onCreateView
        // runs.
        rootView = baseInflater.inflate(R.layout.admin_preview_form_fragment, root, false);

        super.onCreateView(baseInflater, root, bundle);
        ((MyApp) getActivity()).setToolbarButtons(false, true);
        ((MyApp) getActivity()).setToolbarTitle(menuItem.getName());
        ((MyApp) getActivity()).enterFormMode();

        // applySpaceHeight is inherited and is called after the toolbar is set into form mode.
        applySpaceHeight();

        ScrollViewExt scrollView = (ScrollViewExt)rootView.findViewById(R.id.mainScroll);
        // Scroll changes come back to onScrollChanged on this fragment.
        scrollView.setScrollViewListener(this);

        structureBuilder = new BizDataHelper(getActivity(), ((MyApp) getActivity()).bizObject, this);
        // Only the load starts here; the form is filled later, in onResult, once request 308
        // yields homeStructure.
        structureBuilder.loadData();

        return rootView;
    }

    /**
     * Runs after homeStructure is parsed. It submits the structure type for the menu id, and menu
     * ids outside the listed cases do nothing.
     */
    private void hideAllSections() {
        // every structure saves through saveForm; the base form's own save would send it twice
        saving = true;

        switch (menuItem.getId()) {
            case 0:
            case 91:
            // Ids 0, 91 and 101 share the simple structure; 102 uses the booking structure.
            case 101: submitForm("simpleStructure", "setSimpleHomeLayout", true, homeStructure); break;
            // For 99, setupBubbleButtons also picks the XL engagement and fills the large button
            // form before wiring the smaller bubbles.
            case 99: submitForm("bublesStructure", "setButtonsHomeLayout", true, homeStructure); setupBubbleButtons();   break;
            case 102: submitForm("bookingStructure", "setBookingHomeLayout", true, homeStructure); break;
            // Id 98 uses the buttons structure but fills only the large button form, with no
            // smaller bubble spinners.
            case 98:  submitForm("buttonsStructure", "setButtonsHomeLayout", true, homeStructure); buttonForm = structureBuilder.getEngagementByType(homeStructure.getEngagements(),"XL"); validateAndSave();    break;

        }
    }

    /**
     * Fills the large button form from buttonForm and wires four spinners: action type, employee,
     * service and the coupon selector. It also turns on the save button first.
     */
    private void validateAndSave() {

        // Also sets the inherited saving flag to true.
        setupSaveButton();

        if (buttonForm != null) {
            TextView buttonMainTitle = ((TextView) rootView.findViewById(R.id.buttonMainTitle));
            buttonMainTitle.setText(buttonForm.getTitle());

            TextView textDescription = ((TextView) rootView.findViewById(R.id.textDescription));
            textDescription.setText(buttonForm.getText());

            TextView buttonSuccessTitle = ((TextView) rootView.findViewById(R.id.buttonSuccessTitle));
            buttonSuccessTitle.setText(buttonForm.getRegularTitle());

            TextView textSuccessDescription = ((TextView) rootView.findViewById(R.id.textSuccessDescription));
            textSuccessDescription.setText(buttonForm.getFooterText());
        }

        Spinner spinnerBox = (Spinner) rootView.findViewById(R.id.spinnerBox);
        // currentSetting is the initial index in spinnerBox. With calendar and coupons both on and
        // entity "26", it goes -1 to 0 to 1, selecting the coupon item. With calendar on and any
        // other entity it ends at 0, the meeting item. If there is no calendar it starts at -1,
        // then either the coupon branch or the else branch leaves it at 0.
        int currentSetting = 0;
        ArrayList<PTComboElement> comboItems = new ArrayList<>();

        if (buttonForm.getHasCalendar()) {
            PTComboElement newItem = new PTComboElement(); newItem.setId("1"); newItem.setValue(getResources().getString(R.string.button_schedule_meeting)); comboItems.add(newItem);
            // Entity "17" marks a button already set to scheduling, so the service section starts
            // visible.
            if (buttonForm.getEntityId().equals("17")) rootView.findViewById(R.id.serviceWrapper).setVisibility(View.VISIBLE);
        } else {
            currentSetting = -1;
        }
        if (buttonForm.getHasCoupons()) {
            currentSetting++;
            PTComboElement newItem = new PTComboElement(); newItem.setId("2"); newItem.setValue(getResources().getString(R.string.button_promote_coupon)); comboItems.add(newItem);
            // Entity "26" marks a button already set to a coupon, so the coupon section starts
            // visible.
            if (buttonForm.getEntityId().equals("26")) {rootView.findViewById(R.id.couponWrapper).setVisibility(View.VISIBLE);}
            else {currentSetting = 0;}
        } else {
            currentSetting = 0;
        }

        final ArrayList<PTComboElement> employeeList = new ArrayList<>(); services = new ArrayList<>();
        final Spinner spinnerEmployee = (Spinner) rootView.findViewById(R.id.spinnerEmployee);
        // Focusable-in-touch-mode views use the first tap to take focus. Calling performClick on
        // ACTION_UP while unfocused makes that first tap open the spinner, and returning false
        // keeps normal touch handling.
        spinnerEmployee.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == event.ACTION_UP) {
                    if(!v.hasFocus()) {
                        v.performClick();
                    }
                }
                return false;
            }
        });
        spinnerEmployee.setFocusableInTouchMode(true);
        // Tints the spinner with the color stored under "appManagerColor". Color.parseColor throws
        // if that value is not a parsable color.
        spinnerEmployee.getBackground().setColorFilter(Color.parseColor(AppUtils.getPreference("appManagerColor")), PorterDuff.Mode.SRC_ATOP);
        Drawable popupBackground = ContextCompat.getDrawable(PaptapApplication.getAppContext(), R.drawable.spinner_background);
        popupBackground.setColorFilter(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        spinnerEmployee.setPopupBackgroundDrawable(popupBackground);
        final Spinner spinnerService = (Spinner) rootView.findViewById(R.id.spinnerService);
        spinnerService.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == event.ACTION_UP) {
                    if(!v.hasFocus()) {
                        v.performClick();
                    }
                }
                return false;
            }
        });
        spinnerService.setFocusableInTouchMode(true);
        spinnerService.getBackground().setColorFilter(Color.parseColor(AppUtils.getPreference("appManagerColor")), PorterDuff.Mode.SRC_ATOP);
        Drawable popupBackgroundS = ContextCompat.getDrawable(PaptapApplication.getAppContext(), R.drawable.spinner_background);
        popupBackgroundS.setColorFilter(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        spinnerService.setPopupBackgroundDrawable(popupBackgroundS);


        // Reads the stored employee and service from the engagement's params. A param missing
        // paramName or paramValue throws JSONException, which is logged, and the loop moves on to
        // the next param.
        for (int x=0;x<buttonForm.getParams().size();x++) {
            JSONObject currentParam = buttonForm.getParams().get(x);
            try {
                if (currentParam.getString("paramName").equals("emp_id")) selectedEmployeeId = currentParam.getString("paramValue");
                if (currentParam.getString("paramName").equals("meet_type")) selectedServiceId = currentParam.getString("paramValue");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // The blank first entry with id "" stands for no employee, so index 0 means unset.
        PTComboElement newItem = new PTComboElement(); newItem.setId(""); newItem.setValue(""); newItem.setExtraData(""); employeeList.add(newItem);
        for (PTEmployee thisEmployee : homeStructure.getEmployees()) {
            newItem = new PTComboElement();
            newItem.setId(thisEmployee.getEmployeeId());
            newItem.setValue(thisEmployee.getName());
            newItem.setExtraData(thisEmployee.getEmployeePic());
            employeeList.add(newItem);
        }

        // Falls back to index 0, the blank entry, when the stored employee id is empty or not in
        // the list. For example, stored id "12" found at list index 3 gives defaultStateEmp 3.
        int defaultStateEmp = 0;
        if (!selectedEmployeeId.isEmpty()){
            for (int x=0;x<employeeList.size();x++) {
                if (employeeList.get(x).getId().equals(selectedEmployeeId)) {
                    defaultStateEmp = x;
                    break;
                }
            }
        }

        final ComboAdapter employeeAdapter = new ComboAdapter(getActivity(), employeeList, defaultStateEmp, true);
        spinnerEmployee.setAdapter(employeeAdapter);
        spinnerEmployee.setSelection(defaultStateEmp);
        spinnerEmployee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The adapter's selectedPosition is updated on every event, including the skipped
                // first one.
                employeeAdapter.selectedPosition = position;

                // Every later pick resets the service, since services belong to the employee, and
                // asks the server for that employee's services as request 309. The reply is
                // handled in onResult(int, String).
                if (!skipNextSelection) {
                    selectedServiceId = "";
                    selectedEmployeeId = employeeList.get(position).getId();
                    if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
                        ((MyApp) getActivity()).showProgress("");
                        new apiClass(309, AdminPreviewFragment2.this, AdminPreviewFragment2.this.getContext()).execute(new String[]{String.format("%s/api/app_admin.php?action=%s&bizid=%s&employeeid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getEmployeeServices", ((MyApp) getActivity()).bizObject.getBizId(), selectedEmployeeId), null});

                    } else {AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getActivity().getResources().getString(R.string.no_internet), "error");}
                } else {
                    skipNextSelection = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // Service ids come from getBmtId as strings, and the blank first entry again means unset.
        newItem = new PTComboElement(); newItem.setId(""); newItem.setValue(""); newItem.setExtraData(""); services.add(newItem);
        for (PTService thisService : homeStructure.getServices()) {
            newItem = new PTComboElement();
            newItem.setId(String.valueOf(thisService.getBmtId()));
            newItem.setValue(thisService.getBmtName());
            services.add(newItem);
        }

        int defaultStateService = 0;
        if (!selectedServiceId.isEmpty()){
            for (int x=0;x<services.size();x++) {
                if (services.get(x).getId().equals(selectedServiceId)) {
                    defaultStateService = x;
                    break;
                }
            }
        }

        final ComboAdapter serviceAdapter = new ComboAdapter(getActivity(), services, defaultStateService);
        spinnerService.setAdapter(serviceAdapter);
        spinnerService.setSelection(defaultStateService);
        spinnerService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The chosen service id is stored right away. Picking the blank entry sets it to
                // "", which saveForm rejects with -7 when scheduling is chosen.
                serviceAdapter.selectedPosition = position;

                 selectedServiceId = services.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // A coupon record id of "0" means no coupon is attached, so the coupon preview block is
        // hidden. Otherwise its header and icon are shown and the label changes.
        if (!buttonForm.getCoupon().getRecordId().equals("0")) {
            ((TextView) rootView.findViewById(R.id.select_coupon)).setText(getResources().getString(R.string.menu_label_265));
            ((TextView) rootView.findViewById(R.id.couponText)).setText(buttonForm.getCoupon().getHeader());
            try {
                // Image loading errors are swallowed so a bad icon does not stop the form setup.
                Picasso.with(getContext()).load(buttonForm.getCoupon().getIconImageName()).into(((ImageView) rootView.findViewById(R.id.couponImage)));
            } catch (Exception e) { }
        } else {
            rootView.findViewById(R.id.couponData).setVisibility(View.GONE);
        }
        // The click goes to onClick, which loads coupons and then opens the popup.
        rootView.findViewById(R.id.select_coupon).setOnClickListener(this);


        spinnerBox.getBackground().setColorFilter(Color.parseColor(AppUtils.getPreference("appManagerColor")), PorterDuff.Mode.SRC_ATOP);
        Drawable popupBackgroundXL = ContextCompat.getDrawable(PaptapApplication.getAppContext(), R.drawable.spinner_background);
        popupBackgroundXL.setColorFilter(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        spinnerBox.setPopupBackgroundDrawable(popupBackgroundXL);
        final ComboAdapter boxAdapter = new ComboAdapter(getActivity(), comboItems, currentSetting);
        spinnerBox.setAdapter(boxAdapter);
        // Sets the start index worked out in currentSetting above.
        spinnerBox.setSelection(currentSetting);

        spinnerBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                boxAdapter.selectedPosition = position;
                // Item "2" (promote coupon) shows the coupon section and hides the service
                // section, and item "1" (schedule meeting) does the reverse. The chosen id is read
                // again at save time to pick the required fields.
                if (((PTComboElement)spinnerBox.getItemAtPosition(position)).getId().equals("2")) {rootView.findViewById(R.id.couponWrapper).setVisibility(View.VISIBLE); rootView.findViewById(R.id.serviceWrapper).setVisibility(View.GONE);}
                if (((PTComboElement)spinnerBox.getItemAtPosition(position)).getId().equals("1")) {rootView.findViewById(R.id.couponWrapper).setVisibility(View.GONE); rootView.findViewById(R.id.serviceWrapper).setVisibility(View.VISIBLE);}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
    }

    /**
     * Builds a modal coupon list popup from the coupons field. popupCancelable false keeps it open
     * until a coupon is picked, and picking one closes it.
     */
    private void showCouponPopup() {

        ((MyApp) getActivity()).openPopup(getResources().getString(R.string.select_coupon));
        ((TextView)((MyApp) getActivity()).popupLayout.findViewById(R.id.popupLabel)).setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        ((MyApp) getActivity()).popupCancelable = false;
        LinearLayout popupData = (LinearLayout)getActivity().findViewById(R.id.popupData);
        popupView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_list, popupData, true);

        couponList = (RecyclerView)popupView.findViewById(R.id.listBtnList);
        couponList.setLayoutManager(new LinearLayoutManager(getContext()));

        // An empty list shows the no-data label instead, yet still builds an empty adapter.
        if (coupons.size() == 0) {
            getActivity().findViewById(R.id.noDataResult).setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.noDataResult)).setText(getResources().getString(R.string.menu_label_111));
        } else {
            getActivity().findViewById(R.id.noDataResult).setVisibility(View.GONE);
        }

        CouponAdapter couponAdapter = new CouponAdapter(getActivity(), coupons, R.layout.admin_coupon_element, new CouponAdapter.CouponActionListener() {
            @Override
            public void onCouponAction(PTCouponObject selectedItem, int position, String whatDid) {
                // Shows the chosen coupon's header and image in the form. This preview uses
                // getCouponImageName, while the initial preview used getIconImageName.
                rootView.findViewById(R.id.couponData).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.select_coupon)).setText(getResources().getString(R.string.menu_label_265));
                ((TextView) rootView.findViewById(R.id.couponText)).setText(selectedItem.getHeader());
                try {
                    Picasso.with(getContext()).load(selectedItem.getCouponImageName()).into(((ImageView) rootView.findViewById(R.id.couponImage)));
                } catch (Exception e) { }

                // Only the record id is copied into buttonForm's coupon. saveForm sends it as
                // coupon_id and uses "0" to detect that no coupon was chosen.
                buttonForm.getCoupon().setRecordId(selectedItem.getRecordId());
                ((MyApp) getActivity()).closePopup();
            }
        });

        couponList.setAdapter(couponAdapter);

    }

    /**
     * Handles the bubbles structure. It fills the large XL form first, then adds one target
     * spinner for each engagement whose bubble size is not XL. Each size's icon, required-text
     * label and spinner are found by view tags built from that size, so the layout needs those
     * tags for every size present.
     */
    private void setupBubbleButtons() {

        buttonForm = structureBuilder.getEngagementByType(homeStructure.getEngagements(),"XL");
        validateAndSave();

        for (PTEngagement btn : homeStructure.getEngagements()) {
            if (!btn.getBubbleSize().equals("XL")) {
                final ArrayList<PTComboElement> comboItems = new ArrayList<>();

                ImageView buttonIcon = (ImageView)rootView.findViewWithTag(String.format("button_icon_%s", btn.getBubbleSize()));
                TextView rqText = (TextView)rootView.findViewWithTag(String.format("button_req_%s", btn.getBubbleSize()));
                final Spinner buttonTarget = (Spinner)rootView.findViewWithTag(String.format("button_spinner_%s", btn.getBubbleSize()));

                try {
                    Picasso.with(getActivity()).load(String.format("file:///android_asset/graphics/button_icon_%s.png", btn.getBubbleSize())).into(buttonIcon);
                } catch (Exception e) { }

                // The required-text label is hidden for the two smallest sizes, S and XS.
                if (btn.getBubbleSize().equals("S") || btn.getBubbleSize().equals("XS")) {rqText.setVisibility(View.GONE);}


                // Placeholder entry with id "0"; saveForm treats "0" on the L or M spinner as a
                // missing required field.
                PTComboElement newItem = new PTComboElement(); newItem.setId("0"); newItem.setValue(""); newItem.setExtraData(""); comboItems.add(newItem);

                // L and S bubbles target module items, keeping only those for which
                // BizUtils.hasModulePermission returns false. Every other size targets function
                // items, all of them.
                if (btn.getBubbleSize().equals("L") || btn.getBubbleSize().equals("S")) {
                    for (PTComboElement comboElement : homeStructure.getModuleItems()) {
                        if (!BizUtils.hasModulePermission(comboElement.getId())) {
                            newItem = new PTComboElement();
                            newItem.setId(comboElement.getId());
                            newItem.setValue(comboElement.getValue());
                            comboItems.add(newItem);
                        }
                    }
                } else {
                    for (PTComboElement comboElement : homeStructure.getFunctionItems()) {
                        newItem = new PTComboElement();
                        newItem.setId(comboElement.getId());
                        newItem.setValue(comboElement.getValue());
                        comboItems.add(newItem);
                    }
                }
                buttonTarget.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == event.ACTION_UP) {
                            if(!v.hasFocus()) {
                                v.performClick();
                            }
                        }
                        return false;
                    }
                });
                buttonTarget.setFocusableInTouchMode(true);



                buttonTarget.getBackground().setColorFilter(Color.parseColor(AppUtils.getPreference("appManagerColor")), PorterDuff.Mode.SRC_ATOP);
                Drawable popupBackground = ContextCompat.getDrawable(PaptapApplication.getAppContext(), R.drawable.spinner_background);
                popupBackground.setColorFilter(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                buttonTarget.setPopupBackgroundDrawable(popupBackground);

                // Selects the item whose id equals the engagement's entity id, or the placeholder
                // when none matches.
                int defaultState = 0;
                for (int x=0;x<comboItems.size();x++) {
                    if (comboItems.get(x).getId().equals(btn.getEntityId())) {
                        defaultState = x;
                        break;
                    }
                }

                ComboAdapter target = new ComboAdapter(getActivity(), comboItems, defaultState);
                buttonTarget.setAdapter(target);
                buttonTarget.setSelection(defaultState);
            }
        }


    }

    /**
     * Turns on the save button. Taps reach onClick, which disables the button and calls saveForm.
     */
    private void setupSaveButton() {
        saving = true;

        LinearLayout saveButton = ((LinearLayout)rootView.findViewById(R.id.btn_save_form));
        saveButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        saveButton.setOnClickListener(this);

        saveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == event.ACTION_UP) {
                    if(!v.hasFocus()) {
                        v.performClick();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds and sends the save request, or shows an error toast and re-enables the save button.
     * With no network it only re-enables the button and shows a toast.
     */
    private void saveForm() {
        if (AppUtils.isNetworkConnected(getContext())) {
            ((MyApp) getActivity()).showProgress("");
            Object imm = getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            AppUtils.hideKeyboard(imm, rootView.getWindowToken());

            // A payload of "-1" to "-7" is a validation error code
            String payload = BizDataHelper.collectFormValues(rootView, formAction);

            // For ids 98 and 99 the button form adds its own checks on top of collectFormValues.
            // Later checks overwrite earlier ones, so only the last failing one is reported.
            switch (menuItem.getId()) {
                case 99:
                case 98:
                    if (((TextView)rootView.findViewById(R.id.buttonMainTitle)).getText().toString().isEmpty()) {
                        ((LinearLayout)rootView.findViewById(R.id.buttonMainTitle).getParent()).setBackgroundResource(R.drawable.rounded_red_background); payload = "-1";
                    } else {
                        ((LinearLayout)rootView.findViewById(R.id.buttonMainTitle).getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                    if (((TextView)rootView.findViewById(R.id.buttonSuccessTitle)).getText().toString().isEmpty()) {
                        ((LinearLayout)rootView.findViewById(R.id.buttonSuccessTitle).getParent()).setBackgroundResource(R.drawable.rounded_red_background); payload = "-1";
                    } else {
                        ((LinearLayout)rootView.findViewById(R.id.buttonSuccessTitle).getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                    // Checked in order -5, -7, -6, so with scheduling chosen and both employee and
                    // service blank, the user sees the employee message (-6).
                    if (((PTComboElement)((Spinner)rootView.findViewById(R.id.spinnerBox)).getItemAtPosition(((Spinner)rootView.findViewById(R.id.spinnerBox)).getSelectedItemPosition())).getId().equals("2") && buttonForm.getCoupon().getRecordId().equals("0")) payload = "-5";

                    if (((PTComboElement)((Spinner)rootView.findViewById(R.id.spinnerBox)).getItemAtPosition(((Spinner)rootView.findViewById(R.id.spinnerBox)).getSelectedItemPosition())).getId().equals("1") && (selectedServiceId.equals("0") || selectedServiceId.equals(""))) payload = "-7";
                    if (((PTComboElement)((Spinner)rootView.findViewById(R.id.spinnerBox)).getItemAtPosition(((Spinner)rootView.findViewById(R.id.spinnerBox)).getSelectedItemPosition())).getId().equals("1") && (selectedEmployeeId.equals("0") || selectedEmployeeId.equals(""))) payload = "-6";

                    // For the bubbles structure, a placeholder on the L or M spinner forces -1.
                    // Because this runs last, it overrides any earlier code.
                    if (menuItem.getId() == 99) {
                        Spinner buttonX = (Spinner)rootView.findViewWithTag("button_spinner_L");
                        Spinner buttonXX = (Spinner)rootView.findViewWithTag("button_spinner_M");

                        if (((PTComboElement)buttonX.getItemAtPosition(buttonX.getSelectedItemPosition())).getId().equals("0") || ((PTComboElement)buttonXX.getItemAtPosition(buttonXX.getSelectedItemPosition())).getId().equals("0")) payload = "-1";
                    }

                    break;
            }

            // Any of the seven error codes blocks sending; every other payload value is sent.
            if (!payload.equals("-1") && !payload.equals("-2") && !payload.equals("-3") && !payload.equals("-4") && !payload.equals("-5") && !payload.equals("-6") && !payload.equals("-7")) {

                JSONArray elementsArray = new JSONArray();

                switch (menuItem.getId()) {
                    case 99:
                    case 98:
                        try {
                            // The XL button goes in as the first element, with the type id chosen
                            // in spinnerBox as eng_entity_id. The selected employee and service
                            // are sent even when the coupon type is chosen.
                            JSONObject mainT = new JSONObject();
                            mainT.put("title", ((TextView)rootView.findViewById(R.id.buttonMainTitle)).getText().toString());
                            mainT.put("text", ((TextView)rootView.findViewById(R.id.textDescription)).getText().toString());
                            mainT.put("regular_title", ((TextView)rootView.findViewById(R.id.buttonSuccessTitle)).getText().toString());
                            mainT.put("regular_text", ((TextView)rootView.findViewById(R.id.textSuccessDescription)).getText().toString());
                            mainT.put("eng_entity_id", ((PTComboElement)((Spinner)rootView.findViewById(R.id.spinnerBox)).getItemAtPosition(((Spinner)rootView.findViewById(R.id.spinnerBox)).getSelectedItemPosition())).getId());
                            mainT.put("coupon_id", buttonForm.getCoupon().getRecordId());
                            mainT.put("eng_entity", buttonForm.getEntityType());
                            mainT.put("eng_bubble_size", buttonForm.getBubbleSize());
                            mainT.put("employee_id", selectedEmployeeId);
                            mainT.put("service_id", selectedServiceId);
                            elementsArray.put(mainT);

                            // For the bubbles structure, each non-XL engagement adds one element
                            // with its spinner's label as title and its item id as target. Coupon,
                            // employee and service are sent as 0.
                            if (menuItem.getId() == 99) {
                                for (PTEngagement btn : homeStructure.getEngagements()) {
                                    if (!btn.getBubbleSize().equals("XL")) {

                                        Spinner buttonTarget = (Spinner)rootView.findViewWithTag(String.format("button_spinner_%s", btn.getBubbleSize()));

                                        JSONObject item = new JSONObject();
                                        item.put("title", ((PTComboElement)buttonTarget.getItemAtPosition(buttonTarget.getSelectedItemPosition())).getValue());
                                        item.put("text", "");
                                        item.put("regular_text", "");
                                        item.put("regular_title", "");
                                        item.put("eng_entity_id", ((PTComboElement)buttonTarget.getItemAtPosition(buttonTarget.getSelectedItemPosition())).getId());
                                        item.put("coupon_id", 0);
                                        item.put("eng_entity", btn.getEntityType());
                                        item.put("eng_bubble_size", btn.getBubbleSize());
                                        item.put("employee_id", 0);
                                        item.put("service_id", 0);
                                        elementsArray.put(item);
                                    }
                                }
                            }


                            JSONObject newJ = new JSONObject();
                            newJ.put("elements", elementsArray.toString());
                            // The elements array is added to the existing payload as a JSON
                            // string, after an ampersand. If JSON building throws, the payload is
                            // sent without it.
                            payload = String.format("%s&%s", payload, DeviceInfo.toQueryString(newJ, true, false));
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                        break;
                }

                // The business id is passed both in the query and as the second request argument.
                new apiClass(saveRequestCode, this, getContext()).execute(new String[]{String.format("%s/api/app_admin.php?action=%s&bizid=%s", AppUtils.getPreference("paptapUrl", getContext()), saveAction, ((MyApp) getActivity()).bizObject.getBizId()), ((MyApp) getActivity()).bizObject.getBizId(), payload});

            } else {
                // The button was made unclickable in onClick, so each error path must make it
                // clickable again.
                rootView.findViewById(R.id.btn_save_form).setClickable(true);
                ((MyApp) getActivity()).hideProgress();
                if (payload.equals("-1")) AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
                if (payload.equals("-2")) AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_mail_format), "error", false);
                if (payload.equals("-3")) AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_254), "error", false);
                if (payload.equals("-4")) AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_url), "error", false);
                if (payload.equals("-5")) AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.choose_coupon), "error", false);
                if (payload.equals("-6")) AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.select_employee), "error", false);

                if (payload.equals("-7")) AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.select_service), "error", false);

            }
        } else {
            rootView.findViewById(R.id.btn_save_form).setClickable(true);
            AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        ((MyApp) getActivity()).exitFormMode();
        ((MyApp) getActivity()).restoreToolbar();
    }

    /**
     * super.onClick runs first, so inherited handlers also see every click before the save and
     * coupon handling here.
     */
    @Override
    public void onClick(View viewId) {

        super.onClick(viewId);

        if(viewId.getId() == R.id.btn_save_form){
            // Disabling the button blocks repeat taps while a request is pending. saveForm or
            // onResult re-enables it.
            viewId.setClickable(false);
            saveForm();
        }
        if(viewId.getId() == R.id.select_coupon){
            ((MyApp) getActivity()).showProgress("");
            new CouponManager(getActivity(),this).loadCoupons(true);
        }

    }

    /**
     * Handles replies for the save request and the employee services request (309). It always
     * re-enables the save button first.
     */
    @Override
    public void onResult(int requestType, String result) {
        if (getActivity() != null) ((MyApp) getActivity()).hideProgress();
        LinearLayout save = (LinearLayout)rootView.findViewById(R.id.btn_save_form);
        if (save != null) save.setClickable(true);

        if (requestType == commErrorCode) AppUtils.showToastDefault(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        // A successful save marks the activity's data as changed and refreshes its preview.
        if (requestType == saveRequestCode && getActivity() != null) {
                ((MyApp) getActivity()).dataChanged = true;
                ((MyApp) getActivity()).refreshPreview();
                AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
        }

        // Rebuilds the service choices from the JSON array of bmt_id and bmt_name objects, keeping
        // the blank first entry. The new adapter starts at index 0, and selectedServiceId was
        // already cleared when the employee changed.
        if (requestType == 309 && getActivity() != null) {
            ((MyApp) getActivity()).hideProgress();

            try {
                JSONArray terms = new JSONArray(result);
                services = new ArrayList<>();
                PTComboElement newItem = new PTComboElement(); newItem.setId(""); newItem.setValue(""); newItem.setExtraData(""); services.add(newItem);
                for (int x=0;x<terms.length();x++) {
                    JSONObject catObj = terms.getJSONObject(x);
                    newItem = new PTComboElement();
                    newItem.setId(catObj.getString("bmt_id"));
                    newItem.setValue(catObj.getString("bmt_name"));
                    services.add(newItem);
                }

                Spinner spinnerService = (Spinner) rootView.findViewById(R.id.spinnerService);
                spinnerService.setAdapter(new ComboAdapter(getActivity(), services, 0));

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        }

    /**
     * At the top of the scroll the shade fades out; any other position calls populateForm.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollViewExt, int x, int y, int oldX, int oldY) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldX, oldY));

        if (y == 0) {
            fadeOutShade();
        } else {
            populateForm();
        }
    }

    /**
     * Handles the schedule load (308), which builds homeStructure and then the sections, and the
     * coupon list (71), which opens the selection popup. JSON errors are only logged, leaving the
     * form unbuilt or the popup unopened.
     */
    @Override
    public void onResult(int requestType, Object data) {

        ((MyApp) getActivity()).hideProgress();

        if (requestType == commErrorCode) { AppUtils.showToastDefault(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");}

        if (requestType == 308) {
            try {
                JSONObject jsonData = new JSONObject(data.toString());
                // The group id is set from the menu id before the sections are built, so the
                // submitted structure carries it.
                homeStructure = structureBuilder.parseSchedule(jsonData); homeStructure.setGroupId(menuItem.getId());
                hideAllSections();

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        if (requestType == 71) {
            try {
                JSONArray response = new JSONArray(data.toString());
                coupons = CouponManager.parseCouponList(response);
                showCouponPopup();
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

}
