/*
 * Drives the admin sign-up form: full name, email, password entered twice, and a phone field whose
 * country spinner and text box are taken from inside a PhoneEditText. Any change to the phone
 * number or country clears the verified state. The verify button opens a popup, requests a code
 * from the server, and compares what the user types with the code returned through onResult.
 * Saving validates the form, asks the server whether the account exists, and passes that answer to
 * hideAllSections, which either posts a createAccount request or offers the login screen. The
 * createAccount result saves the credentials and hands control back to the hosting AdminPreview
 * activity.
 */
package com.lormeDex;
import app.device.DeviceInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lamudi.phonefield.PhoneEditText;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import com.global.DoneCallback;

import devTools.AppUtils;
import devTools.apiClass;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AdminRegistrationFragment extends BaseFormFragment implements View.OnClickListener, DoneCallback, devTools.ResultListener {
    static int retryLimit = 3;
    EditText      fullNameInput;
    EditText      emailInput;
    EditText      phoneInput;
    EditText	  passwordInput;
    EditText	  retypePasswordInput;
	TextView	  verifyButton;
	TextView      statusText;
	ImageView 	  statusIcon;
    /**
     * Raw result of the account-exists request, set in onResult just before hideAllSections runs;
     * "0" means no such account; it is null until that first result arrives, so hideAllSections
     * must not run earlier.
     */
    String        existingUserCheck;
	/**
	 * Copied from the phone box right before the popup opens; sent in the code request and shown
	 * in the popup.
	 */
	String 		  phoneNumber = "";
	/**
	 * Last result of the code request, empty until the first response; the popup compares the
	 * typed code against it.
	 */
	String		  validationCode = "";
	ViewGroup     rootContainer;
	RelativeLayout registerWrapper;
	View		  verificationView;
	/**
	 * True while the popup is attached to registerWrapper, so that dismissal paths and onDone
	 * remove it only when it is actually there.
	 */
	boolean 	  verificationShowing = false;
	/**
	 * Becomes true only when the popup code matches; validateAndSave sets it back to false on
	 * every phone text or country change.
	 */
	boolean     phoneVerified = false;
	PhoneEditText phoneFieldView;
	Spinner			countrySpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs an analytics event with the business id each time the fragment is created.
        AppUtils.logFirebaseEvent("open_registration_page", createdBizId, "User", "Click");
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        this.rootView = paramLayoutInflater.inflate(R.layout.admin_preview_register_one_fragment, paramViewGroup, false);
	    // Kept as the parent passed to inflate when the verification popup is built later.
	    rootContainer = paramViewGroup;
        super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);

	    phoneFieldView = (PhoneEditText) rootView.findViewById(R.id.phone_edit_text);
	    fullNameInput = (EditText) rootView.findViewById(R.id.fullNameText);
        emailInput = (EditText) rootView.findViewById(R.id.emailText);
	    passwordInput = (EditText) rootView.findViewById(R.id.passwordText);
	    retypePasswordInput = (EditText) rootView.findViewById(R.id.retypePasswordText);
	    // Relies on the PhoneEditText holding the country spinner at child 0 and the text box at
	    // child 1; a different child order makes these casts throw ClassCastException.
	    countrySpinner = (Spinner)phoneFieldView.getChildAt(0);
	    phoneInput = (EditText) phoneFieldView.getChildAt(1);
	    verifyButton = (TextView) rootView.findViewById(R.id.verifyButton);
	    statusText = (TextView) rootView.findViewById(R.id.txtStatus);
	    statusIcon = (ImageView) rootView.findViewById(R.id.iconStatus);

	    fullNameInput.setTypeface(openSansLightFont);
	    emailInput.setTypeface(openSansLightFont);
	    passwordInput.setTypeface(openSansLightFont);
	    retypePasswordInput.setTypeface(openSansLightFont);
	    phoneInput.setTypeface(openSansLightFont);
	    phoneInput.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
	    phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    phoneInput.setHint(R.string.phone_number);
	    phoneInput.setHintTextColor(ContextCompat.getColor(getContext(), R.color.adminFormBorder));
	    phoneInput.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
	    // The number box fills the row with no margins, and the spinner below gets a fixed width
	    // of 82dp.
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    params.setMargins(0, 0, 0, 0);
	    phoneInput.setLayoutParams(params);
	    params = new LinearLayout.LayoutParams(AppUtils.dpToPx(82), LinearLayout.LayoutParams.WRAP_CONTENT);
	    params.setMargins(0, 0, 0, 0);
	    countrySpinner.setLayoutParams(params);
	    // A new country changes the dial code of the number, so it becomes the field's default
	    // country and any earlier verification is cleared.
	    countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    phoneFieldView.setDefaultCountry(((com.lamudi.phonefield.Country)countrySpinner.getItemAtPosition(position)).getCode());
			    validateAndSave();
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {

		    }
	    });
	    phoneFieldView.setPadding(0, 0, 0, 0);
	    // Pre-selects the country from the network ISO code when a telephony service exists;
	    // otherwise the field keeps its own default.
	    TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	    if (tm != null) {
		    String  countryCodeValue = tm.getNetworkCountryIso();
		    phoneFieldView.setDefaultCountry(countryCodeValue);
	    }
		// Each edit to the number clears verification, so a code confirmed for one number never
		// carries over to another.
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				validateAndSave();
			}
		});

        rootView.findViewById(R.id.btn_save_form).setOnClickListener(this);
	    verifyButton.setOnClickListener(this);
	    Picasso.with(getContext()).load("file:///android_asset/graphics/admin_icon.png").into((ImageView) rootView.findViewById(R.id.adminIcon));
        ((TextView) rootView.findViewById(R.id.bobileText)).setTypeface(avantGardeFont);

	    // Create Background
	    final ImageView backgroundView = (ImageView) rootView.findViewById(R.id.gradiantBack);

	    // Target that sets the loaded gradient bitmap as the background of gradiantBack; load
	    // failures are ignored and the view keeps its current background.
	    com.squareup.picasso.Target target = new com.squareup.picasso.Target() {
		    @Override
		    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			    backgroundView.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
		    }

		    @Override
		    public void onBitmapFailed(Drawable errorDrawable) {
		    }

		    @Override
		    public void onPrepareLoad(Drawable placeHolderDrawable) {

		    }
	    };

	    Picasso.with(getActivity()).load("file:///android_asset/graphics/gradiant_back.png").into(target);
	    // Picasso holds targets only weakly, so storing the Target in the view's tag keeps it from
	    // being collected before the bitmap arrives.
	    backgroundView.setTag(target);

		// When the abTestingPhone preference is "3", the phone section is hidden. When it is "1",
		// onClick makes the phone and its verification mandatory.
		if(AppUtils.getPreference("abTestingPhone").equals("3"))
			rootView.findViewById(R.id.phoneDataWrapper).setVisibility(View.GONE);
        return rootView;
    }

	/**
	 * Despite its name, this saves nothing. It only resets the verification state: the flag goes
	 * false, the verify button shows again, and the status switches to the warning text and icon.
	 */
	private void validateAndSave(){
		phoneVerified = false;
		verifyButton.setVisibility(View.VISIBLE);
		statusText.setText(getString(R.string.menu_label_418));
		statusIcon.setBackgroundResource(R.drawable.warning);
	}

    /**
     * Copies the credentials into the shared base-class fields, then sends a GET request with all
     * three values query-encoded. The answer comes back through onResult under
     * adminExistsRequestCode. With no network, only a toast is shown.
     */
    public void checkAccountExists(String paramUser, String paramPass, String paramOwner){
        adminEmail = paramUser;
        adminPassword = paramPass;
        userId = paramOwner;

        if (AppUtils.isNetworkConnected(getContext())) {
            ((AdminPreview) getActivity()).showLoader("");
            // The request URL is built from the base URL stored in preferences plus the
            // get_admin_exist endpoint.
            final String URI_TO_CHECK = AppUtils.getPreference("paptapUrl", getContext()) + "/api/get_admin_exist.php?username=" + MyAppsList.encodeQueryParam(adminEmail) + "&password=" + MyAppsList.encodeQueryParam(adminPassword) +  "&ownername=" + MyAppsList.encodeQueryParam(userId);

            apiClass getRegister = new apiClass(adminExistsRequestCode, this, getContext());

            getRegister.execute(URI_TO_CHECK, null);
        } else {
            AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }




    /**
     * Acts on existingUserCheck. "0" means the account does not exist, so this posts a
     * createAccount request. Any other value means the user exists, so a dialog offers to open
     * login instead.
     */
    public void hideAllSections() {
        if(existingUserCheck.equals("0")){
            if (AppUtils.isNetworkConnected(getContext())) {

                // Every value except reg_user is URL-encoded on its own before being put into the
                // JSON. countryCode is the dial code of the spinner's selected Country.
                JSONObject biaToCreate = new JSONObject();

                try {
                    biaToCreate.put("bizid", createdBizId);
                    biaToCreate.put("ownerid", createdOwnerId);
                    biaToCreate.put("reg_user", adminEmail);
                    biaToCreate.put("reg_pass", URLEncoder.encode(adminPassword, "utf-8"));
                    biaToCreate.put("reg_name", URLEncoder.encode(userId, "utf-8"));
                    biaToCreate.put("reg_phone", URLEncoder.encode(registrationPhone, "utf-8"));
	                biaToCreate.put("countryCode", URLEncoder.encode(String.valueOf(((com.lamudi.phonefield.Country)countrySpinner.getItemAtPosition(countrySpinner.getSelectedItemPosition())).getDialCode()), "utf-8"));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                // The JSON is turned into a request string and sent as the third execute argument.
                // The reply returns through onResult under createAccountRequestCode, which also
                // hides the loader.
                String postContent = DeviceInfo.toRequestString(biaToCreate, true);
                final String URI_TO_START_BIZ = AppUtils.getPreference("paptapUrl", getContext()) + "/api/app_admin.php?action=createAccount";

                apiClass createAccountCall = new apiClass(createAccountRequestCode, this, getContext());

                createAccountCall.execute(URI_TO_START_BIZ, null, postContent);
            } else {
                ((AdminPreview) getActivity()).hideLoader();
                AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            }
        } else {
            ((AdminPreview) getActivity()).hideLoader();
            AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
            builder2.setTitle(getResources().getString(R.string.menu_label_320))
                    .setMessage(getResources().getString(R.string.user_exist))
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(getResources().getString(R.string.menu_label_320), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((AdminPreview) getActivity()).openFragment("LoginFragment", true);
                        }
                    });
            AlertDialog question = builder2.create();
            question.show();
        }
    }

	/**
	 * Needs a non-empty number that the PhoneEditText accepts; otherwise it shows a toast and
	 * returns. If registerWrapper is missing from the layout, nothing happens.
	 */
	private void showVerificationPopup() {
		if(AppUtils.isEmptyOrNull(phoneInput.getText().toString().trim()) || !phoneFieldView.isValid()){
			AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_254), "error", false);
			return;
		}

		registerWrapper = (RelativeLayout)rootView.findViewById(R.id.registerWrapper);
		if(registerWrapper != null) {
			verificationView = inflater.inflate(R.layout.admin_credentials, rootContainer, false);
			verificationShowing = true;
			// Saves the number in the tempPhoneNumber preference before the code is requested.
			AppUtils.saveStringPreference("tempPhoneNumber", phoneNumber, getActivity());
			AppUtils.logFirebaseEvent("verification_popup", createdBizId, "User", "Click");

			// Asks the server for a code for this number and the selected dial code. onResult
			// stores the reply in validationCode; until it arrives, the field keeps its previous
			// value.
			final String URI_TO_START_BIZ = AppUtils.getPreference("paptapUrl", getContext()) + "/api/app_admin.php?action=getValidationCode" + "&phone=" + MyAppsList.encodeQueryParam(phoneNumber) + "&countryCode=" + MyAppsList.encodeQueryParam(String.valueOf(((com.lamudi.phonefield.Country)countrySpinner.getItemAtPosition(countrySpinner.getSelectedItemPosition())).getDialCode()));
			apiClass validationCodeCall = new apiClass(validationCodeRequestCode, this, getContext());

			validationCodeCall.execute(URI_TO_START_BIZ, null);

			final EditText phoneEditor = (EditText) verificationView.findViewById(R.id.editPhone);

			((TextView)verificationView.findViewById(R.id.textSentLabel)).setText(getResources().getString(R.string.menu_label_413));
			((TextView)verificationView.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.menu_label_414));
			((TextView)verificationView.findViewById(R.id.textSentToPhone)).setText(phoneNumber);

			// The code box starts empty each time the popup is built.
			phoneEditor.setText("");
			phoneEditor.setHint("######");

			((TextView)verificationView.findViewById(R.id.btn_not_now)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the popup without changing phoneVerified, so the form stays
					// unverified.
					registerWrapper.removeView(verificationView);
					verificationShowing = false;
				}
			});

			((TextView)verificationView.findViewById(R.id.verifyButton)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.hideKeyboard(getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE), phoneEditor.getWindowToken());
					if (AppUtils.isNetworkConnected(getActivity())) {
						// Compares the trimmed input with the stored code. A match closes the
						// popup, sets phoneVerified, hides the main verify button and shows the
						// confirmed status. A mismatch shows an error toast and keeps the popup
						// open.
						if(validationCode.equals(phoneEditor.getText().toString().trim())){
							registerWrapper.removeView(verificationView);
							verificationShowing = false;
							AppUtils.logFirebaseEvent("verify_phone", BaseFormFragment.createdBizId, "User", "Verified");
							phoneVerified = true;
							verifyButton.setVisibility(View.GONE);
							statusText.setText(getString(R.string.menu_label_419));
							statusIcon.setBackgroundResource(R.drawable.v_icon_square);
						} else {
							AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_420), "error", false);
						}
					} else {
						AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
					}
				}
			});

			// The popup is attached only after its listeners are wired. The code box then takes
			// focus and the soft keyboard is requested for it.
			registerWrapper.addView(verificationView);
			phoneEditor.requestFocus();

			// Show Keypad
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(phoneEditor, InputMethodManager.SHOW_IMPLICIT);
		}
	}

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The keyboard is hidden on every click. The save checks run in a fixed order and stop at the
     * first failure: required fields, email format, phone validity if a number is given,
     * verification, then password match. For example, with abTestingPhone "2" and an empty phone,
     * the phone and verification checks are skipped.
     */
    @Override
    public void onClick(View v) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (v.getId() == R.id.btn_save_form) {
            saving = true;
	        AppUtils.logFirebaseEvent("click_create_account_button", createdBizId, "User", "Wrong Phone Number");
            // The phone number counts as required only when abTestingPhone is "1".
            if (AppUtils.isEmptyOrNull(emailInput.getText().toString().trim()) ||
                    AppUtils.isEmptyOrNull(passwordInput.getText().toString().trim()) ||
				    (AppUtils.isEmptyOrNull(phoneInput.getText().toString().trim()) && AppUtils.getPreference("abTestingPhone").equals("1")) ||
                    AppUtils.isEmptyOrNull(fullNameInput.getText().toString().trim())) {
                AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.all_fields_reqwired), "error");
            } else if(!AppUtils.isValidEmail(emailInput.getText().toString())){
                AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_mail_format), "error");
            } else if (!phoneInput.getText().toString().trim().isEmpty() && !phoneFieldView.isValid()) {
	            AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_254), "error");
            } else if (!phoneVerified && AppUtils.getPreference("abTestingPhone").equals("1")) {
				if(!AppUtils.isEmptyOrNull(phoneInput.getText().toString().trim()) && phoneFieldView.isValid()){
					phoneNumber = phoneInput.getText().toString();
					showVerificationPopup();
				}
	            AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.validate_phone_number), "error", false);
            } else if (!passwordInput.getText().toString().equals(retypePasswordInput.getText().toString())) {
                AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.pass_not_match), "error");
            } else {
                ((AdminPreview) getActivity()).showLoader("");
                userId = fullNameInput.getText().toString();
                registrationPhone = phoneInput.getText().toString();
                adminEmail = emailInput.getText().toString();
                adminPassword = passwordInput.getText().toString();

                checkAccountExists(emailInput.getText().toString().trim(), passwordInput.getText().toString().trim(), fullNameInput.getText().toString().trim());

            }
        }

	    // The popup's button with the same id has its own listener, so only the form's verify
	    // button reaches this branch.
	    if (v.getId() == R.id.verifyButton) {
			phoneNumber = phoneInput.getText().toString();
		    showVerificationPopup();
	    }

        // The base class also handles every click, after this fragment's own handling.
        super.onClick(v);
    }

    /**
     * Routes each reply by its request code; a reply of "-1" is treated as a communication error.
     */
    @Override
    public void onResult(int requestCode, String result) {
        if (requestCode == adminExistsRequestCode) {
            if ("-1".equals(result)) {
                ((AdminPreview) getActivity()).hideLoader();
                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getString(R.string.comunication_error), "error", false);
            } else {
           // Kept for hideAllSections, which decides between creating the account and offering
           // login.
           existingUserCheck = result;
            hideAllSections();
            }
        }
	    if (requestCode == validationCodeRequestCode) {
		    // Stored as it comes back, even "-1", which then simply never matches a typed code.
		    validationCode = result;
	    }
        if (requestCode == createAccountRequestCode ) {

            ((AdminPreview) getActivity()).hideLoader();
            if (result.equals("-1")) {
                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getString(R.string.comunication_error), "error", false);
            } else {
                // Login type and credentials are saved only when the host's isCreate flag is
                // false; onAccountCreated is called either way.
                if(!((AdminPreview) getActivity()).isCreate) {
                    AppUtils.logFirebaseEvent("create_account", createdBizId, "User", "Click");
                    AppUtils.saveStringPreference("AdminLoginType", "1", getContext());
                    AppUtils.saveStringPreference("AdminEmail", adminEmail, getContext());
                    AppUtils.saveStringPreference("AdminPassword", adminPassword, getContext());
                }
                ((AdminPreview) getActivity()).onAccountCreated();
            }
        }
    }

	@Override
	public void onDone() {
		// Removes the popup only if it is showing, so repeated calls do nothing.
		if(verificationShowing){
			registerWrapper.removeView(verificationView);
			verificationShowing = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// AppUtils.setupIntercom here and hideIntercomButton in onPause run as a pair around the
		// fragment's visible period.
		AppUtils.setupIntercom(rootView);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppUtils.hideIntercomButton(rootView);
	}
}
