/*
 * Builds an editable customer profile form from a list of field definitions and saves it locally
 * and to a server. populateCategories looks up the customer row for `placeholder` (a `cust_id`
 * argument or the device id) and picks insert or update mode from whether a row exists. It then
 * calls addField once per definition; each field's layout goes into `fieldContainer` with a
 * FieldHolder as its tag. saveCustomer walks those tags in order, validates each value and writes
 * through CustomerService, then uploads on a background thread whose result reaches UiHandler.
 * Image picks return through onActivityResult into `photo`, and date pickers write into
 * `activeDateView`.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeto.ColorSpinnerAdapter;
import com.biz.dataManagement.PTAddress;
import com.biz.dataManagement.BizDataManager.AppSettings;
import com.admin.elements.CustomerService;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.global.GlobalCallback;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import devTools.ApiClient;
import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as its own listener for the date picker, time picker, refresh callbacks and
 * CustomerService responses; onResponse and onTimeSet have empty bodies.
 */
public class CustomerFormFragment extends BizBaseFragment implements CustomerService.ResponseListener, DatePickerDialog.OnDateSetListener, GlobalCallback, TimePickerDialog.OnTimeSetListener {
    /**
     * Holds one child layout per field, in the order returned by getAddressFields. saveCustomer
     * and the country spinner listener scan these children and read each one's FieldHolder tag.
     */
    LinearLayout fieldContainer;
    /**
     * Result of queryCustomer for the current business and placeholder; a count above zero means
     * the customer already exists. addField reads columns straight from it, so it must stay open
     * while the fields are built. populateCategories closes the previous cursor before querying
     * again.
     */
    Cursor customerCursor;
    /**
     * Maps column name to raw value and is rebuilt on each save. It is handed to the upload
     * thread, which reads it after saveCustomer returns.
     */
    HashMap<String, String> fieldValues;
    /**
     * Starts as "insert" and switches to "update" once populateCategories finds an existing row.
     * The shown code never sets it back to "insert".
     */
    String saveMode = "insert";
    /**
     * Bitmap taken from the profile image view after a pick. When it is null, saveCustomer skips
     * the local image save and uploads with no new picture.
     */
    public Bitmap photo = null;
    /**
     * The date box that was last tapped; setDateText writes the picked date into it, so only one
     * date picker is tracked at a time.
     */
    public TextView activeDateView = null;
    /**
     * These are assigned only when a field with column `cust_phone1` is built; showPhoneStatus
     * writes into them and is called only from that branch.
     */
    private TextView validText,verifyButton;
    private ImageView validIcon;
    /**
     * Created in onCreateView on the main thread, so the background upload can post its result
     * back to the UI through it.
     */
    private UiHandler uiHandler;
    public final String datePickerTag = "datepicker";
    /**
     * Refers to the disabled text box for column `cust_phone1`.
     */
    private EditText phoneField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.customers, container, false);
        // rootView and activity are fields inherited from the base fragment, and
        // populateCategories and addField rely on them. They must therefore be set before the form
        // is built.
        rootView = view;
        activity = (Activity)view.getContext();
        this.inflater = inflater;

        imageLoader = new ImageManager(activity);
        uiHandler = new UiHandler(this);
        readArguments();

        Bundle args = getArguments();
        // A `cust_id` argument becomes the key of the customer row. If it is still null when
        // populateCategories runs, the device id is used instead.
        if (args.getString("cust_id") != null) placeholder = args.getString("cust_id");

        setupUserHeader(false);

        collapseToolbar();

        // Builds the whole form; onRefresh calls the same method again to rebuild it.
        populateCategories();

        return view;
    }

    /**
     * Also called from onRefresh after the container has been emptied. Calling it on a non-empty
     * container would add a second copy of every field.
     */
    public void populateCategories() {
        setHeaderText(modName);
        
        if (placeholder == null) placeholder  = DeviceInfo.deviceId;
        
        TextView btnOk =  (TextView)rootView.findViewById(R.id.btn_ok);
        ((GradientDrawable)btnOk.getBackground().mutate()).setColor(Color.parseColor(AppSettings.themeColors.getButtonColor()));
        btnOk.setTextColor(Color.parseColor(AppUtils.getContrastColor(AppSettings.themeColors.getLightTextColor())));
        ((LinearLayout)rootView.findViewById(R.id.saveLayout)).setBackgroundColor(Color.parseColor(AppSettings.themeColors.getPrimaryColor()));
        viewHelper = new DatabaseHelper(getActivity());

        // Closes the cursor from an earlier build before replacing it, for example when onRefresh
        // rebuilds the form.
        if (customerCursor != null) customerCursor.close();
        customerCursor = CustomerService.queryCustomer(AppSettings.bizInfo.getBizId(), placeholder);
        // Any existing row puts the form in update mode and changes the button label; otherwise it
        // stays in insert mode.
        if (customerCursor.getCount() > 0) {
            saveMode = "update";
            btnOk.setText(getResources().getString(R.string.menu_label_177));

        }else
            btnOk.setText(getResources().getString(R.string.menu_label_10));

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveCustomer();
            }
        });

        fieldContainer = (LinearLayout) rootView.findViewById(R.id.listBtnFields);
        ArrayList<PTAddress> fields = AppSettings.getAddressFields();
        // Field order matters on save. The country combobox must come before the state combobox,
        // because saveCustomer sets `countryId` when it reaches the country field and checks it at
        // the state field.
        for (int i=0;i<fields.size();i++)
        {
            addField(fields.get(i));
        }
        ((BizBaseActivity)getActivity()).dismissProgress();
    }

    private void addField(PTAddress field) {
        // The county value names the layout to inflate. For example, county "date" gives layout
        // `customer_date`. If reading it throws, county stays empty.
        String county = "";
        try {
            county = field.getCounty().trim();
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }

        // The layout is looked up by name at runtime, so each input type needs a matching
        // `customer_<type>` layout resource.
        int layoutInflated = getActivity().getResources().getIdentifier(String.format("customer_%s", county), "layout", getActivity().getPackageName());
        View fieldLayout = inflater.inflate(layoutInflated, null);

        // Caches the views of this layout. A layout that lacks one of the ids leaves that entry
        // null, which is why several uses below are guarded by null checks.
        final FieldHolder fieldHolder = new FieldHolder();
        fieldHolder.textBox = (EditText) fieldLayout
                .findViewById(R.id.textBox);
        fieldHolder.labelView = (TextView) fieldLayout
                .findViewById(R.id.textLabel);
        fieldHolder.requiredView = (TextView) fieldLayout
                .findViewById(R.id.textReq);
        fieldHolder.dateView = (TextView) fieldLayout
                .findViewById(R.id.dateBox);
        fieldHolder.spinner = (Spinner) fieldLayout
                .findViewById(R.id.spinnerBox);
        fieldHolder.radioGroup = (RadioGroup) fieldLayout
                .findViewById(R.id.radioGroupBox);
        fieldHolder.imageView = (ImageView) fieldLayout
                .findViewById(R.id.imgBox);
        fieldHolder.pencilView =  (ImageView) fieldLayout
                .findViewById(R.id.pencil);
        // Each PTAddress field is reused here: street holds the control code, county the input
        // type and apartment the required flag ("1" means required). Further down, house number is
        // the label and country is the database column.
        try {
            fieldHolder.controlCode = field.getStreet().trim();
            fieldHolder.inputType = field.getCounty().trim();
            fieldHolder.isRequired = field.getApartment().trim();
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error",e.getMessage());
        }

        viewHelper = new DatabaseHelper(getActivity());

        // Only a required field ("1") gets the accent-colored asterisk. The state field can clear
        // it again later, depending on the selected country.
        if(fieldHolder.requiredView!=null && field.getApartment().equals("1")){
            fieldHolder.requiredView.setText("*");
            fieldHolder.requiredView.setTextColor(Color.parseColor(AppSettings.themeColors.getAccentColor()));
        }

        // columnName is assigned only inside this block, so a layout without a `textLabel` view
        // leaves the field with no column name.
        if (fieldHolder.labelView != null) {
            fieldHolder.labelView.setText(field.getHouseNumber());
            fieldHolder.columnName = field.getCountry();
            fieldHolder.labelView.setTextColor(AppUtils.getAlphaColor(AppSettings.themeColors.getTextColor()));
        }
        
        // In update mode with a stored picture, the stored path is switched from the thumbs folder
        // to the full-size folder and joined with the theme URL and business id. It loads at
        // 200×200 with the avatar drawable as fallback.
        if (fieldHolder.inputType.equals("image")) {
            if (saveMode.equals("update") && !AppUtils.isEmptyOrNull
                    (customerCursor.getString(customerCursor.getColumnIndex(fieldHolder.columnName)))) {
                try {
                    imageLoader.displayImageWithFallback(AppUtils.chooseUrl(String.format("%s/%s/%s",
                                    AppUtils.getPreference("themeUrl", getActivity()),
                                    AppSettings.bizInfo.getBizId(),
                                    customerCursor.getString(customerCursor.getColumnIndex(fieldHolder.columnName)).replace("bizapp-thumbs", "bizapp")),
                            customerCursor.getString(customerCursor.getColumnIndex(fieldHolder.columnName)).replace("bizapp-thumbs", "bizapp")),
                            getActivity(), fieldHolder.imageView, String.format("customers/%s", AppSettings.bizInfo.getBizId()), 200, 200, R.drawable.avatar);
                } catch (Exception e) {
                    if (e.getMessage() != null)
                        Log.e("error", e.getMessage());
                }
            }
            ((BizBaseActivity)getActivity()).imageButton = fieldHolder.imageView;
            ((BizBaseActivity)getActivity()).titleText = fieldHolder.labelView;

            RelativeLayout floatingWrapper = (RelativeLayout) fieldLayout.findViewById(R.id.floatingWrapper);

            ((RelativeLayout) fieldLayout.findViewById(R.id.imgCustLayout)).setBackgroundColor(Color.parseColor(AppSettings.themeColors.getAccentColor()));
            if (fieldHolder.labelView != null) {
                // The label becomes a greeting with the stored first name, or "Guest" when there
                // is no customer row yet.
                String name = String.format("%s %s",
                        getResources().getString(R.string.menu_label_232),
                        customerCursor.getCount() > 0 ? customerCursor.getString(customerCursor.getColumnIndex("cust_first_name")) : "Guest");

                fieldHolder.labelView.setText(name);
                fieldHolder.labelView.setTextColor(Color.parseColor(AppUtils.getContrastColor(AppSettings.themeColors.getLightTextColor())));
            }

            String themeName = AppSettings.themeColors.getThemeName();

            LinearLayout pencilColor = (LinearLayout) fieldLayout.findViewById(R.id.pencilColor);
            if (pencilColor != null) {
                ((GradientDrawable) pencilColor.getBackground().mutate()).setColor(Color.parseColor(AppSettings.themeColors.getAccentColor()));
            }
            // The pencil icon is a theme SVG tinted with the contrast color of the light text
            // color and drawn at 55×70.
            imageLoader.loadSvg(String.format("%s/templates/%s/pencil.svg", AppUtils.getPreference("themeUrl", activity), themeName), "pencil.svg", fieldHolder.pencilView, String.format("theme/%s", themeName), AppUtils.getContrastColor(AppSettings.themeColors.getLightTextColor()), 55, 70);

            RelativeLayout imgWrapper = (RelativeLayout) fieldLayout.findViewById(R.id.imgWrapper);

            if (imgWrapper != null) {
                // Tapping the image area and tapping the pencil both open the same image picker.
                imgWrapper.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        pickImage();
                    }
                });
            }

            fieldHolder.pencilView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    pickImage();
                }
            });

        }

        if (fieldHolder.inputType.equals("textfieldname") ||
                fieldHolder.inputType.equals("textfieldemail") ||
                fieldHolder.inputType.equals("textfieldphone")) {
            if (saveMode.equals("update")) {
                // In update mode the box is filled from the row's column. For the phone column
                // this value is replaced just below.
                fieldHolder.textBox.setText(customerCursor.getString(customerCursor.getColumnIndex(fieldHolder.columnName)));
            }
            fieldHolder.textBox.setTextColor(Color.parseColor(AppSettings.themeColors.getTextColor()));
            fieldHolder.textBox.getBackground().setColorFilter(Color.parseColor(AppSettings.themeColors.getAccentColor()), PorterDuff.Mode.SRC_IN);
            // The phone box cannot be edited and always shows the stored `validPhoneNumber`
            // preference instead of the database value. It changes only through the verify flow.
            if (fieldHolder.columnName.equals("cust_phone1")) {
                phoneField = fieldHolder.textBox;
                fieldHolder.textBox.setEnabled(false);
                fieldHolder.textBox.setTextColor(AppUtils.getAlphaColor(AppSettings.themeColors.getTextColor()));
                fieldHolder.textBox.setText(AppUtils.getPreference("validPhoneNumber", getActivity()));

                validText = (TextView)fieldLayout.findViewById(R.id.validText);
                fieldLayout.findViewById(R.id.validatePhoneWrapper).setVisibility(View.VISIBLE);
                verifyButton = (TextView) fieldLayout.findViewById(R.id.verifyPhoneButton);
                verifyButton.setTextColor(Color.parseColor(AppSettings.themeColors.getLightTextColor()));
                validIcon = (ImageView)fieldLayout.findViewById(R.id.validIcon);
                GradientDrawable validBg = (GradientDrawable)verifyButton.getBackground().mutate();
                validBg.setColor(Color.parseColor(AppSettings.themeColors.getAccentColor()));
                // Verification runs through the host activity's credentials screen rather than
                // inside this fragment.
                verifyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BizBaseActivity)getActivity()).showCredentialsWithFlags(true, true);
                    }
                });

                // Shown as valid only when the preference is non-empty, a customer row exists, and
                // the stored phone equals the preference. For example, a stored value differing by
                // one digit from the preference shows the unverified state.
                if (!AppUtils.getPreference("validPhoneNumber", getActivity()).equals("") &&
                        customerCursor.getCount() > 0 &&
                        customerCursor.getString(customerCursor.getColumnIndex(fieldHolder.columnName)) != null &&
                        customerCursor.getString(customerCursor.getColumnIndex(fieldHolder.columnName)).equals(AppUtils.getPreference("validPhoneNumber", getActivity())))
                    showPhoneStatus(true);
                else
                    showPhoneStatus(false);
            }
        }

        if (fieldHolder.inputType.equals("date")) {
            if (saveMode.equals("update")){
                fieldHolder.dateView
                        .setText(customerCursor.getString(customerCursor.getColumnIndex(fieldHolder.columnName)));
            }
            fieldHolder.dateView.setTextColor(Color.parseColor(AppSettings.themeColors.getTextColor()));
            fieldHolder.dateView.getBackground().setColorFilter(Color.parseColor(AppSettings.themeColors.getAccentColor()), PorterDuff.Mode.SRC_IN);

            // On finger-up over an unfocused date box, this fires the click listener, so a single
            // tap opens the picker. It returns false so normal touch handling still runs.
            fieldHolder.dateView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!v.hasFocus()) {
                            v.performClick();
                        }

                    }
                    return false;
                }
            });

            fieldHolder.dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeDateView = ((TextView) v);

                    // The date text is read as month/day/year when
                    // DeviceInfo.countryId is "1" and as day/month/year otherwise.
                    // For example, "03/14/1990" under "1" gives year 1990, month 2 and day 14.
                    // This must stay in step with the format written by setDateText. Any text
                    // without a "/" falls back to today's date.
                    String date = activeDateView.getText().toString().contains("/") ? activeDateView.getText().toString() : AppUtils.formatDate(System.currentTimeMillis() / 1000);
                    // Defaults to today's date, which the parsed text then overrides.
                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    if (!AppUtils.isEmptyOrNull(date)) {
                        String[] dateParts = date.split("/");
                        if (DeviceInfo.countryId.equals("1")) {
                            year = Integer.parseInt(dateParts[2]);
                            month = Integer.parseInt(dateParts[0]) - 1;//Calendar months are zero-based
                            day = Integer.parseInt(dateParts[1]);
                        } else {
                            year = Integer.parseInt(dateParts[2]);
                            month = Integer.parseInt(dateParts[1]) - 1;//Calendar months are zero-based
                            day = Integer.parseInt(dateParts[0]);
                        }
                    }

                    // This fragment is the listener, so the chosen date comes back through
                    // onDateSet.
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                            CustomerFormFragment.this,
                            year,
                            month,
                            day, true
                    );
                    datePickerDialog.setCloseOnSingleTapDay(true);
                    // Limits selectable years to 1930 through 2028.
                    datePickerDialog.setYearRange(1930, 2028);
                    datePickerDialog.show(getActivity().getSupportFragmentManager(), datePickerTag);

                }
            });
        }

        if(fieldHolder.inputType.equals("radiobox")){
            // For control code "1", the first two radio buttons get their text from string
            // resources and are tinted with the theme colors.
            if(field.getStreet().equals("1")) {
                RadioButton radioMale = ((RadioButton) fieldHolder.radioGroup.getChildAt(0));
                radioMale.setText(getResources().getString(R.string.menu_label_104));
                radioMale.setTextColor(Color.parseColor(AppSettings.themeColors.getTextColor()));
                // setButtonTintList exists only from API 21, so older devices keep the default
                // button color.
                if(android.os.Build.VERSION.SDK_INT>=21)
                    radioMale.setButtonTintList(ColorStateList.valueOf(Color.parseColor(AppSettings.themeColors.getAccentColor())));
                RadioButton radioFemale = ((RadioButton) fieldHolder.radioGroup.getChildAt(1));
                radioFemale.setText(getResources().getString(R.string.menu_label_105));
                radioFemale.setTextColor(Color.parseColor(AppSettings.themeColors.getTextColor()));
                if(android.os.Build.VERSION.SDK_INT>=21)
                    radioFemale.setButtonTintList(ColorStateList.valueOf(Color.parseColor(AppSettings.themeColors.getAccentColor())));
            }

            // The stored value is the index of the checked child, matching what saveCustomer
            // writes. For example, "1" checks the second button.
            if (saveMode.equals("update")) {
                String rbPos = customerCursor.getString(customerCursor.getColumnIndex(fieldHolder.columnName));
                if(!AppUtils.isEmptyOrNull(rbPos)) {
                    int rowPos = Integer.parseInt(rbPos);

                    RadioButton rb = (RadioButton) fieldHolder.radioGroup.getChildAt(rowPos);
                    rb.setChecked(true);
                }
            }
        }

        if (fieldHolder.inputType.equals("combobox")) {
            int countryId = 0;
            int stateId = 0;

            if (saveMode.equals("update")) {
                // Both combobox kinds read `cust_country` and `cust_state` directly, whatever
                // their columnName. In insert mode both stay 0, which selects the blank entry.
                countryId = customerCursor.getInt(customerCursor.getColumnIndex("cust_country"));
                stateId = customerCursor.getInt(customerCursor.getColumnIndex("cust_state"));
            }

            // Control code "7" builds the country list and "5" builds the state list. The state
            // asterisk is cleared unless the stored country id is 1.
            if (field.getStreet().equals("7"))
                populateCountries(stateId, countryId, fieldHolder.spinner);
            if (field.getStreet().equals("5")) {
                if (fieldHolder.requiredView != null && countryId!=1) {
                    fieldHolder.requiredView.setText("");
                }
                populateStates(stateId,String.valueOf(countryId), fieldHolder.spinner);
            }
        }

        // The tag is how saveCustomer and the country listener find this field's views and
        // settings later.
        fieldLayout.setTag(fieldHolder);
        fieldContainer.addView(fieldLayout);
    }

    /**
     * Updates the status text, its color, the verify button label and a theme SVG icon drawn at
     * 36×36 for the verified or unverified state.
     */
    private void showPhoneStatus(boolean isGood) {
        if (isGood) {
            validText.setText(getResources().getString(R.string.menu_label_419));
            validText.setTextColor(Color.parseColor("#4cc600"));
            verifyButton.setText(getResources().getString(R.string.menu_label_265));
            imageLoader.loadSvg(String.format("%s/templates/%s/done.svg", AppUtils.getPreference("themeUrl", activity), AppSettings.themeColors.getThemeName()), "done.svg", validIcon, String.format("theme/%s", AppSettings.themeColors.getThemeName()), "#4cc600", 36, 36);
        } else {
            validText.setText(getResources().getString(R.string.menu_label_418));
            validText.setTextColor(Color.parseColor("#ffe100"));
            verifyButton.setText(getResources().getString(R.string.menu_label_410));
            imageLoader.loadSvg(String.format("%s/templates/%s/error.svg", AppUtils.getPreference("themeUrl", activity), AppSettings.themeColors.getThemeName()), "error.svg", validIcon, String.format("theme/%s", AppSettings.themeColors.getThemeName()), "#ffe100", 36, 36);
        }
    }

    /**
     * Below API 19, this uses a GET_CONTENT chooser with request code 3. Otherwise it uses
     * OPEN_DOCUMENT with code 7, which allows a persistable permission later. onActivityResult
     * sends both codes to handleImageResult.
     */
    private void pickImage() {
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), 3);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 7);
        }
    }

    private void populateCountries(final int stateId, int countryId, final Spinner spinner) {
        viewHelper = new DatabaseHelper(getActivity());

        // The union adds a blank entry with id 0, taken from the single Country row with id 1,
        // ahead of the real countries. This lets "nothing chosen" be selected and saved as 0.
        Cursor countryCursor = viewHelper
                .rawQuery("SELECT 0 AS _id,'' AS _value FROM Country where country_id = 1  union SELECT country_id AS _id,country_name AS _value FROM Country order by country_name");
        ArrayList<HashMap<String, String>> countryList = new ArrayList<>();
        if (countryCursor != null && countryCursor.moveToFirst()) {
            do {
                HashMap<String, String> field = new HashMap<>();
                field.put("_id", countryCursor.getString(0));
                field.put("_value", countryCursor.getString(1));
                countryList.add(field);
            } while (countryCursor.moveToNext());
        }
        String[] from = new String[]{"_value"};
        int[] to = new int[]{R.id.text1};

        // Shows `_value` in `text1`. Elsewhere the code reads the row id back from each item
        // view's tag.
        ColorSpinnerAdapter countryAdp = new ColorSpinnerAdapter(getActivity(), countryList, R.layout.custom_spinner_item_text, from, to, false);
        spinner.setAdapter(countryAdp);
        spinner.getBackground().setColorFilter(Color.parseColor(AppSettings.themeColors.getAccentColor()), PorterDuff.Mode.SRC_ATOP);
        // The position is looked up in the cursor before it is closed. For example, countryId 0
        // selects the blank entry.
        spinner.setSelection(AppUtils.findCursorPositionById(countryCursor, String.valueOf(countryId)));
        if (countryCursor != null) countryCursor.close();
        // Hides the soft keyboard when the spinner is touched. It returns false so the spinner
        // still opens its list.
        spinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideKeyboard(getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });
        // When a country is picked, this finds the state field (control code "5"), sets or clears
        // its asterisk and reloads its list. For country "1" it keeps the original stateId; for
        // any other country it resets the state to 0.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapedrView, View v, int position,
                                       long id) {
                String countryId = v.getTag().toString();
                boolean hasState=false;
                Spinner innerSpinner = null;
                for (int i = 0; i < fieldContainer.getChildCount(); i++) {
                    View fieldLayout = fieldContainer.getChildAt(i);

                    FieldHolder fieldHolder = (FieldHolder) fieldLayout
                            .getTag();

                    if (fieldHolder.controlCode.equals("5")) {
                        hasState = true;
                        // Assumes the state spinner is the second child of the field's layout.
                        innerSpinner = (Spinner) ((LinearLayout) fieldLayout).getChildAt(1);
                        if(!countryId.equals("1"))
                            fieldHolder.requiredView
                                    .setText("");
                        else {
                            if(fieldHolder.isRequired.equals("1"))
                                fieldHolder.requiredView
                                    .setText("*");
                        }
                    }
                }
                if(hasState) {
                    if(!countryId.equals("1"))
                            populateStates(0,countryId,innerSpinner);
                    else
                        populateStates(stateId,countryId, innerSpinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * For country "1" the list holds the blank entry plus all states and the spinner is enabled.
     * For any other country, for example "3", the list holds only the blank entry with id 0 and
     * the spinner is disabled.
     */
    private void populateStates(int stateId, String countryId, Spinner spinner) {
        viewHelper = new DatabaseHelper(getActivity());

        String query = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1  union SELECT state_id AS _id,state_name AS _value FROM state order by state_name";

        if(!countryId.equals("1")) {
            query = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1";
            spinner.setEnabled(false);
        }else {
            spinner.setEnabled(true);
        }

        Cursor stateCursor = viewHelper
                .rawQuery(query);

        ArrayList<HashMap<String, String>> stateList = new ArrayList<>();
        if (stateCursor != null && stateCursor.moveToFirst()) {
            do {
                HashMap<String, String> field = new HashMap<>();
                field.put("_id", stateCursor.getString(0));
                field.put("_value", stateCursor.getString(1));
                stateList.add(field);
            } while (stateCursor.moveToNext());
        }
        String[] from = new String[]{"_value"};
        int[] to = new int[]{R.id.text1};

        ColorSpinnerAdapter stateAdp = new ColorSpinnerAdapter(getActivity(), stateList, R.layout.custom_spinner_item_text, from, to, false);

        spinner.setAdapter(stateAdp);
        spinner.getBackground().setColorFilter(Color.parseColor(AppSettings.themeColors.getAccentColor()), PorterDuff.Mode.SRC_ATOP);
        // Selects the position of stateId. An id not found in the list falls to whatever position
        // findCursorPositionById reports.
        spinner.setSelection(AppUtils.findCursorPositionById(stateCursor, String.valueOf(stateId)));
        if (stateCursor != null) stateCursor.close();

        spinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideKeyboard(getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });
    }

    public void saveCustomer() {

        String countryId = "0";

        // With no network, the save stops here before any database write or upload.
        if (!AppUtils.isNetworkConnected(getActivity())) {
            AppUtils.showToastDefault(getActivity(), (ViewGroup)rootView
                            .findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet),
                    "error");
            return;
        }

        // Update uses `column=value` pairs, while insert uses two parallel lists of columns and
        // values that must stay in the same order.
        ArrayList<String> valuesColumnAndValue = new ArrayList<>();

        ArrayList<String> insertColumn = new ArrayList<>();
        ArrayList<String> insertValue = new ArrayList<>();

        fieldValues = new HashMap<>();

        viewHelper = new DatabaseHelper(getActivity());

        // Fields are checked in container order. The first field that fails validation shows a
        // toast, takes focus and ends the save, and nothing is written to the database.
        for (int i = 0; i < fieldContainer.getChildCount(); i++) {
            String alertMsg = "", value = "";
            View fieldLayout = fieldContainer.getChildAt(i);

            FieldHolder fieldHolder = (FieldHolder) fieldLayout.getTag();
            // The label text fills the `#fname#` placeholder in the alert messages, so every field
            // layout needs a label.
            String fieldName = (fieldHolder.labelView.getText().toString().trim());

            if (fieldHolder.inputType.equals("textfieldname") ||
                    fieldHolder.inputType.equals("textfieldemail") ||
                    fieldHolder.inputType.equals("textfieldphone")) {
                value = fieldHolder.textBox.getText().toString().trim();

                if(fieldHolder.inputType.equals("textfieldphone"))
                    alertMsg = getResources().getString(R.string.validate_phone_number);
                else
                    alertMsg = getResources().getString(R.string.menu_label_102).replace("#fname#",fieldName);

                // Single quotes are doubled to form an SQL string literal. For example, O'Neil
                // becomes 'O''Neil'.
                valuesColumnAndValue.add(String.format("%s='%s'", fieldHolder.columnName, value.replace("'","''")));

                insertColumn.add(fieldHolder.columnName);
                insertValue.add(String.format("'%s'", value.replace("'","''")));

                fieldValues.put(fieldHolder.columnName, value);
            }

            if (fieldHolder.inputType.equals("radiobox")) {
                // Stores the index of the checked button. When none is checked, the lookup gives
                // -1, which is turned into an empty string.
                value = Integer.toString(fieldHolder.radioGroup.indexOfChild(fieldHolder.radioGroup
                        .findViewById(fieldHolder.radioGroup
                                .getCheckedRadioButtonId())));
                value = value.equals("-1") ? "" : value;
                alertMsg = getResources().getString(R.string.menu_label_103).replace("#fname#",fieldName);

                valuesColumnAndValue.add(String.format("%s='%s'", fieldHolder.columnName, value));

                insertColumn.add(fieldHolder.columnName);
                insertValue.add(String.format("'%s'", value));

                fieldValues.put(fieldHolder.columnName, value);
            }

            if (fieldHolder.inputType.equals("date")) {
                value = fieldHolder.dateView.getText().toString().trim();
                alertMsg = getResources().getString(R.string.menu_label_102).replace("#fname#",fieldName);

                // The date is stored exactly as displayed, in the format chosen by setDateText.
                valuesColumnAndValue.add(String.format("%s='%s'", fieldHolder.columnName, value));

                insertColumn.add(fieldHolder.columnName);
                insertValue.add(String.format("'%s'", value));

                fieldValues.put(fieldHolder.columnName, value);
            }

            if (fieldHolder.inputType.equals("combobox")) {
                // The value is the numeric id from the selected item's tag and is written without
                // quotes.
                value = fieldHolder.spinner.getSelectedView().getTag().toString();
                valuesColumnAndValue.add(String.format("%s=%s", fieldHolder.columnName, value));

                insertColumn.add(fieldHolder.columnName);
                insertValue.add(String.format("%s", value));

                // The raw id, including "0", goes to the database and upload lists. The blanking
                // below affects only the required check.
                fieldValues.put(fieldHolder.columnName, value);

                value = value.equals("0") ? "" : value;

                // Worked case: if country "4" is selected, a required state holding 0 is forced to
                // "0" and passes. With country "1", the same state becomes "" and fails the
                // required check. If the state field came before the country field, countryId
                // would still be "0" and the state would always pass.
                if (fieldHolder.controlCode.equals("7"))
                    countryId = value;

                if (fieldHolder.controlCode.equals("5"))
                            if(!countryId.equals("1")) value = "0";

                alertMsg = getResources().getString(R.string.menu_label_103).replace("#fname#",fieldName);
            }


            // Control code "13" must be a valid email when it is not empty; an empty value falls
            // through to the required check.
            if (fieldHolder.controlCode.equals("13")) {
                if (!AppUtils.isValidEmail(value) && !value.equals("")) {

                    String message = getResources().getString(R.string.menu_label_25);
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup)rootView
                                    .findViewById(R.id.custom_toast_layout_id),
                            message, "error",
                            false);
                    ((LinearLayout) fieldLayout).getChildAt(1)
                            .requestFocus();
                    return;
                }

            }
            // A required field fails on an empty value. For comboboxes, an id of "0" counts as
            // empty.
            if (fieldHolder.isRequired.equals("1") && value.equals("")) {
                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup)rootView
                                .findViewById(R.id.custom_toast_layout_id),
                        alertMsg, "error", false);

                ((LinearLayout) fieldLayout).getChildAt(1).requestFocus();
                return;
            }
        }

        ((BizBaseActivity)getActivity()).progressDialog = ProgressDialog.show(getActivity(), "",
                getResources().getString(R.string.menu_label_27), true, false);

        // In update mode, only the columns shown in the form are rewritten, and the greeting set
        // up in addField is refreshed from the saved first name.
        if (saveMode.equals("update")) {
            String valuesNameList = AppUtils
                    .joinWithComma(valuesColumnAndValue);

            CustomerService.updateCustomerColumns(AppSettings.bizInfo.getBizId(), placeholder, valuesNameList);
            if(((BizBaseActivity)getActivity()).titleText!=null) {
               String firstName =  CustomerService.getCustomerFirstName(AppSettings.bizInfo.getBizId(), placeholder);
                String mainTitle = String.format("%s %s",
                        getResources().getString(R.string.menu_label_232),
                        firstName);
                ((BizBaseActivity) getActivity()).titleText.setText(mainTitle);
            }
        } else {
            // New customers are always inserted with `cust_send_email` set to 1.
            insertColumn.add("cust_send_email");
            insertValue.add("1");

            String insertColumnValue = AppUtils.joinWithComma(insertColumn);
            String insertValueList = AppUtils.joinWithComma(insertValue);

            CustomerService.insertCustomerValues(AppSettings.bizInfo.getBizId(), placeholder,insertColumnValue,insertValueList);
        }

        // A picked picture is saved locally as `user_<placeholder>.png`, and `cust_pic` is pointed
        // at that file name.
        if (photo != null) {
            try {
                imageLoader.saveBitmap(photo, String.format("customers/%s", AppSettings.bizInfo.getBizId()), String.format("user_%s.png",placeholder));
                CustomerService.updateCustomerColumns(AppSettings.bizInfo.getBizId(), placeholder,
                        String.format("cust_pic='user_%s.png'", placeholder));
            } catch (Exception e) {
                if (e.getMessage() != null)
                    Log.e("error",e.getMessage());
            }
        }
        // The upload thread is skipped when the `isAppetize` preference is "1".
        if (!AppUtils.getPreference("isAppetize", activity).equals("1")) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The upload runs off the main thread and reports back only through
                        // uiHandler: what 16 means "ok", and 0 means anything else, with
                        // errorMessage shown in a toast.
                        errorMessage = ApiClient.uploadCustomer(photo,
                                AppSettings.bizInfo.getBizId(), placeholder,
                                fieldValues, getActivity());
                    } catch (IOException e) {
                        if (e.getMessage() != null)
                            Log.e("error",e.getMessage());
                    }
                    if (errorMessage.equals("ok")) {
                        uiHandler.sendEmptyMessage(16);
                    }else{
                        uiHandler.sendEmptyMessage(0);
                    }
                }
            }).start();
        }
        // This toast appears right away, before the background upload finishes.
        Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_434), Toast.LENGTH_LONG).show();
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. A message that arrives
     * after the fragment is detached is dropped.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<CustomerFormFragment> fragmentRef;

        public UiHandler(CustomerFormFragment context) {
            fragmentRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message message) {
            final CustomerFormFragment activity = fragmentRef.get();
            if (activity != null && activity.getActivity() != null) {
                ((BizBaseActivity)activity.getActivity()).dismissProgress();
                switch (message.what) {
                    case 0:
                        AppUtils
                                .showToastDefault(
                                        activity.getActivity(),
                                        (ViewGroup)activity.rootView
                                                .findViewById(R.id.custom_toast_layout_id),
                                        activity.errorMessage,
                                        "error");
                        break;
                    case 16:
                        // On success the host activity's result is set to 123 with no data.
                        activity.getActivity().setResult(123, null);
                        break;
                    default:
                        break;
                }
                super.handleMessage(message);
            }
        }
    }

    @Override
    public void onResponse(int responseCode, Object value) {

    }

    /**
     * monthOfYear arrives zero-based and is raised by one. For example, year 1990, month 2, day 14
     * gives "03/14/1990" when the country id is "1" and "14/03/1990" otherwise.
     */
    public void setDateText(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        monthOfYear++;
        if (DeviceInfo.countryId.equals("1"))
            activeDateView.setText(
                    String.format(Locale.ENGLISH, "%02d", monthOfYear) + "/" +
                            String.format(Locale.ENGLISH, "%02d", dayOfMonth) + "/" +
                            year);
        else
            activeDateView.setText(
                    String.format(Locale.ENGLISH, "%02d", dayOfMonth) + "/" +
                            String.format(Locale.ENGLISH, "%02d", monthOfYear) + "/" +
                            year);
    }

    @Override
    public void onRefresh(int requestCode, Object data) {
        // Only request code 83 with non-null data rebuilds the form. The old fields are removed
        // first so they are not duplicated.
        if (requestCode == 83 && data != null) {
            fieldContainer.removeAllViews();
            populateCategories();
        }
    }

    /**
     * Code 4 takes the URI the host activity stored, and codes 3 and 7 take the URI from the
     * result intent. Code 7 loads the URI directly; the others resolve a file path through the
     * MediaStore DATA column.
     */
    @SuppressLint("NewApi")
    public void handleImageResult(int requestCode, int resultCode, Intent data) {
        Uri imageUri = null;
        switch (requestCode) {

            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    imageUri = ((BizBaseActivity)getActivity()).imageUri;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), "Picture was not taken",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Picture was not taken",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    imageUri = data.getData();
                }
                break;
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    imageUri = data.getData();
                    // Keeps read and write access to the chosen document.
                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    getActivity().getContentResolver().takePersistableUriPermission(
                            imageUri, takeFlags);
                }
                break;
        }
        if (imageUri != null) {
            try {

                if (requestCode == 7) {
                    // The bitmap is read from the image view right after the load call, so `photo`
                    // holds whatever drawable the view shows at that moment.
                    imageLoader.loadUri(imageUri, getActivity(), ((BizBaseActivity)getActivity()).imageButton, true, 200, 200);

                    photo = ((BitmapDrawable) ((BizBaseActivity)getActivity()).imageButton
                            .getDrawable())
                            .getBitmap();
                    ((BizBaseActivity)getActivity()).imageButton
                            .setImageBitmap(photo);
                    return;
                }
                String[] filePath = {MediaStore.Images.Media.DATA};
                String imagePath = "";
                Cursor cursor = getActivity().getContentResolver()
                        .query(imageUri, filePath, null, null,
                                null);

                if (cursor != null) {
                    // Reads the file path from the first row. When the query returns null, the
                    // path stays empty.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePath[0]);
                    imagePath = cursor.getString(columnIndex);
                    cursor.close();
                }

                imageLoader.loadFileImage(imagePath, ((BizBaseActivity)getActivity()).imageButton, true, true, 200, 200, 0);

                photo = ((BitmapDrawable) ((BizBaseActivity)getActivity()).imageButton.getDrawable())
                        .getBitmap();
            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }

    }

    @Override
    public void onDetach() {
        // Restores the toolbar and list buttons that were hidden or collapsed while the form was
        // shown.
        expandToolbar();
        showListButtons();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        showBackButton();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
            // Called when the date picker closes on a chosen day; the date is written into
            // `activeDateView`.
            setDateText(datePickerDialog, year, monthOfYear, dayOfMonth);
    }

    /**
     * Per-field view references and settings kept as each field layout's tag. `controlCode`,
     * `inputType` and `isRequired` come from the street, county and apartment values of the
     * definition.
     */
    public static class FieldHolder {
        TextView labelView;
        String columnName;
        String inputType;
        String controlCode;
        TextView requiredView;
        TextView dateView;
        public EditText textBox;
        Spinner spinner;
        RadioGroup radioGroup;
        ImageView imageView,pencilView;
        String isRequired;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the image request codes 3, 4 and 7 are handled here, and all go to
        // handleImageResult.
        switch (requestCode) {
            case 4:
            case 3:
            case 7:
                handleImageResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {

    }
}
