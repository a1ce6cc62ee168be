package com.jaltaTix;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lamudi.phonefield.PhoneEditText;

/**
 * Click listener of the sign-up prompt's verify button: submits the stage the prompt is in
 * (the phone number first, then the code sent to it) with the prompt's fields.
 */
class CredentialsVerifyListener implements View.OnClickListener {
    private final BizBaseActivity activity;
    private final boolean isMemberLogin;
    private final TextView fullNameText;
    private final EditText phoneEdit;
    private final TextView sentToText;
    private final PhoneEditText phoneEditText;
    private final Spinner spinner;
    private final EditText codeInput;
    private final boolean forceRegistration;

    CredentialsVerifyListener(BizBaseActivity activity, boolean isMemberLogin, TextView fullNameText, EditText phoneEdit, TextView sentToText,
                              PhoneEditText phoneEditText, Spinner spinner, EditText codeInput, boolean forceRegistration) {
        this.activity = activity;
        this.isMemberLogin = isMemberLogin;
        this.fullNameText = fullNameText;
        this.phoneEdit = phoneEdit;
        this.sentToText = sentToText;
        this.phoneEditText = phoneEditText;
        this.spinner = spinner;
        this.codeInput = codeInput;
        this.forceRegistration = forceRegistration;
    }

    @Override
    public void onClick(View v) {
        activity.submitCredentials(isMemberLogin, fullNameText, phoneEdit, sentToText, phoneEditText, spinner, codeInput, forceRegistration, v);
    }
}
