/*
 * Shows an admin's action screen for one customer: a header with name, registration date and
 * avatar, and buttons for chat, call, coupon redemption, reward redemption, punch cards and email.
 * The customer arrives as a serializable argument in onCreate, and every handler reads that field.
 * The coupon and reward buttons set pendingAction and open a shared popup whose text box
 * (codeInput) is filled by hand or by a scanner activity; onActivityResult uses pendingAction to
 * pick which redeem request to send. Redeem requests go through CustomerService, whose reply
 * arrives in onResponse, which closes the popup on success or shows an error toast. onResume and
 * onDetach apply and then undo the host activity's customer styling.
 */
package com.lormeDex;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.elements.BizUtils;
import com.admin.elements.CustomerService;
import com.biz.dataManagement.PTCustomer;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import devTools.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerActionsFragment extends BaseFormFragment implements View.OnClickListener, CustomerService.ResponseListener {
    /**
     * Set once in onCreate from the "customer_data" argument, and dereferenced in hideAllSections
     * and every click handler, so the arguments must carry that key before the view is built.
     */
    PTCustomer customer;
    /**
     * Holds "coupon" or "reward" for the popup opened most recently, so a scan result can be
     * routed to the right request; while it is still "", a scan result fills the box but sends
     * nothing.
     */
    private String pendingAction = "";

    /**
     * Value that onActivityResult compares with resultCode, not requestCode, to recognise a scan
     * that came back with a "code" extra.
     */
    public static int scanResultCode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customer = (PTCustomer) getArguments().getSerializable("customer_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_cust_actions_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // Asks for CALL_PHONE as soon as the view is built, without waiting for the answer; the
        // call button checks the permission again at tap time and shows a snackbar instead of
        // dialing while it is still missing.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE},
                    callPhonePermissionRequestCode);
        }

        hideAllSections();


        return rootView;
    }

    /**
     * Fills the header, then wires, shows or hides, and tints the action buttons; it runs once per
     * onCreateView.
     */
    private void hideAllSections() {
        // Trims and turns backslash-escaped quotes back into plain ones; the pattern "\\\\'"
        // matches a literal backslash before an apostrophe, so O\'Brien is shown as O'Brien.
        String name = customer.getCustFirstName().trim()
                .replaceAll("\\\\'", "'")
                .replaceAll("\\\\\"", "\"");

        TextView textFullName = (TextView) rootView.findViewById(R.id.txtName);
        textFullName.setText(name);

        ((TextView) rootView.findViewById(R.id.txtEmailLabel)).setText(String.format("%s:", getResources().getString(R.string.customer_since)));

        TextView textEmail = (TextView) rootView.findViewById(R.id.txtEmail);
        // An empty or null date is never passed to toLocalDate; the short not-available string is
        // shown instead.
        if (!AppUtils.isEmptyOrNull(customer.getCustRegDate())) {
            textEmail.setText(AppUtils.toLocalDate(customer.getCustRegDate()));
        } else {
            textEmail.setText(getResources().getString(R.string.NotAvailableShort));
        }

        ImageView imgButton = (ImageView) rootView.findViewById(R.id.imgButton);

        // Any exception while building the URL or starting the load, such as a null picture name
        // reaching trim(), is only printed, and the image view keeps what the layout gave it.
        try {
            // Joins a base URL read from stored preferences, "cust_pic", the business id and the
            // trimmed picture name; chooseUrl then gets both this URL and the bare picture name
            // and returns the one to load.
            String imageUrl = String.format("%s/cust_pic/%s/%s",
                    AppUtils.getPreference("paptapUrl", getActivity()),
                    customer.getBizId(),
                    customer.getCustPic().trim());


            imageUrl = AppUtils.chooseUrl(imageUrl, customer.getCustPic().trim());

            loadingDialog.loadImage(imageUrl, getActivity(), imgButton, String.format("customers/%s", customer.getBizId()), 30, 30, R.drawable.avatar);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        TextView textContent = (TextView) rootView.findViewById(R.id.txtMore);
        // The more link opens CustomerFragment, passing the same customer under the same
        // "customer_data" key that this fragment reads.
        textContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("customer_data", customer);
                ((MyApp) getActivity()).openFragment("CustomerFragment", true, bundle);
            }
        });

        ImageView iconChat = (ImageView) rootView.findViewById(R.id.iconChat);
        ImageView roundCall = (ImageView) rootView.findViewById(R.id.roundCall);
        ImageView iconCall = (ImageView) rootView.findViewById(R.id.iconCall);
        ImageView roundRedeemCoupon = (ImageView) rootView.findViewById(R.id.roundRedeemCoupon);
        ImageView iconRedeemCoupon = (ImageView) rootView.findViewById(R.id.iconRedeemCoupon);
        ImageView roundPunch = (ImageView) rootView.findViewById(R.id.roundPunch);
        ImageView roundRedeemReward = (ImageView) rootView.findViewById(R.id.roundRedeemReward);
        ImageView roundEmail = (ImageView) rootView.findViewById(R.id.roundEmail);

        // All six wrappers share this fragment's onClick, which dispatches on the view id.
        rootView.findViewById(R.id.chatButtonWrapper).setOnClickListener(this);
        rootView.findViewById(R.id.callButtonWrapper).setOnClickListener(this);
        rootView.findViewById(R.id.couponButtonWrapper).setOnClickListener(this);
        rootView.findViewById(R.id.rewardButtonWrapper).setOnClickListener(this);
        rootView.findViewById(R.id.punchButtonWrapper).setOnClickListener(this);
        rootView.findViewById(R.id.sendEmailWrapper).setOnClickListener(this);

        BizUtils.setPermissionVisibility(textContent, "users");
        BizUtils.setPermissionVisibility(rootView.findViewById(R.id.chatButtonWrapper), "chat");
        BizUtils.setPermissionVisibility(rootView.findViewById(R.id.callButtonWrapper), "users");

        // Each of these three wrappers is set to GONE when either of its two permissions is held;
        // when neither is held, it keeps the visibility from the layout.
        if (BizUtils.hasPermission("coupons") || BizUtils.hasPermission("redeemCoupon"))
            rootView.findViewById(R.id.couponButtonWrapper).setVisibility(View.GONE);
        if (BizUtils.hasPermission("redeemReward") || BizUtils.hasPermission("loyaltyCards"))
            rootView.findViewById(R.id.rewardButtonWrapper).setVisibility(View.GONE);
        if (BizUtils.hasPermission("punchCard") || BizUtils.hasPermission("loyaltyCards"))
            rootView.findViewById(R.id.punchButtonWrapper).setVisibility(View.GONE);

        BizUtils.setPermissionVisibility(rootView.findViewById(R.id.sendEmailWrapper), "users");

        // Icons are tinted white and each round background gets its own colour; this runs after
        // the visibility choices, so hidden buttons are tinted as well.
        AppUtils.setTint(iconChat, ContextCompat.getColor(getActivity(), R.color.white));
        AppUtils.setTint(iconCall, ContextCompat.getColor(getActivity(), R.color.white));
        AppUtils.setTint(roundCall, ContextCompat.getColor(getActivity(), R.color.call_round));
        AppUtils.setTint(roundRedeemCoupon, ContextCompat.getColor(getActivity(), R.color.coupon_round));
        AppUtils.setTint(roundPunch, ContextCompat.getColor(getActivity(), R.color.punch_round));
        AppUtils.setTint(roundRedeemReward, ContextCompat.getColor(getActivity(), R.color.reward_round));
        AppUtils.setTint(roundEmail, ContextCompat.getColor(getActivity(), R.color.email_round));
    }

    /**
     * Shared by both redeem popups and read by redeemCoupon, redeemReward and onActivityResult; it
     * points at the text box of the popup opened most recently and is null until one opens.
     */
    private EditText codeInput;

    /**
     * Opens the coupon redemption popup; nothing is sent until the OK button passes the empty
     * check or a scan result comes back.
     */
    private void validateAndSave() {
        ((MyApp) getActivity()).showPopup("", true);
        LinearLayout parent = (LinearLayout) getActivity().findViewById(R.id.popupData);
        // With attachToRoot true, inflate returns the parent container itself, so the later
        // findViewById calls search all of popupData.
        LinearLayout popupView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_redeem, parent, true);

        // The cut decoration of the shared redeem layout is hidden for code entry.
        popupView.findViewById(R.id.cuponCut).setVisibility(View.GONE);

        TextView currentHeader = (TextView) popupView.findViewById(R.id.header);
        TextView qrButton = (TextView) popupView.findViewById(R.id.qr);
        // The underlined qr link goes to onClick, which starts ScannerActivity for a result.
        qrButton.setOnClickListener(this);
        qrButton.setPaintFlags(qrButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        codeInput = (EditText) popupView.findViewById(R.id.textBox);

        currentHeader.setText(getResources().getString(R.string.redeem_coupon_header));

        // The OK listener is replaced each time a popup opens, so only the popup opened last acts
        // on a tap.
        getActivity().findViewById(R.id.btnOkPopUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), codeInput.getWindowToken());

                // Only the trimmed text is checked for emptiness; blank input shows the wrong-code
                // toast, while redeemCoupon sends the untrimmed text.
                if (codeInput.getText().toString().trim().isEmpty()) {
                    AppUtils.showToastDefault(getActivity(),
                            (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.wrong_code), "error");
                } else {
                    redeemCoupon();
                }
            }
        });
    }

    /**
     * Follows the same flow as validateAndSave on the same layout; only the header string differs,
     * and OK calls redeemReward.
     */
    private void showRedeemRewardPopup() {
        ((MyApp) getActivity()).showPopup("", true);
        LinearLayout parent = (LinearLayout) getActivity().findViewById(R.id.popupData);
        LinearLayout popupView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_redeem, parent, true);
        popupView.findViewById(R.id.cuponCut).setVisibility(View.GONE);

        TextView currentHeader = (TextView) popupView.findViewById(R.id.header);
        TextView qrButton = (TextView) popupView.findViewById(R.id.qr);
        qrButton.setOnClickListener(this);
        qrButton.setPaintFlags(qrButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        codeInput = (EditText) popupView.findViewById(R.id.textBox);
        currentHeader.setText(getResources().getString(R.string.redeem_benefit_header));

        getActivity().findViewById(R.id.btnOkPopUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), codeInput.getWindowToken());

                if (codeInput.getText().toString().trim().isEmpty()) {
                    AppUtils.showToastDefault(getActivity(),
                            (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.wrong_code), "error");
                } else {
                    redeemReward();
                }
            }
        });
    }

    /**
     * When offline it shows the no-internet toast and sends nothing; when online, the progress
     * indicator stays up until onResponse hides it. It sends the app id, an empty second argument,
     * the raw code text and the customer id.
     */
    private void redeemReward() {
        if (AppUtils.isNetworkConnected(getContext())) {
            ((MyApp) getActivity()).showProgress("");

            new CustomerService(this).redeemReward(
                    ((MyApp) getActivity()).appData.getAppId(),
                    "",
                    codeInput.getText().toString(),
                    customer.getCustId());

        } else {
            AppUtils.showToastDefault(getActivity(),
                    (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Mirrors redeemReward but calls redeemCoupon; its reply reaches onResponse, whose only
     * handled tag is redeemRequestCode.
     */
    private void redeemCoupon() {
        if (AppUtils.isNetworkConnected(getContext())) {
            ((MyApp) getActivity()).showProgress("");

            new CustomerService(this).redeemCoupon(
                    ((MyApp) getActivity()).appData.getAppId(),
                    "",
                    codeInput.getText().toString(),
                    customer.getCustId());

        } else {
            AppUtils.showToastDefault(getActivity(),
                    (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reapplies the background and customer screen style on every resume, for example after
        // returning from a child fragment or the scanner.
        super.onResume();
        ((MyApp) getActivity()).setScreenBackground(R.drawable.customer_actions_bg);
        ((MyApp) getActivity()).applyCustomerScreenStyle();
    }

    @Override
    public void onDetach() {
        // Undoes what onResume applied: it restores the style and the toolbar, and passing 0
        // clears the screen background.
        super.onDetach();
        ((MyApp) getActivity()).restoreScreenStyle();
        ((MyApp) getActivity()).restoreToolbar();
        ((MyApp) getActivity()).setScreenBackground(0);
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first; each id check below then runs on its own, and
        // since a view has a single id, at most one branch matches.
        super.onClick(view);

        if (view.getId() == R.id.chatButtonWrapper) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer_data", customer);
            ((MyApp) getActivity()).openFragment("ChatFragment", true, bundle);
            ((MyApp) getActivity()).setMenuVisible(false);
        }

        if (view.getId() == R.id.couponButtonWrapper) {
            // pendingAction is set before the popup opens so that a later scan result sends the
            // matching request.
            pendingAction = "coupon";
            validateAndSave();
        }

        if (view.getId() == R.id.rewardButtonWrapper) {
            pendingAction = "reward";
            showRedeemRewardPopup();
        }

        if (view.getId() == R.id.punchButtonWrapper) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer_data", customer);
            ((MyApp) getActivity()).openFragment("CustomerLoyaltyFragment", true, bundle);
        }

        if (view.getId() == R.id.qr) {
            // The result is matched in onActivityResult by resultCode, not by this request code of
            // 1.
            startActivityForResult(new Intent(getContext(), ScannerActivity.class), 1);
        }

        if (view.getId() == R.id.callButtonWrapper) {
            // Phone 1 is preferred and phone 2 is used only when phone 1 is empty; for example ""
            // and "5551234" dials 5551234, while two empty numbers show the missing-number
            // snackbar.
            if (customer.getCustPhone1().isEmpty() && customer.getCustPhone2().isEmpty()) {
                AppUtils.showSnackbar(rootView, getActivity().getResources().getString(R.string.missing_phone_number));
            } else {
                String number;
                if (customer.getCustPhone1().isEmpty()) {
                    number = customer.getCustPhone2();
                } else {
                    number = customer.getCustPhone1();
                }
                // ACTION_CALL dials at once and needs CALL_PHONE at run time, so the grant is
                // checked here rather than relying on the request made in onCreateView.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse(String.format("tel:%s", number)));
                    getActivity().startActivity(intent);
                } else {
                    AppUtils.showSnackbar(rootView, getActivity().getResources().getString(R.string.no_permission));
                }
            }
        }

        if (view.getId() == R.id.sendEmailWrapper) {
            if (customer.getCustEmail().isEmpty()) {
                AppUtils.showSnackbar(rootView, getActivity().getResources().getString(R.string.missing_email_address));
            } else {
                try {
                    Intent sendEmail = new Intent(Intent.ACTION_SEND);
                    // EXTRA_EMAIL takes a String array of recipients; the subject is fixed and the
                    // body empty. If no app handles a text/plain send, startActivity throws
                    // ActivityNotFoundException, which the catch turns into a snackbar.
                    sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{"" + customer.getCustEmail()});
                    sendEmail.putExtra(Intent.EXTRA_SUBJECT, "Hi");
                    sendEmail.setType("text/plain");
                    sendEmail.putExtra(Intent.EXTRA_TEXT, "");
                    getActivity().startActivity(sendEmail);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showSnackbar(rootView, getActivity().getResources().getString(R.string.menu_label_30));
                }
            }
        }
    }

    /**
     * Hides progress for any tag, then handles only redeem replies. A "result" of "1" closes the
     * popup and confirms with a snackbar; any other value shows an error toast and leaves the
     * popup open for another try. Malformed JSON is only printed, and the popup stays open.
     */
    @Override
    public void onResponse(int tag, Object response) {
        ((MyApp) getActivity()).hideProgress();

        if (tag == redeemRequestCode) {
            try {
                JSONObject responseObj = new JSONObject(response.toString());
                if (responseObj.getString("result").equals("1")) {
                    ((MyApp) getActivity()).closePopup();
                    AppUtils.showSnackbar(rootView, getResources().getString(R.string.redeemed_successfully));
                } else {
                    // the server returns the name of a string resource as the error message
                    int resId = getActivity().getResources().getIdentifier(
                            responseObj.getString("message"),
                            "string",
                            getActivity().getPackageName()
                    );

                    // getIdentifier returns 0 when no string resource has the given name, and the
                    // raw message is shown instead; a message of "wrong_code" shows the localized
                    // wrong-code text, while "Expired", with no such resource, is shown as is.
                    AppUtils.showToastAutoDismiss(getActivity(),
                            (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                            resId != 0 ? getResources().getString(resId) : responseObj.getString("message"), "error", false);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Routes on resultCode alone: scanResultCode writes the scanned "code" into codeInput and
     * sends the request named by pendingAction, 3 shows the camera-permission hint, and any other
     * code does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == scanResultCode) {
            Log.v("ff", data.getStringExtra("code"));
            codeInput.setText(data.getStringExtra("code"));

            // With pendingAction still "", neither branch runs, and the scanned code stays in the
            // text box until OK is tapped.
            if (pendingAction.equals("coupon")) {
                redeemCoupon();
            }
            if (pendingAction.equals("reward")) {
                redeemReward();
            }
        }

        if (resultCode == 3) {
            AppUtils.showSnackbar(rootView, getResources().getString(R.string.grant_camera_permission));
        }
    }
}
