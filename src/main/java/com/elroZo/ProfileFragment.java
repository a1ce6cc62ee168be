/*
 * Shows a profile form filled from stored preferences (picture, name, email, phone, birth date,
 * gender), lets the user change it, and posts it to the server. onCreateView reads the preferences
 * and themes the controls with the theme color of the hosting MarketActivity. Focus listeners swap
 * field border backgrounds, and a border tag of "1" keeps an error border red. A picture goes from
 * onClick to requestPhotoPermission, openImagePicker, onActivityResult and handlePickResult, which
 * fills selectedBitmap. submitForm validates the form, encodes the bitmap and sends request 14
 * through apiClass, and onResult stores the submitted values and finishes the activity with result
 * 11.
 */
package com.elroZo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import app.device.DeviceInfo;

import devTools.AppUtils;
import devTools.Base64;
import devTools.ImageManager;
import devTools.apiClass;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the picture and update buttons, the date picker's callback and
 * the listener for apiClass results. It must be hosted by a MarketActivity, since many methods
 * cast getActivity() to it.
 */
public class ProfileFragment extends LoadingStatusFragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, devTools.ResultListener {

    ImageView profileImage;
    TextView editPicButton;
    EditText nameInput, emailInput, phoneInput;
    /**
     * Border containers behind each input. Their tag is "1" while the field has failed validation
     * and "0" otherwise, and the focus listeners read it when focus is lost.
     */
    LinearLayout nameBorder, emailBorder, phoneBorder;
    /**
     * Holds the birth date as month/day/year text when DeviceInfo.countryId is "1" and as
     * day/month/year otherwise. Both the picker and the submit parse the date back from this text.
     */
    TextView birthDateBox;
    RadioButton maleButton, femaleButton;

    /**
     * Created in onCreateView and used only to load the file-path image returned by the pre-KitKat
     * picker.
     */
    public ImageManager imageHelper;
    /**
     * Bitmap of a newly picked picture, null until a pick succeeds. submitForm sends it only when
     * it is set, so an unchanged picture posts an empty image value.
     */
    Bitmap selectedBitmap = null;
    public ProfileFragment() {
        // Required empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.market_profile_frame, container, false);
        imageHelper = new ImageManager(getActivity());

        LinearLayout btnUpdate = (LinearLayout) rootView.findViewById(R.id.btnUpdateProfile);
        btnUpdate.setOnClickListener(this);
        // Every themed color comes from marketObject.getThemeColor() through Color.parseColor,
        // which throws if the string is not a color it understands.
        btnUpdate.setBackgroundColor(Color.parseColor(((MarketActivity)getActivity()).marketObject.getThemeColor()));

        profileImage = (ImageView) rootView.findViewById(R.id.imgBox);
        editPicButton = (TextView) rootView.findViewById(R.id.btnEditPic);
        editPicButton.setTextColor(Color.parseColor(((MarketActivity)getActivity()).marketObject.getThemeColor()));
        // An empty stored image URL gives the button one label. Otherwise it gets the label that
        // handlePickResult also sets, and Picasso loads the stored URL into the image box at
        // 200x200.
        if (AppUtils.getPreference("usr_image", getContext()).isEmpty())
            editPicButton.setText(getResources().getString(R.string.menu_label_323));
        else {
            editPicButton.setText(getResources().getString(R.string.menu_label_313));
            Picasso.with(getContext()).load(AppUtils.getPreference("usr_image", getContext())).resize(200, 200).into(profileImage);
        }
        editPicButton.setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.nameReq)).setTextColor(Color.parseColor(((MarketActivity)getActivity()).marketObject.getThemeColor()));
        nameInput = (EditText) rootView.findViewById(R.id.nameBox);
        nameInput.setText(AppUtils.getPreference("usr_name", getContext()));
        nameBorder = (LinearLayout) rootView.findViewById(R.id.nameBorder);
        bindFocusBorder(nameInput, nameBorder);

        ((TextView) rootView.findViewById(R.id.emailReq)).setTextColor(Color.parseColor(((MarketActivity)getActivity()).marketObject.getThemeColor()));
        emailInput = (EditText) rootView.findViewById(R.id.emailBox);
        emailInput.setText(AppUtils.getPreference("usr_email", getContext()));
        emailBorder = (LinearLayout) rootView.findViewById(R.id.emailBorder);
        bindFocusBorder(emailInput, emailBorder);

        phoneInput = (EditText) rootView.findViewById(R.id.phoneBox);
        phoneInput.setHint("+XXXXXXXXXXXX");
        phoneInput.setText(AppUtils.getPreference("usr_mobile_num", getContext()));
        phoneBorder = (LinearLayout) rootView.findViewById(R.id.phoneBorder);
        bindFocusBorder(phoneInput, phoneBorder);

        birthDateBox = (TextView) rootView.findViewById(R.id.dateBox);
        // The stored birth day has no time part, so midnight is appended before
        // AppUtils.toLocalDate turns it into display text. An empty preference leaves the box
        // blank.
        if (!AppUtils.getPreference("usr_birth_day", getContext()).isEmpty()) {
            birthDateBox.setText(AppUtils.toLocalDate(
                    String.format("%s 00:00:00", AppUtils.getPreference("usr_birth_day", getContext()))));
        }
        LinearLayout dateBorder = (LinearLayout) rootView.findViewById(R.id.dateBorder);
        bindTextFocusBorder(birthDateBox, dateBorder);
        // On finger-up while the box is not yet focused, a click is forced so the first tap opens
        // the picker. Returning false still lets the default handling run and give the view focus.
        birthDateBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus()) {
                        view.performClick();
                    }
                }
                return false;
            }
        });
        birthDateBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateString;
                // Only text that contains a slash counts as an entered date. Otherwise the current
                // time in seconds is formatted by AppUtils.formatDate and used as the seed.
                if (birthDateBox.getText().toString().contains("/"))
                    dateString = birthDateBox.getText().toString();
                else
                    dateString = AppUtils.formatDate(System.currentTimeMillis()/ 1000L);

                // Calendar starts at today, so these values stand when the date string is empty.
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                if (!AppUtils.isEmptyOrNull(dateString)) {
                    String[] dateRaw = dateString.split("/");
                    // Parses in the same order that updateBirthDate writes. For countryId "1",
                    // "03/07/1990" gives month 2 (zero-based March), day 7 and year 1990.
                    // Otherwise the same text gives day 3 and month 6.
                    if (DeviceInfo.countryId.equals("1")) {
                        year = Integer.parseInt(dateRaw[2]);
                        month = Integer.parseInt(dateRaw[0]) - 1;
                        day = Integer.parseInt(dateRaw[1]);
                    }
                    else {
                        year = Integer.parseInt(dateRaw[2]);
                        month = Integer.parseInt(dateRaw[1]) - 1;
                        day = Integer.parseInt(dateRaw[0]);
                    }
                }

                // The picker opens at the parsed date with years limited to 1930 through 2028. The
                // chosen date comes back to this fragment through onDateSet.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        ProfileFragment.this, year, month, day, true);
                datePickerDialog.setVibrate(true);
                datePickerDialog.setYearRange(1930, 2028);
                datePickerDialog.show(getActivity().getSupportFragmentManager(), "datepicker");
            }
        });

        // Gender is stored as "1" for the first radio child and "2" for the second. Any other
        // stored value leaves both unchecked, which the submit sends as 0.
        RadioGroup radioOptions = (RadioGroup) rootView.findViewById(R.id.radioGroupBox);
        maleButton = (RadioButton) radioOptions.getChildAt(0);
        maleButton.setText(getResources().getString(R.string.menu_label_104));
        maleButton.setTextColor(Color.parseColor(((MarketActivity)getActivity()).marketObject.getThemeColor()));
        maleButton.setChecked(AppUtils.getPreference("usr_gender", getContext()).equals("1"));
        // Radio button tinting needs API 21, so older devices keep the default button color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            maleButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor(((MarketActivity)getActivity()).marketObject.getThemeColor())));
        femaleButton = (RadioButton) radioOptions.getChildAt(1);
        femaleButton.setText(getResources().getString(R.string.menu_label_105));
        femaleButton.setTextColor(Color.parseColor(((MarketActivity)getActivity()).marketObject.getThemeColor()));
        femaleButton.setChecked(AppUtils.getPreference("usr_gender", getContext()).equals("2"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            femaleButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor(((MarketActivity)getActivity()).marketObject.getThemeColor())));

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On focus gain the blue background is installed first, and then the layer with id itemBorder
     * gets a 1dp stroke in the theme color; the stroke is set on that new drawable. On focus loss
     * a tag of "1" from submitForm keeps the background red. Otherwise the tag is reset to "0" and
     * the gray background returns.
     */
    private void bindFocusBorder(final EditText editText, final LinearLayout borderBox) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                {
                    borderBox.setBackgroundResource(R.drawable.rounded_blue_background);
                    GradientDrawable border = (GradientDrawable)((LayerDrawable)borderBox.getBackground()).findDrawableByLayerId(R.id.itemBorder);
                    border.setStroke(AppUtils.dpToPx(1), Color.parseColor(((MarketActivity)getActivity()).marketObject.getThemeColor()));
                }
                else
                {
                    boolean hasError = borderBox.getTag() != null && borderBox.getTag().equals("1");
                    if (!hasError)
                    {
                        borderBox.setTag("0");
                        borderBox.setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                    else
                    {
                        borderBox.setBackgroundResource(R.drawable.rounded_red_background);
                    }
                }
            }
        });
    }

    /**
     * Applies the same border handling as bindFocusBorder to a plain TextView; here that view is
     * the birth date box.
     */
    private void bindTextFocusBorder(final TextView textView, final LinearLayout borderBox) {
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                {
                    borderBox.setBackgroundResource(R.drawable.rounded_blue_background);
                    GradientDrawable border = (GradientDrawable)((LayerDrawable)borderBox.getBackground()).findDrawableByLayerId(R.id.itemBorder);
                    border.setStroke(AppUtils.dpToPx(1), Color.parseColor(((MarketActivity)getActivity()).marketObject.getThemeColor()));
                }
                else
                {
                    boolean hasError = borderBox.getTag() != null && borderBox.getTag().equals("1");
                    if (!hasError)
                    {
                        borderBox.setTag("0");
                        borderBox.setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                    else
                    {
                        borderBox.setBackgroundResource(R.drawable.rounded_red_background);
                    }
                }
            }
        });
    }

    /**
     * Opens the picker at once when read-storage permission is already held. Otherwise it asks for
     * the permission with code 15, answered in onRequestPermissionsResult, and shows the
     * no-permission toast while the request is pending.
     */
    private void requestPhotoPermission() {
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            openImagePicker();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 15);
            Toast.makeText(getActivity(), getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Below API 19 a GET_CONTENT chooser is started with request code 12, and from API 19 on
     * ACTION_OPEN_DOCUMENT with code 13. handlePickResult treats the two codes differently, so
     * each code must stay paired with its intent.
     */
    private void openImagePicker() {
        if (Build.VERSION.SDK_INT < 19) {
            Intent pickIntent = new Intent();
            pickIntent.setType("image/*");
            pickIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(pickIntent, "Select File"), 12);
        } else {
            Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, 13);
        }
    }

    /**
     * All three error tags are cleared first, so a field fixed since the last attempt is no longer
     * held red by the focus listeners.
     */
    private void submitForm() {
        String errorMsg = "";
        boolean valid = true, error_fields = false;
        nameBorder.setTag("0");
        emailBorder.setTag("0");
        phoneBorder.setTag("0");

        if (nameInput.getText().toString().trim().isEmpty()) {
            nameBorder.setBackgroundResource(R.drawable.rounded_red_background);
            nameBorder.setTag("1");
            error_fields = true;
            valid = false;
        }
        // An empty email counts as a missing required field. A non-empty but invalid email sets
        // its own message instead.
        if (emailInput.getText().toString().trim().isEmpty()) {
            emailBorder.setBackgroundResource(R.drawable.rounded_red_background);
            emailBorder.setTag("1");
            error_fields = true;
            valid = false;
        } else if (!AppUtils.isValidEmail(emailInput.getText().toString().trim())) {
            emailBorder.setBackgroundResource(R.drawable.rounded_red_background);
            emailBorder.setTag("1");
            errorMsg = getString(R.string.menu_label_25);
            valid = false;
        }
        // Phone is optional and is flagged only when it is non-empty and AppUtils.isValidPhone
        // rejects it. If both email and phone are invalid, the phone message replaces the email
        // message.
        if (!AppUtils.isValidPhone(phoneInput.getText().toString()) && !phoneInput.getText().toString().trim().isEmpty()) {  //optional field
            phoneBorder.setBackgroundResource(R.drawable.rounded_red_background);
            phoneBorder.setTag("1");
            errorMsg = getString(R.string.menu_label_254);
            valid = false;
        }

        // Any empty required field takes priority, and error_fields selects the generic
        // required-fields toast. Otherwise the last errorMsg that was set is shown.
        if (!valid) {
            if (error_fields)
                AppUtils.showToastAutoDismiss(getActivity(),
                        (ViewGroup)rootView.findViewById(R.id.custom_toast_layout_id),
                        getString(R.string.fill_required_fields), "error", false);
            else
                AppUtils.showToastAutoDismiss(getActivity(),
                        (ViewGroup)rootView.findViewById(R.id.custom_toast_layout_id),
                        errorMsg, "error", false);
        }
        else {  // everything is ok
            AppUtils.hideKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE),
                    nameInput.getWindowToken());

            if (AppUtils.isNetworkConnected(getActivity())) {
                ((MarketActivity)getActivity()).showLoading();
                String encodedImage = "";

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                // The picked bitmap is compressed as PNG, which ignores the quality value 90, and
                // then Base64-encoded. Uri.encode below escapes it for the form body.
                if (selectedBitmap != null) {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    selectedBitmap.compress(Bitmap.CompressFormat.PNG, 90, bao);
                    encodedImage = Base64.encode(bao.toByteArray());
                }

                JSONObject jsonPost = new JSONObject();
                try {
                    // Text fields are URL-encoded as UTF-8 before they go into the JSON.
                    // birth_date goes through AppUtils.reorderDate, the same form onResult stores,
                    // and gender is 2 for the second button, 1 for the first and 0 for neither.
                    jsonPost.put("name", URLEncoder.encode(nameInput.getText().toString().trim(), "utf-8"));
                    jsonPost.put("email", URLEncoder.encode(emailInput.getText().toString().trim(), "utf-8"));
                    jsonPost.put("phone", URLEncoder.encode(phoneInput.getText().toString().trim(), "utf-8"));
                    jsonPost.put("birth_date", !birthDateBox.getText().toString().trim().isEmpty() ?
                            AppUtils.reorderDate(birthDateBox.getText().toString().trim()) : "");
                    jsonPost.put("gender", femaleButton.isChecked() ? 2 : (maleButton.isChecked() ? 1 : 0));
                    jsonPost.put("image", Uri.encode(encodedImage));
                }
                catch (Exception e) {}

                // DeviceInfo.toQueryString turns the JSON into the post body. apiClass sends it to
                // the setMarketUser action at the stored base URL with request code 14, which
                // onResult handles.
                String post_data = DeviceInfo.toQueryString(jsonPost, true);
                new apiClass(14, this, getContext()).execute(new String[]{
                        String.format("%s/api/app_market.php?action=%s",
                                AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "setMarketUser")
                        , null, post_data });
            } else
                showNoInternet(false);
        }
    }

    /**
     * Both request codes take the picked Uri from the result intent, and a cancelled pick leaves
     * selectedImage null so nothing changes. For code 13 a persistable read and write grant is
     * taken on the document Uri.
     */
    public void handlePickResult(int requestCode, int resultCode, Intent data) {
        Uri selectedImage = null;
        switch (requestCode) {
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    selectedImage = data.getData();
                }
                break;
            case 13:
                if (resultCode == Activity.RESULT_OK) {
                    selectedImage = data.getData();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        getActivity().getContentResolver().takePersistableUriPermission(selectedImage,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                break;
        }

        if (selectedImage != null) {
            // The rotation angle comes from AppUtils.getImageRotation so the preview is shown
            // upright.
            int rotationAngle = AppUtils.getImageRotation(getContext(), selectedImage);

            try {
                // For document Uris Picasso loads, resizes to 500x500 and rotates asynchronously,
                // so selectedBitmap is set only in onSuccess. A submit before that point sends no
                // image.
                if (requestCode == 13) {
                    Picasso.with(getContext()).load(selectedImage).resize(500, 500).rotate(rotationAngle).into(profileImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            selectedBitmap = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();
                        }
                        @Override
                        public void onError() {}
                    });
                }
                else {
                    // For code 12 the content Uri is resolved to a file path through MediaStore's
                    // DATA column, and a null cursor leaves the path empty. The bitmap is read
                    // from the view right after imageHelper loads the file at 200x200.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    String picturePath = "";
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                    }
                    imageHelper.loadFileImage(picturePath, profileImage, true, true, 200, 200, 0);
                    selectedBitmap = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();
                }
                // The button takes the same label that onCreateView uses when a stored picture
                // exists.
                editPicButton.setText(getResources().getString(R.string.menu_label_313));
            }
            catch (Exception ex) {
                // Any failure, including a drawable that is not a BitmapDrawable, is logged here,
                // and the label stays unchanged.
                Log.e(ex.getClass().getName(), ex.getMessage(), ex);
            }
        }
    }

    /**
     * The picker's month is zero-based, so it is increased by one. Padding with an English locale
     * keeps the digits ASCII: year 1990, month 6, day 3 gives "07/03/1990" for countryId "1" and
     * "03/07/1990" otherwise.
     */
    private void updateBirthDate(int year, int month, int day) {
        month++;
        if(DeviceInfo.countryId.equals("1")) {
            birthDateBox.setText(String.format(Locale.ENGLISH, "%02d", month) + "/" +
                    String.format(Locale.ENGLISH, "%02d", day) + "/" + year);
        }
        else {
            birthDateBox.setText(String.format(Locale.ENGLISH, "%02d", day) + "/" +
                    String.format(Locale.ENGLISH, "%02d", month) + "/" + year);
        }
    }

    @Override
    public void onResult(int requestCode, String result) {
        // A non-empty img_url replaces the stored picture URL, and the other values are stored
        // from the form as submitted. The activity then shows the saved toast and finishes with
        // result 11. A reply that is not JSON, or that has no img_url, skips the saving and the
        // finish, but super.onResult still runs.
        if (requestCode == 14) {
            try {
                JSONObject jData = new JSONObject(result);

                if (!jData.getString("img_url").isEmpty())
                    AppUtils.saveStringPreference("usr_image", jData.getString("img_url"), getContext());
                AppUtils.saveStringPreference("usr_name", nameInput.getText().toString().trim(), getContext());
                AppUtils.saveStringPreference("usr_email", emailInput.getText().toString().trim(), getContext());
                AppUtils.saveStringPreference("usr_mobile_num", phoneInput.getText().toString().trim(), getContext());
                AppUtils.savePreference("usr_gender", femaleButton.isChecked() ? 2 : (maleButton.isChecked() ? 1 : 0), getContext());
                AppUtils.saveStringPreference("usr_birth_day",
                        (!birthDateBox.getText().toString().trim().isEmpty() ?
                                AppUtils.reorderDate(birthDateBox.getText().toString().trim()) : ""),
                        getContext());

                getActivity().setResult(11, null);
                Toast.makeText(getActivity(), getResources().getString(R.string.forms_saved), Toast.LENGTH_LONG).show();
                getActivity().finish();
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            super.onResult(requestCode, result);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: the picture button goes through the permission check, and the
        // update button submits the form.
        if (view.getId() == R.id.btnEditPic)
            requestPhotoPermission();
        if (view.getId() == R.id.btnUpdateProfile)
            submitForm();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only the picker codes 12 and 13 are passed on to handlePickResult.
        switch (reqCode) {
            case 12: {
                handlePickResult(reqCode, resultCode, data);
                break;
            }
            case 13: {
                handlePickResult(reqCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The dialog's zero-based month is passed unchanged; updateBirthDate does the shift.
        updateBirthDate(year, month, day);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 15 is the storage request from requestPhotoPermission. The picker opens only if the
        // first result is a grant.
        switch (requestCode) {
            case 15: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openImagePicker();
                break;
            }
        }
    }
}
