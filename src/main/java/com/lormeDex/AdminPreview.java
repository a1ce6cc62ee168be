/*
 * Runs the admin entry screen. On start it fetches app-manager settings, then shows the
 * registration fragment or the login fragment, or logs in automatically from stored credentials.
 * Network calls go through apiClass and return to onResult, where the request code picks the
 * handler. The settings result (70) leads to showStartScreen. The login result (REQUEST_LOGIN)
 * fills the response field that handleLoginResponse reads. A successful login stores account
 * details in preferences and opens MyAppsList for a result, whose logout or exit codes are handled
 * in onActivityResult; fragments are swapped by tag, and one progress dialog serves every loading
 * call.
 */
package com.lormeDex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.biz.dataManagement.PTAppData;
import com.admin.elements.BizUtils;
import com.global.BizMenuActions;
import com.global.DoneCallback;
import com.global.PaptapApplication;
import com.global.ThemedResources;
import com.paptap.pt318311.R;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.uxcam.UXCam;

import devTools.AppUtils;
import devTools.apiClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminPreview extends AppCompatActivity implements apiClass.ResultListener {
    /**
     * REQUEST_ERROR has no initializer, so it is 0; REQUEST_LOGIN is 1. These codes, with
     * REQUEST_CATEGORIES and the literal 70, are what onResult receives back from apiClass.
     */
    static int REQUEST_ERROR, REQUEST_LOGIN = 1;
    /**
     * RESULT_LOGOUT and RESULT_EXIT are compared with the result code of the MyAppsList activity
     * in onActivityResult. Their values 2 and 3 differ from the platform's RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    static int RESULT_LOGOUT = 2, RESULT_EXIT = 3, REQUEST_CATEGORIES = 4;
    public ProgressDialog progressDialog;
    /**
     * ignoreBack blocks every back press until the next onResume clears it; skipBack swallows
     * exactly one press and then resets itself. isCreate is set only from the "create" extra.
     */
    public boolean ignoreBack = false, skipBack = false, isCreate = false, finished = false, loginDone = false;
    public ArrayList<PTAppData> apps;
    /**
     * Parsed login reply, set in onResult just before handleLoginResponse reads it.
     */
    public JSONObject response;
    private SimpleFacebook facebook;
    private ThemedResources themedResources;
    private Bundle extras;

    @Override
    public Resources getResources() {
        // The wrapper is built once on first use and cached, so every resource lookup in this
        // activity, including the strings used for toasts and dialogs, goes through
        // ThemedResources.
        if (themedResources == null) {
            themedResources = new ThemedResources(super.getResources());
        }
        return themedResources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");

        facebook = SimpleFacebook.getInstance(AdminPreview.this);
        // Lays content out behind the system bars. The "isAppetize" preference check below decides
        // whether the window's fullscreen flag is also cleared.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);


        extras = getIntent().getExtras();
        if (extras != null) {
            // The assignment runs only when the extra is true; a missing key reads as false, so
            // isCreate stays false.
            if (extras.getBoolean("create")) {
                try {
                    isCreate = extras.getBoolean("create");
                } catch (Exception e) {

                }
            }
        }
        setContentView(R.layout.admin_preview);

        if (!AppUtils.getPreference("isAppetize", AdminPreview.this).equals("1")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (AppUtils.isNetworkConnected(AdminPreview.this)) {
            // Request code 70 marks this settings fetch. Its reply saves preferences and then
            // calls showStartScreen, so no fragment is shown until it returns. Without a network
            // the activity closes at once.
            new apiClass(70, AdminPreview.this, AdminPreview.this).execute(String.format("%s/api/app_admin.php?action=getAppManagerData", AppUtils.getPreference("paptapUrl", AdminPreview.this)), null);
        } else {
            AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            finish();
        }


    }

    private void showStartScreen() {
        // With stored email and password both non-empty, the container is hidden so the login form
        // does not appear while the automatic login runs. handleLoginResponse or onActivityResult
        // makes it visible again.
        if (isCreate) {
            showFragment("RegisterNameFragment", true);
        } else {
            if (!AppUtils.getPreference("AdminEmail", AdminPreview.this).isEmpty() && !AppUtils.getPreference("AdminPassword", AdminPreview.this).isEmpty()) {
                findViewById(R.id.fragmentContainer).setVisibility(View.INVISIBLE);
                showFragment("LoginFragment", true);
                loginAdmin();
            } else {
                showFragment("LoginFragment", true);
            }
        }
    }

    public void showFragment(String fragmentTag, boolean putOnBack) {
        showFragment(fragmentTag, putOnBack, null, 0, 0, 0, 0);
    }

    public void showFragment(String fragmentTag, boolean putOnBack, int enter, int exit, int popEnter, int popExit) {
        showFragment(fragmentTag, putOnBack, null, enter, exit, popEnter, popExit);
    }

    /**
     * Every shorter overload ends here. A null args Bundle and zero animation ids mean no
     * arguments and no custom animations.
     */
    public void showFragment(String fragmentTag, boolean putOnBack, Bundle args, int enter, int exit, int popEnter, int popExit) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Popping to the "LoginFragment" entry with flag 0 keeps that entry and removes everything
        // above it. Returning to login therefore drops later screens instead of stacking a second
        // login.
        if (fragmentTag.equals("LoginFragment")) {
            try {
                // pop the back stack down to the existing login entry
                fragmentManager.popBackStack("LoginFragment", 0);
            } catch (Exception e) {

            }
        }

        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        // If a fragment with this tag is already attached, no transaction is made. A repeated call
        // for the current screen does nothing, and its arguments and animations are ignored.
        if (fragment == null) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Animations apply only when enter is a positive resource id. The two-argument
                // overload passes 0, so its transitions are plain.
                if (enter > 0) {
                    ft.setCustomAnimations(enter, exit, popEnter, popExit);
                }
                fragment = BizMenuActions.createFragment(fragmentTag);
                fragment.setArguments(args);
                // put the fragment into the container under its tag
                ft.replace(R.id.fragmentContainer, fragment, fragmentTag);
                // The back-stack entry is named after the tag. onBackPressed compares names such
                // as "FinishFragment", and the "LoginFragment" pop above relies on them.
                if (putOnBack) {
                    ft.addToBackStack(fragmentTag);
                }
                ft.commit();
            } catch (Exception e) {

            }
        }
    }

    public void openFragment(String fragmentTag, boolean putOnBack) { showFragment(fragmentTag, putOnBack); }
    public void openFragment(String fragmentTag, boolean putOnBack, int enter, int exit, int popEnter, int popExit) { showFragment(fragmentTag, putOnBack, enter, exit, popEnter, popExit); }
    public void openFragmentAnimated(String fragmentTag, boolean putOnBack, int enter, int exit, int popEnter, int popExit) { showFragment(fragmentTag, putOnBack, enter, exit, popEnter, popExit); }

    /**
     * A new account's credentials are stored, so it logs in with them.
     */
    public void onAccountCreated() {
        loginAdmin();
    }

    /**
     * Facebook sign-in failed or was cancelled: the loading started for it ends.
     */
    public void onLoginFailed() {
        hideProgress();
    }

    public void loginAdmin() {
        // An empty message makes showProgress use the transparent spinner layout instead of a text
        // dialog.
        showProgress("");
        if (AppUtils.isNetworkConnected(AdminPreview.this)) {
            // Email and password are read from preferences and passed through
            // MyAppsList.encodeQueryParam before going into the URL. The reply arrives in onResult
            // under REQUEST_LOGIN.
            new apiClass(REQUEST_LOGIN, AdminPreview.this, AdminPreview.this).execute(String.format("%s/api/app_admin.php?action=login&username=%s&password=%s&type=%s", AppUtils.getPreference("paptapUrl", AdminPreview.this), MyAppsList.encodeQueryParam(AppUtils.getPreference("AdminEmail", PaptapApplication.getAppContext())), MyAppsList.encodeQueryParam(AppUtils.getPreference("AdminPassword", PaptapApplication.getAppContext())), AppUtils.getPreference("AdminLoginType", PaptapApplication.getAppContext())), null);
        } else {
            AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            hideProgress();
        }
    }

    public void handleLoginResponse() {
        try {
            hideProgress();
            // A "response" of "0" is a rejected login. Clearing the stored password makes the next
            // showStartScreen show the form instead of retrying automatically.
            if (response.getString("response").equals("0")) {
                AppUtils.saveStringPreference("AdminPassword", "", AdminPreview.this);
                showFragment("LoginFragment", true);
                findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
                AppUtils.showToastDefault(AdminPreview.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_322), "error");
            } else {

                // The category list is refreshed only when the server flags "category_update" as
                // "1". Its reply is handled separately under REQUEST_CATEGORIES.
                if (AppUtils.isNetworkConnected(AdminPreview.this) && response.getString("category_update").equals("1")) {
                    new apiClass(REQUEST_CATEGORIES, AdminPreview.this, AdminPreview.this).execute(String.format("%s/api/app_admin.php?action=categoryList", AppUtils.getPreference("paptapUrl", AdminPreview.this)), null);
                }


                // Any missing key from here on throws a JSONException, and the catch below then
                // shows the login form. Preferences already saved before the failing key stay
                // saved.
                JSONArray data = response.getJSONArray("data");
                AppUtils.saveStringPreference("AdminName", response.getString("owner_name"), AdminPreview.this);
                AppUtils.saveStringPreference("AdminID", response.getString("owner_id"), AdminPreview.this);
                AppUtils.saveStringPreference("ResellerID", response.getString("reseller_id"), AdminPreview.this);
                AppUtils.saveStringPreference("accountId", response.getString("account_id"), AdminPreview.this);
                AppUtils.saveStringPreference("ClientID", response.getString("client_id"), AdminPreview.this);
                AppUtils.saveStringPreference("ResellerBiled", response.getString("reseller_billed"), AdminPreview.this);
                AppUtils.saveStringPreference("DisplayDomain", response.getString("domain"), AdminPreview.this);
                apps = BizUtils.parseBizList(data);

                // The parsed app list and the original launch extras go to MyAppsList, started
                // with request code 0. Its result code decides between logout and exit in
                // onActivityResult.
                Intent intent = new Intent(AdminPreview.this, MyAppsList.class);
                intent.putExtra("apps", apps);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                startActivityForResult(intent, 0);
                overridePendingTransition(0, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showFragment("LoginFragment", true);
            findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
        }
    }

    public void showProgress(String message) {
        // Only one dialog exists at a time; a call while one is showing keeps the existing dialog
        // and ignores the new message.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it; only
        // hideProgress closes it.
        progressDialog = ProgressDialog.show(AdminPreview.this, "", message, true, false);
        if (message.equals("")) {
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progress_bar);
            }
        }
    }

    /**
     * These names all route to showProgress or hideProgress; updateLayout, too, only hides the
     * dialog.
     */
    public void showLoader(String message) { showProgress(message); }
    public void hideLoader() { hideProgress(); }
    public void hideLoading() { hideProgress(); }
    public void stopLoading() { hideProgress(); }
    public void dismissProgress() { hideProgress(); }
    public void updateLayout() { hideProgress(); }

    public void hideProgress() {
        // Errors from dismissing are logged and not rethrown. A message is logged only when
        // present, because Log.e does not accept a null message.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (final Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
    }

    public void logoutFacebook() {
        OnLogoutListener onLogoutListener = new OnLogoutListener() {
            @Override
            public void onLogout() {
                Log.i("Facebook", "You are logged out");
            }
        };
        // Ends the SimpleFacebook session; the listener only logs the outcome.
        facebook.logout(onLogoutListener);
    }

    @Override
    protected void onResume() {
        ignoreBack = false;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Every fragment that implements DoneCallback is told first, even when ignoreBack or
        // skipBack then swallows the press.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                if (f instanceof DoneCallback)
                    ((DoneCallback) f).onDone();
            }
        }

        if (ignoreBack) {
            return;
        }

        if (skipBack) {
            skipBack = false;
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        // The stack pops only if at least two entries exist and the one below the top is not
        // "FinishFragment". For example, [LoginFragment, X] pops back to login, while
        // [FinishFragment, Y] or a single entry falls through to leaving the screen.
        if (count > 1 && !fm.getBackStackEntryAt(count - 2).getName().equals("FinishFragment")) {
            try {
                fm.popBackStack();
            } catch (Exception e) {

            }
        } else {
            // In the create flow the activity closes directly. Otherwise a non-cancelable dialog
            // asks for confirmation, and its negative button only closes the dialog.
            if (isCreate) {
                finish();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                String msg = String.format("%s ?", getResources().getString(R.string.menu_label_387));
                alertDialogBuilder.setMessage(msg).setTitle(getString(R.string.menu_label_151)).setCancelable(false).setPositiveButton(getResources().getString(R.string.menu_label_40),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).setNegativeButton(getResources().getString(R.string.menu_label_41), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to SimpleFacebook first so that its sign-in flow completes before
        // the logout and exit codes are checked.
        facebook.onActivityResult(requestCode, resultCode, data);

        // Logout clears the stored password and the Facebook session, so showStartScreen would not
        // log in automatically again. The container is made visible because the automatic login
        // had hidden it.
        if (resultCode == RESULT_LOGOUT) {
            findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
            AppUtils.saveStringPreference("AdminPassword", "", AdminPreview.this);
            logoutFacebook();
            showFragment("LoginFragment", true);
        }
        if (resultCode == RESULT_EXIT) {
            finish();
        }
    }

    @Override
    public void onResult(int request, String result) {
        JSONObject jsonObject = null;
        // The dialog is hidden for every reply before dispatch, so each request path ends any
        // loading that was started for it.
        hideProgress();
        if (request == REQUEST_ERROR) {
            AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
        if (request == REQUEST_CATEGORIES) {
            JSONArray data = null;
            try {
                jsonObject = new JSONObject(result);
                // If parsing fails, data stays null and is still passed to saveSubCategories.
                data = jsonObject.getJSONArray("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BizUtils.saveSubCategories(data);
        }
        if (request == REQUEST_LOGIN) {
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not JSON becomes an empty object, so handleLoginResponse still
                // runs and ends in its JSONException branch.
                jsonObject = new JSONObject();
            }
            response = jsonObject;
            handleLoginResponse();
        }
        if (request == 70) {
            try {
                // The keys are read in order, so a missing key skips the ones after it;
                // showStartScreen still runs afterwards in every case.
                JSONObject data = new JSONObject(result);
                AppUtils.saveStringPreference("appManagerColor", data.getString("appColor"), AdminPreview.this);
                AppUtils.saveStringPreference("appManagerSSO", data.getString("hasSSO"), AdminPreview.this);
                AppUtils.saveStringPreference("abTestingPhone", data.getString("abTestingPhone"), AdminPreview.this);
                AppUtils.saveStringPreference("welcome_text", data.getString("welcome_text"), AdminPreview.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showStartScreen();
        }
    }
}
