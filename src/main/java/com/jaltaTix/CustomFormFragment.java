/*
 * Shows a server-defined custom form and submits the user's answers. onCreateView reads "row_id"
 * and an optional "form_data_id" from the arguments, themes the activity's shared save bar, and
 * asks CustomerFormBuilder to load the field list. onResult(int, Object) with request code 1 then
 * builds one view per field inside formLayout. Tapping save validates the form and posts the JSON
 * through apiClass as task 2, and onResult(int, String) for task 2 thanks the user and navigates
 * back. A formDataId of "0" means a new entry; any other id puts every field into view mode and
 * keeps the save bar hidden.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTField;
import com.biz.dataManagement.Section;
import com.admin.elements.CustomerFormBuilder;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.KeyboardPaddingHelper;
import devTools.apiClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class CustomFormFragment extends BizBaseFragment implements View.OnClickListener, CustomerFormBuilder.ValueCallback {
    /**
     * Form id taken from the "row_id" argument. It is used to load the fields and is sent as the
     * formid parameter when saving.
     */
    String rowId;
    ViewGroup parentContainer;
    LinearLayout formLayout;

    /**
     * Stays "0" unless the arguments carry "form_data_id". Any other value makes renderForm flag
     * each field as view-only, and onResume then leaves the save bar hidden.
     */
    String formDataId = "0";
    /**
     * Starts empty and is replaced by the parsed list in renderForm. The same list is later handed
     * to validateFormFields on save.
     */
    ArrayList<PTField> fields;
    ArrayList<PTBizLevelData> bizLevels;
    ArrayList<PTBizLevelData> selectedLevels;

    boolean isNewEntry = true;
    String defaultColor = "FFFFFF";

    Section dataManager;
    HashMap<String, String> answers;

    PTBizLevelData currentLevel;

    float scrollX = 0, scrollY = 0;
    int columnCount = 1, pageIndex = 0;
    boolean showSaveButton = true;

    /**
     * Creates the collections up front, so fields is non-null even before renderForm runs or when
     * its parsing fails.
     */
    public CustomFormFragment() {
        fields = new ArrayList<PTField>();

        bizLevels = new ArrayList<>();
        selectedLevels = new ArrayList<>();

        dataManager = new Section();

        answers = new HashMap<String, String>();

        currentLevel = new PTBizLevelData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These assignments fill the inherited rootView, activity, inflater and viewHelper fields
        // that the base-class helpers rely on.
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.frame_form, container, false);

        parentContainer = container;

        this.rootView = rootView;
        activity = (Activity) rootView.getContext();
        this.inflater = inflater;
        viewHelper = new DatabaseHelper(activity);

        applyThemeGradient(false);

        // getArguments() must be non-null here. A missing "row_id" leaves rowId null.
        Bundle screenData = this.getArguments();
        rowId = screenData.getString("row_id");

        // When "form_data_id" is absent, formDataId keeps its default of "0".
        if (screenData.containsKey("form_data_id")) {
            formDataId = screenData.getString("form_data_id");
        }

        ((LinearLayout) getActivity().findViewById(R.id.saveMainLayout)).setBackgroundColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getBackgroundColor()));

        // Container for every generated field view. hasInput and validateFormFields both read the
        // answers back from it.
        formLayout = (LinearLayout) rootView.findViewById(R.id.main_scroll);


        // Resizes the window when the soft keyboard opens, and attaches the padding helper to
        // formLayout so the inputs can stay reachable above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //Keyboard Pading layout
        KeyboardPaddingHelper mKeyboardPaddingHelper = new KeyboardPaddingHelper(getActivity(), formLayout);
        mKeyboardPaddingHelper.attach();

        // The save button belongs to the activity layout, not to this fragment's rootView. That is
        // why it is looked up through getActivity() and hidden again in onPause.
        TextView btnSave = (TextView) getActivity().findViewById(R.id.btnSaveMainLayout);

        // mutate() gives this button its own drawable state, so recoloring it does not change
        // other views that share the same background resource.
        final GradientDrawable saveShape = (GradientDrawable) btnSave.getBackground().mutate();
        saveShape.setColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getButtonColor()));
        // Text color is the contrast of the theme's main color, while the background uses the
        // button color.
        btnSave.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.themeColors.getMainColor())));

        btnSave.setText(getResources().getString(R.string.menu_label_226));
        btnSave.setOnClickListener(this);

        readArguments();
        populateCategories();

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Only the shared save button is handled; clicks from any other view fall through.
        switch (v.getId()) {
            case R.id.btnSaveMainLayout:

                // Disabled at once to block double submits. Every failure branch below re-enables
                // it, and a completed save re-enables it in onResult for task 2.
                v.setClickable(false);

                // With no input at all, the user gets the "answer one question" toast and no
                // network check is made.
                if (CustomerFormBuilder.hasInput(formLayout)) {
                    if (AppUtils.isNetworkConnected(getContext())) {
                        ((BizBaseActivity) getActivity()).showProgress("");

                        AppUtils.hideKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());

                        CustomerFormBuilder formBuilder = new CustomerFormBuilder(getActivity(), this);
                        // Returns the form JSON, or one of two sentinels: "-1" shows the
                        // required-fields toast and "-2" shows the answer-one-question toast.
                        String json = formBuilder.validateFormFields(formLayout, fields);

                        if (!json.equals("-1") && !json.equals("-2")) {
                            // Task id 2 routes the reply to the taskId == 2 branch of onResult.
                            // The URL joins the "paptapUrl" preference with action saveCustomForm,
                            // formid rowId and bizid; the biz id and the JSON go as further
                            // execute parameters.
                            apiClass api = new apiClass(2, this, getContext());
                            api.execute(String.format("%s/api/user_forms.php?action=%s&formid=%s&bizid=%s", AppUtils.getPreference("paptapUrl", getContext()), "saveCustomForm", rowId, BizDataManager.AppSettings.bizInfo.getBizId()), BizDataManager.AppSettings.bizInfo.getBizId(), json);
                        } else {
                            // On validation failure the progress shown just above is dismissed
                            // along with re-enabling the button.
                            v.setClickable(true);
                            ((BizBaseActivity) getActivity()).dismissProgress();

                            if (json.equals("-1"))
                                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);

                            if (json.equals("-2"))
                                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.answer_one_question), "error", false);
                        }
                    } else {
                        v.setClickable(true);
                        AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    }
                } else {
                    v.setClickable(true);
                    AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getString(R.string.answer_one_question), "error");
                }

                break;
        }
    }

    /**
     * Sets the header from modName and starts loading the fields for rowId and formDataId, with
     * this fragment as the builder's callback.
     */
    private void populateCategories() {
        setHeaderText(modName);

        CustomerFormBuilder formBuilder = new CustomerFormBuilder(getActivity(), this);
        formBuilder.loadFieldsList(rowId, formDataId);
    }

    /**
     * Colors the header and description with the theme text color, parses the field list, then
     * appends one view per field. If "fields" is missing, getJSONArray throws before the texts are
     * set, the previous (initially empty) list is rendered, and progress is dismissed either way.
     */
    private void renderForm(JSONObject jsonObj) {

        TextView headerTxt = (TextView) rootView.findViewById(R.id.headerText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            headerTxt.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }
        headerTxt.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        TextView descriptionTxt = (TextView) rootView.findViewById(R.id.descriptionText);
        descriptionTxt.setTextColor(Color.parseColor(BizDataManager.AppSettings.themeColors.getTextColor()));

        try {
            fields = CustomerFormBuilder.parseFields(jsonObj.getJSONArray("fields"));
            headerTxt.setText(jsonObj.getString("header"));
            descriptionTxt.setText(jsonObj.getString("description"));

            // An empty header or description is set to GONE so it takes no space above the fields.
            if (jsonObj.getString("header").isEmpty()) {
                headerTxt.setVisibility(View.GONE);
            }

            if (jsonObj.getString("description").isEmpty()) {
                descriptionTxt.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        CustomerFormBuilder formBuilder = new CustomerFormBuilder(getActivity(), this);

        for (PTField field : fields) {
            // For an existing submission, each field is flagged before its view is built, so every
            // builder call sees view mode.
            if (!formDataId.equals("0")) {
                field.setViewForm(true);
            }

            // Views are added in list order. Type strings must match exactly; any other type,
            // including lowercase forms, adds no view.
            switch (field.getType()) {
                case "TEXT":
                    formLayout.addView(formBuilder.createTextFieldView(field));
                    break;

                case "PARAGRAPH":
                    formLayout.addView(formBuilder.createBigTextView(field));
                    break;

                case "DATE":
                    // Only the date field also receives this fragment.
                    formLayout.addView(formBuilder.createDateFieldView(field, this));
                    break;

                case "CHECKBOX":
                    formLayout.addView(formBuilder.createCheckBoxView(field));
                    break;

                case "COMBO":
                    formLayout.addView(formBuilder.createComboBoxView(field));
                    break;

            }
        }

        ((BizBaseActivity) getActivity()).dismissProgress();
    }

    @Override
    public void onResult(int requestCode, Object taskResult) {
        // Only request code 1 is handled. If the result is not valid JSON, renderForm is never
        // called and the form stays empty.
        if (requestCode == 1) {
            try {
                renderForm(new JSONObject(taskResult.toString()));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Result of the task after execution
     */

    @Override
    public void onResult(int taskId, String taskResult) {
        // Progress is dismissed for every task id after the base handling.
        super.onResult(taskId, taskResult);

        ((BizBaseActivity) getActivity()).dismissProgress();

        // Task 2 is the save request from onClick. The reply's content is not examined: any result
        // re-enables the button, shows the thank-you toast and navigates back.
        if (taskId == 2) {
            getActivity().findViewById(R.id.btnSaveMainLayout).setClickable(true);

            ((BizBaseActivity) getActivity()).dismissProgress();

            AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getActivity().getString(R.string.thank_you_filling_form), "error", false);

            ((BizBaseActivity) getActivity()).handleBack(true);
        }
    }

    @Override
    public void onPause() {
        // The save bar is shared with other screens, so it is hidden whenever this fragment
        // pauses. Layout type "1" also gets back the menu that onResume hid.
        getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.GONE);

        if (((BizBaseActivity) getActivity()).layoutType.equals("1")) {
            showMenu();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // The save bar is shown and the menu hidden only for a new entry, so a viewed submission
        // never offers saving.
        if (formDataId.equals("0")) {
            getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.VISIBLE);
            if (((BizBaseActivity) getActivity()).layoutType.equals("1")) {
                hideMenu();
            }
        }

        super.onResume();
    }

}
