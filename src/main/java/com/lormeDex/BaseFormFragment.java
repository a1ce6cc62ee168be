/*
 * Abstract base for admin form screens: it loads fonts and setup state, fetches a form's data from
 * the server or from in-memory app data, builds the form through BizDataHelper, and validates and
 * sends edits back. submitForm wires the save button and either sends a request tagged
 * getRequestCode or populates fields directly. A click on the save button leads to
 * validateAndSave, which sends a request tagged saveRequestCode, and onResult then branches on
 * formAction. Static strings and request codes are shared by every subclass instance. rootView
 * must be non-null before submitForm, showSection or populateFields run, because they look up
 * views in it without checks.
 */
package com.lormeDex;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.elements.BizDataHelper;
import com.admin.elements.BizUtils;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTField;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the save button and as the apiClass result listener, so each
 * request sent here reports back to onResult with the tag it was created with.
 */
public abstract class BaseFormFragment extends Fragment implements View.OnClickListener, apiClass.ResultListener
{
    /**
     * Static and non-final with no initializer, so it holds 0 until something assigns it; onResult
     * shows a communication-error toast when a reply's tag equals it.
     */
    public static int commErrorCode;
    /**
     * Tags handed to apiClass so onResult can tell replies apart: 1 is the form-load request from
     * submitForm and 3 is the save request from validateAndSave.
     */
    public static int getRequestCode = 1;
    public static int saveRequestCode = 3;
    static int secondaryRequestCode = 2;

    /**
     * Session values shared by all instances; actionName starts as "register" and onCreateView
     * switches it to "addApp" when the host AdminPreview is in create mode.
     */
    public static String adminEmail = "", adminPassword = "",
            userToken = "", userId = "", userName = "",
            bizName = "", bizEmail = "", actionName = "register", adminId = "";
    public static String loginType = "", registrationPhone = "", createdBizId = "", createdOwnerId = "";

    /**
     * Filled in onCreateView; any typeface whose asset fails to load stays null, so code using
     * these must tolerate null.
     */
    public Typeface avantGardeFont, openSansLightFont, openSansBoldFont, openSansRegularFont, openSansSemiboldFont;

    public View rootView;
    public LayoutInflater inflater;
    public ViewGroup container;
    /**
     * formAction chooses the form layout and the reply branch in onResult, while saveAction is
     * only the action sent with the save request; submitForm sets both.
     */
    public String formAction, saveAction, fragmentTag;
    /**
     * onClick ignores save taps while this is true; nothing in this class sets it.
     */
    public boolean saving = false;
    public int pendingCount = 0;
    /**
     * Read in onCreateView: while true, the pending-setup branch is skipped and skipSetup runs
     * instead.
     */
    public boolean refreshPending = false;
    public devTools.ImageManager loadingDialog;
    public LinearLayout formLayout;
    public ImageView overlayShade, headerShade;
    PTEmployee employee;
    PTBizLevelData bizLevelData;
    PTBizModData bizModData;
    /**
     * Static, so one object is shared by every instance; the methods shown here read the hosting
     * MyApp's appData instead of this field.
     */
    public static PTAppData appData = new PTAppData();
    Window window=null;

    static int codeFour = 4;
    static int codeFive = 5;
    static int codeSix = 6;
    static int codeSeven = 7;
    static int codeEight = 8;
    static int codeNine = 9;
    static int codeTen = 10;
    static int codeEleven = 11;
    static int loadThemesRequestCode = 12;
    static int setThemeRequestCode = 13;
    static int filterThemesRequestCode = 14;
    static int chatHistoryRequestCode = 16;
    static int sendMessageRequestCode = 17;
    static int adminExistsRequestCode = 18;
    static int subCategoriesRequestCode = 19;
    static int customerDetailsRequestCode = 20;
    static int customerGroupsRequestCode = 21;
    static int redeemRequestCode = 22;
    static int punchLoyaltyRequestCode = 23;
    static int orderStatusRequestCode = 24;
    static int codeTwentyFive = 25;
    static int creatorPreviewResultCode = 26;
    static int createAccountRequestCode = 27;
    static int validationCodeRequestCode = 28;
    static int callPhonePermissionRequestCode = 3;

    /**
     * Builds the loading dialog before any view exists and logs a content-selection event tagged
     * with the business id and this fragment's tag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new devTools.ImageManager(getActivity());

        String bizid = "N/A";
        // If the host isn't a MyApp or the lookup throws, the exception is swallowed and the event
        // is logged with "N/A".
        try {
            bizid = ((MyApp) getActivity()).appData.getBizId();
        } catch (Exception e) {}
        AppUtils.logEvent("select_content", bizid, "User", getTag());
    }

    /**
     * Stores the inflater for populateFields, loads the fonts and runs the host's setup step; the
     * view it returns comes from Fragment's default.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        // Each font loads in its own try block so that one missing asset only leaves that typeface
        // null while the rest still load.
        try {
            avantGardeFont = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/avantgargotitctregular.ttf");
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
        try {
            openSansLightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensanslight.ttf");
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
        try {
            openSansBoldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensansbold.ttf");
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
        try {
            openSansSemiboldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensanssemibold.ttf");
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
        try {
            openSansRegularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensansregular.ttf");
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }

        // In create mode the stored admin credentials are copied into the static fields, so later
        // requests act on behalf of that admin.
        if(getActivity() instanceof AdminPreview && ((AdminPreview)getActivity()).isCreate) {
            actionName = "addApp";
            adminEmail = AppUtils.getPreference("AdminEmail", getActivity());
            adminPassword = AppUtils.getPreference("AdminPassword", getActivity());
            adminId = AppUtils.getPreference("AdminID", getActivity());
        }

        // With setup pending and no refresh pending, setup begins and pendingSetup is cleared only
        // when the business status is exactly "0"; any other status leaves it set so the next
        // onCreateView begins setup again. A host that isn't a MyApp throws ClassCastException,
        // which the empty catch swallows.
        try {
            if (!refreshPending && ((MyApp)getActivity()).pendingSetup) {
                ((MyApp)getActivity()).beginSetup();
                if (!"0".equals(((MyApp)getActivity()).appData.getBizStatus())) {
                    refreshPending = false;
                } else {
                    ((MyApp)getActivity()).pendingSetup = false;
                }
            } else {
                ((MyApp) getActivity()).skipSetup();
            }
        } catch(Exception e) {}

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Default overload with fieldsOnly false, so the form data is always fetched from the server.
     */
    public void submitForm(String formAction, String saveAction)
    {
        submitForm(formAction, saveAction, false);
    }

    /**
     * Passes a null biz, so a fields-only call falls back to the hosting app's data.
     */
    public void submitForm(String formAction, String saveAction, boolean fieldsOnly)
    {
        submitForm(formAction,saveAction,fieldsOnly,null);
    }

    /**
     * Records both actions, styles and wires the save button, then loads data either over the
     * network or from memory; onResult and validateAndSave later rely on the stored formAction.
     */
    public void submitForm(String formAction, String saveAction, boolean fieldsOnly, final Object biz)
    {
        this.formAction = formAction;
        this.saveAction = saveAction;

        LinearLayout lyBtnSave = (LinearLayout)rootView.findViewById(R.id.btn_save_form);
        lyBtnSave.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        lyBtnSave.setOnClickListener(this);

        // On ACTION_UP, when the button lacks focus and is clickable, the touch listener calls
        // performClick itself. It returns false so the button's normal touch handling still runs.
        lyBtnSave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && !view.hasFocus() && view.isClickable()) {
                    view.performClick();
                }
                return false;
            }
        });

        // Example: with formAction "contactInfo" and business id "42", the URL is the stored base
        // URL followed by "/api/app_admin.php?action=contactInfo&bizid=42". Its reply comes back
        // to onResult tagged getRequestCode and is parsed there. Offline, only a toast is shown
        // and the form stays empty.
        if (!fieldsOnly) {
            if (AppUtils.isNetworkConnected(getContext())) {
                ((MyApp)getActivity()).showLoading("");
                new apiClass(getRequestCode, this, getContext()).
                        execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                                AppUtils.getPreference("paptapUrl", getContext()),
                                formAction, ((MyApp)getActivity()).appData.getBizId()), null);

            } else {
                AppUtils.showToastDefault(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.no_internet), "error");
            }
        } else {
            // In fields-only mode no request is made; the form is built at once from the given
            // object, or from the host's appData when biz is null.
            if(biz != null ){
                populateFields(biz, null);
            }
            else {
                populateFields(((MyApp) getActivity()).appData, null);
            }
        }

    }

    /**
     * The dialog is not cancellable, so only its negative button closes it.
     */
    public void showErrorDialog(String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(errorMsg)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.menu_label_9),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Tints the three section icons, resets every section to its baseline, then shows the
     * requested group, sets the header and hides that section's own icon. A string other than the
     * three cases leaves the reset state with the header unchanged, and a null section throws
     * NullPointerException from the string switch.
     */
    public void showSection(String section) {
        ImageView imgPromote = (ImageView) rootView.findViewById(R.id.ic_promote);
        ImageView imgEdit = (ImageView) rootView.findViewById(R.id.ic_edit);
        ImageView imgEngage = (ImageView) rootView.findViewById(R.id.ic_engage);
        AppUtils.setTint(imgPromote, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint(imgEdit, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        AppUtils.setTint(imgEngage, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

        // Must run before the switch so groups and the no-permission panel from a previously shown
        // section don't stay visible.
        hideAllSections();

        switch (section) {
            case "promote":
                ((TextView)rootView.findViewById(R.id.headerLabel)).setText(getResources().getString(R.string.promote_app));
                imgPromote.setVisibility(View.GONE);
                rootView.findViewById(R.id.promoteIcons).setVisibility(View.VISIBLE);
                // When BizUtils.hasPermission returns true for the key, the no-permission panel
                // and its text replace the go-to-site layout.
                if (BizUtils.hasPermission("promoteButton")){
                    rootView.findViewById(R.id.no_permission).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.go_to_site_layout).setVisibility(View.GONE);
                    ((TextView)rootView.findViewById(R.id.no_permission_text)).setText(getString(R.string.menu_label_267));
                }

                break;
            case "edit":
                rootView.findViewById(R.id.editAppIcons).setVisibility(View.VISIBLE);
                ((TextView)rootView.findViewById(R.id.headerLabel)).setText(getResources().getString(R.string.edit_app));
                imgEdit.setVisibility(View.GONE);
                if (BizUtils.hasPermission("editButton")){
                    rootView.findViewById(R.id.no_permission).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.go_to_site_layout).setVisibility(View.GONE);
                    ((TextView)rootView.findViewById(R.id.no_permission_text)).setText(getString(R.string.menu_label_267));
                }
                break;
            case "engage":
                ((TextView)rootView.findViewById(R.id.headerLabel)).setText(getResources().getString(R.string.engage_app));
                imgEngage.setVisibility(View.GONE);
                rootView.findViewById(R.id.engageIcons).setVisibility(View.VISIBLE);
                // Same as the other sections, but the engage case also hides two divider lines and
                // the push-notification row.
                if (BizUtils.hasPermission("engageButton")){
                    rootView.findViewById(R.id.no_permission).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.go_to_site_layout).setVisibility(View.GONE);
                    ((TextView)rootView.findViewById(R.id.no_permission_text)).setText(getString(R.string.menu_label_267));
                    rootView.findViewById(R.id.line_e3).setVisibility(View.GONE);
                    rootView.findViewById(R.id.line_e4).setVisibility(View.GONE);
                    rootView.findViewById(R.id.pushNotification).setVisibility(View.GONE);
                }
                break;

        }
    }

    /**
     * Baseline for showSection: every icon group is hidden, the no-permission panel is hidden, the
     * go-to-site layout is shown, and all three section icons are shown again.
     */
    private void hideAllSections() {
        rootView.findViewById(R.id.promoteIcons).setVisibility(View.GONE);
        rootView.findViewById(R.id.editAppIcons).setVisibility(View.GONE);
        rootView.findViewById(R.id.engageIcons).setVisibility(View.GONE);
        rootView.findViewById(R.id.no_permission).setVisibility(View.GONE);
        rootView.findViewById(R.id.go_to_site_layout).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.ic_promote).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ic_edit).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ic_engage).setVisibility(View.VISIBLE);
    }

    /**
     * Used by onResult for the form-load reply; the null layout makes populateFields use the
     * default dataLayout.
     */
    private void populateForm(Object data)
    {
        populateFields(data, null);
    }

    /**
     * Hands this fragment's rootView to BizDataHelper, builds the field list for formAction from
     * data, then inflates one row per field into dataLayout. It needs the inflater stored by
     * onCreateView and a dataLayout whose params are FrameLayout.LayoutParams; other params cause
     * a ClassCastException.
     */
    public void populateFields(Object data, LinearLayout dataLayout)
    {
        BizDataHelper.formRootView = rootView;
        BizDataHelper.prepareFields(formAction, data);
        if (dataLayout == null)
            dataLayout = (LinearLayout)rootView.findViewById(R.id.dataLayout);
        int padding = 0;
        dataLayout.removeAllViews();
        ArrayList<Object> metrics = AppUtils.getScreenMetrics(getActivity());
        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams)dataLayout.getLayoutParams());
        // The left margin is used for both sides: with a first screen metric of 1080 and a left
        // margin of 24, formWidth is 1080 - 48 = 1032.
        padding = lp.leftMargin;
        BizDataHelper.formWidth = (((int) metrics.get(0)) - 2*padding);

        // Cleared before the loop so views from an earlier build don't remain alongside the new
        // rows.
        BizDataHelper.fieldViews.clear();
        //generate dynamic form
        for(int i = 0; i < BizDataHelper.fields.size(); i ++) {
            PTField element = BizDataHelper.fields.get(i);
            // A field's UI element name is looked up as a layout resource; when no layout has that
            // name the lookup returns 0 and the field is skipped without a row.
            int id = getActivity().getResources().getIdentifier(element.getUiElement(), "layout", getActivity().getPackageName());
            if (id > 0) {
                View view = inflater.inflate(id, null);
                view = BizDataHelper.bindField(view, element, getActivity());
                dataLayout.addView(view);
            }
        }

        // initForm runs only after every row is added and formLayout points at the filled layout.
        BizDataHelper.formLayout = dataLayout;
        BizDataHelper.initForm();
        // Asks for the camera permission with request code 999 each time a form is built while the
        // permission is not granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 999);
    }

    /**
     * Despite the name, this only fades the header shade in; it builds no fields.
     */
    public void populateForm()
    {
        fadeInShade(null);
    }

    /**
     * A null argument means the activity's header_shade view; the chosen view is stored in
     * headerShade. If no view is found, nothing happens.
     */
    public void fadeInShade(ImageView shade){
        if(shade == null)
            headerShade = (ImageView)getActivity().findViewById(R.id.header_shade);
        else
            headerShade = shade;

        if (headerShade != null) {
            // Runs only when not fully opaque. Alpha is set to 1 right after the animation starts,
            // so the view's final state is already opaque while the fade plays.
            if (headerShade.getAlpha() != 1) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                headerShade.startAnimation(fadeInAnimation);
                headerShade.setAlpha(1f);
            }
        }
    }

    /**
     * Uses the activity's header_shade view.
     */
    public void fadeOutShade(){
        fadeOutShade(null);
    }
    public void fadeOutShade(ImageView shade){
        if(shade == null)
            headerShade = (ImageView)getActivity().findViewById(R.id.header_shade);
        else
            headerShade = shade;

        if (headerShade != null) {
            // Unlike the fade-in, alpha drops to 0 only when the animation ends, so the shade
            // stays visible until the fade finishes. The listener is attached after startAnimation
            // but before the next frame draws.
            if (headerShade.getAlpha() != 0) {
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
                headerShade.startAnimation(fadeOutAnimation);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Reads the headerShade field at the moment the animation ends, so a later
                        // fade call that replaced the field gets the new view set to 0.
                        headerShade.setAlpha(0f);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /**
     * overlayShade is not null-checked, so it must be assigned before either overlay fade is
     * called.
     */
    public void fadeInOverlay() {
        if (overlayShade.getAlpha() != 1) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
            overlayShade.startAnimation(fadeInAnimation);
            overlayShade.setAlpha(1f);
        }
    }

    public void fadeOutOverlay() {
        // As with the header shade, alpha reaches 0 only when the fade-out animation ends.
        if (overlayShade.getAlpha() != 0) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
            overlayShade.startAnimation(fadeOutAnimation);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    overlayShade.setAlpha(0f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Runs on a save tap. Offline, it re-enables the save button and shows a toast without showing
     * the loader. Online, it shows the loader, hides the keyboard, collects the form, and then
     * either reports a validation error or sends the save request.
     */
    private void validateAndSave()
    {
        if (AppUtils.isNetworkConnected(getContext())) {
            ((MyApp)getActivity()).showLoading("");
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            AppUtils.hideKeyboard(imm, rootView.getWindowToken());

            // collectFormData returns either the request payload or one of the codes "-1" to "-4"
            // marking a failed check.
            String request = BizDataHelper.collectFormData(rootView, formAction);
            // negative codes mean the form did not pass validation
            if (request.equals("-1") || request.equals("-2") || request.equals("-3") || request.equals("-4")) {
                rootView.findViewById(R.id.btn_save_form).setClickable(true);
                ((MyApp) getActivity()).hideLoading();
                if(request.equals("-1")){
                    AppUtils.showToastAutoDismiss(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.fill_required_fields), "error",
                                            false);
                }
                if(request.equals("-2")){
                    AppUtils.showToastAutoDismiss(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.wrong_mail_format), "error",
                            false);
                }
                if(request.equals("-3")){
                    AppUtils.showToastAutoDismiss(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.menu_label_254), "error",
                            false);
                }
                if(request.equals("-4")){
                    AppUtils.showToastAutoDismiss(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.wrong_url), "error",
                            false);
                }
            } else {
                // The business id and the collected payload go to apiClass as extra arguments; the
                // reply comes back tagged saveRequestCode.
                new apiClass(saveRequestCode,this,getContext())
                        .execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s",AppUtils.getPreference("paptapUrl", getContext()),
                                saveAction, ((MyApp)getActivity()).appData.getBizId()), ((MyApp)getActivity()).appData.getBizId(), request);
            }
        } else {
            rootView.findViewById(R.id.btn_save_form).setClickable(true);
            AppUtils.showToastDefault(getActivity(),(ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Copies the host's spaceHeight onto the space view; a host that isn't a MyApp makes the cast
     * throw, and the exception is printed and not rethrown.
     */
    public void applySpaceHeight()
    {
        try {
            setSpaceHeight(((MyApp)getActivity()).spaceHeight);
        } catch(Exception ex) { ThrowableExtension.printStackTrace(ex); }
    }

    /**
     * A missing space view or null params throws inside the try and is printed; the height is
     * written into the existing layout params object.
     */
    public void setSpaceHeight(int height)
    {
        try {
            LinearLayout space = (LinearLayout)rootView.findViewById(R.id.space);
            ViewGroup.LayoutParams params = space.getLayoutParams();
            params.height = height;
            space.getLayoutParams().height = height;
        } catch(Exception ex) { ThrowableExtension.printStackTrace(ex); }
    }

    /**
     * Asks for the camera permission only when it is not yet granted, using BaseAdminActivity's
     * request code.
     */
    public void requestCameraPermission(){
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, BaseAdminActivity.CAMERA_PERMISSION_REQUEST_CODE);
    }

    /**
     * Only the save button is handled. It is made unclickable before validateAndSave, so repeated
     * taps can't send a second save; validateAndSave's failure paths or onResult make it clickable
     * again.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_save_form) {
            if (!saving) {
                v.setClickable(false);
                validateAndSave();
            }
        }
    }

    /**
     * Every reply hides the loader while the fragment is still attached and re-enables the save
     * button. Separate if blocks then match the tag, so a tag equal to more than one code runs
     * each matching block.
     */
    @Override
    public void onResult(int tag, String message) {

        if(getActivity() != null)
            ((MyApp)getActivity()).hideLoading();

        LinearLayout lyBtnSave = (LinearLayout)rootView.findViewById(R.id.btn_save_form);
        if (lyBtnSave != null) {
            lyBtnSave.setClickable(true);
        }
        if(tag == commErrorCode){
            AppUtils.showToastDefault(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.comunication_error), "error");
        }

        // Reply to submitForm's load request: invalid JSON shows the communication-error toast
        // instead of building the form.
        if (tag == getRequestCode) {
            JSONObject jsonData = null;
            try {
                jsonData = new JSONObject(message);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                AppUtils.showToastDefault(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.comunication_error), "error");
            }
            // If the response is not valid JSON, jsonData stays null, an error toast is shown and
            // the form is not populated.
            if (jsonData != null)
                populateForm(jsonData);
        }

        // The branch depends on formAction, the form being shown, not on saveAction. A missing key
        // in the reply throws JSONException, which is printed, and that branch's remaining steps,
        // including its toast, are skipped.
        if (tag == saveRequestCode)
        {
            try {
                JSONObject result = new JSONObject(message);
                switch (formAction)
                {
                    // Group saves check a "result" key; "1" reloads data and confirms, while the
                    // "group_exist" message shows its toast and any other message shows nothing.
                    case "editGroup":
                        ((MyApp) getActivity()).dataChanged = true;
                        if (result.getString("result").equals("1"))
                        {
                            ((MyApp) getActivity()).reloadData();
                            AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
                        } else {
                            if(result.getString("message").equals("group_exist"))
                                AppUtils.showToastAutoDismiss(getActivity(),
                                        (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                                        getResources().getString(R.string.group_exist), "error",
                                        false);
                        }
                        break;
                    // Employee and service saves check a "code" key instead of "result".
                    case "editEmployee":
                        ((MyApp) getActivity()).dataChanged = true;
                        if (result.getString("code").equals("1"))
                        {
                            ((MyApp) getActivity()).reloadData();
                            AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
                        } else {
                            // On a failed employee save the returned id is stored on the employee,
                            // which must already be assigned. The employeeid field gets that id,
                            // and be_active is forced to "0" with its switch, found by tag, turned
                            // off.
                            employee.setEmployeeId(result.getString("id"));
                                for(PTField field : BizDataHelper.fields) {
                                    if(field.getServerName().equals("employeeid"))
                                        field.setValue( result.getString("id"));
                                    if(field.getServerName().equals("be_active")) {
                                        field.setValue("0");
                                        ((SwitchCompat)rootView.findViewWithTag(field.getServerName())).setChecked(false);
                                    }
                            }
                            // The server "message" is looked up as a string resource name; if no
                            // such resource exists getIdentifier returns 0 and the message itself
                            // is shown.
                            int id = getActivity().getResources().getIdentifier(result.getString("message"), "string", getActivity().getPackageName());
                            AppUtils.showToastAutoDismiss(getActivity(),(ViewGroup)rootView.findViewById(R.id.custom_toast_layout_id),
                                    id != 0 ? getResources().getString(id) : result.getString("message"), "error",
                                    false);
                        }
                        break;
                    // Any code other than "1" is reported as a duplicate service name.
                    case "editService":
                        ((MyApp) getActivity()).dataChanged = true;
                        if (result.getString("code").equals("1"))
                        {
                            ((MyApp) getActivity()).reloadData();
                            AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
                        } else {
                            AppUtils.showToastAutoDismiss(getActivity(),
                                    (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                                    getResources().getString(R.string.service_name_exist), "error",
                                    false);
                        }
                        break;

                    // These forms rebuild their fields from the host's appData, not from the
                    // reply; the data is not reloaded.
                    case "contactInfo":
                    case "address":
                    case "getSettings":
                        BizDataHelper.prepareFields(formAction, ((MyApp) getActivity()).appData);
                        AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
                        break;
                    // A non-empty icon URL updates the app data and sets iconChangedResultCode as
                    // the activity result, so whoever started the activity learns that the icon
                    // changed.
                    case "storeListing":
                        if(result.has("biz_icon_url") && !result.getString("biz_icon_url").equals("")) {
                            ((MyApp) getActivity()).appData.setIconImageName(result.getString("biz_icon_url"));
                            getActivity().setResult(MyApp.iconChangedResultCode, null);
                        }
                        AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
                        break;
                    // Icon, logo and splash are each updated only when the reply has the key and
                    // its value is non-empty; the fields are then rebuilt from the updated
                    // appData.
                    case "brand":
                        if(result.has("biz_icon_url") && !result.getString("biz_icon_url").equals("")) {
                            ((MyApp) getActivity()).appData.setIconImageName(result.getString("biz_icon_url"));
                            getActivity().setResult(MyApp.iconChangedResultCode, null);
                        }
                        if(result.has("biz_logo_url") && !result.getString("biz_logo_url").equals("")) {
                            ((MyApp) getActivity()).appData.setBizLogo(result.getString("biz_logo_url"));
                        }
                        if(result.has("biz_splash_url") && !result.getString("biz_splash_url").equals("")) {
                            ((MyApp) getActivity()).appData.setBizSplash(result.getString("biz_splash_url"));
                        }
                        BizDataHelper.prepareFields(formAction, ((MyApp) getActivity()).appData);
                        AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
                        break;
                    // Marks the data changed and confirms with a snackbar drawn with white and
                    // blue, unlike the other confirmations.
                    case "customerDetails":
                        ((MyApp) getActivity()).dataChanged = true;
                        AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                        break;
                    // These forms only mark the data as changed; they show no confirmation and
                    // reload nothing.
                    case "editCoupon":
                    case "classDetails":
                    case "editCategory":
                    case "editVideoElement":
                    case "editElement":
                    case "productDetails":
                    case "loyaltyDetails":
                    case "moduleDetails":
                        ((MyApp) getActivity()).dataChanged = true;
                        break;
                    // Any other form reloads the host's data before confirming.
                    default:
                        ((MyApp) getActivity()).reloadData();
                        AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
                        break;
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // The loading wrapper is hidden whether or not the reply parses; this needs an attached
        // activity, since getActivity() is used without a null check.
        if(tag == 301)
        {
            JSONObject result = null;
            try {
                result = new JSONObject(message);
            } catch (JSONException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
            getActivity().findViewById(R.id.loadingWrapper).setVisibility(View.GONE);
        }
    }

    /**
     * Left empty: status changes from apiClass are ignored here.
     */
    public void onStatusChanged(int statusCode) { }

    /**
     * Left empty: reset notifications are ignored here.
     */
    public void onReset() { }
}
