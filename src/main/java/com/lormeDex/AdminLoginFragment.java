/*
 * Builds the admin entry screen: onCreateView picks one of two layouts by whether the reseller_id
 * string is "0", loads asset backgrounds through Picasso targets, and fills the email field from
 * stored preferences. Clicks go through onClick, which resets shared form fields and opens
 * registration, opens or closes the login panel, or starts a request through login or
 * forgotPassword. Those requests run on apiClass and return to onResult, told apart by
 * getRequestCode and secondaryRequestCode; a login reply is stored on AdminPreview before its
 * handleLoginResponse is called. The host activity must be an AdminPreview, since every cast to it
 * assumes so.
 */
package com.lormeDex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.AppUtils;
import devTools.apiClass;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Admin login fragment<br>
 * Lets the user create an app, log in with e-mail or Facebook, or request a forgotten password.
 */
public class AdminLoginFragment extends BaseFormFragment implements View.OnClickListener, com.global.DoneCallback, apiClass.ResultListener {
    /**
     * EditText - Email
     */
    EditText emailText;
    /**
     * EditText - Password
     */
    EditText passwordText;
    /**
     * Information bolean about the state of login
     */
    boolean loginShown = false;

    /**
     * onCreate(Bundle) - Creates a new fragment and initializes it. <br>
     *
     * @param savedInstanceState Type: Bundle<br>
     * @return void
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called to have the fragment instantiate its user interface view.<br>
     *
     * @param inflater           Interface action: LayoutInflater<br>
     * @param container          Type: ViewGroup<br>
     * @param savedInstanceState Type: Bundle<br>
     * @return User Interface view: View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A reseller_id of "0" selects the full layout with create-app, login-panel,
        // forgot-password and Facebook buttons; any other value inflates the reseller layout,
        // which gets a welcome text read from preferences instead of those buttons.
        if (getResources().getString(R.string.reseller_id).equals("0")) {
            rootView = inflater.inflate(R.layout.admin_preview_login_fregment, container, false);
            Picasso.with(getContext())
                    .load("file:///android_asset/graphics/admin_icon.png")
                    .into((ImageView) rootView.findViewById(R.id.adminIconIn));
            ((TextView) rootView.findViewById(R.id.bobileTextIn)).setTypeface(avantGardeFont);

            rootView.findViewById(R.id.createAppButton).setOnClickListener(this);
            rootView.findViewById(R.id.loginButton).setOnClickListener(this);
            rootView.findViewById(R.id.closeIconWrapper).setOnClickListener(this);
            TextView forgot = rootView.findViewById(R.id.adminForgotButton);
            // When appManagerSSO is "1" the forgot-password link is hidden, but its text and click
            // listener are still set below.
            if (AppUtils.getPreference("appManagerSSO").equals("1")) {
                forgot.setVisibility(View.GONE);
            }
            forgot.setText(getResources().getString(R.string.menu_label_327));
            forgot.setOnClickListener(this);
            rootView.findViewById(R.id.loginWithFB).setOnClickListener(this);

            // set colors
            rootView.findViewById(R.id.loginButton).setBackgroundColor(getResources().getColor(R.color.adminBlueDark));

            AppUtils.setTint(
                    (ImageView) rootView.findViewById(R.id.closeIcon),
                    android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.adminBlue));

            final LinearLayout innerLayout = rootView.findViewById(R.id.loginInnerWrapper);

            // Picasso keeps only a weak reference to a Target, so this anonymous target is stored
            // as the layout's tag below to keep it alive until the bitmap arrives; load failures
            // leave the background unchanged.
            final com.squareup.picasso.Target mTarget = new com.squareup.picasso.Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    innerLayout.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            com.squareup.picasso.Picasso.with(getActivity()).load("file:///android_asset/graphics/admin_back_category.jpg").into(mTarget);
            // The tag is the strong reference that keeps mTarget alive; without it the target
            // could be collected and onBitmapLoaded would never run.
            innerLayout.setTag(mTarget);

        } else {
            rootView = inflater.inflate(R.layout.admin_preview_reseller_login, container, false);
            TextView welcomeText = rootView.findViewById(R.id.welcome_text);
            welcomeText.setText(AppUtils.getPreference("welcome_text", getActivity()));
            welcomeText.setTypeface(avantGardeFont);
        }
        super.onCreateView(inflater, container, savedInstanceState);

        // This background goes on the activity's fragmentContainer, not on this fragment's view,
        // so it sits behind whichever layout was inflated; the asset is chosen by the same
        // reseller_id test.
        final RelativeLayout container2 = getActivity().findViewById(R.id.fragmentContainer);

        final com.squareup.picasso.Target mTarget = new com.squareup.picasso.Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                container2.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        if (getResources().getString(R.string.reseller_id).equals("0")) {
            com.squareup.picasso.Picasso.with(getActivity()).load("file:///android_asset/graphics/admin_back.jpg").into(mTarget);
        } else {
            com.squareup.picasso.Picasso.with(getActivity()).load("file:///android_asset/graphics/admin_back_category.jpg").into(mTarget);
        }

        // Same reason as the inner layout's tag: the container holds the target so Picasso's weak
        // reference does not lose it.
        container2.setTag(mTarget);

        // Binds the SimpleFacebook instance to this activity before a Facebook login can be
        // started; the returned instance is not kept.
        SimpleFacebook.getInstance(getActivity());
        // These lookups run for both layouts, so each layout must contain adminIcon, bobileText,
        // emailText, passwordText and loginAppButton.
        Picasso.with(getContext())
                .load("file:///android_asset/graphics/admin_icon.png")
                .into((ImageView) rootView.findViewById(R.id.adminIcon));
        ((TextView) rootView.findViewById(R.id.bobileText)).setTypeface(avantGardeFont);

        emailText = rootView.findViewById(R.id.emailText);
        emailText.setHint(getResources().getString(R.string.menu_label_437));
        emailText.setTypeface(openSansLightFont);
        // AdminEmail is written in onResult after each login reply, so the last e-mail tried is
        // filled in on the next visit; an empty value leaves the hint visible.
        if (!AppUtils.getPreference("AdminEmail", this.getActivity()).isEmpty()) {
            emailText.setText(AppUtils.getPreference("AdminEmail", this.getActivity()));
        }
        passwordText = rootView.findViewById(R.id.passwordText);
        // appManagerSSO "0" asks for a password; any other value asks for an access code, which is
        // sent in the same password field.
        if (AppUtils.getPreference("appManagerSSO").equals("0")) {
            passwordText.setHint(getResources().getString(R.string.menu_label_438));
        } else {
            passwordText.setHint(getResources().getString(R.string.fill_access_code));
        }
        passwordText.setTypeface(openSansLightFont);

        ((TextView) rootView.findViewById(R.id.loginAppButton)).setOnClickListener(this);
        rootView.findViewById(R.id.loginAppButton).setBackgroundColor(getResources().getColor(R.color.adminBlueDark));

        return rootView;
    }

    /**
     * hideAllSections(void) - Shows the login panel with a bounce animation <br>
     *
     * @return void
     */
    private void hideAllSections() {
        // Opens the login panel despite its name: it sets loginShown so that hideLoginPanel will
        // act, darkens the status bar, shows loginWrapper and bounces the inner wrapper in.
        loginShown = true;

        // setStatusBarColor exists from API 21, and it only takes effect once
        // FLAG_TRANSLUCENT_STATUS is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.transparent80black));
        }
        rootView.findViewById(R.id.loginWrapper).setVisibility(View.VISIBLE);
        LinearLayout innerLayout = rootView.findViewById(R.id.loginInnerWrapper);
        Animation bounceAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
        // The custom interpolator replaces the one defined in R.anim.bounce before the animation
        // starts.
        bounceAnimation.setInterpolator(new ui.objects.BounceEffectInterpolator(0.2d, 10));
        innerLayout.startAnimation(bounceAnimation);
    }

    /**
     * hideLoginPanel(boolean) - This function will hide Login Panel<br>
     * Parameter: Boolean that indicate if user need to move to next screen or nor<br>
     *
     * @param startFlag Type: boolean<br>
     * @return void
     */
    private void hideLoginPanel(boolean startFlag) {
        // The loginShown guard makes repeated closes (close icon, a login reply, onDone) change
        // the window and visibility only once per opening; if the panel is not open nothing
        // happens, not even the loginDone flag.
        if (loginShown) {
            loginShown = false;
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getActivity().getWindow();
                window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Restores the lighter transparent10black status bar used while the panel is
                // closed.
                window.setStatusBarColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.transparent10black));
            }
            rootView.findViewById(R.id.loginWrapper).setVisibility(View.GONE);
            // Only onDone passes true, so loginDone on the activity is set only by that callback
            // and only while the panel was open.
            if (startFlag) ((AdminPreview) getActivity()).loginDone = true;
        }
    }

    /**
     * login(String) This function will login user to the admin panel
     * Parameters passed are email, password and tyoe of login: facebook or email<br>
     *
     * @param email    Type: String<br>
     * @param pass     Type: String<br>
     * @param fbSignin Type: String<br>
     */
    public void login(String email, String pass, String fbSignin) {
        // The credentials and type go into shared fields first because onResult reads adminEmail,
        // adminPassword and loginType later to save them to preferences.
        adminEmail = email;
        adminPassword = pass;
        loginType = fbSignin;
        if (AppUtils.isNetworkConnected(getContext())) {
            apiClass loginCall;
            loginCall = new apiClass(getRequestCode, this, getContext());
            try {
                loginCall.execute(
                        String.format("%s/api/app_admin.php?action=login&username=%s&password=%s&type=%s",
                                AppUtils.getPreference("paptapUrl", getContext()),
                                URLEncoder.encode(String.valueOf(adminEmail), "utf-8"),
                                URLEncoder.encode(pass, "utf-8"), fbSignin),
                        null);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported by the JVM, so this branch is not expected to run; if
                // it did, no request would be sent and onResult would not be called.
                e.printStackTrace();
            }
        } else {
            // Without a network only the no_internet toast is shown and no request is made.
            AppUtils.showToastDefault(
                    getActivity(),
                    (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet),
                    "error");
        }
    }

    /**
     * Display error toast with the given error message
     *
     * @param errorResponse Type: String<br>
     */
    public void showError(String errorResponse) {
        ((AdminPreview) getActivity()).hideLoader();
        // The same error-style toast serves real failures and the forgot-password server message,
        // and the loader is hidden before it is shown.
        AppUtils.showToastDefault(
                getActivity(),
                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                errorResponse,
                "error");
    }

    /**
     * Requests a password reset for the given e-mail
     *
     * @param email Type: String<br>
     */
    public void forgotPassword(String email) {
        apiClass forgotPasswordCall;
        if (AppUtils.isNetworkConnected(getContext())) {
            // secondaryRequestCode lets onResult tell this reply apart from a login reply; the
            // e-mail comes straight from the field, so it may be empty, as onClick does not
            // validate it for this button.
            forgotPasswordCall = new apiClass(secondaryRequestCode, this, getContext());
            try {
                forgotPasswordCall.execute(
                        String.format("%s/api/forgot_password.php?username=%s&", AppUtils.getPreference("paptapUrl", getContext()),
                                URLEncoder.encode(String.valueOf(email), "utf-8")),
                        null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showToastDefault(
                    getActivity(),
                    (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet),
                    "error");
        }
    }

    /**
     * This method call Facebook login callback
     */
    public void loginWithFacebook() {
        // The callback is registered before login2 starts the flow, so the result always has a
        // listener to reach.
        com.global.FacebookLoginManager.setLoginCallback(new com.global.FacebookPagesCallback() {
            @Override
            public void onComplete(boolean isSuccess) {
                // On success, only a profileStore whose getTooltip() is "login" goes on to login,
                // with its getColor() and getSuffix() values passed as email and password and type
                // "0"; any other value, or a failed flow, hides the loader, and the first case
                // also shows the menu_label_441 dialog.
                if (isSuccess) {
                    if (com.global.FacebookLoginManager.profileStore.getTooltip().equals("login")) {
                        login(com.global.FacebookLoginManager.profileStore.getColor(), com.global.FacebookLoginManager.profileStore.getSuffix(), "0");
                    } else {
                        ((AdminPreview) getActivity()).hideLoader();
                        showErrorDialog(String.format("%s", getResources().getString(R.string.menu_label_441)));
                    }
                } else {
                    ((AdminPreview) getActivity()).hideLoader();
                }
            }
        });
        com.global.FacebookLoginManager.login2(getActivity());
    }

    /**
     * Button click trigger for Create app (Register), Login, Login with FB, Login with Email<br>
     *
     * @param v Type: View<br>
     */
    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click before the branches, so an error toast is not
        // covered by it.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Clears the shared session and registration fields and sets actionName to register before
        // opening RegisterNameFragment, so values left by an earlier login or signup do not leak
        // into the new flow.
        if (v.getId() == R.id.createAppButton) {
            adminEmail = "";
            adminPassword = "";
            userToken = "";
            userId = "";
            userName = "";
            bizName = "";
            bizEmail = "";

            actionName = "register";
            adminId = "";
            loginType = "";
            registrationPhone = "";
            createdBizId = "";
            createdOwnerId = "";
            AppUtils.logFirebaseEvent("create_app", "N/A", "User", "Click");
            ((AdminPreview) getActivity()).openFragment("RegisterNameFragment", true, R.anim.slide_in_left_animation,
                    R.anim.slide_out_right_animation, R.anim.slide_in_right_animation,
                    R.anim.slide_out_left_animation);
        }
        // Each view has a single id, so of these separate if blocks at most one runs per click.
        if (v.getId() == R.id.loginButton) {
            hideAllSections();
        }
        if (v.getId() == R.id.closeIconWrapper) {
            hideLoginPanel(false);
        }
        // The loader shown here is hidden in onResult, or in showError on the secondary reply.
        if (v.getId() == R.id.adminForgotButton) {
            ((AdminPreview) getActivity()).showLoader("");
            forgotPassword(emailText.getText().toString().trim());
        }
        if (v.getId() == R.id.loginAppButton) {
            if (!emailText.getText().toString().trim().isEmpty() && !passwordText.getText().toString().trim().isEmpty()) {
                if (AppUtils.isValidEmail(emailText.getText().toString().trim())) {
                    ((AdminPreview) getActivity()).showLoader("");
                    login(emailText.getText().toString().trim(), passwordText.getText().toString().trim(), "1");
                } else {
                    AppUtils.showToastDefault(
                            getActivity(),
                            (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.wrong_mail_format),
                            "error");
                }
            } else {
                AppUtils.showToastDefault(
                        getActivity(),
                        (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.all_fields_reqwired),
                        "error");
            }

        }
        if (v.getId() == R.id.loginWithFB) {
            ((AdminPreview) getActivity()).showLoader("");
            loginWithFacebook();
        }
    }

    /**
     * onResult(int, String) - listener to receive activity result.
     * Get callback from API
     * Two requests are processed by the API: #getRequestCode for "login" and #secondaryRequestCode for "forgot password"<br>
     *
     * @param requestCode     Type: int<br>
     * @param requestResponse Type: String<br>
     */
    @Override
    public void onResult(int requestCode, String requestResponse) {
        ((AdminPreview) getActivity()).hideLoader();
        // The loader is hidden above for every request code; a communication error adds only a
        // toast.
        if (requestCode == commErrorCode) {
            AppUtils.showToastDefault(
                    getActivity(),
                    (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.comunication_error),
                    "error");
        }
        // A response field other than "0" closes the panel. Saving the three credentials and
        // calling handleLoginResponse happen whatever the value, and if parsing fails the
        // activity's response is set to null.
        if (requestCode == getRequestCode) {
            JSONObject jRes = null;
            try {
                jRes = new JSONObject(requestResponse);
                if (!jRes.getString("response").equals("0"))
                    hideLoginPanel(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((AdminPreview) getActivity()).response = jRes;
            AppUtils.saveStringPreference("AdminEmail", adminEmail, getContext());
            AppUtils.saveStringPreference("AdminPassword", adminPassword, getContext());
            AppUtils.saveStringPreference("AdminLoginType", loginType, getContext());
            ((AdminPreview) getActivity()).handleLoginResponse();
        }
        // A reply that is not JSON shows the communication error and returns; otherwise the parsed
        // object replaces the activity's response before its message is read.
        if (requestCode == secondaryRequestCode) {
            JSONObject jRes = null;
            try {
                jRes = new JSONObject(requestResponse);
            } catch (JSONException e) {
                e.printStackTrace();
                showError(getResources().getString(R.string.comunication_error));
                return;
            }
            ((AdminPreview) getActivity()).response = jRes;
            // If responseMessage is missing the message stays null and that null is passed to
            // showError.
            String forgotPasswordResponseMessage = null;
            try {
                forgotPasswordResponseMessage = ((AdminPreview) getActivity()).response.getString("responseMessage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showError(forgotPasswordResponseMessage);
        }
    }

    /**
     * The callback function indicating that process in Login fragment is done
     */
    @Override
    public void onDone() {
        // Called when a login step reports done; passing true marks loginDone on the activity if
        // the panel was still open.
        hideLoginPanel(true);

    }

    /**
     * The callback function indicating that fragment is resumed
     */
    @Override
    public void onResume() {
        super.onResume();
        // rootView is set in onCreateView, which runs before onResume; this setup is paired with
        // hideIntercomButton in onPause.
        AppUtils.setupIntercom(rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideIntercomButton(rootView);
    }
}
