/*
 * Builds Android input views for a customer form whose fields come from the server, then reads
 * those views back to validate the form and encode its values. loadFieldsList requests the field
 * list with this object as the listener, and onResult hands the raw response to the ValueCallback.
 * parseFields turns the JSON into PTField objects, and each create*View method inflates one field.
 * Every input is tagged "field_<rowId>" and its label "label_<rowId>", and validateFormFields
 * finds views only through these tags. All date boxes share dateLabel: a tap stores the tapped box
 * there, and onDateSet writes the picked date into it. Dates are shown month/day/year when
 * DeviceInfo.countryId is "1" and day/month/year otherwise, and are sent as year-month-day.
 */
package com.admin.elements;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldeto.ColorSpinnerAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTField;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import devTools.AppUtils;
import devTools.apiClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the date picker's listener and the request result listener, so one instance owns
 * a form's pickers and its network reply.
 */
public class CustomerFormBuilder implements com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener, devTools.ResultListener {

    /**
     * Receives the field-list response through onResult. The no-argument constructor leaves it
     * null.
     */
    private ValueCallback callback;
    /**
     * Used to inflate every field view and to show toasts, so the view builders and loadFieldsList
     * need the two-argument constructor.
     */
    private Activity      activity;
    /**
     * The date box tapped most recently. It stays null until the first tap, and updateDateLabel
     * writes into whatever box it holds.
     */
    private TextView      dateLabel        = null;
    /**
     * Fragment-manager tag under which the date picker dialog is shown.
     */
    private final String  datePickerTag    = "datepicker";


    /**
     * Leaves activity and callback null, which suits only the static helpers parseFields, hasInput
     * and hasInputRecursive.
     */
    public CustomerFormBuilder() {
    }

    public CustomerFormBuilder(Activity activity, ValueCallback callback) {
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * Builds the request URL from the stored "paptapUrl" base, the business id, the schema id as
     * formid and user_form_id as formDataId. When offline it only shows a toast: no request is
     * sent and the callback never fires.
     */
    public void loadFieldsList(String mySchemaId, String user_form_id) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            apiClass myInstance = new apiClass(1, this, PaptapApplication.getAppContext());
            myInstance.execute(String.format("%s/api/user_forms.php?action=%s&bizid=%s&formid=%s&formDataId=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getFieldsList", BizDataManager.AppSettings.BizInfo.getBizId(), mySchemaId, user_form_id), null);
        } else {
            AppUtils.showToastDefault(this.activity, (ViewGroup) this.activity.findViewById(R.id.custom_toast_layout_id), this.activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Each array element becomes one PTField. "fld_value" and "combo_data" are optional, while a
     * missing fld_id, fld_type, fld_label or fld_required throws inside the try. That element is
     * then logged and skipped, so the result can be shorter than the input. An empty array gives
     * an empty list.
     */
    public static ArrayList<PTField> parseFields(JSONArray jsonArray) {
        ArrayList<PTField> formFields = new ArrayList();
        for (int x = 0; x < jsonArray.length(); x++) {
            try {
                JSONObject jSchild = (JSONObject) jsonArray.get(x);
                PTField currentField = new PTField();
                currentField.setRowId(jSchild.getString("fld_id"));
                currentField.setType(jSchild.getString("fld_type"));
                currentField.setLabel(jSchild.getString("fld_label"));
                if (jSchild.has("fld_value")) {
                    currentField.setValue(jSchild.getString("fld_value"));
                }
                // Only the exact string "1" marks a field as required. Any other value, such as
                // "0" or "true", makes it optional.
                currentField.setRequired(jSchild.getString("fld_required").equals("1"));
                ArrayList<PTComboElement> comboValues = new ArrayList();
                if (jSchild.has("combo_data")) {
                    JSONArray jsRows = jSchild.getJSONArray("combo_data");
                    for (int y = 0; y < jsRows.length(); y++) {
                        JSONObject jsrow = (JSONObject) jsRows.get(y);
                        PTComboElement currentElement = new PTComboElement();
                        currentElement.setId(jsrow.getString("value_id"));
                        currentElement.setValue(jsrow.getString("value_label"));
                        comboValues.add(currentElement);
                    }
                }
                // The combo list is set even when it is empty, so createComboBoxView can call
                // size() on it without a null check.
                currentField.setComboData(comboValues);
                formFields.add(currentField);
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        return formFields;
    }

    /**
     * In view mode the box shows the stored value and is disabled. In edit mode it starts empty.
     * The required asterisk appears only in edit mode. Theme colors go through Color.parseColor,
     * which throws IllegalArgumentException on a malformed color string.
     */
    public View createTextFieldView(PTField currentField) {
        FieldViews     fieldViews    = new FieldViews();
        LayoutInflater inflater      = LayoutInflater.from(this.activity);
        // Inflated with no parent, so the caller must add the returned view to a container before
        // validateFormFields can find it.
        View           textFieldView = inflater.inflate(R.layout.customer_textfieldname, null);

        fieldViews.textBox      = (EditText) textFieldView.findViewById(R.id.textBox);
        fieldViews.labelView    = (TextView) textFieldView.findViewById(R.id.textLabel);
        fieldViews.requiredView = (TextView) textFieldView.findViewById(R.id.textReq);

        if (currentField.isViewForm()) {
            fieldViews.textBox.setText(currentField.getValue());
            fieldViews.textBox.setEnabled(false);
        }

        if (currentField.isRequired() && !currentField.isViewForm()) {
            fieldViews.requiredView.setText("*");
            fieldViews.requiredView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
        }

        fieldViews.labelView.setText(currentField.getLabel());
        fieldViews.labelView.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        // These tag formats must match the lookups in validateFormFields, or the field is silently
        // skipped there.
        fieldViews.labelView.setTag(String.format("label_%s", new Object[]{currentField.getRowId()}));
        fieldViews.textBox.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        // Tints the underline with the accent color. validateFormFields switches it to red for a
        // missing required value and back to the accent color once the value is filled.
        fieldViews.textBox.getBackground().setColorFilter(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()), PorterDuff.Mode.SRC_IN);
        fieldViews.textBox.setTag(String.format("field_%s", new Object[]{currentField.getRowId()}));
        return textFieldView;
    }

    /**
     * Uses the same steps and tags as createTextFieldView, differing only in the inflated layout.
     * validateFormFields reads it as an EditText, just as it reads a single-line box.
     */
    public View createBigTextView(PTField currentField) {
        FieldViews     fieldViews    = new FieldViews();
        LayoutInflater inflater      = LayoutInflater.from(this.activity);
        View           bigTextView   = inflater.inflate(R.layout.customer_bigtext, null);

        fieldViews.textBox      = (EditText) bigTextView.findViewById(R.id.textBox);
        fieldViews.labelView    = (TextView) bigTextView.findViewById(R.id.textLabel);
        fieldViews.requiredView = (TextView) bigTextView.findViewById(R.id.textReq);

        if (currentField.isViewForm()) {
            fieldViews.textBox.setText(currentField.getValue());
            fieldViews.textBox.setEnabled(false);
        }

        if (currentField.isRequired() && !currentField.isViewForm()) {
            fieldViews.requiredView.setText("*");
            fieldViews.requiredView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
        }

        fieldViews.labelView.setText(currentField.getLabel());
        fieldViews.labelView.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        fieldViews.labelView.setTag(String.format("label_%s", new Object[]{currentField.getRowId()}));
        fieldViews.textBox.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        fieldViews.textBox.getBackground().setColorFilter(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()), PorterDuff.Mode.SRC_IN);
        fieldViews.textBox.setTag(String.format("field_%s", new Object[]{currentField.getRowId()}));
        return bigTextView;
    }

    /**
     * The fragment is used only to reach a FragmentManager when the picker is shown.
     */
    public View createDateFieldView(PTField currentField, final Fragment fragment) {
        FieldViews     fieldViews     = new FieldViews();
        LayoutInflater inflater       = LayoutInflater.from(this.activity);
        View           dateFieldView  = inflater.inflate(R.layout.customer_date, null);

        fieldViews.dateBox      = (EditText) dateFieldView.findViewById(R.id.dateBox);
        fieldViews.labelView    = (TextView) dateFieldView.findViewById(R.id.textLabel);
        fieldViews.requiredView = (TextView) dateFieldView.findViewById(R.id.textReq);

        if (currentField.isViewForm()) {
            // An empty value and the all-zero date both leave the box blank. Any other value v is
            // passed to AppUtils.toLocalDate as v followed by " 00:00:00".
            if (!currentField.getValue().isEmpty() && !currentField.getValue().equals("0000-00-00")) {
                fieldViews.dateBox.setText(AppUtils.toLocalDate(String.format("%s 00:00:00", new Object[]{currentField.getValue()})));
            }
            fieldViews.dateBox.setEnabled(false);
        }

        if (currentField.isRequired() && !currentField.isViewForm()) {
            fieldViews.requiredView.setText("*");
            fieldViews.requiredView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
        }

        fieldViews.labelView.setText(currentField.getLabel());
        fieldViews.labelView.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        fieldViews.labelView.setTag(String.format("label_%s", new Object[]{currentField.getRowId()}));
        // Removing the key listener stops typing, so the text changes only through the picker.
        fieldViews.dateBox.setKeyListener(null);
        fieldViews.dateBox.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        fieldViews.dateBox.getBackground().setColorFilter(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()), PorterDuff.Mode.SRC_IN);
        fieldViews.dateBox.setTag(String.format("field_%s", new Object[]{currentField.getRowId()}));
        fieldViews.dateBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The key listener is removed, so a tap on an unfocused box would otherwise only
                // give it focus without opening the picker.
                if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                    v.performClick();
                }
                // Returning false lets the EditText still handle the touch normally.
                return false;
            }
        });

        fieldViews.dateBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tapped box so onDateSet knows which box to fill. The field is shared
                // by every date box this instance built.
                CustomerFormBuilder.this.dateLabel = (TextView) v;
                // An existing slash date is reused as the picker's start. Otherwise today's date
                // comes from AppUtils.formatDate, which takes seconds, hence the division by 1000.
                String datePreset = CustomerFormBuilder.this.dateLabel.getText().toString().contains("/") ? CustomerFormBuilder.this.dateLabel.getText().toString() : AppUtils.formatDate(System.currentTimeMillis() / 1000);
                Calendar myC    = Calendar.getInstance();
                // These values from today are used only when the preset is empty.
                int      myYear = myC.get(Calendar.YEAR);
                int      myM    = myC.get(Calendar.MONTH);
                int      myD    = myC.get(Calendar.DAY_OF_MONTH);
                // Expects exactly three numeric parts separated by slashes. For example, the text
                // "04/07/Y" gives month index 3 and day 7 when countryId is "1", and day 4 with
                // month index 6 otherwise. Subtracting 1 gives the zero-based month that
                // updateDateLabel turns back with month + 1.
                if (!AppUtils.isEmptyOrNull(datePreset)) {
                    String[] my_dp_values = datePreset.split("/");
                    if (DeviceInfo.countryId.equals("1")) {
                        myYear = Integer.parseInt(my_dp_values[2]);
                        myM    = Integer.parseInt(my_dp_values[0]) - 1;
                        myD    = Integer.parseInt(my_dp_values[1]);
                    } else {
                        myYear = Integer.parseInt(my_dp_values[2]);
                        myM    = Integer.parseInt(my_dp_values[1]) - 1;
                        myD    = Integer.parseInt(my_dp_values[0]);
                    }
                }
                // Passing this as the listener routes the chosen date to onDateSet.
                DatePickerDialog myPicker = DatePickerDialog.newInstance(CustomerFormBuilder.this, myYear, myM, myD, true);
                myPicker.setCloseOnSingleTapDay(true);
                // Years outside 1930 to 2028 cannot be picked.
                myPicker.setYearRange(1930, 2028);
                myPicker.show(fragment.getActivity().getSupportFragmentManager(), CustomerFormBuilder.this.datePickerTag);
            }
        });

        return dateFieldView;
    }

    /**
     * A checkbox has no separate label, required marker or "label_" tag, so its caption is the
     * field label. In view mode it is checked only when the stored value is "1".
     */
    public View createCheckBoxView(PTField currentField) {
        FieldViews     fieldViews    = new FieldViews();
        LayoutInflater inflater      = LayoutInflater.from(this.activity);
        View           checkBoxView  = inflater.inflate(R.layout.customer_checkbox, null);

        fieldViews.checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkBox);

        if (currentField.isViewForm()) {
            if (!currentField.getValue().isEmpty()) {
                fieldViews.checkBox.setChecked(currentField.getValue().equals("1"));
            }
            fieldViews.checkBox.setEnabled(false);
        }

        fieldViews.checkBox.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        fieldViews.checkBox.setText(currentField.getLabel());
        // setButtonTintList exists only from API 21, so older devices keep the default tint.
        if (Build.VERSION.SDK_INT >= 21) {
            fieldViews.checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor())));
        }
        fieldViews.checkBox.setTag(String.format("field_%s", new Object[]{currentField.getRowId()}));

        return checkBoxView;
    }

    /**
     * Each combo element becomes a map with "_id" and "_value", in the order given. The adapter
     * displays "_value", and validateFormFields later reads "_id" from the selected map, so both
     * keys must stay.
     */
    public View createComboBoxView(PTField currentField) {
        FieldViews     fieldViews    = new FieldViews();
        LayoutInflater inflater      = LayoutInflater.from(this.activity);
        View           comboBoxView  = inflater.inflate(R.layout.customer_combobox, null);

        fieldViews.spinner      = (Spinner) comboBoxView.findViewById(R.id.spinnerBox);
        fieldViews.labelView    = (TextView) comboBoxView.findViewById(R.id.textLabel);
        fieldViews.requiredView = (TextView) comboBoxView.findViewById(R.id.textReq);

        if (currentField.isRequired() && !currentField.isViewForm()) {
            fieldViews.requiredView.setText("*");
            fieldViews.requiredView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
        }

        fieldViews.labelView.setText(currentField.getLabel());
        fieldViews.labelView.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        fieldViews.labelView.setTag(String.format("label_%s", new Object[]{currentField.getRowId()}));

        ArrayList<HashMap<String, String>> listParam = new ArrayList();
        int count = 0;
        int theSel = 0;
        if (currentField.getComboData().size() > 0) {
            for (PTComboElement currentElement : currentField.getComboData()) {
                HashMap<String, String> row = new HashMap();
                row.put("_id", currentElement.getId());
                row.put("_value", currentElement.getValue());
                listParam.add(row);
                // theSel is the index of the element whose id equals the stored value. For
                // example, ids "0","5","9" with value "9" give 2. If nothing matches, it stays 0,
                // and with duplicate ids the last match wins.
                if (currentField.isViewForm() && !currentField.getValue().isEmpty() && currentField.getValue().equals(currentElement.getId())) {
                    theSel = count;
                }
                count++;
            }
        }

        ColorSpinnerAdapter mySpinnerAdapter = new ColorSpinnerAdapter(this.activity, listParam, R.layout.custom_spinner_item_text, new String[]{"_value"}, new int[]{R.id.text1}, false);
        fieldViews.spinner.setAdapter(mySpinnerAdapter);
        // SRC_ATOP is used here, while validateFormFields recolors the spinner with SRC_IN.
        fieldViews.spinner.getBackground().setColorFilter(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()), PorterDuff.Mode.SRC_ATOP);
        fieldViews.spinner.setTag(String.format("field_%s", new Object[]{currentField.getRowId()}));
        fieldViews.spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Closes any open keyboard when the spinner is touched. Returning false lets the
                // spinner still open its list.
                AppUtils.hideKeyboard(CustomerFormBuilder.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });

        // The selection is applied only after the adapter is set, because before that the spinner
        // has no items to select.
        if (currentField.isViewForm()) {
            if (!currentField.getValue().isEmpty()) {
                fieldViews.spinner.setSelection(theSel);
            }
            fieldViews.spinner.setEnabled(false);
        }

        return comboBoxView;
    }

    /**
     * v must contain the built views. For each field the tagged view is found, and a field whose
     * view is absent is skipped. The method recolors labels and underlines, stores each read value
     * in the PTField and puts it URL-encoded into formData under rowId. It returns "-1" when a
     * required value is missing or any exception occurs, "-2" when everything is valid but nothing
     * was entered, and otherwise the query string. Types other than the four handled are ignored.
     */
    public String validateFormFields(View v, ArrayList<PTField> formFields) {
        EditText textBox      = null;
        TextView dateBox      = null;
        TextView labelView    = null;
        CheckBox checkBox     = null;
        Spinner  spinner      = null;
        boolean  thereIsData  = true;
        // Any checkbox found clears this flag, so a form with a checkbox never returns "-2".
        boolean  allEmpty     = true;
        JSONObject formData   = new JSONObject();

        try {
            for (PTField currentField : formFields) {
                View currentView = v.findViewWithTag(String.format("field_%s", new Object[]{currentField.getRowId()}));
                // A missing label view throws a NullPointerException when it is recolored below.
                // The catch turns that into "-1".
                labelView = (TextView) v.findViewWithTag(String.format("label_%s", new Object[]{currentField.getRowId()}));
                if (currentView != null) {
                    switch (currentField.getType()) {
                        case "TEXT":
                        case "PARAGRAPH":
                            textBox = (EditText) currentView;
                            // The required check trims the text, so whitespace alone fails.
                            // allEmpty, however, tests the untrimmed text, and the value is stored
                            // untrimmed.
                            if (!currentField.isRequired() || !AppUtils.isEmptyOrNull(textBox.getText().toString().trim())) {
                                labelView.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
                                textBox.getBackground().setColorFilter(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()), PorterDuff.Mode.SRC_IN);
                            }  else {
                                thereIsData = false;
                                labelView.setTextColor(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.red));
                                textBox.getBackground().setColorFilter(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.red), PorterDuff.Mode.SRC_IN);
                            }

                            if (!textBox.getText().toString().isEmpty()) allEmpty = false;
                            currentField.setValue(textBox.getText().toString());
                            formData.put(currentField.getRowId(), Uri.encode(currentField.getValue()));

                            break;

                        case "DATE":
                            dateBox = (TextView) currentView;
                            if (!currentField.isRequired() || !AppUtils.isEmptyOrNull(dateBox.getText().toString().trim())) {
                                labelView.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
                                dateBox.getBackground().setColorFilter(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()), PorterDuff.Mode.SRC_IN);
                            } else {
                                thereIsData = false;
                                labelView.setTextColor(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.red));
                                dateBox.getBackground().setColorFilter(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.red), PorterDuff.Mode.SRC_IN);
                            }
                            // Converts the displayed text back to year-month-day and drops
                            // anything after a space. For example, "07/04/Y" becomes "Y-07-04"
                            // when countryId is "1" and "Y-04-07" otherwise.
                            String dateFieldValue = dateBox.getText().toString();
                            if (!dateFieldValue.isEmpty()) {
                                allEmpty = false;
                                String   onlyDate  = dateFieldValue.split(" ")[0];
                                String[] dateParts = onlyDate.split("/");
                                if (DeviceInfo.countryId.equals("1")) {
                                    onlyDate = String.format("%s-%s-%s", new Object[]{dateParts[2], dateParts[0], dateParts[1]});
                                } else {
                                    onlyDate = String.format("%s-%s-%s", new Object[]{dateParts[2], dateParts[1], dateParts[0]});
                                }
                                dateFieldValue = onlyDate;
                            }
                            currentField.setValue(dateFieldValue);
                            formData.put(currentField.getRowId(), Uri.encode(currentField.getValue()));

                            break;

                        case "COMBO":
                            spinner = (Spinner) currentView;
                            // An entry whose "_id" is "0" counts as no selection, so a required
                            // combo fails while it is selected.
                            if (!currentField.isRequired() || !((HashMap) spinner.getItemAtPosition(spinner.getSelectedItemPosition())).get("_id").equals("0")) {
                                labelView.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
                                spinner.getBackground().setColorFilter(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()), PorterDuff.Mode.SRC_IN);
                            } else {
                                thereIsData = false;
                                labelView.setTextColor(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.red));
                                spinner.getBackground().setColorFilter(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.red), PorterDuff.Mode.SRC_IN);
                            }
                            // Selecting the id "0" entry also does not count as entered data.
                            if (!((HashMap) spinner.getItemAtPosition(spinner.getSelectedItemPosition())).get("_id").toString().equals("0")) {
                                allEmpty = false;
                            }
                            currentField.setValue(((HashMap) spinner.getItemAtPosition(spinner.getSelectedItemPosition())).get("_id").toString());
                            formData.put(currentField.getRowId(), Uri.encode(currentField.getValue()));

                            break;

                        case "CHECKBOX":
                            checkBox = (CheckBox) currentView;
                            // A checkbox always counts as data, checked or not, and is never
                            // flagged as missing.
                            allEmpty = false;
                            currentField.setValue(checkBox.isChecked() ? "1" : "0");
                            formData.put(currentField.getRowId(), Uri.encode(currentField.getValue()));

                            break;
                    }
                }
            }
        } catch (Exception ex) {
            // a field that cannot be read ends the check and marks the form as not valid
            ThrowableExtension.printStackTrace(ex);
            thereIsData = false;
        }
        // A missing required value gives "-1" even when everything is empty. "-2" is returned only
        // when all values are valid and none was entered.
        if (!thereIsData || allEmpty) {
            return thereIsData ? "-2" : "-1";
        } else {
            return DeviceInfo.toQueryString(formData, true);
        }
    }

    /**
     * month arrives zero-based, hence month + 1. Day and month are zero-padded to two digits using
     * Locale.ENGLISH so the click handler and validateFormFields can parse them back, and the year
     * is not padded. For example, month 0 and day 5 give "01/05/Y" when countryId is "1" and
     * "05/01/Y" otherwise. dateLabel must already have been set by a tap.
     */
    private void updateDateLabel(int year, int month, int day) {
        if (DeviceInfo.countryId.equals("1")) {
            this.dateLabel.setText((String.format(Locale.ENGLISH, "%02d", new Object[]{Integer.valueOf(month + 1)})) + "/" + (String.format(Locale.ENGLISH, "%02d", new Object[]{Integer.valueOf(day)})) + "/" + year);
        } else {
            this.dateLabel.setText((String.format(Locale.ENGLISH, "%02d", new Object[]{Integer.valueOf(day)})) + "/" + (String.format(Locale.ENGLISH, "%02d", new Object[]{Integer.valueOf(month + 1)})) + "/" + year);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog instance, int year, int month, int day) {
        updateDateLabel(year, month, day);
    }

    @Override
    public void onResult(int resultCode, String resultText) {
        this.callback.onResult(resultCode, resultText);
    }

    /**
     * Receives the response code and the raw response text, passed as an Object.
     */
    public interface ValueCallback {
        void onResult(int i, Object obj);
    }

    /**
     * True as soon as any descendant input holds a value.
     */
    public static boolean hasInput(ViewGroup viewGroup) {
        return hasInputRecursive(viewGroup, false);
    }

    /**
     * Searches depth-first and stops at the first child with input. Each child's check replaces
     * the flag, so the passed-in value matters only when the group has no children. Spinner is
     * itself a ViewGroup, so its branch must stay before the generic ViewGroup branch.
     */
    public static boolean hasInputRecursive(ViewGroup viewGroup, boolean hasInput) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof EditText) {
                hasInput = !((EditText) child).getText().toString().isEmpty();
            } else if (child instanceof CheckBox) {
                hasInput = ((CheckBox) child).isChecked();
            } else if (child instanceof Spinner) {
                // Assumes the spinner's first child is a LinearLayout whose first child is a
                // TextView. Unlike validateFormFields, any non-empty shown text counts as input,
                // even for the id "0" entry.
                hasInput = !((TextView) ((LinearLayout) ((Spinner) child).getChildAt(0)).getChildAt(0)).getText().toString().isEmpty();
            } else if (child instanceof ViewGroup) {
                hasInput = hasInputRecursive((ViewGroup) child, hasInput);
            }
            if (hasInput) {
                break;
            }
        }
        return hasInput;
    }

    /**
     * Holds one field's views only while that field is being built. A new instance is made per
     * call and not kept.
     */
    public static class FieldViews {
        public EditText dateBox;
        public EditText textBox;
        CheckBox        checkBox;
        Spinner         spinner;
        TextView        labelView;
        TextView        requiredView;
    }
}
