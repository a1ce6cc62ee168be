/*
 * Routes menu taps and engagement actions to phone, SMS, email and map intents, to in-app screens,
 * or to background server requests. dispatchAction maps an action name to one public method. Each
 * method checks business data held in AppSettings, then either starts an external activity or
 * builds a Bundle for BizBaseActivity.openScreen or openScreenFull. Coupon claiming runs on a
 * worker thread and hands its result back through the resultBundle field and the static
 * errorMessage to ResultHandler, which opens the screen or shows a toast. openModuleScreen turns a
 * module and its label block into screen extras, and the static createFragment maps a view-type
 * name to a new fragment instance.
 */
package com.global;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lormeDex.AdminPlansFragment;
import com.lormeDex.AdminPreviewFragment;
import com.lormeDex.AdminPreviewFragment3;
import com.lormeDex.AdminSelectorFragment;
import com.lormeDex.AdminStructureFragment;
import com.lormeDex.AttributeEditorFragment;
import com.lormeDex.CustomerLoyaltyFragment;
import com.lormeDex.EditGroupFragment;
import com.lormeDex.EditServiceFragment;
import com.lormeDex.EmployeeListFragment;
import com.lormeDex.EmployeeServicesFragment;
import com.lormeDex.FacebookPagesFragment;
import com.lormeDex.FinishFragment;
import com.lormeDex.GalleryPreviewFragment;
import com.lormeDex.GroupListFragment;
import com.lormeDex.LoyaltyCardsFragment;
import com.lormeDex.ProductGroupFragment;
import com.lormeDex.TrialEndFragment;
import com.lormeDex.YouTubeFragment;
import com.biz.dataManagement.BizDataManager.AppSettings;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTEngagement;
import com.biz.dataManagement.PTLabelBlock;
import com.jaltaTix.ActionPopUp;
import com.jaltaTix.AddAppointmentFragment;
import com.jaltaTix.AddDocumentFragment;
import com.jaltaTix.AppointmentFragment;
import com.jaltaTix.BizBaseActivity;
import com.jaltaTix.BizLevelCyclePagerFragment;
import com.jaltaTix.BizLevelFragment;
import com.jaltaTix.BizLevelPagerFragment;
import com.jaltaTix.BizMapFragment;
import com.jaltaTix.BubblesFragment;
import com.jaltaTix.CategoryFragment;
import com.jaltaTix.ChatFragment;
import com.jaltaTix.ClassDetailFragment;
import com.jaltaTix.ClassListFragment;
import com.jaltaTix.CouponDetailFragment;
import com.jaltaTix.CouponListFragment;
import com.jaltaTix.CustomFormFragment;
import com.jaltaTix.CustomerFormFragment;
import com.jaltaTix.DealsFragment;
import com.jaltaTix.EventsFragment;
import com.jaltaTix.GalleryFragment;
import com.jaltaTix.InfoFragment;
import com.jaltaTix.LevelPagerFragment;
import com.jaltaTix.ListFragment;
import com.jaltaTix.LoyaltyCardFragment;
import com.jaltaTix.LoyaltyFragment;
import com.jaltaTix.MembershipFragment;
import com.jaltaTix.MembershipFragment2;
import com.jaltaTix.MenuCoverFlowFragment;
import com.jaltaTix.MenuGridFragment;
import com.jaltaTix.NewsFragment;
import com.jaltaTix.OneButtonFragment;
import com.jaltaTix.OrderDetailFragment;
import com.jaltaTix.PackMenuFragment;
import com.jaltaTix.PackMenuFragment2;
import com.jaltaTix.PersonalZoneFragment;
import com.jaltaTix.PointsShopFragment;
import com.jaltaTix.PushListFragment;
import com.jaltaTix.RegistrationFragment;
import com.jaltaTix.SocialFragment;
import com.jaltaTix.SocialPostFragment;
import com.jaltaTix.WebBrowserFragment;
import com.elroZo.AccountFragment;
import com.elroZo.NearMeFragment;
import com.elroZo.NotificationFragment;
import com.elroZo.ProfileFragment;
import com.elroZo.MarketSubCategoryFragment;
import com.admin.elements.CustomerService;
import com.admin.elements.ScheduleApi;
import com.paptap.pt318311.R;

import devTools.apiClass;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one activity for its whole life. Most screen-opening paths cast that
 * activity to BizBaseActivity, so a host of another type fails with ClassCastException on those
 * paths. The external-intent actions work with any Activity.
 */
public class BizMenuActions {
    //region variables
    private Activity activity;
    /**
     * Only openMap reads this field, to request location permissions. The constructors without a
     * fragment argument leave it null.
     */
    private Fragment fragment;
    private String subtitle;
    private String actionLabel;
    private String layoutName;
    private String rowId;
    /**
     * Starts as an empty string, so it is never null before setContextName is called.
     */
    private String contextName = "";

    /**
     * Created in initialize from the business id that AppSettings holds at construction time.
     * Calling setActionParams later does not rebuild it.
     */
    private com.biz.dataManagement.BizDataManager bizSession;

    /**
     * Holds the engagement type and a list of JSON objects, each with "paramName" and
     * "paramValue". addAppointment, claimCoupon and canClaimCoupon dereference it without a null
     * check, so it must be set before they run.
     */
    PTEngagement actionParams;

    /**
     * Written by the claimCoupon worker thread before it posts MSG_SUCCESS. The handler reads it
     * on the handler's thread to open the coupon screen.
     */
    Bundle resultBundle;
    /**
     * Passed as the screen label by openMap, and by openCustomers for both the Customers screen
     * and the join popup. It stays null until setModuleName is called.
     */
    private String moduleName;
    /**
     * Becomes the first part of the text built by shareApp. If it is never set, String.format
     * writes the literal word null in its place.
     */
    private String shareMessage;

    /**
     * The handler dismisses this dialog, and alertDialog below, on every message it handles,
     * whenever the field is non-null.
     */
    private ProgressDialog progressDialog;
    private android.app.AlertDialog alertDialog;
    private View anchorView;

    final int MODE_DEFAULT = 0;
    final int MODE_ALT = 1;
    final int MODE_FULL = 2;
    /**
     * The handler also acts on the codes 2 and 3, which have no named constant.
     */
    static int MSG_SUCCESS = 1, MSG_ERROR = 0;

    final int FLAG_ENABLED = 1;

    /**
     * Shared between claimCoupon and its worker thread. It keeps the last record_id found, and
     * keeps its earlier value when a later call finds none.
     */
    String recordId = "";
    /**
     * Static, so every instance shares one message. claimCoupon writes it just before it sends
     * MSG_ERROR, and the handler shows whatever value was written last.
     */
    private static String errorMessage;

    /**
     * The handler is built with the no-argument Handler constructor. It therefore uses the looper
     * of the thread that constructs this object, and the dialog, toast and screen work in
     * handleMessage runs on that thread.
     */
    private final ResultHandler resultHandler = new ResultHandler(this);

    //endregion

    private static class ResultHandler extends Handler {
        /**
         * A weak reference lets this object be collected while messages are still queued. Such
         * messages are then ignored rather than keeping the activity reachable.
         */
        private final WeakReference<BizMenuActions> ownerRef;

        public ResultHandler(BizMenuActions owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // If the owner was already collected, the message is dropped entirely, and
            // super.handleMessage is not called either.
            BizMenuActions owner = ownerRef.get();
            if (owner != null) {
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                }
                if (owner.alertDialog != null) {
                    owner.alertDialog.dismiss();
                }

                // error
                if (msg.what == MSG_ERROR) {
                    // The toast text is the static errorMessage that the worker set right before
                    // it sent this code.
                    devTools.AppUtils.showToastDefault(owner.activity, (ViewGroup) owner.activity.findViewById(R.id.custom_toast_layout_id), errorMessage, "error");
                }

                // openScreen receives the bundle that fetchCouponBundle produced. That bundle was
                // stored in resultBundle before the message was sent.
                if (msg.what == MSG_SUCCESS) {
                    ((BizBaseActivity) owner.activity).openScreen(owner.resultBundle);
                }

                // Code 2 creates a home-screen shortcut from the business name and id, then shows
                // a confirmation toast.
                if (msg.what == 2) {
                    devTools.ShortcutHelper shortcutHelper = new devTools.ShortcutHelper(owner.activity);
                    shortcutHelper.createShortcut(AppSettings.bizInfo.getBizName(), AppSettings.bizInfo.getBizId());

                    devTools.AppUtils.showToast(owner.activity, (ViewGroup) owner.activity.findViewById(R.id.custom_toast_layout_id), owner.activity.getResources().getString(R.string.menu_label_44), "ok", 0, true);
                }

                // Code 3 removes the same shortcut and shows a toast. It then clears the installed
                // flag in AppSettings, so later checks see the shortcut as absent.
                if (msg.what == 3) {
                    devTools.ShortcutHelper shortcutHelper = new devTools.ShortcutHelper(owner.activity);
                    shortcutHelper.removeShortcut(AppSettings.bizInfo.getBizName(), AppSettings.bizInfo.getBizId());

                    devTools.AppUtils.showToast(owner.activity, (ViewGroup) owner.activity.findViewById(R.id.custom_toast_layout_id), owner.activity.getResources().getString(R.string.menu_label_45), "ok", 0, true);
                    AppSettings.setInstalled(false);

                }

                super.handleMessage(msg);
            }
        }
    }

    /**
     * @param activity the hosting activity
     */
    public BizMenuActions(Activity activity) {
        // All four constructors go through initialize. Those without an actionParams argument
        // leave it null until setActionParams is called.
        initialize(activity, null, null);
    }

    /**
     * @param activity the hosting activity
     * @param fragment the fragment used for permission requests
     */
    public BizMenuActions(Activity activity, Fragment fragment) {
        // Use this form when openMap may run, because the location permission request goes through
        // this fragment.
        initialize(activity, null, fragment);
    }

    /**
     * @param activity     the hosting activity
     * @param actionParams the action parameters
     */
    public BizMenuActions(Activity activity, PTEngagement actionParams) {
        // Supplies the engagement whose params claimCoupon, addAppointment and canClaimCoupon
        // read.
        initialize(activity, actionParams, null);
    }

    /**
     * @param activity     the hosting activity
     * @param actionParams the action parameters
     * @param fragment     the fragment used for permission requests
     */
    public BizMenuActions(Activity activity, PTEngagement actionParams, Fragment fragment) {
        initialize(activity, actionParams, fragment);
    }

    /**
     * Sets the Action Parameters
     *
     * @param actionParams the action parameters
     */
    public void setActionParams(PTEngagement actionParams) {
        // Lets one instance serve another engagement without being rebuilt. The bizSession from
        // construction is kept.
        this.actionParams = actionParams;
    }

    /**
     * Initialize Global Variables
     */
    private void initialize(Activity activity, PTEngagement actionParams, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        // Reads AppSettings.bizInfo, so the business info must be loaded before any constructor
        // runs, or this line throws NullPointerException.
        bizSession = new com.biz.dataManagement.BizDataManager(AppSettings.bizInfo.getBizId(), this.activity);
        this.actionParams = actionParams;
    }

    /**
     * Sets the Subtitle
     *
     * @param subtitle the subtitle
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Sets the Action Label
     *
     * @param ActionLabel the action label
     */
    public void setActionLabel(String ActionLabel) {
        this.actionLabel = ActionLabel;
    }

    /**
     * Sets the Layout Name
     *
     * @param layoutName the layout name
     */
    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    /**
     * Sets the Row Id
     *
     * @param rowId the row id
     */
    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    /**
     * Sets the Context Name
     *
     * @param contextName the context name
     */
    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    /**
     * Sets the Anchor View
     *
     * @param anchorView the anchor view
     */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Sets the Module Name
     *
     * @param moduleName the module name
     */
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Sets the Message Text Used When Sharing The App
     *
     * @param messageText the message text
     */
    public void setShareMessage(String messageText) {
        this.shareMessage = messageText;
    }

    /**
     * Runs The Action With The Given Name
     *
     * @param actionName the action name
     * @return true if the action is known
     */
    public boolean dispatchAction(String actionName) {
        // Starts as true. Only the default branch clears it, so the return value reports whether
        // the name was recognised, not whether the action succeeded.
        boolean dispatched = true;
        // Matching is exact and case-sensitive. A null name throws NullPointerException, because a
        // switch on a String calls hashCode on it.
        switch (actionName) {
            case "callme":
                callPhone();
                break;
            case "textme":
                sendSms();
                break;
            case "mailme":
                sendEmail();
                break;
            case "mapme":
                openMap();
                break;
            case "joinclub":
                openCustomers();
                break;
            case "shareme":
                shareApp();
                break;
            case "claimCoupon":
                claimCoupon();
                break;
            case "rateme":
                rateApp();
                break;
            case "addAppointment":
                addAppointment();
                break;
            case "invitefriend":
                inviteFriend();
                break;
            // Unknown names cause no side effect and return false, so the caller can handle the
            // action some other way.
            default:
                dispatched = false;
                break;
        }

        return dispatched;
    }

    /**
     * Call the Phone Number defined on Settings
     */
    public void callPhone() {
        // The business phone number comes from AppSettings. It is checked first, so an empty value
        // never reaches the dialer.
        String bizPhone = AppSettings.bizInfo.getPhone();

        // An empty or null number produces an error toast: the business name followed by a
        // resource message. No intent is started.
        if (devTools.AppUtils.isEmptyOrNull(bizPhone)) {
            devTools.AppUtils.showToastDefault(
                    activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    String.format("%s %s"
                            ,AppSettings.bizInfo.getBizName()
                            ,activity.getResources().getString(R.string.menu_label_50))
                    ,"error");
        } else {
            try {
                // Before any intent is built, the CALL_PHONE permission is checked.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Asks for the permission with request code 3 and returns without dialing. The
                    // answer goes to the activity's permission callback, so the user must trigger
                    // the action again once it is granted.
                    android.support.v4.app.ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CALL_PHONE},
                            3);
                    return;
                }
                // Wraps the number in a tel: URI and hands it to whichever app handles ACTION_VIEW
                // for it.
                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                callIntent.setData(Uri.parse(String.format("tel:%s", bizPhone)));
                activity.startActivity(callIntent);
            } catch (ActivityNotFoundException ex) {
                devTools.AppUtils.showToastDefault(
                        activity,
                        (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        activity.getResources().getString(R.string.menu_label_39)
                        ,"error");
            }
        }
    }

    /**
     * Send SMS to the Number defined on Settings
     */
    public void sendSms() {
        // Follows the same pattern as callPhone, using the business cell phone number and no
        // permission check.
        String cellPhone = AppSettings.bizInfo.getCellPhone();

        if (devTools.AppUtils.isEmptyOrNull(cellPhone)) {
            devTools.AppUtils.showToastDefault(
                    activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    String.format("%s %s"
                            ,AppSettings.bizInfo.getBizName()
                            ,activity.getResources().getString(R.string.menu_label_51))
                    ,"error");
        } else {
            try {
                // An sms: URI with ACTION_VIEW lets the user's messaging app open with the number
                // prefilled.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setData(Uri.parse(String.format("sms:%s", AppSettings.bizInfo.getCellPhone())));
                activity.startActivity(smsIntent);
            } catch (ActivityNotFoundException ex) {
                devTools.AppUtils.showToastDefault(
                        activity,
                        (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        activity.getResources().getString(R.string.menu_label_29)
                        ,"error");
            }
        }
    }

    /**
     * Sends Email to Email defined on Settings
     */
    public void sendEmail() {
        // Checks three things in order: an email address exists, the network is connected, and an
        // app can take the intent. Each failure shows its own toast and stops there.
        String emailAddress = AppSettings.bizInfo.getEmail();

        if (devTools.AppUtils.isEmptyOrNull(emailAddress)) {
            devTools.AppUtils.showToastDefault(
                    activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    String.format("%s %s"
                            ,AppSettings.bizInfo.getBizName()
                            ,activity.getResources().getString(R.string.menu_label_52))
                    ,"error");
        } else {
            // Without a connection the mail app is never opened, even though composing a message
            // would work offline.
            if (!devTools.AppUtils.isNetworkConnected(activity)) {
                devTools.AppUtils.showToastDefault(
                        activity,
                        (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        activity.getResources().getString(R.string.no_internet)
                        ,"error");
            } else {
                try{
                    // ACTION_SEND carries the recipient as a one-element array in EXTRA_EMAIL,
                    // with a fixed subject and an empty body.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Contact Us");
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    activity.startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    devTools.AppUtils.showToastDefault(
                            activity,
                            (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                            activity.getResources().getString(R.string.menu_label_30)
                            ,"error");
                }
            }
        }
    }

    /**
     * Opens the Map Module
     */
    public void openMap() {
        // Set to false by either the permission request or the missing-services check. In both
        // cases the map screen is not opened on this call.
        boolean readyForMap = true;

        // The address comes from AppSettings.getAddress. A null or empty address stops the method
        // with a toast, before any network or permission check.
        if (devTools.AppUtils.isEmptyOrNull(AppSettings.getAddress())) {
            devTools.AppUtils.showToastDefault(
                    activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    String.format("%s %s"
                            ,AppSettings.bizInfo.getBizName()
                            ,activity.getResources().getString(R.string.menu_label_53))
                    ,"error"
            );
        } else {
            if (!devTools.AppUtils.isNetworkConnected(activity)) {
                devTools.AppUtils.showToastDefault(
                        activity,
                        (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        activity.getResources().getString(R.string.no_internet)
                        ,"error"
                );
            } else {
                // When isKindleFire reports true, both the location permission check and the
                // services check are skipped, so the map opens right away.
                if (!devTools.AppUtils.isKindleFire()) {
                    // The map waits if either fine or coarse location is missing, and then both
                    // permissions are requested together.
                    if ((!devTools.AppUtils.isKindleFire() && android.support.v4.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) || android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        // Goes through the fragment, so a BizMenuActions built without one throws
                        // NullPointerException here. The result arrives with request code 1 in
                        // that fragment's permission callback.
                        fragment.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        readyForMap = false;
                    } else {
                        try {
                            // Asks the package manager for the Google Play services package.
                            // NameNotFoundException means it is not installed, and the map is then
                            // skipped without a message.
                            activity.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
                        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                            // not installed
                            readyForMap = false;
                        }
                    }
                }

                if (readyForMap) {
                    // The extras pass modID "-1", view type "Map" and fromMenu "0", along with the
                    // same business address that was checked above.
                    Bundle extras = new Bundle();
                    extras.putString("biz_id", AppSettings.bizInfo.getBizId());
                    extras.putString("biz_num_mod", AppSettings.getBizNumMod());
                    extras.putString("ms_view_type", "Map");
                    extras.putString("fromMenu", "0");
                    extras.putString("address", AppSettings.getAddress());
                    extras.putString("modID", "-1");
                    extras.putString("biz_mod_mod_name", this.moduleName);
                    ((BizBaseActivity) activity).openScreen(extras);
                }
            }
        }
    }

    /**
     * Opens The Customers Module, or The Join Popup
     */
    public void openCustomers() {
        // Registered customers get the Customers screen. Everyone else gets the join popup
        // activity.
        if (AppSettings.isCustomerRegistered()) {
            // Looks in the platform fragment manager for a fragment tagged "Customers". If one
            // exists, nothing happens, so repeated taps do not stack a second Customers screen.
            android.app.Fragment lastFragment = activity.getFragmentManager().findFragmentByTag("Customers");

            if (lastFragment == null) {
                Bundle extras = new Bundle();
                extras.putString("biz_id", AppSettings.bizInfo.getBizId());
                extras.putString("biz_num_mod", AppSettings.getBizNumMod());
                // Module id "7" paired with view type "Customers" is the same pair that
                // openModuleScreen builds for unregistered users opening a Chat module.
                extras.putString("modID", "7");
                extras.putString("biz_mod_mod_name", this.moduleName);
                extras.putString("ms_level_no", "1");
                extras.putString("md_parent", "0");
                extras.putString("ms_view_type", "Customers");
                extras.putString("fromMenu", "1");
                ((BizBaseActivity) activity).openScreen(extras);
            }
        } else {
            // The popup is a separate activity. The "customers" layout and the module name go as
            // extras, and the activity slides up over the current one.
            Intent intent = new Intent(activity, ActionPopUp.class);

            Bundle extras = new Bundle();
            extras.putString("Label", this.moduleName);
            extras.putString("Layout", "customers");
            intent.putExtras(extras);

            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        }
    }

    /**
     * Sends The Share App Information to Friends
     */
    public void shareApp() {
        // The short link may need a network request, so the work runs on a new thread. Only the
        // share sheet goes back to the UI thread.
        new Thread(() -> {
            String playStoreLink = String.format("https://play.google.com/store/apps/details?id=%s", activity.getPackageName());
            String url;

            // The "shareUrl" preference caches the link. Only the first call asks the server, and
            // every later call reuses the stored value.
            if (devTools.AppUtils.getPreference("shareUrl").isEmpty()) {
                String requestUrl = String.format("%s/admin/api/get_share_short_url/%s"
                        , devTools.AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext())
                        , AppSettings.bizInfo.getBizId());

                // The server answer is stored as-is. Whatever fetchUrl returns becomes the cached
                // link for later shares.
                url = new apiClass(PaptapApplication.getAppContext()).fetchUrl(requestUrl);
                devTools.AppUtils.savePreference("shareUrl", url);
            } else {
                url = devTools.AppUtils.getPreference("shareUrl");
            }

            // The body is the share message, a blank line, then the short link. The Play Store
            // link built above is passed to shareContent separately.
            String subject = String.format("Wanted to share %s with you.", AppSettings.bizInfo.getBizName());
            String message = String.format("%s\n\nDownload it from: %s", shareMessage, url);

            // shareContent shows UI, so it is posted back to the activity's UI thread.
            this.activity.runOnUiThread(() -> {
                String messagePreview = "";
                // Messages longer than 140 characters are cut to their first 139 characters for
                // the preview. For example, a 200-character message yields a 139-character
                // preview, while a 120-character message is passed whole.
                if (!message.equals("") && message.length() > 140) {
                    messagePreview = message.substring(0, 139);
                } else {
                    messagePreview = message;
                }

                // The full message and the shortened preview are both passed, so each share target
                // can use the form it supports.
                devTools.AppUtils.shareContent(activity, subject, message, messagePreview, playStoreLink);
            });
        }).start();
    }

    /**
     * Rates The App on The Market
     */
    public void rateApp() {
        // Builds a market: details URI for this package. On devices where isKindleFire is true, it
        // swaps in the amzn: URI for the same package.
        String url = String.format("market://details?id=%s", activity.getPackageName());

        if (devTools.AppUtils.isKindleFire()) {
            url = String.format("amzn://apps/android?p=%s", activity.getPackageName());
        }

        // The "user_id" meta-data is parsed as an int. Any non-zero value opens the store page
        // directly, and zero shows the in-app rating dialog. A non-numeric value throws
        // NumberFormatException here, outside the try.
        if (Integer.parseInt(devTools.AppUtils.getMetaData("user_id", 0, this.activity).toString()) != 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception ex) {
                if (ex.getMessage() != null) {
                    Log.e("Error", ex.getMessage());
                }
            } catch (OutOfMemoryError ex) {
                System.gc();
            }
        } else {
            // On the zero path, the business id and icon are passed to RatingDialog.
            String bizId = AppSettings.bizInfo.getBizId();
            String appThemeColor = AppSettings.themeColors.getAccentColor();

            com.market.RatingDialog ratingDialog = new com.market.RatingDialog(activity);
            ratingDialog.showRatingDialog(bizId, AppSettings.BizInfo.getBizIcon(), null);
        }
    }

    /**
     * Adds Appointments in The Calendar
     */
    public void addAppointment() {
        // "-1" means "not given". Only a value found in the params replaces it, and only replaced
        // values are added to the bundle.
        String preSelectedEmployeeId = "-1";
        String preSelectedMeetingTypeId = "-1";

        // Throws NullPointerException if actionParams was never set. For example, params holding
        // {"paramName":"emp_id","paramValue":12} set preSelectedEmployeeId to "12" and leave the
        // meeting type at "-1".
        if (this.actionParams.getParams().size() > 0) {
            for (JSONObject params : this.actionParams.getParams()) {
                try {
                    // get throws JSONException when "paramName" or "paramValue" is missing. That
                    // entry is then skipped and the loop continues. If a name repeats, the later
                    // entry wins.
                    if (params.get("paramName").equals("emp_id")) {
                        preSelectedEmployeeId = params.get("paramValue").toString();
                    } else if (params.get("paramName").equals("meet_type")) {
                        preSelectedMeetingTypeId = params.get("paramValue").toString();
                    }
                } catch (JSONException e) {

                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }

        // View type "Calendar" is the one createFragment maps to AddAppointmentFragment. The
        // bundle is opened with the back stack kept, no animations and not full screen.
        Bundle bundle = new Bundle();
        bundle.putString("Label", this.activity.getResources().getString(R.string.menu_label_215));
        bundle.putString("Layout", "addevent");
        bundle.putString("ms_view_type", "Calendar");
        bundle.putString("modID", "17");
        bundle.putString("biz_id", AppSettings.bizInfo.getBizId());
        bundle.putString("biz_num_mod", AppSettings.getBizNumMod());
        bundle.putString("Label", this.activity.getResources().getString(R.string.menu_label_215));
        bundle.putString("Layout", "addevent");
        // Adds the preselection keys only when the params supplied them, so the screen can tell
        // "not given" from a real id.
        if (!preSelectedEmployeeId.equals("-1")) {
            bundle.putString("preSelectedEmployeeId", preSelectedEmployeeId);
        }
        if (!preSelectedMeetingTypeId.equals("-1")) {
            bundle.putString("preSelectedMeetingTypeId", preSelectedMeetingTypeId);
        }

        ((BizBaseActivity) this.activity).openScreenFull(bundle, true, 0, 0, false);
    }

    /**
     * Claims New Coupons
     */
    public void claimCoupon() {
        // With an empty params list the method returns without any toast or request.
        if (this.actionParams.getParams().size() > 0) {
            for (JSONObject json : this.actionParams.getParams()) {
                try {
                    // getString throws on a missing key, which skips that entry. When several
                    // entries carry record_id, the last one is claimed.
                    if (json.getString("paramName").equals("record_id")) {
                        recordId = json.getString("paramValue");
                    }
                } catch (JSONException e) {

                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            // Offline devices get a toast and no worker thread is started.
            if (!devTools.AppUtils.isNetworkConnected(this.activity)) {
                devTools.AppUtils.showToastDefault(
                        this.activity,
                        (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                        this.activity.getResources().getString(R.string.no_internet)
                        ,"error"
                );
            } else {
                // The coupon fetch runs on this worker thread. Its result reaches the UI only
                // through resultHandler messages.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // resultBundle is written here and read by the handler after
                            // MSG_SUCCESS. fetchCouponBundle returns null on I/O or JSON errors,
                            // and that null goes down the error path.
                            resultBundle = fetchCouponBundle(recordId);
                            if (resultBundle == null) {
                                errorMessage = activity.getResources().getString(R.string.comunication_error);
                                resultHandler.sendEmptyMessage(MSG_ERROR);
                            } else {
                                resultHandler.sendEmptyMessage(MSG_SUCCESS);
                            }
                        } catch (Exception e) {
                            if (e.getMessage() != null) {
                                Log.e("error", e.getMessage());
                            }
                            errorMessage = activity.getResources().getString(R.string.comunication_error);
                            resultHandler.sendEmptyMessage(MSG_ERROR);
                        }
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Fetches Information about The Coupon That will be Claimed
     *
     * @param record_id the coupon record id
     */
    public Bundle fetchCouponBundle(String record_id) {
        // Declares IOException and JSONException from the server call, and claimCoupon runs it on
        // a worker thread. It returns extras that open the coupon detail screen.
        try {
            Bundle extras = new Bundle();

            ArrayList<PTCouponObject> bizCoupons = devTools.ServerApi.getCoupons(AppSettings.bizInfo.getBizId(), "", "", record_id, this.activity);

            // Uses the first returned coupon. An empty list throws IndexOutOfBoundsException,
            // which the two catches here do not handle, so it reaches the caller.
            PTCouponObject couponData = bizCoupons.get(0);

            // View type "Coupons_Info" maps to CouponDetailFragment in createFragment. The coupon
            // object goes with it as a Serializable extra.
            extras.putString("Label", bizCoupons.get(0).getHeader().trim());
            extras.putString("Layout", "coupon");
            extras.putString("ms_view_type", "Coupons_Info");
            extras.putSerializable("coupon_data", couponData);
            return extras;
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * Checks if The Coupon is Available to Claim
     *
     * @return boolean True / False
     */
    public boolean canClaimCoupon() {
        // Only two engagement types can be true, "claimCoupon" and "addMeeting". Any other type
        // returns false.
        if (this.actionParams.getType().equals("claimCoupon")) {
            ArrayList<PTCouponObject> bizCoupons;
            // The local coupon list comes from queryCoupons. If it is empty, the method returns
            // false without looking at the params.
            bizCoupons = ((BizBaseActivity) this.activity).queryCoupons(AppSettings.bizInfo.getBizId(), "");

            if (bizCoupons.size() == 0) {
                return false;
            } else {
                String recordId = "";
                if (this.actionParams.getParams().size() > 0) {
                    // The first entry named record_id decides the result. Later entries are never
                    // looked at, and a JSONException on an entry just moves on to the next one.
                    for (int i = 0; i < this.actionParams.getParams().size(); i++) {
                        JSONObject json = this.actionParams.getParams().get(i);
                        try {
                            if (json.getString("paramName").equals("record_id")) {
                                recordId = json.getString("paramValue");
                                // Membership is checked against getCoupons, not the queryCoupons
                                // list above. For example, record_id "15" returns true only when a
                                // coupon with record id "15" is stored for this business.
                                if (hasCouponWithId(AppSettings.bizInfo.getBizId(), recordId)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        } catch (JSONException e) {

                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                    }
                    // If no entry is named record_id, the result is false.
                    return false;
                } else {
                    return false;
                }
            }
        } else if (this.actionParams.getType().equals("addMeeting")) {
            // True only when loadMeetings(false) returns at least one meeting.
            if (ScheduleApi.loadMeetings(false).size() == 0) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if The On Device Coupons Contains a Specific Coupon ID
     *
     * @return boolean True / False
     */
    public boolean hasCouponWithId(String biz_id, String id) {
        // Scans the stored coupons one by one and returns true on the first exact record-id match.
        // An empty list gives false.
        ArrayList<PTCouponObject> bizCoupons = ((BizBaseActivity) this.activity).getCoupons(biz_id);

        for (int i = 0; i < bizCoupons.size(); i++) {
            if (bizCoupons.get(i).getRecordId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens The Actual Module Screen
     *
     * @param bizMod the module to open
     * @param parent the parent id
     */
    public void openModule(PTBizModData bizMod, String parent) {
        // Uses a null bundle, so the extras are built from the module itself, with no enter or
        // exit animation.
        openModuleScreen(bizMod, parent, null, 0, 0);
    }

    /**
     * Opens the Module Screen Supplied With the PTBizModData Object
     *
     * @param bizMod      the module to open
     * @param parent      the parent id
     * @param paramBundle the screen extras, or null to build them from the module
     * @param animId1     the enter animation
     * @param animId2     the exit animation
     */
    public void openModuleScreen(PTBizModData bizMod, String parent, Bundle paramBundle, int animId1, int animId2) {
        // These defaults survive only when the module has neither a label block nor structure. In
        // that case level and view type stay empty and the label is "0".
        String level = "";
        String viewType = "";
        String bizModLabel = "0";
        PTLabelBlock subMenuLabel = new PTLabelBlock();
        // A label block stored for this module id takes priority. Its subtitle, footer and label
        // stand in for level, view type and label.
        subMenuLabel = AppSettings.getLabelBlock(bizMod.getBizModId());

        if (subMenuLabel != null) {
            level = subMenuLabel.getSubtitle();
            viewType = subMenuLabel.getFooter();
            bizModLabel = subMenuLabel.getLabel();
        } else if (bizMod.isIncludesStructure()) {
            level = bizMod.getLevel();
            viewType = bizMod.getViewType();
            bizModLabel = "0";
        }

        String bizModId = bizMod.getBizModId();
        String bizModName = bizMod.getBizModName();

        // Every screen opened here is kept on the back stack.
        boolean keepInBackStack = true;
        int instanceId = 0;

        boolean isFullScreen = false;
        // Modules "32" and "35" open full screen. This applies even when the caller supplied its
        // own bundle.
        if (bizModId.equals("32") || bizModId.equals("35")) {
            isFullScreen = true;
        }

        // While offline, modules 3, 4, 7, 9, 19, 24 and 32 show a toast and do not open. Other
        // modules open offline, and module "35" is not in the list.
        if (!devTools.AppUtils.isNetworkConnected(this.activity) && (
                bizModId.equals("3")
                        || bizModId.equals("4")
                        || bizModId.equals("7")
                        || bizModId.equals("24")
                        || bizModId.equals("19")
                        || bizModId.equals("9")
                        || bizModId.equals("32")
        )) {
            devTools.AppUtils.showToastDefault(
                    this.activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    this.activity.getResources().getString(R.string.menu_label_230)
                    ,"error");
        } else {
            Bundle extras;

            try {
                // The branches below are tried in order, and the first match builds the extras.
                if (paramBundle == null) {
                    extras = new Bundle();

                    // Module "29" always opens the "Push" screen with a resource label, level 1
                    // and parent "0", whatever its label block says.
                    if (bizModId.equals("29")) {
                        extras.putString("biz_id", AppSettings.bizInfo.getBizId());
                        extras.putString("biz_num_mod", AppSettings.getBizNumMod());
                        extras.putString("modID", bizModId);
                        extras.putString("biz_mod_mod_name", this.activity.getResources().getString(R.string.menu_label_302));
                        extras.putString("ms_level_no", "1");
                        extras.putString("md_parent", "0");
                        extras.putString("ms_view_type", "Push");
                        extras.putString("fromMenu", "1");
                        extras.putString("row_id", String.valueOf(bizMod.getRowId()));
                    } else if (bizModId.equals("9") && !parent.equals("0")) {
                        extras.putString("biz_id", AppSettings.bizInfo.getBizId());
                        extras.putString("biz_num_mod", AppSettings.getBizNumMod());
                        extras.putString("modID", bizModId);
                        extras.putString("biz_mod_mod_name", bizModName);
                        extras.putString("ms_level_no", level);
                        extras.putString("md_parent", parent);
                        extras.putString("ms_view_type", viewType);
                        extras.putString("fromMenu", "1");
                        extras.putString("row_id", String.valueOf(bizMod.getRowId()));
                    } else if (bizModId.equals("0")) {
                        extras.putString("biz_id", AppSettings.bizInfo.getBizId());
                        extras.putString("biz_num_mod", bizModLabel);
                        extras.putString("modID", "0");
                        extras.putString("biz_mod_mod_name", "");
                        extras.putString("ms_level_no", "0");
                        extras.putString("md_parent", "0");
                        extras.putString("ms_view_type", AppSettings.getMainViewType());
                        extras.putString("fromMenu", "0");
                        extras.putString("row_id", String.valueOf(bizMod.getRowId()));
                    } else if (viewType.equals("Chat") && !AppSettings.isCustomerRegistered()) {
                        extras.putString("biz_id", AppSettings.bizInfo.getBizId());
                        extras.putString("biz_num_mod", AppSettings.getBizNumMod());
                        extras.putString("modID", "7");
                        extras.putString("biz_mod_mod_name", bizMod.getBizModName().trim());
                        extras.putString("ms_level_no", "1");
                        extras.putString("md_parent", "0");
                        extras.putString("ms_view_type", "Customers");
                        extras.putString("fromMenu", "1");
                        extras.putString("row_id", String.valueOf(bizMod.getRowId()));
                    } else {
                        // only module 35 carries an instance id
                        if (bizModId.equals("35")) {
                            instanceId = bizMod.getBizModInstanceId();
                        }

                        extras.putString("biz_id", AppSettings.bizInfo.getBizId());
                        // For example, module "35" with no label block, structure level "2" and
                        // view type "List" gets biz_num_mod "0", ms_level_no "2", ms_view_type
                        // "List", its instance id, and opens full screen.
                        extras.putString("biz_num_mod", bizModLabel);
                        extras.putString("modID", bizModId);
                        extras.putString("biz_mod_mod_name", bizMod.getBizModName().trim());
                        extras.putString("ms_level_no", level);
                        extras.putString("md_parent", parent);
                        extras.putString("ms_view_type", viewType);
                        extras.putString("fromMenu", "1");
                        extras.putString("row_id", String.valueOf(bizMod.getRowId()));
                        extras.putInt("instance_id", instanceId);
                    }
                } else {
                    // A supplied bundle is passed through unchanged. Only the offline check and
                    // the full-screen flag still depend on the module.
                    extras = paramBundle;
                }

                ((BizBaseActivity) this.activity).openScreenFull(extras, keepInBackStack, animId1, animId2, isFullScreen);
            } catch (Exception ex) {
                // Any failure while building or opening is only logged, and the user sees no
                // message.
                if (ex.getMessage() != null) {
                    Log.e("error", ex.getMessage());
                }
            }
        }
    }

    /**
     * Invite A Friend With a Link to Download The App
     */
    public void inviteFriend() {

        // Inviting needs a stored customer phone for this business. Without one, the activity's
        // signup prompt is shown instead.
        if (!CustomerService.hasCustomerPhone(AppSettings.bizInfo.getBizId())) {
            ((BizBaseActivity) activity).showSignupRequired();
        } else {
            // The explanation dialog appears until the user accepts it once. After that the
            // "showGainPointsDialog" preference is non-empty, and the link is shared straight
            // away.
            if (devTools.AppUtils.getPreference("showGainPointsDialog").isEmpty()) {
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this.activity);
                alertDialogBuilder.setMessage(R.string.invite_friend_explanation)
                        .setPositiveButton(R.string.invite_friend_start, (dialog, which) -> {
                            // The preference is saved only on the positive button, so the dialog
                            // is not shown again after the user accepts it.
                            devTools.AppUtils.savePreference("showGainPointsDialog", "1");
                            dialog.dismiss();
                            shareInviteLink();
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                            // Cancelling saves nothing, so the explanation appears again on the
                            // next invite.
                            dialog.dismiss();
                        });
                alertDialogBuilder.show();
            } else {
                // Once the dialog has been accepted, later invites go straight to link generation.
                shareInviteLink();
            }
        }
    }

    /**
     * After The Link Is Generated Call The Share Content Method
     */
    public void shareInviteLink() {

        ((BizBaseActivity) this.activity).showProgress("");

        // The progress indicator is shown before the thread starts. It is dismissed only inside
        // the UI runnable below.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url;

                // The "shortUrl" preference caches the invite link. Once stored, it is reused
                // without asking the server again, even if the customer id stored in preferences
                // has since changed.
                if (devTools.AppUtils.getPreference("shortUrl").isEmpty()) {
                    // The request path carries the business id and the "customer_server_id"
                    // preference, so each link is tied to the customer who created it.
                    String requestUrl = String.format("%s/admin/api/get_invite_short_url/%s/%s",
                            devTools.AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()),
                            AppSettings.bizInfo.getBizId(),
                            devTools.AppUtils.getPreference("customer_server_id"));

                    url = new apiClass(PaptapApplication.getAppContext()).fetchUrl(requestUrl);
                    devTools.AppUtils.savePreference("shortUrl", url);
                } else {
                    url = devTools.AppUtils.getPreference("shortUrl");
                }

                // The UI step runs only when the activity reference is non-null. If it is null,
                // the progress indicator is not dismissed here.
                if (activity != null) {
                    final String finalUrl = url;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The "#bizname#" and "#url#" placeholders in the resource text are
                            // replaced with the business name and the link.
                            String body = activity.getString(R.string.invite_friend_body).replace("#bizname#", AppSettings.bizInfo.getBizName()).replace("#url#", finalUrl);

                            ((BizBaseActivity) activity).dismissProgress();

                            // The same body is passed as both the full text and the preview, with
                            // the link passed separately.
                            devTools.AppUtils.shareContent(activity, activity.getString(R.string.invite_friend_subject), body, body, finalUrl);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Creates The Fragment That Belongs to a View Type Name
     *
     * @param fragmentName the view type name
     * @return a new fragment instance
     * @throws ClassNotFoundException if the name is unknown
     */
    public static Fragment createFragment(String fragmentName) throws ClassNotFoundException {
        // Each call returns a new fragment instance. Names match exactly and case-sensitively, a
        // null name throws NullPointerException, and an unknown name throws ClassNotFoundException
        // with no message for the caller to handle.
        switch (fragmentName) {
            case "Actions":
                return new PackMenuFragment2();
            // Several view types accept a second spelling with a "_Fragment" suffix, and both
            // spellings return the same class.
            case "Featured":
            case "Featured_Fragment":
                return new com.elroZo.FeaturedFragment();
            case "NearMe":
            case "NearMe_Fragment":
                return new NearMeFragment();
            case "Notifications":
            case "Notifications_Fragment":
                return new NotificationFragment();
            case "Reviews":
            case "Reviews_Fragment":
                return new com.elroZo.ReviewsFragment();
            case "Deals":
            case "Deals_Fragment":
                return new com.elroZo.DealsFragment();
            case "Favorites":
            case "Favorites_Fragment":
                return new com.elroZo.FavoritesFragment();
            case "Category":
            case "Category_Fragment":
                return new com.elroZo.CategoriesFragment();
            case "Search":
            case "Search_Fragment":
                return new com.elroZo.SearchFragment();
            case "Settings":
            case "Settings_Fragment":
                return new com.elroZo.SettingsFragment();
            case "SubCategory":
            case "SubCategory_Fragment":
                return new MarketSubCategoryFragment();
            case "My_Calendar":
                return new EventsFragment();
            case "Social":
                return new SocialFragment();
            case "Social_Info":
                return new SocialPostFragment();
            case "Account":
            case "Account_Fragment":
                return new AccountFragment();
            case "WebBrowser":
                return new WebBrowserFragment();
            case "Profile":
            case "Profile_Fragment":
                return new ProfileFragment();
            case "Modules":
                return new PackMenuFragment();
            case "News":
                return new NewsFragment();
            case "PersonalZone":
                return new PersonalZoneFragment();
            case "PointsShop":
                return new PointsShopFragment();
            case "Push":
                return new PushListFragment();
            case "Registration":
                return new RegistrationFragment();
            case "Loyalty_Info":
                return new LoyaltyCardFragment();
            case "LoyaltyCards":
                return new LoyaltyFragment();
            case "Add_Document":
                return new AddDocumentFragment();
            case "Map":
                return new BizMapFragment();
            case "Menu":
                return new MenuCoverFlowFragment();
            case "MenuGrid":
                return new MenuGridFragment();
            case "MobileShop":
                return new DealsFragment();
            case "List":
                return new ListFragment();
            case "OneButton":
                return new OneButtonFragment();
            case "Order_info":
                return new OrderDetailFragment();
            case "Products":
                return new CategoryFragment();
            case "Gallery":
                return new GalleryFragment();
            case "CustomForms":
                return new CustomFormFragment();
            case "Coupons":
                return new CouponListFragment();
            case "Coupons_Info":
                return new CouponDetailFragment();
            case "Class_Info":
                return new ClassDetailFragment();
            case "Class_Set_Meeting":
                return new AppointmentFragment();
            case "Classes":
                return new ClassListFragment();
            // "Chat" and "ChatFragment" return different classes from different packages. The same
            // holds for "Category" and "CategoryFragment", and for "List" and "ListFragment".
            case "Chat":
                return new ChatFragment();
            case "Customers":
                return new CustomerFormFragment();
            case "Calendar":
                return new AddAppointmentFragment();
            case "Bubbles":
                return new BubblesFragment();
            case "Info":
                return new InfoFragment();
            case "CategoryFragment":
                return new com.lormeDex.CategoryFragment();
            case "CategoryProductFragment":
                return new com.lormeDex.CategoryProductsFragment();
            case "ChatFragment":
                return new com.lormeDex.ChatFragment();
            case "ClassesFragment":
                return new com.lormeDex.ClassesFragment();
            case "ClassFragment":
                return new com.lormeDex.ClassFragment();
            case "ConnectProdToCategoryFragment":
                return new com.lormeDex.ConnectProductsFragment();
            case "ContactInfoFragment":
                return new com.lormeDex.ContactInfoFragment();
            case "CouponFragment":
                return new com.lormeDex.CouponFormFragment();
            case "CouponsFragment":
                return new com.lormeDex.CouponListFragment();
            case "CreatorFragment":
                return new com.lormeDex.CreatorProgressFragment();
            case "CustomerActionsFragment":
                return new com.lormeDex.CustomerActionsFragment();
            case "CustomerFragment":
                return new com.lormeDex.CustomerPreviewFragment();
            case "CustomerLoyaltyFragment":
                return new CustomerLoyaltyFragment();
            case "CustomersDateFragment":
                return new com.lormeDex.DateCustomersFragment();
            case "CustomersFragment":
                return new com.lormeDex.CustomerListFragment();
            case "CustomersGroupFragment":
                return new com.lormeDex.CustomerGroupFragment();
            case "EditCategoryFragment":
                return new com.lormeDex.CategoryFormFragment();
            case "EditElementFragment":
                return new com.lormeDex.ElementFormFragment();
            case "EditEmployeeFragment":
                return new com.lormeDex.EmployeeFormFragment();
            case "EditFragment":
                return new AdminPreviewFragment3();
            case "EditGroupFragment":
                return new EditGroupFragment();
            case "EditServiceFragment":
                return new EditServiceFragment();
            case "EmployeeServiceFragment":
                return new EmployeeServicesFragment();
            case "EmployeesFragment":
                return new EmployeeListFragment();
            case "EndTrialFragment":
                return new TrialEndFragment();
            case "FacebookFragment":
                return new FacebookPagesFragment();
            case "FinishFragment":
                return new FinishFragment();
            case "GalleryFragment":
                return new GalleryPreviewFragment();
            case "GroupsFragment":
                return new GroupListFragment();
            case "ListFragment":
                return new com.lormeDex.ElementListFragment();
            case "LoginFragment":
                return new com.lormeDex.AdminLoginFragment();
            case "MainPageFragment":
                return new AdminStructureFragment();
            case "ManageFragment":
                return new AdminPreviewFragment();
            // "Order_info_Fragment" and "Order_info" both return OrderDetailFragment.
            case "Order_info_Fragment":
                return new OrderDetailFragment();
            case "PlansFragment":
                return new AdminPlansFragment();
            case "ProductCategoryFragment":
                return new ProductGroupFragment();
            case "ProductFragment":
                return new AttributeEditorFragment();
            case "ProductsFragment":
                return new com.lormeDex.ProductsFragment();
            case "RegisterFragment":
                return new com.lormeDex.AdminRegistrationFragment();
            case "RegisterNameFragment":
                return new com.lormeDex.AppNameFragment();
            case "RewardFragment":
                return new com.lormeDex.LoyaltyPreviewFragment();
            case "RewardsFragment":
                return new LoyaltyCardsFragment();
            case "SelectorFragment":
                return new AdminSelectorFragment();
            case "ServiceEmployeeFragment":
                return new com.lormeDex.CustGroupFragment();
            case "ServiceFragment":
                return new com.lormeDex.ServicesPreviewFragment();
            case "SettingsFragment":
                return new com.lormeDex.SettingsPreviewFragment();
            case "ShopOrdersFragment":
                return new com.lormeDex.OrdersPreviewFragment();
            case "StructureFragment":
                return new com.lormeDex.AdminPreviewFragment2();
            case "SubmissionFragment":
                return new com.lormeDex.SubmissionPreviewFragment();
            case "SwitchLayoutFragment":
                return new com.lormeDex.LayoutPreviewFragment();
            case "SwitchStyleFragment":
                return new com.lormeDex.SwitchStyleFragment();
            case "WorkingHoursFragment":
                return new com.lormeDex.WorkingHoursFragment();
            case "YouTubeFragment":
                return new YouTubeFragment();
            case "AddressFragment":
                return new com.lormeDex.AddressFormFragment();
            case "AppPageFragment":
                return new com.lormeDex.FormPreviewFragment();
            case "AppPagesFragment":
                return new com.lormeDex.AppPagesFragment();
            case "BillingFragment":
                return new com.lormeDex.BillingFragment();
            case "BrandFragment":
                return new com.lormeDex.BrandFormFragment();
            // The six "Layout111" to "Layout116" names select the membership and level fragments
            // in order.
            case "Layout111":
                return new MembershipFragment();
            case "Layout112":
                return new BizLevelFragment();
            case "Layout113":
                return new MembershipFragment2();
            case "Layout114":
                return new BizLevelPagerFragment();
            case "Layout115":
                return new BizLevelCyclePagerFragment();
            case "Layout116":
                return new LevelPagerFragment();
            // Any name not listed here fails with ClassNotFoundException.
            default:
                throw new ClassNotFoundException();
        }
    }

}
