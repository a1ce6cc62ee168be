/*
 * Runs a checkout screen for the cart or booking table. It loads the cart rows and builds one
 * editable row per item, with quantity, delete and loyalty reward controls. It totals the order as
 * subtotal, membership discount, tax and shipping into the shared order object. It then either
 * records the order directly (cash or a zero total) or runs a chain of payment gateway requests.
 * Every request carries a numeric key and comes back through onResult, which hands each reply to
 * the next step. The screen is built only in onEmpty, which runs after the merchant and loyalty
 * replies when a merchant id is set, or straight away when it is not.
 */
package com.jaltaTix;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.meldeto.ColorSpinnerAdapter;
import com.meldeto.EventListAdapter;
import com.admin.elements.CouponManager;
import com.admin.elements.CustomerService;
import com.admin.elements.LoyaltyPopupView;
import com.admin.elements.LoyaltyUtil;
import com.admin.elements.StoreOrderApi;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.PTProductObject;
import com.paptap.pt318311.R;

import app.device.DeviceInfo;
import com.zooz.api.external.control.ControllerConfiguration;
import com.zooz.api.external.requests.AddPaymentMethod;
import com.zooz.api.internal.exceptions.ZoozException;
import com.zooz.common.client.ecomm.beans.client.beans.ClientPaymentMethodDetails;
import com.zooz.common.client.ecomm.beans.responses.AddPaymentMethodResponse;
import com.zooz.common.client.ecomm.beans.responses.ZoozResponseObject;
import com.zooz.common.client.ecomm.beans.server.response.ZoozServerResponse;
import com.zooz.common.client.ecomm.utils.UniqueTransactionId;

import devTools.AppUtils;
import devTools.CreditCardValidator;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.ZoozAsync;
import devTools.apiClass;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single listener for three callback types: loyalty popup choices
 * (onRewardChosen, onClose), the card-adding gateway call (onSuccess, onError) and keyed request
 * replies (onResult). Most state lives in fields that several of these callbacks read and write in
 * turn.
 */
public class ActionPopUp extends BizBaseActivity implements LoyaltyPopupView.RewardSelectionListener, ZoozAsync.ZoozAsyncCallback, apiClass.ResultListener {
    private static ZoozException zoozException;
    /**
     * Shows the "amount to pay with method" sentence from handleRegistrationResponse; it is
     * rewritten whenever the method or the total changes, including by updateTotals when the total
     * drops to zero.
     */
    TextView totalToPayLabel;
    /**
     * The three method radios are kept mutually exclusive by hand in every click handler and in
     * updateTotals. validateForm checks card fields only while the card radio is checked, and the
     * buy handler sends the order directly when the cash radio is checked.
     */
    RadioButton creditCardRadio;
    RadioButton paypalRadio;
    RadioButton cashRadio;
    LinearLayout productsLayout;
    /**
     * An order passed in the "orderData" extra; when present, the screen pays that existing order:
     * cash is turned off, email and phone are hidden, no local order record is inserted, and its
     * server id is sent with the payment.
     */
    PTOrderObject orderData;
    ScrollView mainScroll;
    /**
     * Cash depends on app settings only; the PayPal and card flags are switched on by
     * loadPaymentMethods from the gateway's program data, or forced off when no merchant id is
     * set.
     */
    private boolean cashEnabled;
    private boolean payPalEnabled;
    private boolean creditCardEnabled;
    /**
     * Filled by processPayment from a public IP-echo service; it is set to empty when that lookup
     * fails and is sent with the card sale command and with the final order.
     */
    private String ipAddress;
    /**
     * Rebuilt from cartItems by buildItemsJson; getCartTable, finishOrder, loadTax and openPayment
     * all read it, so it must be rebuilt after the cart changes and before any of them runs.
     */
    private JSONArray itemsJson;
    private String redirectUrl;
    /**
     * Tax rate as a percent read from settings in updateAmounts; taxAmount, membershipDiscount and
     * grandTotal are derived from it and rounded to two decimals.
     */
    private float taxRate;
    private float taxAmount;
    private float discountPercent;
    /**
     * Money amount, not a percent: updateAmounts sets it to subTotal times discountPercent / 100;
     * it is zero for express orders.
     */
    private float membershipDiscount;
    private float grandTotal;
    private String cvvNumber;
    /**
     * Token returned in the reply to the gateway's openPayment command; it is used to add a card,
     * in the sale or authorize command, in the PayPal return URL, and in the commit command.
     */
    private String paymentToken;
    /**
     * Token of a card added to the gateway, set in onSuccess; processPayment puts it into the sale
     * command and getCartTable sends it with card orders.
     */
    private String paymentMethodToken;
    /**
     * Merchant settings read in onCreate; programId selects the program entry in
     * loadPaymentMethods and configures the card-adding request.
     */
    private String programId;
    private String applicationId;
    private String accountId;
    /**
     * The card expiry (MM/YY) and number, held by createCustomer until the token reply arrives and
     * onPaymentTokenResponse builds the card details from them.
     */
    private String cardExpiry;
    private String cardNumber;
    /**
     * Taken from the "cust_id" extra, with the device id used when it is absent; getCartTable
     * resets it to the device id before sending the order.
     */
    String customerId;
    String html;
    String pushMessage;
    /**
     * Rows of the current cart table; the reward popup receives indexes into this list, and
     * onRewardChosen reloads it from the table after a reward changes rows.
     */
    ArrayList<PTProductObject> cartItems;
    /**
     * Customer row and the earlier order with shipping, used to prefill the form; both are closed
     * in onDestroy, and the checkout click replaces customerCursor with a fresh query.
     */
    Cursor customerCursor;
    Cursor orderCursor;
    String userId;
    /**
     * Last successful or failed gateway reply kept for getCartTable, which reads capture,
     * authorization and reconciliation codes from its responseObject for non-cash orders.
     */
    JSONObject paymentResponse;
    ImageManager imageLoader;
    String themeName;
    String themeFolder;
    TextView countryLabel;
    TextView stateLabel;
    Spinner countrySpinner;
    Spinner stateSpinner;
    String address = "";
    String label = "";
    /**
     * The "Layout" extra: "purchase" builds the billing page and "customers" the join-the-club
     * form.
     */
    String layoutType2 = "";
    /**
     * True only when the "express" extra is exactly "1"; express skips the summary step, takes
     * totals from orderData and never applies a membership discount.
     */
    boolean express = false;
    /**
     * Sum of price times quantity over the cart rows. refreshCart resets it to zero,
     * populateProductRows adds to it, changeQuantity adjusts it by one unit price, and
     * recalculateSubTotal recomputes it after a row removal.
     */
    private float subTotal;
    private String currencyCode;
    /**
     * Collects every value sent to the gateway and the server; onEmpty replaces it with orderData
     * when an existing order is paid.
     */
    private PTOrderObject order;
    /**
     * Mirrors the add-to-calendar switch on booking rows and is returned under "addToCalender" in
     * the booking result.
     */
    private boolean addToCalendar;
    EventListAdapter customerInfo;
    /**
     * Expiry text as it stood after the previous edit; the expiry watcher compares with it to tell
     * a deleted slash from a typed digit.
     */
    String previousExpiry;
    /**
     * Server order id taken from the key 633 reply and passed to the local order record and the
     * booking result.
     */
    String orderId;
    /**
     * Set by onSaleResponse: success when responseStatus is "0", otherwise the gateway's
     * errorDescription is kept for the toast.
     */
    boolean paymentSuccess;
    String errorMessage2;
    JSONArray shippingOptions;
    /**
     * Booking mode, from the "isMeeting" extra or switched on by populateProductRows when any item
     * has type "3"; it selects tbl_cart_booking, booking result codes and the calendar switch.
     */
    boolean booking;
    /**
     * Base address handed to the gateway controller configuration when a card is added.
     */
    private String zoozBaseUrl;
    /**
     * Set by populateProductRows when any item needs shipment; it decides whether checkout opens
     * the shipping step and whether validateForm checks shipping fields.
     */
    private boolean requiresShipping;
    /**
     * Set by removeProductRow so that the next populateProductRows remembers the checked shipping
     * option and requests shipping again for the smaller cart.
     */
    boolean shippingRefresh;
    /**
     * Id of the shipping option checked before a cart change; renderShippingOptions checks that
     * option again when it is still offered.
     */
    String selectedShippingId;

    /**
     * Sets starting values before onCreate; the currency code is read from app settings here, once
     * per activity instance.
     */
    public ActionPopUp() {
        super();
        subTotal = 0;
        currencyCode = BizDataManager.AppSettings.getCurrencyCode();
        order = new PTOrderObject();
        addToCalendar = false;
        customerInfo = null;
        previousExpiry = "";
        orderId = "";
        paymentSuccess = false;
        errorMessage2 = "";
        shippingOptions = new JSONArray();
        booking = false;
        String[] ZOOZ_URLS = {"https://app.zooz.com/"};
        zoozBaseUrl = ZOOZ_URLS[0];
        requiresShipping = false;
        shippingRefresh = false;
        selectedShippingId = "";
    }

    /**
     * Reads the launch extras, picks one of two layouts, starts the merchant lookup or builds the
     * form at once, and then themes the header and background.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups below assume the activity was started with extras and, for
        // layoutType2.equals, with a "Layout" value.
        Bundle extras = getIntent().getExtras();

        if (extras.containsKey("isMeeting")) {
            booking = extras.getBoolean("isMeeting");
        }

        address = extras.getString("Address");
        label = extras.getString("Label");
        layoutType2 = extras.getString("Layout");
        customerId = extras.getString("cust_id");
        html = extras.getString("html");
        pushMessage = extras.getString("push_message");

        // Only the string "1" turns express on; any other value, or none, leaves it false.
        if (extras.getString("express") != null) {
            express = extras.getString("express").equals("1");
        }

        // A missing or wrong-typed "orderData" is ignored, leaving orderData null, which means a
        // normal cart checkout.
        try {
            orderData = (PTOrderObject) extras.getSerializable("orderData");
        } catch (Exception e) {
        }

        imageLoader = new ImageManager((this));

        themeName = BizDataManager.AppSettings.ThemeColors.getThemeName();
        themeFolder = BizDataManager.AppSettings.ThemeColors.getThemeFolder();
        layoutType = "0";
        bizId = BizDataManager.AppSettings.BizInfo.getBizId();
        // The keyboard stays hidden on entry and the window resizes when it opens, so the focused
        // field stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Content is laid out behind the status bar; on API 21 and later that bar is tinted
        // semi-transparent black.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor("#99000000"));
        }

        if (layoutType2.equals("purchase")) {
            setContentView(R.layout.billing_page);

            // Cash is offered only for new cart orders; paying an existing order passed in
            // orderData never allows it.
            cashEnabled = BizDataManager.AppSettings.isCashEnabled() && (orderData == null);
            mainScroll = (ScrollView) findViewById(R.id.main_scroll);
            // Touching the page hands scrolling back to the ScrollView, undoing the disallow flag
            // that a product's variations text sets when touched.
            mainScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mainScroll.requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });

            // With a merchant id, the form is built only after the lookup reply (key 629) has been
            // parsed and the loyalty benefits fetched; without one, both gateway methods are off
            // and the form is built now.
            if (!BizDataManager.AppSettings.getMerchantId().isEmpty()) {
                accountId = BizDataManager.AppSettings.getMerchantId();
                programId = BizDataManager.AppSettings.getProgramId();
                applicationId = BizDataManager.AppSettings.getProgramKey();

                // The lookup is sent with key 629 and no request body; onResult passes its reply
                // to loadPaymentMethods, which starts the loyalty fetch whose reply (635) ends in
                // loadMembership and then onEmpty.
                new Thread(() -> {
                    new ZoozAsync(this::onResult, 629).execute();
                }).start();

            } else {
                // Without gateway credentials only cash can be offered, and onEmpty runs at once
                // on the UI thread, with no membership refresh.
                payPalEnabled = false;
                creditCardEnabled = false;
                onEmpty();
            }

        } else if (layoutType2.equals("customers")) {
            // joining the club: the customer's details form ("Customers") inside this popup
            setContentView(R.layout.popup_customers);
            // openScreenWithBack receives this bundle and the back flag false.
            Bundle customersBundle = new Bundle();
            customersBundle.putString("biz_id", bizId);
            customersBundle.putString("modID", "7");
            customersBundle.putString("biz_mod_mod_name", label);
            customersBundle.putString("ms_view_type", "Customers");
            openScreenWithBack(customersBundle, false);
        }


        // Runs for both layouts: themes the screen, sets the header title from the "Label" extra,
        // and loads the background image and top shade.
        applyTheme();


        TextView title = (TextView) findViewById(R.id.textAboutUsHeader);
        title.setText(label);

        RelativeLayout container_main = (RelativeLayout) findViewById(R.id.container_main);
        // Background image URL built from the themeUrl preference and theme name; it is displayed
        // with a 320x568 size, and the theme folder path is also passed to displayImageDefault.
        String url = String.format("%s/templates/%s/new_background.jpg", AppUtils.getPreference("themeUrl", this), themeName);
        imageLoader.displayImageDefault(url, this, container_main, String.format("theme/%s", themeFolder), 320, 568);

        View gradient = findViewById(R.id.gradientShade);
        // The shade view is optional in the layout, so it is styled only when found.
        if (gradient != null) {

            // ARGB colours: half-transparent black fading to fully transparent, drawn from top to
            // bottom.
            int startColor = 0x80000000;
            int endColor = 0x00000000;
            int[] colors = {startColor, endColor};

            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gradientDrawable.setCornerRadius(0f);
            AppUtils.setBackgroundCompat(gradient, gradientDrawable);
        }
    }

    /**
     * Builds the checkout form: loads the cart, wires the summary, shipping and payment accordion
     * steps, prefills customer and shipping fields, adds field watchers, renders product rows with
     * totals, and picks the payment method from the enabled flags.
     */
    public void onEmpty() {
        final ActionPopUp that = this;

        // Paying an existing order reuses its object, so the saved card digits and the stored
        // values come from it.
        if (orderData != null) {
            order = orderData;
        }

        // The booking and regular carts live in separate tables; booking can still switch on later
        // in populateProductRows when an item has type "3".
        if (booking) {
            cartItems = StoreOrderApi.loadCartProducts(BizDataManager.AppSettings.BizInfo.getBizId(), "tbl_cart_booking");
        } else {
            cartItems = StoreOrderApi.loadCartProducts(BizDataManager.AppSettings.BizInfo.getBizId(), "tbl_cart");
        }

        // attachLoyalty is applied to the freshly loaded list before any row is rendered from it.
        StoreOrderApi.attachLoyalty(cartItems);

        // Closing returns result 623 for a booking and 626 otherwise, with no data.
        ImageView back = (ImageView) findViewById(R.id.imgButtonClose);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (booking) {
                    setResult(623, null);
                } else {
                    setResult(626, null);
                }

                finish();
            }
        });

        // An empty cart ends setup with a message; express continues because its totals come from
        // orderData rather than from cart rows.
        if (cartItems.size() == 0 && express == false) {
            TextView no = (TextView) findViewById(R.id.nothing_here);
            no.setText(getResources().getString(R.string.menu_label_267));
            no.setVisibility(View.VISIBLE);
            dismissProgress();
            return;
        }

        // The discount row is shown here; updateMembershipDiscount hides it again when the
        // discount is zero.
        findViewById(R.id.membershipDiscountLayout).setVisibility(View.VISIBLE);

        RelativeLayout summeryCollapse = (RelativeLayout) findViewById(R.id.summeryCollaps);
        LinearLayout shippingCollapse = (LinearLayout) findViewById(R.id.shippingCollapse);

        LinearLayout finishCollapse = (LinearLayout) findViewById(R.id.finishCollapse);
        LinearLayout checkout_btn_layout = (LinearLayout) findViewById(R.id.checkout_button_layout);
        RelativeLayout payment_type_button_layout = (RelativeLayout) findViewById(R.id.payment_type_button_layout);

        LinearLayout shipping_layout = (LinearLayout) findViewById(R.id.shippingLayout);
        RelativeLayout payment_layout = (RelativeLayout) findViewById(R.id.paymentLayout);
        RelativeLayout billing_header_layout = (RelativeLayout) findViewById(R.id.billingHeaderLayout);
        findViewById(R.id.totalSaparator).setVisibility(View.VISIBLE);

        checkout_btn_layout.setVisibility(View.VISIBLE);

        TextView checkoutBtn = (TextView) findViewById(R.id.checkoutBtn);
        checkoutBtn.setText(getResources().getString(R.string.menu_label_314));
        checkoutBtn.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.ThemeColors.getTextColor())));
        // The drawable is mutated before recolouring so the change stays on this button and does
        // not reach other views that share the same background.
        GradientDrawable checkoutbackGround = (GradientDrawable) checkoutBtn.getBackground().mutate();
        checkoutbackGround.setColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));
        checkoutbackGround.setStroke(1, Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));

        TextView backShoppingBtn = (TextView) findViewById(R.id.backShoppingBtn);
        backShoppingBtn.setText(getResources().getString(R.string.menu_label_383));

        ImageView arrow_summery_img = (ImageView) findViewById(R.id.arrow_summery_img);

        // Arrow icon fetched as SVG from the theme server, tinted with cartBlack and sized 16x16.
        imageLoader.loadSvg(String.format("%s/templates/%s/accordeon_arrow.svg", AppUtils.getPreference("themeUrl", this), themeFolder), "accordeon_arrow.svg", arrow_summery_img, String.format("theme/%s", themeFolder), getResources().getString(R.string.cartBlack), 16, 16);

        LinearLayout arrow_summery = (LinearLayout) findViewById(R.id.arrow_summery);
        // Toggles the order summary step: collapses it when visible, expands it otherwise, and
        // swaps the arrow icon to match.
        arrow_summery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {

                if (summeryCollapse.getVisibility() == View.VISIBLE) {
                    AppUtils.collapseView(summeryCollapse);
                    imageLoader.loadSvg(String.format("%s/templates/%s/accordeon_arrow.svg", AppUtils.getPreference("themeUrl", that), themeFolder), "accordeon_arrow.svg", arrow_summery_img, String.format("theme/%s", themeFolder), getResources().getString(R.string.cartBlack), 16, 16);
                } else {
                    AppUtils.expandView(summeryCollapse);
                    imageLoader.loadSvg(String.format("%s/templates/%s/arrow_up.svg", AppUtils.getPreference("themeUrl", that), themeFolder), "arrow_up.svg", arrow_summery_img, String.format("theme/%s", themeFolder), getResources().getString(R.string.cartBlack), 16, 16);

                }
            }
        });


        final ImageView arrow_shipping_img = (ImageView) findViewById(R.id.arrow_shipping_img);


        final LinearLayout arrow_shipping = (LinearLayout) findViewById(R.id.arrow_shipping);
        arrow_shipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {

                if (shippingCollapse.getVisibility() == View.VISIBLE) {
                    AppUtils.collapseView(shippingCollapse);
                    imageLoader.loadSvg(String.format("%s/templates/%s/accordeon_arrow.svg", AppUtils.getPreference("themeUrl", that), themeFolder), "accordeon_arrow.svg", arrow_shipping_img, String.format("theme/%s", themeFolder), getResources().getString(R.string.cartBlack), 16, 16);
                } else {
                    AppUtils.expandView(shippingCollapse);
                    imageLoader.loadSvg(String.format("%s/templates/%s/arrow_up.svg", AppUtils.getPreference("themeUrl", that), themeFolder), "arrow_up.svg", arrow_shipping_img, String.format("theme/%s", themeFolder), getResources().getString(R.string.cartBlack), 16, 16);

                }
            }
        });

        // Going back to shopping uses the same result codes as the close button: 623 for a
        // booking, 626 otherwise.
        backShoppingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v3) {
                if (booking) {
                    setResult(623, null);
                } else {
                    setResult(626, null);
                }

                finish();
            }
        });


        // Express orders skip the summary and header, open the payment section directly and hide
        // the comments field.
        if (express) {
            checkout_btn_layout.setVisibility(View.GONE);

            findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.finishCollapse).setVisibility(View.VISIBLE);


            findViewById(R.id.summeryLayout).setVisibility(View.GONE);
            findViewById(R.id.billingHeaderLayout).setVisibility(View.GONE);
            payment_layout.setVisibility(View.VISIBLE);

            findViewById(R.id.commentsLayout).setVisibility(View.GONE);
            billing_header_layout.requestFocus();


        }


        // Button that leaves the shipping step for the payment step; its text and colours are
        // themed here and restored by updateSubmitButton after an error.
        final TextView payment_button = (TextView) findViewById(R.id.payment_button);
        payment_button.setText(getResources().getString(R.string.menu_label_248).toUpperCase());
        payment_button.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.ThemeColors.getTextColor())));
        GradientDrawable paymentbackGround = (GradientDrawable) payment_button.getBackground().mutate();
        paymentbackGround.setColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));
        paymentbackGround.setStroke(1, Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));


        // Moves from shipping to payment when the shipping fields pass, or straight away for a
        // booking; on failure the button turns orange with an error text until the next edit.
        payment_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v4) {

                // Booking short-circuits the check, so validateShipping runs, and marks fields,
                // only for non-booking orders.
                if ((booking || validateShipping())) {

                    // With a zero total there is nothing to choose, so the method chooser is
                    // hidden.
                    if (grandTotal == 0) {
                        findViewById(R.id.payTypeLayout).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.payTypeLayout).setVisibility(View.VISIBLE);
                    }


                    payment_type_button_layout.setVisibility(View.GONE);

                    findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);

                    AppUtils.collapseView(shippingCollapse);
                    imageLoader.loadSvg(String.format("%s/templates/%s/accordeon_arrow.svg", AppUtils.getPreference("themeUrl", that), themeFolder), "accordeon_arrow.svg", arrow_shipping_img, String.format("theme/%s", themeFolder), getResources().getString(R.string.cartBlack), 16, 16);

                    arrow_shipping.setVisibility(View.VISIBLE);


                    payment_layout.setVisibility(View.VISIBLE);

                    AppUtils.expandView(finishCollapse);
                    findViewById(R.id.nameEdit).requestFocus();
                } else {

                    ((GradientDrawable) v4.getBackground().mutate()).setColor(ContextCompat.getColor(that, R.color.purchaceOrange));
                    ((TextView) v4).setTextColor(ContextCompat.getColor(that, R.color.white));

                    ((TextView) v4).setText(getResources().getString(R.string.menu_label_253));


                }


            }
        });

        final TextView terms = (TextView) findViewById(R.id.terms);
        final LinearLayout secondBlockLayout = (LinearLayout) findViewById(R.id.secondBlockLayout);
        final LinearLayout payTypeLayout = (LinearLayout) findViewById(R.id.payTypeLayout);
        totalToPayLabel = (TextView) findViewById(R.id.totalToPayLabel);
        TextView labelPowered = (TextView) findViewById(R.id.labelPowered);
        TextView zoozLink = (TextView) findViewById(R.id.zoozLink);

        final TextView termsLabel = (TextView) findViewById(R.id.termsLabel);
        final CheckBox termsCheckBox = (CheckBox) findViewById(R.id.termsCheckBox);


        final RelativeLayout ccLayout = (RelativeLayout) findViewById(R.id.ccLayout);
        RelativeLayout haveCCLayout = (RelativeLayout) findViewById(R.id.haveCCLayout);
        Button cbUseSavedCC = (Button) findViewById(R.id.cbUseSavedCC);
        TextView useSavedCC = (TextView) findViewById(R.id.useSavedCC);

        TextView paymentMethodValue = (TextView) findViewById(R.id.paymentMethodValue);
        paymentMethodValue.setText(getResources().getString(R.string.menu_label_264));
        cbUseSavedCC.setText(getResources().getString(R.string.menu_label_265));


        // Labels the saved-card option with the last four digits stored on the order, which carry
        // data only when the order came from orderData.
        useSavedCC.setText(String.format("%s %s", getResources().getString(R.string.menu_label_246), order.getPaymentMethodLast4Digits()));


        // Ticking the terms box resets the submit buttons and clears the orange label that
        // validateForm sets when it was unchecked.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateSubmitButton();
                termsLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceLabelGray));

            }
        });

        // Choosing not to use the saved card shows the card entry block and hides the saved-card
        // row.
        cbUseSavedCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ccLayout.setVisibility(View.VISIBLE);

                haveCCLayout.setVisibility(View.GONE);
            }
        });


        View ccButton = (LinearLayout) findViewById(R.id.ccButton);
        View paypalButton = (LinearLayout) findViewById(R.id.paypalButton);
        View cashButton = (LinearLayout) findViewById(R.id.cashButton);

        // Radio buttons are not grouped in a RadioGroup, so each click handler below unchecks the
        // other two by hand.
        creditCardRadio = (RadioButton) findViewById(R.id.ccRB);
        paypalRadio = (RadioButton) findViewById(R.id.ppRB);
        cashRadio = (RadioButton) findViewById(R.id.cashRB);

        // Button tints need API 21; older devices keep the default colour.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            creditCardRadio.setButtonTintList(ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
            paypalRadio.setButtonTintList(ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
            cashRadio.setButtonTintList(ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
        }


        // Card is the only method that shows secondBlockLayout, which holds the card entry fields.
        ccButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                secondBlockLayout.setVisibility(View.VISIBLE);
                order.setPaymentMethodType("CreditCard");
                totalToPayLabel.setText(handleRegistrationResponse("CreditCard"));
                creditCardRadio.setChecked(true);
                paypalRadio.setChecked(false);
                cashRadio.setChecked(false);


            }
        });

        // PayPal hides the card fields; the gateway later sends the user to a web page.
        paypalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                secondBlockLayout.setVisibility(View.GONE);
                order.setPaymentMethodType("PayPal");

                totalToPayLabel.setText(handleRegistrationResponse("PayPal"));
                creditCardRadio.setChecked(false);
                paypalRadio.setChecked(true);
                cashRadio.setChecked(false);
            }
        });

        // Cash hides the card fields; the buy handler records a cash order without contacting the
        // gateway.
        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                secondBlockLayout.setVisibility(View.GONE);
                order.setPaymentMethodType("Cash");
                totalToPayLabel.setText(handleRegistrationResponse("Cash"));
                creditCardRadio.setChecked(false);
                paypalRadio.setChecked(false);
                cashRadio.setChecked(true);
            }
        });

        final TextView emailLabel = (TextView) findViewById(R.id.emailLabel);
        final EditText emailEdit = (EditText) findViewById(R.id.emailEdit);
        final TextView phoneLabel = (TextView) findViewById(R.id.phoneLabel);
        final EditText phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        final EditText commentsEdit = (EditText) findViewById(R.id.commentsEdit);
        final TextView ccLabel = (TextView) findViewById(R.id.ccLabel);
        final TextView creditLabel = (TextView) findViewById(R.id.creditLabel);
        final EditText creditEdit = (EditText) findViewById(R.id.creditEdit);

        final TextView nameLabel = (TextView) findViewById(R.id.nameLabel);
        final EditText nameEdit = (EditText) findViewById(R.id.nameEdit);

        final TextView dateLabel = (TextView) findViewById(R.id.dateLabel);
        final EditText dateEdit = (EditText) findViewById(R.id.dateEdit);
        final TextView cvvLabel = (TextView) findViewById(R.id.cvvLabel);
        final EditText cvvEdit = (EditText) findViewById(R.id.cvvEdit);


        final EditText nameShippingEdit = (EditText) findViewById(R.id.nameShippingEdit);
        final TextView nameShippingLabel = (TextView) findViewById(R.id.nameShippingLabel);
        final EditText address1ShippingEdit = (EditText) findViewById(R.id.address1ShippingEdit);
        final TextView address1ShippingLabel = (TextView) findViewById(R.id.address1ShippingLabel);
        final EditText address2ShippingEdit = (EditText) findViewById(R.id.address2ShippingEdit);

        final EditText cityShippingEdit = (EditText) findViewById(R.id.cityShippingEdit);
        final TextView cityShippingLabel = (TextView) findViewById(R.id.cityShippingLabel);
        final EditText zipShippingEdit = (EditText) findViewById(R.id.zipShippingEdit);
        final TextView zipShippingLabel = (TextView) findViewById(R.id.zipShippingLabel);
        stateLabel = (TextView) findViewById(R.id.stateShippingLabel);
        countryLabel = (TextView) findViewById(R.id.countryShippingLabel);


        final EditText phoneShippingEdit = (EditText) findViewById(R.id.phoneShippingEdit);
        final TextView phoneShippingLabel = (TextView) findViewById(R.id.phoneShippingLabel);

        final TextView shippingTypeLabel = (TextView) findViewById(R.id.shippingTypeLabel);
        final TextView shippingTopLabel = (TextView) findViewById(R.id.shippingTopLabel);
        final TextView shippingTopLabel2 = (TextView) findViewById(R.id.shippingTopLabel2);
        shippingTypeLabel.setText(getResources().getString(R.string.menu_label_382));
        shippingTopLabel.setText(getResources().getString(R.string.menu_label_364));
        shippingTopLabel2.setText(getResources().getString(R.string.menu_label_364));


        // Kept in fields because validateShipping, loadTax and the buy handler read the selected
        // rows' tags.
        countrySpinner = (Spinner) findViewById(R.id.spinnerCountry);
        stateSpinner = (Spinner) findViewById(R.id.spinnerState);

        // Without a "cust_id" extra the device id serves as the customer id for the local customer
        // lookup.
        if (customerId == null) {
            customerId = DeviceInfo.deviceId;
        }

        // Customer row for this business and customer, and the earlier order with shipping
        // details; these fill the form and decide between insert and update when buying.
        customerCursor = CustomerService.queryCustomer(BizDataManager.AppSettings.BizInfo.getBizId(), customerId);
        orderCursor = StoreOrderApi.loadOrdersWithShipping();


        // Prefill runs only when an earlier order with shipping exists; contact fields come from
        // the customer row, address fields from that order.
        if (orderCursor.getCount() > 0) {
            if (customerCursor.getCount() > 0) {
                String cust_name = customerCursor.getString(customerCursor.getColumnIndex("cust_first_name"));
                if (!AppUtils.isEmptyOrNull(cust_name)) {
                    nameEdit.setText(customerCursor.getString(customerCursor.getColumnIndex("cust_first_name")));
                    nameLabel.setVisibility(View.VISIBLE);
                }

                String cust_email = customerCursor.getString(customerCursor.getColumnIndex("cust_email"));
                if (!AppUtils.isEmptyOrNull(cust_email)) {
                    emailEdit.setText(customerCursor.getString(customerCursor.getColumnIndex("cust_email")));
                    emailLabel.setVisibility(View.VISIBLE);
                }


                String cust_phone1 = customerCursor.getString(customerCursor.getColumnIndex("cust_phone1"));
                if (!AppUtils.isEmptyOrNull(cust_phone1)) {
                    phoneEdit.setText(customerCursor.getString(customerCursor.getColumnIndex("cust_phone1")));
                    phoneLabel.setVisibility(View.VISIBLE);
                }

            }


            // Each shipping field is filled, and its floating label shown, only when the stored
            // value is non-empty.
            String cust_shipping_name = orderCursor.getString(orderCursor.getColumnIndex("ord_sip_name"));
            if (!AppUtils.isEmptyOrNull(cust_shipping_name)) {
                nameShippingEdit.setText(cust_shipping_name);
                nameShippingLabel.setVisibility(View.VISIBLE);
            }

            String ord_sip_address1 = orderCursor.getString(orderCursor.getColumnIndex("ord_sip_address1"));
            if (!AppUtils.isEmptyOrNull(ord_sip_address1)) {
                address1ShippingEdit.setText(ord_sip_address1);
                address1ShippingLabel.setVisibility(View.VISIBLE);
            }

            String ord_sip_address2 = orderCursor.getString(orderCursor.getColumnIndex("ord_sip_address2"));
            if (!AppUtils.isEmptyOrNull(ord_sip_address2)) {
                address2ShippingEdit.setText(ord_sip_address2);
            }

            String ord_sip_city = orderCursor.getString(orderCursor.getColumnIndex("ord_sip_city"));
            if (!AppUtils.isEmptyOrNull(ord_sip_city)) {
                cityShippingEdit.setText(ord_sip_city);
                cityShippingLabel.setVisibility(View.VISIBLE);
            }


            String ord_sip_zip = orderCursor.getString(orderCursor.getColumnIndex("ord_sip_zip"));
            if (!AppUtils.isEmptyOrNull(ord_sip_zip)) {
                zipShippingEdit.setText(ord_sip_zip);
                zipShippingLabel.setVisibility(View.VISIBLE);
            }


            String ord_sip_state = orderCursor.getString(orderCursor.getColumnIndex("ord_sip_state"));
            // State and country are stored as numeric ids; empty becomes 0, the id of the blank
            // row that means no choice.
            int state_id = !AppUtils.isEmptyOrNull(ord_sip_state) ? Integer.parseInt(ord_sip_state) : 0;


            String ord_sip_country = orderCursor.getString(orderCursor.getColumnIndex("ord_sip_country"));
            int country_id = !AppUtils.isEmptyOrNull(ord_sip_country) ? Integer.parseInt(ord_sip_country) : 0;

            // Building the country list also builds the state list through the country selection
            // listener, passing the stored state id along.
            setupCountrySpinner(state_id, country_id, countrySpinner);


            String ord_sip_phone = orderCursor.getString(orderCursor.getColumnIndex("ord_sip_phone"));
            if (!AppUtils.isEmptyOrNull(ord_sip_phone)) {
                phoneShippingEdit.setText(ord_sip_phone);
                phoneShippingLabel.setVisibility(View.VISIBLE);
            }
        } else {
            // no earlier order to take the address from: the countries are listed with none chosen
            setupCountrySpinner(0, 0, countrySpinner);
        }


        // Checkout requires a registered customer and otherwise shows the signup prompt; a
        // registered customer gets a fresh query so details saved since the screen opened fill the
        // form.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v5) {
                // customerExists is checked per business id.
                if (!CustomerService.customerExists(BizDataManager.AppSettings.BizInfo.getBizId())) {
                    showSignupRequired();
                } else {
                    // The old cursor is closed before being replaced so it is not leaked.
                    if (customerCursor != null) customerCursor.close();
                    customerCursor = CustomerService.queryCustomer(BizDataManager.AppSettings.BizInfo.getBizId(), customerId);

                    if (customerCursor.getCount() > 0) {
                        String cust_name = customerCursor.getString(customerCursor.getColumnIndex("cust_first_name"));
                        if (!AppUtils.isEmptyOrNull(cust_name)) {
                            nameEdit.setText(customerCursor.getString(customerCursor.getColumnIndex("cust_first_name")));
                            nameLabel.setVisibility(View.VISIBLE);
                        }

                        String cust_email = customerCursor.getString(customerCursor.getColumnIndex("cust_email"));
                        if (!AppUtils.isEmptyOrNull(cust_email)) {
                            emailEdit.setText(customerCursor.getString(customerCursor.getColumnIndex("cust_email")));

                            emailLabel.setVisibility(View.VISIBLE);
                        }


                        String cust_phone1 = customerCursor.getString(customerCursor.getColumnIndex("cust_phone1"));
                        if (!AppUtils.isEmptyOrNull(cust_phone1)) {
                            phoneEdit.setText(customerCursor.getString(customerCursor.getColumnIndex("cust_phone1")));
                            phoneLabel.setVisibility(View.VISIBLE);
                        }
                        // Shipping phone and name are taken again from the earlier order; the
                        // address fields keep what was filled when the screen was built.
                        if (orderCursor.getCount() > 0) {
                            String ord_sip_phone = orderCursor.getString(orderCursor.getColumnIndex("ord_sip_phone"));
                            if (!AppUtils.isEmptyOrNull(ord_sip_phone)) {
                                phoneShippingEdit.setText(ord_sip_phone);
                                phoneShippingLabel.setVisibility(View.VISIBLE);
                            }
                            String cust_shipping_name = orderCursor.getString(orderCursor.getColumnIndex("ord_sip_name"));
                            if (!AppUtils.isEmptyOrNull(cust_shipping_name)) {
                                nameShippingEdit.setText(cust_shipping_name);
                                nameShippingLabel.setVisibility(View.VISIBLE);
                            }
                        }
                    }


                    // The summary collapses and its arrow appears so the user can reopen it later.
                    checkout_btn_layout.setVisibility(View.GONE);
                    arrow_summery.setVisibility(View.VISIBLE);


                    AppUtils.collapseView(summeryCollapse);

                    // Orders needing shipment open the shipping step next; others go straight to
                    // the payment form.
                    if (requiresShipping) {
                        shipping_layout.setVisibility(View.VISIBLE);
                        payment_type_button_layout.setVisibility(View.VISIBLE);

                        AppUtils.expandView(shippingCollapse);
                    } else {
                        findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);


                        payment_layout.setVisibility(View.VISIBLE);

                        AppUtils.expandView(finishCollapse);

                        billing_header_layout.requestFocus();
                    }
                }
            }


        };


        checkoutBtn.setOnClickListener(clickListener);


        // The shipping name uses the same label string as the billing name.
        nameShippingLabel.setText(getResources().getString(R.string.menu_label_247));
        nameShippingEdit.setHint(getResources().getString(R.string.menu_label_247));
        nameShippingEdit.setHintTextColor(ContextCompat.getColor(that, R.color.purchacePlaceHolder));
        nameShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        // Every field watcher follows this pattern: any edit resets the submit buttons from an
        // error state, and the floating label is shown only while the field holds text.
        nameShippingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {
                updateSubmitButton();
                if (nameShippingEdit.getText().toString().equals("")) {
                    nameShippingLabel.setVisibility(View.INVISIBLE);
                } else {
                    nameShippingLabel.setVisibility(View.VISIBLE);
                }
            }
        });


        // Every focus listener follows this pattern: focus darkens the field's label, leaving
        // focus greys it again.
        nameShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    nameShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    nameShippingLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceGrayDark));
                } else {

                    nameShippingLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceLabelGray));
                }
            }
        });


        address1ShippingLabel.setText(getResources().getString(R.string.menu_label_86));
        address1ShippingEdit.setHint(getResources().getString(R.string.menu_label_310));
        address1ShippingEdit.setHintTextColor(ContextCompat.getColor(that, R.color.purchacePlaceHolder));
        address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        address1ShippingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {
                updateSubmitButton();
                if (address1ShippingEdit.getText().toString().equals("")) {
                    address1ShippingLabel.setVisibility(View.INVISIBLE);
                } else {
                    address1ShippingLabel.setVisibility(View.VISIBLE);
                }
            }
        });


        address1ShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    address1ShippingLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceGrayDark));
                } else {

                    address1ShippingLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceLabelGray));
                }
            }
        });


        address2ShippingEdit.setHint(getResources().getString(R.string.menu_label_311));
        address2ShippingEdit.setHintTextColor(ContextCompat.getColor(that, R.color.purchacePlaceHolder));
        address2ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        address2ShippingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {
                updateSubmitButton();
                if (address1ShippingEdit.getText().toString().equals("") && address2ShippingEdit.getText().toString().equals("")) {
                    address1ShippingLabel.setVisibility(View.INVISIBLE);
                } else {
                    address1ShippingLabel.setVisibility(View.VISIBLE);
                }
            }
        });


        address2ShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    address2ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    address1ShippingLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceGrayDark));
                } else {

                    address1ShippingLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceLabelGray));
                }
            }
        });


        cityShippingLabel.setText(getResources().getString(R.string.menu_label_87));
        cityShippingEdit.setHint(getResources().getString(R.string.menu_label_87));
        cityShippingEdit.setHintTextColor(ContextCompat.getColor(that, R.color.purchacePlaceHolder));
        cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        cityShippingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {
                updateSubmitButton();
                if (cityShippingEdit.getText().toString().equals("")) {
                    cityShippingLabel.setVisibility(View.INVISIBLE);
                } else {
                    cityShippingLabel.setVisibility(View.VISIBLE);
                }
            }
        });


        cityShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    cityShippingLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceGrayDark));
                } else {

                    cityShippingLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceLabelGray));
                }
            }
        });


        zipShippingLabel.setText(getResources().getString(R.string.menu_label_88));
        zipShippingEdit.setHint(getResources().getString(R.string.menu_label_88));
        zipShippingEdit.setHintTextColor(ContextCompat.getColor(that, R.color.purchacePlaceHolder));
        zipShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        zipShippingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {
                updateSubmitButton();
                if (zipShippingEdit.getText().toString().equals("")) {
                    zipShippingLabel.setVisibility(View.INVISIBLE);
                } else {
                    zipShippingLabel.setVisibility(View.VISIBLE);
                }
            }
        });


        zipShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    zipShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    zipShippingLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceGrayDark));
                } else {

                    zipShippingLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceLabelGray));
                }
            }
        });

        // State and country spinners get labels and placeholder tint; their rows are supplied by
        // setupCountrySpinner and setupStateSpinner.
        stateLabel.setText(getResources().getString(R.string.menu_label_13));
        stateSpinner.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);


        countryLabel.setText(getResources().getString(R.string.menu_label_12));
        countrySpinner.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);


        phoneShippingLabel.setText(getResources().getString(R.string.menu_label_245));
        phoneShippingEdit.setHint(getResources().getString(R.string.menu_label_245));
        phoneShippingEdit.setHintTextColor(ContextCompat.getColor(that, R.color.purchacePlaceHolder));
        phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        phoneShippingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {
                updateSubmitButton();
                if (phoneShippingEdit.getText().toString().equals("")) {
                    phoneShippingLabel.setVisibility(View.INVISIBLE);
                } else {
                    phoneShippingLabel.setVisibility(View.VISIBLE);
                }
            }
        });


        phoneShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    phoneShippingLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceGrayDark));
                } else {

                    phoneShippingLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceLabelGray));
                }
            }
        });


        // Step numbers are fixed for summary and shipping; populateProductRows numbers the billing
        // step 2 or 3 depending on shipping.
        TextView txtSummary = (TextView) findViewById(R.id.txtSummary);
        txtSummary.setText(String.format("1. %s", getResources().getString(R.string.menu_label_305)));

        TextView txtShipping = (TextView) findViewById(R.id.txtShipping);
        txtShipping.setText(String.format("2. %s", getResources().getString(R.string.menu_label_308)));

        // Renders the cart rows and sets subtotal, tax and total on the order before the payment
        // labels below read order.getTotal.
        populateProductRows();
        ccLabel.setText(getResources().getString(R.string.menu_label_246));
        labelPowered.setText(getResources().getString(R.string.menu_label_252));
        termsLabel.setText(getResources().getString(R.string.menu_label_256));

        terms.setText(getResources().getString(R.string.menu_label_257));

        emailLabel.setText(getResources().getString(R.string.menu_label_37));
        emailEdit.setHint(getResources().getString(R.string.menu_label_37));
        emailEdit.setHintTextColor(ContextCompat.getColor(that, R.color.purchacePlaceHolder));
        emailEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {
                updateSubmitButton();
                if (emailEdit.getText().toString().equals("")) {
                    emailLabel.setVisibility(View.INVISIBLE);
                } else {
                    emailLabel.setVisibility(View.VISIBLE);
                }
            }
        });


        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    emailEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    emailLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceGrayDark));
                } else {

                    emailLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceLabelGray));
                }
            }
        });


        phoneLabel.setText(getResources().getString(R.string.menu_label_245));
        phoneEdit.setHint(getResources().getString(R.string.menu_label_245));
        phoneEdit.setHintTextColor(ContextCompat.getColor(that, R.color.purchacePlaceHolder));
        phoneEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {
                updateSubmitButton();
                if (phoneEdit.getText().toString().equals("")) {
                    phoneLabel.setVisibility(View.INVISIBLE);
                } else {
                    phoneLabel.setVisibility(View.VISIBLE);
                }
            }
        });


        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    phoneEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    phoneLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceGrayDark));
                } else {

                    phoneLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceLabelGray));
                }
            }
        });


        commentsEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);


        creditLabel.setText(getResources().getString(R.string.menu_label_246));
        creditEdit.setHint(getResources().getString(R.string.menu_label_246));
        creditEdit.setHintTextColor(ContextCompat.getColor(that, R.color.purchacePlaceHolder));
        creditEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        creditEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {
                updateSubmitButton();
                if (creditEdit.getText().toString().equals("")) {
                    creditLabel.setVisibility(View.INVISIBLE);
                } else {
                    creditLabel.setVisibility(View.VISIBLE);
                }
            }
        });


        creditEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    creditEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    creditLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceGrayDark));
                } else {

                    creditLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceLabelGray));
                }
            }
        });


        nameLabel.setText(getResources().getString(R.string.menu_label_247));
        nameEdit.setHint(getResources().getString(R.string.menu_label_247));
        nameEdit.setHintTextColor(ContextCompat.getColor(that, R.color.purchacePlaceHolder));
        nameEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {
                updateSubmitButton();
                if (nameEdit.getText().toString().equals("")) {
                    nameLabel.setVisibility(View.INVISIBLE);
                } else {
                    nameLabel.setVisibility(View.VISIBLE);
                }
            }
        });


        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    nameEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    nameLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceGrayDark));
                } else {

                    nameLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceLabelGray));
                }
            }
        });


        // Expiry field; the watcher below keeps it in MM/YY form as the user types.
        dateLabel.setText(getResources().getString(R.string.menu_label_249));

        dateEdit.setHint("MM/YY");
        dateEdit.setHintTextColor(ContextCompat.getColor(that, R.color.purchacePlaceHolder));
        dateEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        // Watches the card expiry, the only field whose watcher changes its own text.
        dateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {

                updateSubmitButton();
                if (dateEdit.getText().toString().equals("")) {
                    dateLabel.setVisibility(View.INVISIBLE);
                } else {
                    dateLabel.setVisibility(View.VISIBLE);
                }
                // Formats the expiry as MM/YY while typing and drops a date that already passed
                String s = arg0.toString();
                // Two digits just typed: a month up to 12 gets a slash appended ("12" becomes
                // "12/"), while a larger one loses its last digit ("13" becomes "1").
                if (arg0.length() == 2 && !previousExpiry.endsWith("/")) {

                    // The calls to setText re-run this watcher with the new text, whose length
                    // falls through the branches here; previousExpiry is set at the end of each
                    // run.
                    int month = Integer.parseInt(s);
                    if (month <= 12) {
                        dateEdit.setText(String.format("%s/", dateEdit.getText().toString()));
                        dateEdit.setSelection(dateEdit.getText().toString().length());
                    } else {
                        dateEdit.getText().delete(arg0.length() - 1, arg0.length());
                    }
                } else if (arg0.length() == 2 && previousExpiry.endsWith("/")) {
                    // Two characters after the previous text ended in a slash means the slash was
                    // just deleted, so the month's last digit is deleted too ("12/" becomes "1").
                    dateEdit.setText(dateEdit.getText().delete(arg0.length() - 1, arg0.length()).toString());
                    dateEdit.setSelection(dateEdit.getText().toString().length());
                } else if (arg0.length() == 1) {
                    // A first digit above 1 can only be a single-digit month, so it is zero-padded
                    // with a slash: "5" becomes "05/"; a "0" or "1" waits for a second digit.
                    int month = Integer.parseInt(s);
                    if (month > 1) {
                        dateEdit.setText(String.format("0%s/", dateEdit.getText().toString()));
                    }

                    dateEdit.setSelection(dateEdit.getText().toString().length());
                } else if (arg0.length() == 5) {
                    // Strict parsing rejects months such as 13 or malformed text; the exception is
                    // logged and the text is kept.
                    SimpleDateFormat formatter = new SimpleDateFormat("MM/yy", Locale.getDefault());
                    formatter.setLenient(false);

                    try {
                        Date date = formatter.parse(s);
                        Calendar expiryEnd = Calendar.getInstance();
                        expiryEnd.setTime(date);
                        // The card is valid to the end of its month, so one month is added:
                        // "05/24" becomes June 1 of that year, and the text is cut back to "05/2"
                        // only when that moment is not after now.
                        expiryEnd.add(Calendar.MONTH, 1);
                        if (!expiryEnd.getTime().after(new Date())) {
                            dateEdit.setText(dateEdit.getText().delete(arg0.length() - 1, arg0.length()).toString());
                            dateEdit.setSelection(dateEdit.getText().toString().length());
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }


                }

                // Recorded after all nested edits so the next run can tell whether the previous
                // text ended with a slash.
                previousExpiry = dateEdit.getText().toString();

            }
        });


        dateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    dateEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    dateLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceGrayDark));
                } else {

                    dateLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceLabelGray));
                }
            }
        });


        cvvLabel.setText(getResources().getString(R.string.cvv));
        cvvEdit.setHint(getResources().getString(R.string.cvv));
        cvvEdit.setHintTextColor(ContextCompat.getColor(that, R.color.purchacePlaceHolder));
        cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        cvvEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {
                updateSubmitButton();

                if (cvvEdit.getText().toString().equals("")) {
                    cvvLabel.setVisibility(View.INVISIBLE);
                } else {
                    cvvLabel.setVisibility(View.VISIBLE);
                }
            }
        });


        cvvEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(that, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    cvvLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceGrayDark));
                } else {

                    cvvLabel.setTextColor(ContextCompat.getColor(that, R.color.purchaceLabelGray));
                }
            }
        });


        // The provider link opens in the system browser; it borrows the terms view's paint flags
        // with underline added.
        zoozLink.setClickable(true);
        zoozLink.setMovementMethod(LinkMovementMethod.getInstance());
        zoozLink.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        zoozLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://zooz.com"));
                startActivity(browserIntent);
            }
        });


        terms.setClickable(true);
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        // Loads the shop terms page into a dialog; the dialog is shown only after the page
        // finishes loading, while the progress indicator covers the wait.
        terms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showProgress("");

                // Terms URL from the paptapUrl preference, with the business id and express as "1"
                // or "0".
                final String url = String.format("%s/MobileShopTerms.php?bizid=%s&express=%s", AppUtils.getPreference("paptapUrl", that), BizDataManager.AppSettings.BizInfo.getBizId(), express ? "1" : "0");

                LayoutInflater factory = getLayoutInflater();

                // The parent is passed only for layout parameters; the view is not attached to it.
                @SuppressLint("InflateParams") final View aboutPapTapView = factory.inflate(R.layout.mobile_terms, (ViewGroup) findViewById(R.id.container_main), false);


                final AlertDialog dialog = new AlertDialog.Builder(that)
                        .setPositiveButton(getResources().getString(R.string.menu_label_9), null).create();

                // Zero spacing lets the web page fill the dialog.
                dialog.setView(aboutPapTapView, 0, 0, 0, 0);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                // Clearing these flags lets the page's input fields receive focus and open the
                // keyboard.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                WebView web = (WebView) aboutPapTapView.findViewById(R.id.aboutPapTapWV);

                web.setHorizontalScrollBarEnabled(false);
                web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                web.setScrollbarFadingEnabled(false);

                WebSettings settings = web.getSettings();
                settings.setLoadsImagesAutomatically(true);

                settings.setUseWideViewPort(true);
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setAppCacheEnabled(false);
                settings.setJavaScriptEnabled(true);

                // Scripts are on and the cache is bypassed, so each opening fetches the current
                // terms.
                web.loadUrl(url);

                // Starts at 50 percent scale so the wide page fits the dialog.
                web.setInitialScale(50);

                // The listener is set after show because AlertDialog creates its buttons only when
                // shown; before that getButton returns null.
                web.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        dialog.show();

                        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dismissProgress();
                    }
                });
            }
        });


        // Final buy button, themed like the checkout button; validateForm turns it orange and
        // updateSubmitButton restores it.
        TextView ok_buy = (TextView) findViewById(R.id.btn_ok_buy);
        ok_buy.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.ThemeColors.getTextColor())));
        GradientDrawable okbackGround = (GradientDrawable) ok_buy.getBackground().mutate();
        okbackGround.setColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));
        okbackGround.setStroke(1, Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));
        ok_buy.setText(getResources().getString(R.string.menu_label_239).toUpperCase());

        // Hides the keyboard, checks the network and the form, copies the form into the order,
        // saves the customer locally in the background, and then either completes a cash or
        // zero-total order or starts the gateway chain.
        ok_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                // The keyboard is hidden first so error labels and the progress dialog are not
                // covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(_v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                if (!AppUtils.isNetworkConnected(that)) {
                    AppUtils.showToastDefault(that, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    return;
                }

                // validateForm marks every failing field itself, so nothing more is shown here.
                if (!validateForm()) {
                    return;
                }

                // CVV is captured for card and PayPal alike; only the card sale sends it.
                if (!cashRadio.isChecked()) {
                    cvvNumber = cvvEdit.getText().toString();
                }

                // All form values are copied into the order in one pass; getCartTable reads them
                // later from the background thread.
                order.setCustPhone(phoneEdit.getText().toString());
                order.setCustEmail(emailEdit.getText().toString());
                order.setCustName(nameEdit.getText().toString());
                order.setShipName(nameShippingEdit.getText().toString());
                order.setShipAddress1(address1ShippingEdit.getText().toString());
                order.setShipAddress2(address2ShippingEdit.getText().toString());
                order.setShipZip(zipShippingEdit.getText().toString());
                order.setShipCity(cityShippingEdit.getText().toString());
                // The selected row's tag holds the country or state id; when no row view exists
                // yet, the order keeps its earlier value.
                if (countrySpinner.getSelectedView() != null) {
                    order.setShipCountry(countrySpinner.getSelectedView().getTag().toString());
                }
                if (stateSpinner.getSelectedView() != null) {
                    order.setShipState(stateSpinner.getSelectedView().getTag().toString());
                }
                order.setShipPhone(phoneShippingEdit.getText().toString());
                order.setComments(commentsEdit.getText().toString());


                // Progress dialog without cancel; dismissProgress is called by finishOrder,
                // onPaymentResponse and the failure paths.
                progressDialog = ProgressDialog.show(that, "", getResources().getString(R.string.menu_label_258), true, false);

                // Database writes and the gateway calls start off the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (customerId == null) {
                                customerId = DeviceInfo.deviceId;
                            }

                            // An existing customer row is updated with the order's shipping data;
                            // otherwise a new one is inserted from the order.
                            if (customerCursor.getCount() > 0) {
                                CustomerService.updateShippingFromOrder(customerId, order);

                            } else {
                                CustomerService.insertCustomerFromOrder(customerId, order);
                            }


                            // Cash or a zero total needs no gateway: items are serialized and the
                            // summary shown, which in turn sends the order to the server through
                            // getCartTable.
                            if (cashRadio.isChecked() || grandTotal == 0) {
                                buildItemsJson();

                                runOnUiThread(() -> {
                                    showRewardSummary();
                                });

                            } else {
                                // Card and PayPal start with a customer request; the expiry and
                                // card number travel along so onPaymentTokenResponse can use them
                                // later.
                                createCustomer(order.getCustName(), order.getCustEmail(), order.getCustPhone(), dateEdit.getText().toString(), creditEdit.getText().toString());
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            AppUtils.showToastAutoDismiss(that, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error", false);
                        }
                    }
                }).start();
            }

        });

        // Starting choice prefers card, then PayPal, then cash, and sets the label and radio to
        // match.
        if (creditCardEnabled) {
            totalToPayLabel.setText(handleRegistrationResponse("CreditCard"));
            creditCardRadio.setChecked(true);
        } else if (payPalEnabled) {
            totalToPayLabel.setText(handleRegistrationResponse("PayPal"));
            paypalRadio.setChecked(true);
        } else {
            totalToPayLabel.setText(handleRegistrationResponse("Cash"));
            cashRadio.setChecked(true);
        }

        // Counts enabled methods to decide whether the chooser is needed; for example, with PayPal
        // and card on and cash off the count is 2 and only the cash button is hidden.
        int payments_count = 0;
        if (payPalEnabled) payments_count++;
        if (creditCardEnabled) payments_count++;
        if (cashEnabled) payments_count++;

        // With exactly one method the chooser is hidden and that method is forced onto the order
        // and the radios.
        if (payments_count == 1) {
            payTypeLayout.setVisibility(View.GONE);

            // For a lone PayPal method the card entry area is shown and the saved-card row hidden,
            // even though the card fields block stays hidden.
            if (payPalEnabled) {
                secondBlockLayout.setVisibility(View.GONE);
                order.setPaymentMethodType("PayPal");
                ccLayout.setVisibility(View.VISIBLE);
                haveCCLayout.setVisibility(View.GONE);


                creditCardRadio.setChecked(false);
                cashRadio.setChecked(false);
                paypalRadio.setChecked(true);
            }
            if (creditCardEnabled) {
                secondBlockLayout.setVisibility(View.VISIBLE);
                order.setPaymentMethodType("CreditCard");
            }
            if (cashEnabled) {
                secondBlockLayout.setVisibility(View.GONE);
                order.setPaymentMethodType("Cash");
                ccLayout.setVisibility(View.VISIBLE);
                haveCCLayout.setVisibility(View.GONE);

                creditCardRadio.setChecked(false);
                paypalRadio.setChecked(false);
                cashRadio.setChecked(true);
            }

        } else {
            // With several methods, each disabled one loses its button and the order takes the
            // method whose radio is checked.
            if (!payPalEnabled) {
                paypalButton.setVisibility(View.GONE);
            } else {
                if (paypalRadio.isChecked()) {
                    order.setPaymentMethodType("PayPal");
                }
            }

            if (!creditCardEnabled) {
                ccButton.setVisibility(View.GONE);

                secondBlockLayout.setVisibility(View.GONE);
                haveCCLayout.setVisibility(View.GONE);
            } else {
                if (creditCardRadio.isChecked()) {
                    order.setPaymentMethodType("CreditCard");
                }
            }

            if (!cashEnabled) {
                cashButton.setVisibility(View.GONE);
            } else {
                if (cashRadio.isChecked()) {
                    order.setPaymentMethodType("Cash");
                }
            }
        }

        // Paying an existing order hides back-to-shopping and the email and phone fields, matching
        // validateForm, which checks email only for new orders.
        if (orderData != null) {
            findViewById(R.id.backShoppingBtnWrapper).setVisibility(View.GONE);
            findViewById(R.id.emailWrapper).setVisibility(View.GONE);
            findViewById(R.id.phoneWrapper).setVisibility(View.GONE);
        }

        dismissProgress();

    }


    /**
     * Despite its name, builds the text of the total-to-pay label: intro string, total with two
     * decimals and the currency, connector string, and the method name; "Free" gives only the
     * complete-purchase string and unknown types give "".
     */
    public String handleRegistrationResponse(String paymentType) {
        String container = "";


        switch (paymentType) {
            case "CreditCard":
                // Needs order.getTotal to hold a number; populateProductRows sets it before the
                // first call. Example: total "12.50" and currency "USD" give "<intro> 12.50 USD
                // <connector> <card>".
                container = String.format("%s %s %s %s", getResources().getString(R.string.menu_label_250), String.format("%.2f %s", Float.parseFloat(order.getTotal()), currencyCode), getResources().getString(R.string.menu_label_271), getResources().getString(R.string.menu_label_246));
                break;
            case "Cash":
                container = String.format("%s %s %s %s", getResources().getString(R.string.menu_label_250), String.format("%.2f %s", Float.parseFloat(order.getTotal()), currencyCode), getResources().getString(R.string.menu_label_271), getResources().getString(R.string.cash_on_delivery));
                break;
            case "PayPal":

                container = String.format("%s %s %s %s", getResources().getString(R.string.menu_label_250), String.format("%.2f %s", Float.parseFloat(order.getTotal()), currencyCode), getResources().getString(R.string.menu_label_271), "PayPal");
                break;
            // Used by updateTotals when the grand total is zero.
            case "Free":

                container = getString(R.string.complete_purchase);
                break;
        }

        return container;
    }


    /**
     * Rebuilds every product row from cartItems and adds each row's price times quantity to
     * subTotal; callers reset subTotal first, since this method only adds to it.
     */
    private void populateProductRows() {
        productsLayout = (LinearLayout) findViewById(R.id.productsLayout);
        clearLayout(productsLayout);
        LayoutInflater inflater;

        final TextView subTotalLabel = (TextView) findViewById(R.id.subTotalLabel);
        final TextView subTotalLabel2 = (TextView) findViewById(R.id.subTotalLabel2);

        final TextView taxLabel = (TextView) findViewById(R.id.taxLabel);
        final TextView taxLabel2 = (TextView) findViewById(R.id.taxLabel2);

        final TextView totalLabel = (TextView) findViewById(R.id.totalLabel);
        final TextView totalLabel2 = (TextView) findViewById(R.id.totalLabel2);


        TextView taxShippingStatus = (TextView) findViewById(R.id.taxShippingStatus);
        taxShippingStatus.setText(String.format("(%s)", getResources().getString(R.string.menu_label_384)));


        // Express payment of an existing order starts from that order's subtotal and VAT; the loop
        // below still adds any cart rows to it.
        if (express && orderData != null) {
            subTotal = Float.valueOf(orderData.getSubTotal());
            taxAmount = Float.valueOf(orderData.getVat());
            grandTotal = subTotal + taxAmount;
        }


        // With nothing left to show, the screen closes with 620 for a booking or 626 otherwise.
        if (cartItems.size() == 0 && express == false) {

            if (booking) {
                this.setResult(620, null);
            } else {
                setResult(626, null);
            }

            this.finish();

        } else {


            final ActionPopUp that = this;


            for (int i = 0, n = cartItems.size(); i < n; i++) {

                final PTProductObject object = cartItems.get(i);
                View v;

                // Existing orders use the request row layout with a unit-price line; new orders
                // use the product row layout.
                if (orderData != null) {
                    inflater = getLayoutInflater();
                    @SuppressLint("InflateParams") View viewc = inflater.inflate(R.layout.layout_shop_request, (ViewGroup) findViewById(R.id.container_main), false);

                    TextView qtyLabel = (TextView) viewc.findViewById(R.id.qtyLabel);
                    TextView txtPrice = (TextView) viewc.findViewById(R.id.txtPrice);
                    TextView totalTxtPrice = (TextView) viewc.findViewById(R.id.totalTxtPrice);
                    txtPrice.setText(String.format("%s:", getResources().getString(R.string.menu_label_306)));
                    totalTxtPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(object.getPrice()), object.getCurency()));
                    qtyLabel.setText(object.getQuantity());
                    v = viewc;
                } else {
                    inflater = getLayoutInflater();
                    @SuppressLint("InflateParams") View viewc = inflater.inflate(R.layout.layout_shop_product, (ViewGroup) findViewById(R.id.container_main), false);
                    v = viewc;
                }
                // The item type tag is kept on the row view itself.
                v.setTag(object.getItemType());

                // Type "3" rows hide quantity controls, retitle the shipping step and the back
                // button, and switch the screen into booking mode, which changes getCartTable_id
                // from here on.
                if (object.getItemType().equals("3")) {
                    v.findViewById(R.id.quantityLayout).setVisibility(View.GONE);
                    findViewById(R.id.taxShippingStatus).setVisibility(View.GONE);

                    TextView txtShipping = (TextView) findViewById(R.id.txtShipping);
                    txtShipping.setText(String.format("2. %s", getResources().getString(R.string.menu_label_86)));

                    TextView backShoppingBtn = (TextView) findViewById(R.id.backShoppingBtn);
                    backShoppingBtn.setText(getResources().getString(R.string.menu_label_60));
                    booking = true;
                }


                final ImageView productImage = (ImageView) v.findViewById(R.id.productsImage);
                // Full URLs are loaded directly; other values are file names shown from the
                // business image folder at 43x27; an empty value shows the default avatar.
                if (!object.getProductImageUrl().isEmpty()) {
                    if (object.getProductImageUrl().startsWith("http")) {
                        productImage.setTag(object.getProductImageUrl());
                        imageLoader.loadUrl(object.getProductImageUrl(), that, productImage);
                    } else {
                        imageLoader.displayImageForced(object.getProductImageUrl(), that, productImage,
                                String.format("bizImages/%s", BizDataManager.AppSettings.BizInfo.getBizId()), 43, 27, true);
                    }

                } else {
                    productImage.setImageResource(R.drawable.avatar);
                }


                final TextView qtyLabel = (TextView) v.findViewById(R.id.qtyLabel);
                qtyLabel.setText(object.getQuantity());
                final TextView txtProductName = (TextView) v.findViewById(R.id.txtProductName);
                txtProductName.setText(AppUtils.unescapeQuotes(object.getProductName()));
                final TextView txtVariations = (TextView) v.findViewById(R.id.txtVariations);


                // Variations stored as ", "-separated text are shown one per line.
                txtVariations.setText(AppUtils.unescapeQuotes(object.getVariationValues()).replaceAll(", ", System.getProperty("line.separator")));
                txtVariations.setMovementMethod(new ScrollingMovementMethod());
                // Touching the variations text stops the page from taking the gesture so this text
                // can scroll; the page's own touch listener clears the flag.
                txtVariations.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mainScroll.requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });


                TextView txtQuantity = (TextView) v.findViewById(R.id.txtQuantity);
                txtQuantity.setText(String.format("%s:", getResources().getString(R.string.menu_label_307)));
                final TextView totalUnitPrice = (TextView) v.findViewById(R.id.totalUnitPrice);
                // Row total is quantity times unit price in English number format, so it always
                // uses a decimal point.
                totalUnitPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(object.getQuantity()) * Float.parseFloat(object.getPrice()), object.getCurency()));

                RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.plusLayout);
                // Both +/- layouts carry the item, so changeQuantity reads the current quantity
                // from the tapped view's tag.
                rl.setTag(object);
                RelativeLayout ll = (RelativeLayout) v.findViewById(R.id.minusLayout);
                ll.setTag(object);

                // At quantity 1 the minus control is dimmed, since changeQuantity will not go
                // below 1.
                if (object.getQuantity().equals("1")) {
                    ll.findViewById(R.id.minusView).setBackgroundColor(that.getResources().getColor(R.color.adminGreenAlpha));
                }

                final View productRow = v;

                final QuantityListener listener = new QuantityListener(that, productRow, qtyLabel, totalUnitPrice, object);

                // Rows holding a reward get no quantity listeners and both controls dimmed,
                // because the reward fixes the row's price and quantity.
                if (object.getRewardId() == null || object.getRewardId().equals("")) {
                    rl.setOnClickListener(listener);
                    ll.setOnClickListener(listener);
                } else {
                    v.findViewById(R.id.minusView).setBackgroundColor(that.getResources().getColor(R.color.adminGreenAlpha));
                    v.findViewById(R.id.plusView).setBackgroundColor(that.getResources().getColor(R.color.adminGreenAlpha));

                }


                TextView txtSubTotal = (TextView) v.findViewById(R.id.txtSubTotal);
                txtSubTotal.setText(String.format("%s:", getResources().getString(R.string.menu_label_241)));

                // Example: quantity "2" at price "9.99" adds 19.98 to subTotal.
                subTotal += Float.parseFloat(object.getQuantity()) * Float.parseFloat(object.getPrice());

                // One item needing shipment is enough to require the shipping step for the whole
                // order.
                if (object.getNeedsShipment().equals("1")) {
                    requiresShipping = true;
                }

                TextView txtBilling = (TextView) findViewById(R.id.txtBilling);

                // The billing step is number 3 when a shipping step comes before it, else 2.
                if (requiresShipping) {
                    txtBilling.setText(String.format("3. %s", getResources().getString(R.string.menu_label_309)));
                } else {
                    txtBilling.setText(String.format("2. %s", getResources().getString(R.string.menu_label_309)));
                }

                final TextView saleTextView = (TextView) v.findViewById(R.id.saleTextView);

                // The sale badge is prepared here and then hidden below unless the item is
                // discounted.
                saleTextView.setVisibility(View.VISIBLE);
                saleTextView.setTextColor(Color.WHITE);
                saleTextView.setBackgroundColor(Color.RED);
                saleTextView.setText(getResources().getString(R.string.menu_label_394));


                float price_1 = 0;
                if (!object.getOriginalPrice().isEmpty()) {
                    price_1 = Float.parseFloat(object.getOriginalPrice());
                }


                float price_2 = 0;
                if (!object.getOriginalCartPrice().isEmpty()) {
                    price_2 = Float.parseFloat(object.getOriginalCartPrice());
                }


                float price = Float.parseFloat(object.getPrice());


                // Discounted means below a non-zero original price or below a non-zero original
                // cart price; for example price 8 with original 10 shows the badge.
                if ((price < price_1 && price_1 != 0.0f) || (price < price_2 && price_2 != 0.0f)) {
                    saleTextView.setVisibility(View.VISIBLE);
                } else {
                    saleTextView.setVisibility(View.GONE);
                }


                TextView btnDelete = (TextView) v.findViewById(R.id.btnDelete);
                btnDelete.setText(getResources().getString(R.string.menu_label_385));
                btnDelete.setTag(object);
                // Deletes the row's cart record, releases any reward the row held so it can be
                // chosen again, then animates the row away.
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final PTProductObject obj = (PTProductObject) v.getTag();
                        // The database delete runs on its own thread while the row animation
                        // starts at once.
                        new Thread(() -> StoreOrderApi.deleteCartItems(getCartTable_id(), obj.getCartId())).start();

                        // Rewards are grouped by record id; only the reward whose card id matches
                        // this row's reward id is released.
                        ArrayList<PTLoyaltyObject> rewards_list = BizDataManager.AppSettings.rewardsMap.get(object.getRecordId());
                        if (rewards_list != null) {
                            final int rewardNumber = rewards_list.size();
                            for (int r = 0; r < rewardNumber; r++) {

                                PTLoyaltyObject reward = rewards_list.get(r);
                                if (reward.getCardId().equals(object.getRewardId())) {
                                    reward.setSelected(false);
                                    LoyaltyUtil.setSelected(reward.getCardId(), false);
                                }
                            }
                        }


                        // removeProductRow takes the item out of cartItems and recalculates totals
                        // once the animation ends.
                        removeProductRow(productRow, obj);
                    }
                });


                final TextView btnReward = (TextView) v.findViewById(R.id.btnReward);


                // A row without a reward shows the reward button only when the item has rewards
                // and at least one is still unselected.
                if (object.getRewardId() == null || object.getRewardId().equals("")) {


                    // containsKey is checked first, which allRewardsRedeemed needs because it
                    // reads the list without a null check.
                    if (!BizDataManager.AppSettings.rewardsMap.containsKey(object.getRecordId())
                            || allRewardsRedeemed(object.getRecordId())) {
                        btnReward.setVisibility(View.GONE);
                    } else {


                        btnReward.setOnClickListener(v1 -> {


                            openPopupAnimated("");
                            // The row's position in cartItems is what onRewardChosen receives, so
                            // the list must not be reordered while the popup is open.
                            LoyaltyPopupView.showRewardPopup(that, BizDataManager.AppSettings.rewardsMap.get(object.getRecordId()), that, cartItems.indexOf(object));
                        });
                    }
                } else {


                    if (object.getRewardId() != null && !object.getRewardId().equals("")) {


                        btnReward.setText(R.string.cancel_reward);
                        v.findViewById(R.id.rewardLayout).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.newTotalLayout).setVisibility(View.VISIBLE);


                        // Shows the reward price times quantity next to the original cart price
                        // times quantity, struck through.
                        TextView newTotalUnitPrice = (TextView) v.findViewById(R.id.newTotalUnitPrice);
                        newTotalUnitPrice.setText(String.format("%.2f %s", Float.valueOf(object.getPrice()) * Float.valueOf(object.getQuantity()), currencyCode));


                        TextView totalUnitPriceDisc = (TextView) v.findViewById(R.id.totalUnitPrice);
                        // Requires a numeric original cart price, which reward rows carry because
                        // setting a reward stores the previous price as original.
                        totalUnitPriceDisc.setText(String.format("%.2f %s", Float.valueOf(object.getOriginalCartPrice()) * Float.valueOf(object.getQuantity()), currencyCode));
                        totalUnitPriceDisc.setTextColor(ContextCompat.getColor(that, R.color.purchaceLabelGray));
                        totalUnitPriceDisc.setPaintFlags(totalUnitPriceDisc.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


                        String rewardValue;

                        // A "discount" reward reads as "<number>% <discount>"; other types read as
                        // the number followed by the units label.
                        if (object.getConnectedReward().getRewardType().equals("discount")) {
                            rewardValue = object.getConnectedReward().getRewardNumber() + "% " + getResources().getString(R.string.discount);
                        } else {
                            rewardValue = object.getConnectedReward().getRewardNumber() + "  " + getResources().getString(R.string.menu_label_270);
                        }
                        ((TextView) v.findViewById(R.id.rewardValueTextView)).setText(rewardValue);


                        final View rewardRow = v;
                        // Cancelling a reward releases it, then either merges a split row back
                        // into its parent or restores the row's original price, and rebuilds the
                        // cart.
                        btnReward.setOnClickListener(v12 -> {

                            ArrayList<PTLoyaltyObject> rewards_list = BizDataManager.AppSettings.rewardsMap.get(object.getRecordId());
                            if (rewards_list != null) {
                                final int rewardNumber = rewards_list.size();
                                for (int r = 0; r < rewardNumber; r++) {

                                    PTLoyaltyObject reward = rewards_list.get(r);
                                    if (reward.getCardId().equals(object.getRewardId())) {
                                        reward.setSelected(false);
                                        LoyaltyUtil.setSelected(reward.getCardId(), false);
                                    }
                                }
                            }


                            // A reward row split from another row is merged back into it
                            if (object.getParentId() != null && !object.getParentId().equals("")) {

                                // Example: parent quantity 3 in the table plus this row's 1 gives
                                // 4; the parent is updated in the list and the table, and this row
                                // is deleted.
                                int quantity = StoreOrderApi.cartQuantity(getCartTable_id(), object.getParentId());
                                quantity += Integer.valueOf(object.getQuantity());

                                // The in-memory parent is updated too, so the list matches the
                                // table before the rebuild.
                                for (int j = 0; j < cartItems.size(); j++) {
                                    if (object.getParentId().equals(cartItems.get(j).getCartId())) {
                                        cartItems.get(j).setQuantity(quantity + "");
                                        break;
                                    }
                                }

                                StoreOrderApi.updateCartQuantity(getCartTable_id(), object.getParentId(), "" + quantity);
                                object.setRewardId("");

                                object.setConnectedReward((PTLoyaltyObject) null);
                                // The split row's cart record is deleted before the animation; the
                                // list entry and view go when it ends.
                                StoreOrderApi.deleteCartItems(getCartTable_id(), object.getCartId());


                                // Removal waits for the collapse animation so the row visibly
                                // closes before the cart is rebuilt.
                                AppUtils.collapseViewAnimated(rewardRow, new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        cartItems.remove(object);
                                        productsLayout.removeView(rewardRow);
                                        refreshCart();

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                return;
                            }


                            // A row that was not split keeps its record and gets its original
                            // price back, with the reward id cleared in the table and in memory.
                            StoreOrderApi.updateCartPrice(getCartTable_id(), object.getCartId(), object.getOriginalCartPrice());
                            object.setRewardId("");

                            object.setConnectedReward((PTLoyaltyObject) null);

                            object.setPrice(object.getOriginalCartPrice());

                            // The table's reward id is cleared as well, so a reload does not
                            // reconnect the reward.
                            StoreOrderApi.setRewardId(getCartTable_id(), object.getCartId(), "");
                            refreshCart();


                        });
                    }
                }


                // Booking rows offer an add-to-calendar switch whose value is returned with the
                // booking result.
                if (booking) {
                    v.findViewById(R.id.addToCalenderLayout).setVisibility(View.VISIBLE);

                    Switch addToCalenderSwitch = (Switch) v.findViewById(R.id.addToCalenderSwitch);
                    addToCalenderSwitch.setOnCheckedChangeListener((buttonView2, isChecked) -> addToCalendar = isChecked);


                }

                productsLayout.addView(v);

            }


            subTotalLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_241)));
            subTotalLabel2.setText(String.format("%s:", getResources().getString(R.string.menu_label_241)));


            // Stored in English format so it parses back with parseFloat and is sent as-is.
            order.setSubTotal(String.format(Locale.ENGLISH, "%.2f", subTotal));

            taxLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_242)));
            taxLabel2.setText(String.format("%s:", getResources().getString(R.string.menu_label_242)));


            // Provisional VAT on the subtotal alone: subtotal 100 at rate 17 gives "17.00";
            // updateAmounts and updateTotals later include the discount and shipping.
            order.setVat(String.format(Locale.ENGLISH, "%.2f", (subTotal / 100 * Float.parseFloat(BizDataManager.AppSettings.getTaxRate()))));


            totalLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_243)));

            totalLabel2.setText(String.format("%s:", getResources().getString(R.string.menu_label_243)));

            // Computes discount, tax and total and writes them into the summary views.
            updateAmounts();


            // Rewrites the order total as subtotal plus tax minus membership discount, without
            // shipping; updateTotals writes the figure that includes shipping.
            order.setTotal(String.format(Locale.ENGLISH, "%.2f", subTotal + taxAmount - membershipDiscount));

            // After a row removal, the checked shipping option's id is remembered and shipping is
            // requested again for the reduced item list.
            if (shippingRefresh) {
                RadioGroup rb = (RadioGroup) findViewById(R.id.radioGroupBox);
                if (rb.getChildCount() > 0) {
                    final int checkedRadioButtonId = rb.getCheckedRadioButtonId();
                    // Option radios get their list index as id, so the checked child's index
                    // equals its position in the options array.
                    int curId = rb.indexOfChild(findViewById(checkedRadioButtonId));

                    try {
                        selectedShippingId = ((JSONObject) shippingOptions.get(curId)).getString("id");
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                // Items are serialized before loadTax because the shipping request sends them.
                buildItemsJson();
                loadTax();
            }
        }
        // An existing order has no pending tax or shipping note.
        if (orderData != null) {
            taxShippingStatus.setVisibility(View.GONE);
        }


    }


    /**
     * Changes a row's quantity by one, going by the tapped layout's first child text ("+" or "-");
     * it adjusts subTotal by one unit price, refreshes the row and totals, and saves the quantity
     * to the cart table.
     */
    final void changeQuantity(View productRow, TextView quantity, TextView totalUnitPrice, PTProductObject object, View v) {
        if (v instanceof RelativeLayout) {
            RelativeLayout rl = (RelativeLayout) v;
            TextView view = (TextView) rl.getChildAt(0);
            int newQuantity = -1;
            PTProductObject tObject = (PTProductObject) rl.getTag();

            // newQuantity stays -1 when nothing should change, such as "-" at quantity 1, and then
            // the update block below is skipped.
            switch (view.getText().toString()) {
                case "+":
                    // Leaving quantity 1 un-dims the minus control.
                    if (tObject.getQuantity().equals("1")) {
                        productRow.findViewById(R.id.minusView).setBackgroundColor(getResources().getColor(R.color.adminGreen));
                    }
                    newQuantity = Integer.parseInt(tObject.getQuantity()) + 1;
                    addToSubTotal(Float.parseFloat(tObject.getPrice()));

                    break;


                case "-":
                    // Example: quantity "2" at price 5 with "-" gives 1, subtracts 5 from
                    // subTotal, and dims the label.
                    if (!tObject.getQuantity().equals("1")) {
                        newQuantity = Integer.parseInt(tObject.getQuantity()) - 1;
                        addToSubTotal(-Float.parseFloat(tObject.getPrice()));

                        if (newQuantity == 1) {
                            view.setBackgroundColor(getResources().getColor(R.color.adminGreenAlpha));
                        }
                        break;


                    }

            }

            // Example: quantity 2 at price 5 with "+" becomes 3 and the row total shows 15.00.
            if (newQuantity != -1) {
                tObject.setQuantity("" + newQuantity);
                quantity.setText(tObject.getQuantity());
                totalUnitPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(object.getQuantity()) * Float.parseFloat(object.getPrice()), object.getCurency()));
                updateAmounts();

                // The quantity is written to the table of the current mode.
                if (booking) {
                    StoreOrderApi.updateCartQuantity("tbl_cart_booking", tObject.getCartId(), tObject.getQuantity());

                } else {

                    StoreOrderApi.updateCartQuantity("tbl_cart", tObject.getCartId(), tObject.getQuantity());
                }
            }
        }


    }


    /**
     * Switches to the confirmation view after a completed payment or cash order: shows the
     * thank-you texts, hides the form, sets up the close button's results, clears the regular cart
     * for new orders, and sends the order to the server.
     */
    public void showRewardSummary() {
        final ActionPopUp that = this;

        LinearLayout okLayout = (LinearLayout) findViewById(R.id.okLayout);
        okLayout.setVisibility(View.VISIBLE);

        // The summary is expanded so the purchased items stay visible under the confirmation.
        AppUtils.expandView((RelativeLayout) findViewById(R.id.summeryCollaps));
        ((LinearLayout) findViewById(R.id.finishButtonLayout)).setVisibility(View.VISIBLE);


        TextView itsWorsBlack = (TextView) findViewById(R.id.itsworsblack);
        TextView itsWorsGreen = (TextView) findViewById(R.id.itsworsgreen);

        TextView congratulation1 = (TextView) findViewById(R.id.congratulation1);
        TextView congratulation2 = (TextView) findViewById(R.id.congratulation2);


        itsWorsBlack.setText(getResources().getString(R.string.menu_label_259));
        itsWorsGreen.setText(getResources().getString(R.string.menu_label_260));

        congratulation1.setText(getResources().getString(R.string.menu_label_261));

        congratulation2.setText(getResources().getString(R.string.menu_label_262));


        // Saves "1" under the requestPayd preference.
        AppUtils.saveStringPreference("requestPayd", "1", that);
        findViewById(R.id.close_billing_ok).setVisibility(View.GONE);


        ((LinearLayout) findViewById(R.id.firstBlockLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.ccppLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.buttonLayout)).setVisibility(View.GONE);

        ((LinearLayout) findViewById(R.id.commentsLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.termsLayout)).setVisibility(View.GONE);

        ((LinearLayout) findViewById(R.id.shippingLayout)).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.billingHeaderLayout)).setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.close_congratulation)).setOnClickListener(new View.OnClickListener() {

            // Closing returns result 620 with the calendar flag, order id and comment for a
            // booking, and 626 otherwise; this replaces the result set earlier by finishOrder.
            @Override
            public void onClick(View v5) {

                if (booking) {
                    Intent bookingData = new Intent();
                    bookingData.putExtra("addToCalender", addToCalendar);
                    if (orderId != null) {
                        bookingData.putExtra("order_id", orderId);
                    } else {
                        bookingData.putExtra("order_id", "");
                    }

                    bookingData.putExtra("comment", order.getComments());


                    that.setResult(620, bookingData);
                } else {
                    setResult(626, null);
                }

                that.finish();
            }
        });


        findViewById(R.id.subTotalLayout2).setVisibility(View.GONE);
        findViewById(R.id.arrow_summery).setVisibility(View.GONE);


        for (int i = 0; i < productsLayout.getChildCount(); i++) {
            View childAt = productsLayout.getChildAt(i);
            childAt.findViewById(R.id.btnDelete).setVisibility(View.GONE);
        }

        // Only new non-booking orders clear tbl_cart here; itemsJson was built before this point,
        // so the order sent next still lists the items.
        if (orderData == null && !booking) new DatabaseHelper(this).execSQL("delete from tbl_cart");

        // Sends the order record to the server; itemsJson must already exist, built by
        // buildItemsJson on the cash path or by openPayment on the gateway path.
        getCartTable();
    }


    /**
     * Shows the PayPal page from redirectUrl in place of the form and watches for the return page
     * whose status parameter decides between cancel and commit.
     */
    public void showWebPayment() {
        final ActionPopUp that = this;
        final WebView browser = (WebView) findViewById(R.id.browser);
        browser.setVisibility(View.VISIBLE);
        // The browser takes the ScrollView's place; both are swapped back on cancel or in
        // onSaleResponse.
        mainScroll.setVisibility(View.GONE);


        browser.setHorizontalScrollBarEnabled(false);
        browser.setVerticalScrollBarEnabled(true);
        browser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        browser.setScrollbarFadingEnabled(false);

        WebSettings settings = browser.getSettings();

        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);

        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);

        browser.loadUrl(redirectUrl);
        browser.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String urlNewString, Bitmap bitmap) {
                // The return URL contains verify_sale.php because processPayment put that page
                // into the authorize request.
                if (urlNewString.contains("verify_sale.php")) {

                    Uri intentUri = Uri.parse(urlNewString);


                    String status = intentUri.getQueryParameter("status");

                    // Status "-1" shows a dialog whose only button closes the screen; any other
                    // status commits the payment.
                    if (status.equals("-1")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(that);
                        builder.setTitle(getResources().getString(R.string.menu_label_272));

                        builder.setCancelable(false);
                        builder.setMessage(getResources().getString(R.string.menu_label_273));

                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                that.finish();
                            }
                        });
                        browser.setVisibility(View.GONE);
                        mainScroll.setVisibility(View.VISIBLE);
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    } else {
                        // The commit request is built and started off the UI thread.
                        new Thread(new Runnable() {
                            public void run() {
                                // Each commit carries a new unique transaction id together with
                                // the payment token.
                                String uniqueId = UniqueTransactionId.generateId();
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("command", "commitPayment");
                                    json.put("paymentToken", paymentToken);
                                    json.put("uniqueTransactionID", uniqueId);

                                    final String request = json.toString();


                                    // Key 631 sends the reply to onSaleResponse.
                                    new ZoozAsync(that::onResult, 631).execute(request);
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }).start();

                    }
                }
            }
        });
    }


    /**
     * Handles the commit reply: status "0" counts as paid; otherwise the gateway's error text is
     * kept, and in both cases the web page is swapped back for the form.
     */
    public void onSaleResponse(JSONObject saleResult) {

        try {
            // The whole reply is kept for getCartTable, which reads the reconciliation and capture
            // codes from it.
            paymentSuccess = saleResult.get("responseStatus").toString().equals("0");

            this.paymentResponse = saleResult;
            if (!saleResult.get("responseStatus").toString().equals("0")) {
                JSONObject error = (JSONObject) saleResult.get("responseObject");

                errorMessage2 = error.get("errorDescription").toString();
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }


        // The form is shown again on success and on failure alike.
        WebView browser = (WebView) findViewById(R.id.browser);
        browser.setVisibility(View.GONE);
        mainScroll.setVisibility(View.VISIBLE);


        // Success records the method as "PayPal" and shows the summary; failure shows the
        // gateway's error in a toast.
        if (paymentSuccess) {
            AppUtils.saveStringPreference("requestPaydType", "PayPal", this);
            showRewardSummary();
        } else {
            AppUtils.showToastAutoDismiss(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), errorMessage2, "error", false);
        }

    }


    /**
     * Records the finished order locally: saves coupons, inserts the order record for new orders,
     * links the cart rows to the order, sets the result, and closes the screen when asked.
     */
    private void finishOrder(boolean changeActivity) {


        dbHelper = new DatabaseHelper(this);

        // Items of type "1" are stored as coupons.
        for (int i = 0; i < cartItems.size(); i++) {
            PTProductObject object = cartItems.get(i);

            if (object.getItemType().equals("1")) {
                CouponManager.insertCoupon(object);
            }
        }

        // Existing orders already have a local record, so only new ones are inserted, using the
        // server's order id and the item list.
        if (orderData == null) {
            StoreOrderApi.insertOrderRecord(order, orderId, itemsJson.toString());
        }

        dismissProgress();


        // The cart rows of the current mode are linked to the order.
        if (booking) {
            StoreOrderApi.linkCartToOrder("tbl_cart_booking");

            Intent bookingData = new Intent();
            bookingData.putExtra("addToCalender", addToCalendar);

            if (orderId != null) {
                bookingData.putExtra("order_id", orderId);
            } else {
                bookingData.putExtra("order_id", "");
            }

            bookingData.putExtra("comment", order.getComments());

            // The booking result carries the calendar flag, the order id (empty when null) and the
            // comment.
            setResult(620, bookingData);

        } else {
            StoreOrderApi.linkCartToOrder("tbl_cart");
            // Regular orders return 627; the summary's close button later replaces it with 626.
            setResult(627, null);
        }

        // Called with false from onResult, so the screen stays on the summary until the user
        // closes it.
        if (changeActivity) {
            finish();
        }
    }

    /**
     * Despite its name, sends the finished order to the server: it saves the card settings, builds
     * a map of every order field plus gateway codes, and posts it with customer and business
     * headers; onResult handles the reply.
     */
    private void getCartTable() {


        // The device id is used as the customer id for the order, whatever "cust_id" supplied.
        customerId = DeviceInfo.deviceId;

        // Stores the card's last four digits and the method type.
        StoreOrderApi.saveCardSettings(order.getPaymentMethodLast4Digits(), order.getPaymentMethodType());

        new Thread(new Runnable() {
            public void run() {
                try {
                    // stringMap is a field shared with createCustomer; this run replaces it with a
                    // fresh map.
                    stringMap = new HashMap<>();
                    try {

                        order.setCurrency(currencyCode);

                        stringMap.put("reconciliationId", "");
                        stringMap.put("amount", order.getTotal());
                        stringMap.put("subTotal", order.getSubTotal());
                        stringMap.put("tax", order.getVat());
                        stringMap.put("shipCountry", order.getShipCountry());
                        stringMap.put("shipState", order.getShipState());

                        stringMap.put("shipCity", order.getShipCity());
                        stringMap.put("shipLine1", order.getShipAddress1());
                        stringMap.put("shipLine2", order.getShipAddress2());

                        stringMap.put("shipZip", order.getShipZip());
                        stringMap.put("shipName", order.getShipName());
                        stringMap.put("shipPhone", order.getShipPhone());
                        stringMap.put("comments", order.getComments());

                        stringMap.put("currency", currencyCode);
                        stringMap.put("paymentMethodType", order.getPaymentMethodType());
                        stringMap.put("paymentMethodLastDigits", order.getPaymentMethodLast4Digits());
                        // The CVV is sent empty; only the gateway sale command ever receives it.
                        stringMap.put("cvvNumber", "");
                        stringMap.put("ipAddress", ipAddress);

                        stringMap.put("phone", order.getCustPhone());
                        stringMap.put("email", order.getCustEmail());
                        stringMap.put("name", order.getCustName());
                        stringMap.put("items", itemsJson.toString());
                        stringMap.put("shipMethodId", order.getShippingTypeId());
                        stringMap.put("shipMethodPrice", order.getShippingPrice());
                        stringMap.put("membershipDiscount", order.getMemberShipDiscountAmount());


                        // Non-cash orders add gateway codes from the last reply's responseObject,
                        // using "" when a code is absent.
                        if (!order.getPaymentMethodType().equals("Cash")) {
                            stringMap.put("captureCode", ((JSONObject) paymentResponse.get("responseObject")).has("captureCode") ? ((JSONObject) paymentResponse.get("responseObject")).get("captureCode").toString() : "");
                            stringMap.put("processorReferenceId", ((JSONObject) paymentResponse.get("responseObject")).has("authorizationCode") ? ((JSONObject) paymentResponse.get("responseObject")).get("authorizationCode").toString() : "");

                            // PayPal orders send the reconciliation id as their method token; card
                            // orders send the token from onSuccess.
                            if (order.getPaymentMethodType().equals("PayPal")) {
                                stringMap.put("paymentMethodToken", ((JSONObject) paymentResponse.get("responseObject")).has("reconciliationId") ? ((JSONObject) paymentResponse.get("responseObject")).get("reconciliationId").toString() : "");
                            } else {
                                stringMap.put("paymentMethodToken", paymentMethodToken);
                            }
                        }


                        // Existing orders are identified by their server id; new ones send an
                        // empty id.
                        if (orderData != null) {
                            stringMap.put("orderId", orderData.getOrderServerID());
                        } else {
                            stringMap.put("orderId", "");
                        }


                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    // Country of the primary locale, read through getLocales on API 24 and later.
                    final String countryCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0).getCountry() : getResources().getConfiguration().locale.getCountry();


                    // Headers name the customer and business; mapToEncodedJson combines them with
                    // the field map.
                    JSONObject jsonHeaders = new JSONObject();
                    jsonHeaders.put("customerID", customerId);
                    jsonHeaders.put("bizid", BizDataManager.AppSettings.BizInfo.getBizId());

                    showProgress("");
                    // The encoded query also carries the locale's country code.
                    StoreOrderApi.setCustomerOrder(ActionPopUp.this::onResult, DeviceInfo.toQueryString(AppUtils.mapToEncodedJson(stringMap, jsonHeaders), countryCode, "", ""));
                } catch (Exception e) {
                    AppUtils.showToastAutoDismiss(ActionPopUp.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error", false);
                    dismissProgress();
                }
            }
        }).

                start();


    }


    private void clearLayout(LinearLayout layout) {
        layout.removeAllViews();
    }

    /**
     * Resets every payment-form label and field tint, then re-marks each failing check in orange;
     * all checks run, so every problem is shown at once, and any failure also turns the buy button
     * orange.
     */
    private boolean validateForm() {

        final TextView emailLabel = (TextView) findViewById(R.id.emailLabel);
        final EditText emailEdit = (EditText) findViewById(R.id.emailEdit);
        final TextView phoneLabel = (TextView) findViewById(R.id.phoneLabel);
        final EditText phoneEdit = (EditText) findViewById(R.id.phoneEdit);

        final TextView creditLabel = (TextView) findViewById(R.id.creditLabel);
        final EditText creditEdit = (EditText) findViewById(R.id.creditEdit);

        final TextView nameLabel = (TextView) findViewById(R.id.nameLabel);
        final EditText nameEdit = (EditText) findViewById(R.id.nameEdit);

        final TextView dateLabel = (TextView) findViewById(R.id.dateLabel);
        final EditText dateEdit = (EditText) findViewById(R.id.dateEdit);

        final TextView cvvLabel = (TextView) findViewById(R.id.cvvLabel);
        final EditText cvvEdit = (EditText) findViewById(R.id.cvvEdit);

        final TextView termsLabel = (TextView) findViewById(R.id.termsLabel);

        final CheckBox termsCheckBox = (CheckBox) findViewById(R.id.termsCheckBox);

        // Starts true and only ever becomes false.
        boolean result = true;

        emailLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        emailLabel.setText(getResources().getString(R.string.menu_label_37));


        phoneLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        phoneEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        phoneLabel.setText(getResources().getString(R.string.menu_label_245));


        creditLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        creditEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        creditLabel.setText(getResources().getString(R.string.menu_label_246));

        nameLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        nameEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        nameLabel.setText(getResources().getString(R.string.menu_label_247));


        dateLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        dateEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        cvvLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);


        termsLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));


        // Shipping is checked only for non-booking orders that need shipment; the assignment is
        // fine because result is still true here.
        if (!booking && requiresShipping) {
            result = validateShipping();
        }

        // Unticked terms fail the form and colour the terms label.
        if (!termsCheckBox.isChecked()) {
            termsLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            result = false;
        }


        // Email is required and must be valid only for new orders, since existing orders hide the
        // email field.
        if (orderData == null) {


            if (emailEdit.getText().toString().equals("")) {
                emailLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
                emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);

                emailLabel.setVisibility(View.VISIBLE);


                emailLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_37), getResources().getString(R.string.menu_label_107)));
                result = false;
            }


            // Format is checked only for a non-empty email, so an empty one shows just the
            // required message.
            if (!AppUtils.isValidEmail(emailEdit.getText().toString()) && !emailEdit.getText().toString().equals("")) {
                emailLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
                emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);

                emailLabel.setVisibility(View.VISIBLE);
                emailLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_37), getResources().getString(R.string.menu_label_244)));
                result = false;
            }
        }


        // Names shorter than 4 characters fail: "Ann" is rejected, "Anna" passes.
        if (nameEdit.getText().toString().length() < 4) {
            nameLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            nameEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            nameLabel.setVisibility(View.VISIBLE);
            nameLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_247), getResources().getString(R.string.menu_label_107)));

            result = false;
        }


        // Card fields count only when the card method is chosen.
        if (creditCardRadio.isChecked()) {

            // The number needs at least 4 characters and must pass CreditCardValidator.
            if (creditEdit.getText().toString().length() < 4 || !CreditCardValidator.isValid(creditEdit.getText().toString())) {
                creditLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
                creditEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
                creditLabel.setVisibility(View.VISIBLE);
                creditLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_246), getResources().getString(R.string.menu_label_255)));

                result = false;
            }

            // Five characters is a full MM/YY; the expiry watcher has already refused past dates.
            if (dateEdit.getText().toString().length() < 5) {
                dateLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
                dateEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
                dateLabel.setVisibility(View.VISIBLE);

                result = false;
            }
            if (cvvEdit.getText().toString().length() < 3) {
                cvvLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
                cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
                cvvLabel.setVisibility(View.VISIBLE);

                result = false;
            }
        }


        // On failure the buy button shows the error text in orange until the next edit calls
        // updateSubmitButton.
        if (!result) {
            TextView ok_buy = (TextView) findViewById(R.id.btn_ok_buy);
            ok_buy.setText(getResources().getString(R.string.menu_label_253));

            ok_buy.setTextColor(ContextCompat.getColor(this, R.color.white));
            GradientDrawable okbackGround = (GradientDrawable) ok_buy.getBackground().mutate();
            okbackGround.setColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            okbackGround.setStroke(1, ContextCompat.getColor(this, R.color.purchaceOrange));
        }

        return result;
    }

    /**
     * Checks the shipping part of the form: resets label colours and texts, copies the billing
     * name into an empty shipping name, and marks in orange each failing field.
     */
    private boolean validateShipping() {
        boolean result = true;


        final EditText address1ShippingEdit = (EditText) findViewById(R.id.address1ShippingEdit);
        final TextView address1ShippingLabel = (TextView) findViewById(R.id.address1ShippingLabel);
        final EditText cityShippingEdit = (EditText) findViewById(R.id.cityShippingEdit);
        final TextView cityShippingLabel = (TextView) findViewById(R.id.cityShippingLabel);
        final TextView stateShippingLabel = (TextView) findViewById(R.id.stateShippingLabel);

        final TextView countryShippingLabel = (TextView) findViewById(R.id.countryShippingLabel);


        final EditText phoneShippingEdit = (EditText) findViewById(R.id.phoneShippingEdit);
        final TextView phoneShippingLabel = (TextView) findViewById(R.id.phoneShippingLabel);


        final EditText nameShippingEdit = (EditText) findViewById(R.id.nameShippingEdit);
        final EditText nameEdit = (EditText) findViewById(R.id.nameEdit);


        address1ShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        address1ShippingLabel.setText(getResources().getString(R.string.menu_label_86));

        cityShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        cityShippingLabel.setText(getResources().getString(R.string.menu_label_87));

        stateShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));

        stateShippingLabel.setText(getResources().getString(R.string.menu_label_13));


        countryShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));

        countryShippingLabel.setText(getResources().getString(R.string.menu_label_12));

        phoneShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
        phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        phoneShippingLabel.setText(getResources().getString(R.string.menu_label_245));


        // An empty shipping name takes the billing name, so the name is never a failing check.
        if (nameShippingEdit.getText().toString().equals("")) {
            nameShippingEdit.setText(nameEdit.getText().toString());
        }

        // The shipping phone is optional, but a non-empty one must be valid.
        if (!AppUtils.isValidPhone(phoneShippingEdit.getText().toString()) && !phoneShippingEdit.getText().toString().equals("")) {
            phoneShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);


            phoneShippingLabel.setVisibility(View.VISIBLE);


            phoneShippingLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_245), getResources().getString(R.string.menu_label_254)));
            result = false;
        }

        if (address1ShippingEdit.getText().toString().length() < 4) {
            address1ShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);


            address1ShippingLabel.setVisibility(View.VISIBLE);


            address1ShippingLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_86), getResources().getString(R.string.menu_label_107)));
            result = false;
        }
        // City is trimmed first, so "  A " counts as one character and fails.
        if (cityShippingEdit.getText().toString().trim().length() < 2) {
            cityShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            cityShippingLabel.setVisibility(View.VISIBLE);
            cityShippingLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_87), getResources().getString(R.string.menu_label_107)));
            result = false;
        }

        // Spinner row tags are read as ids; the state is required only when country id "1" is
        // chosen, the only country that gets a state list.
        if (countrySpinner.getSelectedView().getTag().toString().equals("1") && stateSpinner.getSelectedView().getTag().toString().equals("0")) {
            stateShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            stateSpinner.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            stateShippingLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_13), getResources().getString(R.string.menu_label_107)));
            result = false;

        }
        // Country id "0" is the blank row, meaning no country was chosen. Both checks need the
        // spinners to have selected views.
        if (countrySpinner.getSelectedView().getTag().toString().equals("0")) {
            countryShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            countrySpinner.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            countryShippingLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_12), getResources().getString(R.string.menu_label_107)));
            result = false;
        }

        return result;
    }

    /**
     * Restores the buy and payment buttons to their normal text and theme colours after a failed
     * check; every field watcher and spinner selection calls it.
     */
    private void updateSubmitButton() {
        TextView ok_buy = (TextView) findViewById(R.id.btn_ok_buy);
        ok_buy.setText(getResources().getString(R.string.menu_label_239).toUpperCase());
        ok_buy.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.ThemeColors.getTextColor())));
        GradientDrawable okbackGround = (GradientDrawable) ok_buy.getBackground().mutate();
        okbackGround.setColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));
        okbackGround.setStroke(1, Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));
        TextView payment_button = (TextView) findViewById(R.id.payment_button);
        // The payment button may be absent, so it is restored only when found.
        if (payment_button != null) {
            payment_button.setText(getResources().getString(R.string.menu_label_248).toUpperCase());
            payment_button.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.ThemeColors.getTextColor())));
            GradientDrawable paymentbackGround = (GradientDrawable) payment_button.getBackground().mutate();
            paymentbackGround.setColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));
            paymentbackGround.setStroke(1, Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));
        }

    }


    /**
     * Sends the customer's name, email and phone with the locale's country code as a customer
     * request; the last two parameters carry the card expiry and card number, which are kept in
     * fields for onPaymentTokenResponse.
     */
    private void createCustomer(String name, String email, String phone, String name2, String phone2) throws Exception {
        try {
            String langCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0).getCountry() : getResources().getConfiguration().locale.getCountry();

            stringMap = new HashMap<>();
            stringMap.put("cust_first_name", name);
            stringMap.put("cust_email", email);
            stringMap.put("cust_phone1", phone);
            stringMap.put("country", langCode);

            // name2 carries the expiry and phone2 the card number, going by the buy handler's
            // call.
            cardExpiry = name2;
            cardNumber = phone2;

            JSONObject jsonHeaders = new JSONObject();
            jsonHeaders.put("customerID", DeviceInfo.deviceId);
            jsonHeaders.put("bizid", BizDataManager.AppSettings.BizInfo.getBizId());

            // This activity is passed as the listener; onResult hands the reply under key 634 to
            // openPayment, which reads it as the customer number.
            StoreOrderApi.getCustomerNumber(this, DeviceInfo.toQueryString(AppUtils.mapToEncodedJson(stringMap, jsonHeaders)));
        } catch (Exception e) {
        }
    }


    /**
     * Starts a gateway payment for the order: serializes the items into invoice data with
     * shipping, adds the customer's name and login details, and sends the openPayment command
     * under key 632.
     */
    public void openPayment(String new_customer_id) {
        try {
            buildItemsJson();

            JSONObject transactionMetadata = new JSONObject();
            transactionMetadata.put("number", "");
            transactionMetadata.put("additionalDetails", "");
            // The serialized items go into the invoice metadata.
            transactionMetadata.put("items", itemsJson);

            JSONObject shippingDetails = new JSONObject();
            shippingDetails.put("amount", order.getShippingPrice());
            shippingDetails.put("method", order.getShippingTypeName());
            transactionMetadata.put("shippingDetails", shippingDetails);

            JSONObject userDetails = new JSONObject();
            userDetails.put("firstName", order.getCustName());
            // Customer number minus 10000: "10523" gives "523"; a non-numeric number would throw
            // here.
            userDetails.put("additionalDetails", String.valueOf(Integer.parseInt(new_customer_id) - 10000));


            JSONObject paymentDetails = new JSONObject();
            paymentDetails.put("amount", order.getTotal());
            paymentDetails.put("currencyCode", currencyCode);
            paymentDetails.put("invoice", transactionMetadata);
            paymentDetails.put("user", userDetails);


            JSONObject customerDetails = new JSONObject();
            customerDetails.put("customerLoginID", new_customer_id);
            // Escaped quotes in the business name are unescaped: \' becomes ' and \" becomes ".
            customerDetails.put("customerLoginName", BizDataManager.AppSettings.BizInfo.getBizName().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

            JSONObject json = new JSONObject();
            json.put("command", "openPayment");
            json.put("paymentDetails", paymentDetails);
            json.put("customerDetails", customerDetails);

            final String request = json.toString();


            // Key 632 sends the reply to onPaymentTokenResponse.
            new ZoozAsync(this::onResult, 632).execute(request);
        } catch (JSONException e) {
        }
    }

    /**
     * Handles the openPayment reply: keeps the payment token, then adds the card to the gateway
     * for card orders or goes straight to processPayment for PayPal; a failed status shows the
     * gateway's error.
     */
    public void onPaymentTokenResponse(JSONObject tokenResult) {
        try {
            // Status "0" means success in every gateway reply this class reads.
            if (tokenResult.get("responseStatus").toString().equals("0")) {
                JSONObject result = (JSONObject) tokenResult.get("responseObject");
                paymentToken = result.get("paymentToken").toString();
                if (order.getPaymentMethodType().equals("CreditCard")) {
                    Context appContext = getApplicationContext();
                    ControllerConfiguration configuration = new ControllerConfiguration(zoozBaseUrl, programId, paymentToken, appContext);

                    // Expiry "05/27" splits into month "05" and year "27"; the watcher's MM/YY
                    // format guarantees two parts.
                    String[] DataArray = cardExpiry.split("/");

                    ClientPaymentMethodDetails clientPaymentMethodBuilder = new ClientPaymentMethodDetails(order.getCustName(), DataArray[0], DataArray[1], cvvNumber, cardNumber);

                    clientPaymentMethodBuilder.setUserIdNumber(userId);

                    // ZoozPostExecute reports back through onSuccess, which carries on with
                    // processPayment, or through onError.
                    AddPaymentMethod addPaymentMethodRequest = new AddPaymentMethod(paymentToken, order.getCustEmail(), null, clientPaymentMethodBuilder, true, configuration);
                    new ZoozAsync.ZoozPostExecute(this).execute(addPaymentMethodRequest);
                } else {
                    // PayPal needs no card, so the payment step starts at once.
                    processPayment();
                }
            } else {
                JSONObject error = (JSONObject) tokenResult.get("responseObject");

                AppUtils.showToastAutoDismiss(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), error.get("errorDescription").toString(), "error", false);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Serializes every cart row into itemsJson, with unit price as both "price" and "totalPrice",
     * reward details when a reward is attached, and the original price.
     */
    private void buildItemsJson() {
        itemsJson = new JSONArray();
        for (int i = 0; i < cartItems.size(); i++) {
            final PTProductObject object = cartItems.get(i);
            JSONObject item = new JSONObject();

            try {
                item.put("name", object.getProductName());
                item.put("quantity", object.getQuantity());
                item.put("totalPrice", object.getPrice());
                item.put("price", object.getPrice());
                item.put("item_id", object.getItemId());
                item.put("redeemCode", object.getRedeemCode());
                item.put("item_type", object.getItemType());
                item.put("recordId", object.getRecordId());
                item.put("productSKU", object.getProductSKU());
                item.put("variationValues", object.getVariationValues());
                boolean haveLoyalty = object.getConnectedReward() != null;

                // Rows without a reward send "0" as redeem code and empty reward fields.
                item.put("rewardRedeemCode", haveLoyalty ? object.getConnectedReward().getRedeemedCode() : "0");
                item.put("rewardId", haveLoyalty ? object.getConnectedReward().getCardId() : "");
                item.put("rewardType", haveLoyalty ? object.getConnectedReward().getRewardType() : "");
                item.put("rewardValue", haveLoyalty ? object.getConnectedReward().getRewardNumber() : "");


                // Falls back to the current price when no original cart price is stored.
                item.put("origItemPrice", object.getOriginalCartPrice() == null || object.getOriginalCartPrice().equals("") ? object.getPrice() : object.getOriginalCartPrice());

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            itemsJson.put(item);
        }
    }

    /**
     * Requests shipping options for the chosen country and the current items; bookings skip it.
     */
    private void loadTax() {

       // Bookings have no shipping, so no request is sent.
       if (booking) {
           return;
       }

        new Thread(() -> {
            // Nothing is sent until the country spinner has a selected row view to read the id
            // from.
            if (countrySpinner.getSelectedView() != null) {
                try {
                    JSONObject jsonHeaders = new JSONObject();
                    jsonHeaders.put("customerID", customerId);
                    jsonHeaders.put("bizid", BizDataManager.AppSettings.BizInfo.getBizId());
                    jsonHeaders.put("tax", taxRate);
                    jsonHeaders.put("shipCountry", countrySpinner.getSelectedView().getTag().toString());
                    // Items must be serialized first; every caller runs buildItemsJson just
                    // before.
                    jsonHeaders.put("items", itemsJson.toString());


                    // Provisional VAT without formatting: subtotal 100 at rate 17 gives "17.0";
                    // updateTotals replaces it once options arrive.
                    order.setVat(subTotal / 100 * taxRate + "");


                    // The reply arrives at onResult, which parses the key 628 reply as an options
                    // array for renderShippingOptions.
                    StoreOrderApi.calculateShipping(this::onResult, customerId, DeviceInfo.toQueryString(jsonHeaders));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }).start();
    }

    /**
     * Shows one radio per shipping option and copies the checked option into the order; with no
     * options, shipping is zeroed and hidden, and totals are recomputed in both cases.
     */
    private void renderShippingOptions(JSONArray tax) {
        final ActionPopUp that = this;
        final JSONArray result = tax;

        RadioGroup rl = (RadioGroup) findViewById(R.id.radioGroupBox);
        rl.removeAllViews();
        // A checked id is an index into the options array, because each radio's id is set to its
        // index below.
        rl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    // The option's price, id, delivery time and name are copied into the order,
                    // then totals are recomputed with the new shipping price.
                    JSONObject object = (JSONObject) result.get(checkedId);
                    order.setShippingPrice(object.getString("price"));
                    order.setShippingTypeId(object.getString("id"));
                    order.setShippingTypeDays(object.getString("time"));
                    order.setShippingTypeName(object.getString("name"));


                    updateTotals();

                } catch (Exception e) {
                }
            }

        });
        // With options, the shipping rows and the chooser are shown.
        if (result.length() > 0) {

            findViewById(R.id.shippingTopLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.shippingTopLayout2).setVisibility(View.VISIBLE);


            findViewById(R.id.shippingTypeLayout).setVisibility(View.VISIBLE);


            for (int i = 0; i < result.length(); i++) {
                try {
                    JSONObject object = (JSONObject) result.get(i);

                    RadioButton rdbtn = new RadioButton(that);
                    // Radio text reads "name: price currency (time label)".
                    rdbtn.setText(String.format("%s: %s %s (%s %s)", object.getString("name"), object.getString("price"), currencyCode, object.getString("time"), getResources().getString(R.string.menu_label_381)));

                    rdbtn.setTextColor(Color.parseColor(getResources().getString(R.string.cartBlack)));

                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        rdbtn.setButtonTintList(ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
                    }


                    // The index becomes the id the check listener looks up.
                    rdbtn.setId(i);

                    // check the first option or the previously selected one
                    if (i == 0 || selectedShippingId.equals(object.getString("id"))) {
                        rdbtn.setChecked(true);
                    }

                    // Adding a checked radio to the group fires the check listener, so the order
                    // gets a shipping option right away; when a remembered option later in the
                    // list is also checked, the group keeps that one.
                    rl.addView(rdbtn);
                } catch (Exception e) {
                }
            }
        } else {

            // no shipping options: shipping is free
            order.setShippingPrice("0");
            order.setShippingTypeId("");
            order.setShippingTypeDays("");

            findViewById(R.id.shippingTypeLayout).setVisibility(View.GONE);
            findViewById(R.id.shippingTopLayout).setVisibility(View.GONE);
            findViewById(R.id.shippingTopLayout2).setVisibility(View.GONE);

            updateTotals();
        }
    }

    /**
     * Recomputes tax and grand total including the shipping price, writes them into both summaries
     * and the order, and switches the form to the free flow when the total is zero.
     */
    private void updateTotals() {
        TextView totalValue = (TextView) findViewById(R.id.totalValue);
        TextView totalValue2 = (TextView) findViewById(R.id.totalValue2);

        TextView shippingTopValue = (TextView) findViewById(R.id.shippingTopValue);
        TextView shippingTopValue2 = (TextView) findViewById(R.id.shippingTopValue2);

        TextView taxValue = (TextView) findViewById(R.id.taxValue);
        TextView taxValue2 = (TextView) findViewById(R.id.taxValue2);

        // Express orders never get a membership discount.
        if (express) membershipDiscount = 0;

        // Values are rounded to two decimals through int rounding: 12.345 becomes 12.35.
        subTotal = Math.round(subTotal * 100f) / 100f;
        membershipDiscount = Math.round(membershipDiscount * 100f) / 100f;

        // Tax applies to subtotal minus discount plus shipping; subtotal 100, discount 10,
        // shipping 5 and rate 17 give 16.15.
        taxAmount = ((subTotal - membershipDiscount + Float.parseFloat(order.getShippingPrice())) * taxRate / 100);
        taxAmount = Math.round(taxAmount * 100f) / 100f;
        // Same example: 100 + 16.15 - 10 + 5 = 111.15.
        grandTotal = subTotal + taxAmount - membershipDiscount + Float.parseFloat(order.getShippingPrice());
        grandTotal = Math.round(grandTotal * 100f) / 100f;

        // The discount is not recomputed here; it comes from the last updateAmounts run.
        order.setMemberShipDiscountAmount(membershipDiscount + "");


        String totalValueStr = String.format(Locale.ENGLISH, "%.2f %s", grandTotal, currencyCode);
        String totalValueStr2 = String.format(Locale.ENGLISH, "%.2f", grandTotal);


        totalValue.setText(totalValueStr);
        totalValue2.setText(totalValueStr2);

        shippingTopValue.setText(String.format(Locale.ENGLISH, "+ %.2f %s", Float.parseFloat(order.getShippingPrice()), currencyCode));


        updateMembershipDiscount();

        shippingTopValue2.setText(String.format(Locale.ENGLISH, "+ %.2f %s", Float.parseFloat(order.getShippingPrice()), currencyCode));


        taxValue.setText(String.format(Locale.ENGLISH, "+ %.2f %s", taxAmount, currencyCode));
        taxValue2.setText(String.format(Locale.ENGLISH, "+ %.2f %s", taxAmount, currencyCode));


        order.setVat(String.format(Locale.ENGLISH, "%.2f", taxAmount));
        order.setTotal(String.format(Locale.ENGLISH, "%.2f", grandTotal));

        // A zero total forces cash, hides the provider link and the method chooser, and shows the
        // complete-purchase text.
        if (grandTotal == 0) {
            totalToPayLabel.setText(handleRegistrationResponse("Free"));
            findViewById(R.id.linkWrapper).setVisibility(View.GONE);
            order.setPaymentMethodType("Cash");
            cashRadio.setChecked(true);
            creditCardRadio.setChecked(false);
            paypalRadio.setChecked(false);
            findViewById(R.id.ccppLayout).setVisibility(View.GONE);
            findViewById(R.id.haveCCLayout).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.linkWrapper).setVisibility(View.VISIBLE);
            findViewById(R.id.ccppLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.haveCCLayout).setVisibility(View.GONE);

            // Otherwise the card radio stays checked when it was; if not, PayPal is chosen when
            // enabled, else cash.
            if (creditCardRadio.isChecked()) {
                findViewById(R.id.secondBlockLayout).setVisibility(View.VISIBLE);

                totalToPayLabel.setText(handleRegistrationResponse("CreditCard"));
                creditCardRadio.setChecked(true);
                cashRadio.setChecked(false);
                paypalRadio.setChecked(false);
            } else if (payPalEnabled) {
                // PayPal is picked whenever enabled and card was not checked, even if cash had
                // been chosen.
                totalToPayLabel.setText(handleRegistrationResponse("PayPal"));
                findViewById(R.id.secondBlockLayout).setVisibility(View.GONE);
                paypalRadio.setChecked(true);
                creditCardRadio.setChecked(false);
                cashRadio.setChecked(false);
            } else {
                totalToPayLabel.setText(handleRegistrationResponse("Cash"));
                findViewById(R.id.secondBlockLayout).setVisibility(View.GONE);
                cashRadio.setChecked(true);
                paypalRadio.setChecked(false);
                creditCardRadio.setChecked(false);
            }
        }


    }


    /**
     * Shows both discount rows as "-x.xx currency" when a discount applies, and hides them when it
     * is zero.
     */
    public void updateMembershipDiscount() {

        if (membershipDiscount != 0) {
            TextView membershipDiscountValue = (TextView) findViewById(R.id.membershipDiscountValue);
            TextView membershipDiscountValue2 = (TextView) findViewById(R.id.membershipDiscountValue2);

            findViewById(R.id.membershipDiscountLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.membershipDiscountLayout2).setVisibility(View.VISIBLE);

            membershipDiscountValue.setText(String.format(Locale.ENGLISH, "-%.2f %s", membershipDiscount, currencyCode));
            membershipDiscountValue2.setText(String.format(Locale.ENGLISH, "-%.2f %s", membershipDiscount, currencyCode));


        } else {
            findViewById(R.id.membershipDiscountLayout).setVisibility(View.GONE);
            findViewById(R.id.membershipDiscountLayout2).setVisibility(View.GONE);

        }
    }


    /**
     * On a background thread, reads the device's public IP, then builds the gateway command: a
     * card "sale" with CVV and the added card's token, or a PayPal "authorizePayment" with a
     * return URL; the reply comes back under key 630.
     */
    private void processPayment() {
        new Thread(() -> {

            try {
                // Only the first line of the reply is read as the address; any failure leaves it
                // empty.
                URL whatismyip = new URL("http://checkip.amazonaws.com");
                try (BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()))) {

                    ipAddress = in.readLine();
                }

            } catch (Exception e) {
                ipAddress = "";
                ThrowableExtension.printStackTrace(e);
            }

            // Card and PayPal differ in details, method and command, so each part is chosen by the
            // order's method type.
            try {
                JSONObject paymentMethodDetails = new JSONObject();
                if (order.getPaymentMethodType().equals("CreditCard")) {
                    paymentMethodDetails.put("cvvNumber", cvvNumber);
                    paymentMethodDetails.put("redirectUrl", "");
                    paymentMethodDetails.put("authorize3DSecure", false);
                } else {
                    // The return URL points to verify_sale.php with the business id and payment
                    // token; showWebPayment watches for that page.
                    paymentMethodDetails.put("redirectUrl", String.format("%s/checkout/verify_sale.php?bizid=%s&pytoken=%s", AppUtils.getPreference("paptapUrl", this), BizDataManager.AppSettings.BizInfo.getBizId(), paymentToken));
                    paymentMethodDetails.put("allowPayPalCreditCardPayment", true);
                }
                JSONObject paymentMethod = new JSONObject();
                if (order.getPaymentMethodType().equals("CreditCard")) {
                    paymentMethod.put("paymentMethodToken", paymentMethodToken);
                    paymentMethod.put("paymentMethodType", order.getPaymentMethodType());
                    paymentMethod.put("paymentMethodDetails", paymentMethodDetails);
                } else {
                    paymentMethod.put("paymentMethodType", order.getPaymentMethodType());
                    paymentMethod.put("paymentMethodDetails", paymentMethodDetails);
                }
                JSONObject json = new JSONObject();
                // Card orders are charged in one "sale"; other orders are authorized and finished
                // through the web page and a later commit.
                if (order.getPaymentMethodType().equals("CreditCard")) {
                    json.put("command", "sale");
                    json.put("paymentToken", paymentToken);
                    json.put("ipAddress", ipAddress);
                    json.put("paymentMethod", paymentMethod);
                } else {
                    json.put("command", "authorizePayment");
                    json.put("paymentToken", paymentToken);
                    json.put("paymentMethod", paymentMethod);
                }

                String request = json.toString();

                // Key 630 sends the reply to onPaymentResponse.
                new ZoozAsync(this::onResult, 630).execute(request);
            } catch (Exception e) {
                // Build errors are shown to the user on the UI thread.
                runOnUiThread(() -> AppUtils.showToastDefault(ActionPopUp.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), e.getMessage(), "error"));

                ThrowableExtension.printStackTrace(e);
            }
        }).

                start();
    }

    /**
     * Handles the sale or authorize reply: a card success goes to the summary, a PayPal success
     * opens the web page at the returned redirect URL, and a failure shows the gateway's error.
     */
    public void onPaymentResponse(JSONObject result) {
        try {
            dismissProgress();
        } catch (Exception ence) {
        }

        try {
            this.paymentResponse = result;
            // The reply is stored before the status check, so getCartTable reads its codes later.
            if (result.get("responseStatus").toString().equals("0")) {

                // Saves the method as "Credit Card" under requestPaydType before showing the
                // summary.
                if (order.getPaymentMethodType().equals("CreditCard")) {
                    AppUtils.saveStringPreference("requestPaydType", "Credit Card", this);
                    showRewardSummary();
                } else {
                    JSONObject result2 = (JSONObject) result.get("responseObject");
                    // The PayPal page address comes from responseObject.redirectUrl.
                    redirectUrl = result2.get("redirectUrl").toString();
                    showWebPayment();
                }
            } else {
                JSONObject error = (JSONObject) result.get("responseObject");
                AppUtils.showToastAutoDismiss(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), error.get("errorDescription").toString(), "error", false);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses the merchant lookup reply on a background thread, enables PayPal and card by the
     * accepted methods of the matching published program, then fetches loyalty benefits.
     */
    private void loadPaymentMethods(String response) throws Exception {
        final String xmlData = response;
        new Thread(() -> {

            try {


                JSONObject rootObject = new JSONObject(xmlData);
                JSONArray programsNode = rootObject.getJSONArray("programs");
                for (int j = 0; j < programsNode.length(); j++) {
                    JSONObject programNode = programsNode.getJSONObject(j);
                    // Only the program whose id matches the settings and whose status is
                    // "Published" counts.
                    if (programNode.getString("programId").equals(programId)) {
                        if (programNode.getString("status").equals("Published")) {
                            JSONArray processors = programNode.getJSONArray("processors");
                            for (int k = 0; k < processors.length(); k++) {
                                JSONObject processor = processors.getJSONObject(k);
                                JSONArray paymentMethods = processor.getJSONArray("acceptablePaymentMethods");
                                // Methods are matched by display name: "Pay Pal" enables PayPal;
                                // "Visa", "MasterCard" or "American express" enable cards. The
                                // flags are only ever set to true here.
                                for (int y = 0; y < paymentMethods.length(); y++) {
                                    if (((JSONObject) paymentMethods.get(y)).getString("displayName").equals("Pay Pal"))
                                        payPalEnabled = true;
                                    if (((JSONObject) paymentMethods.get(y)).getString("displayName").equals("Visa")
                                            || ((JSONObject) paymentMethods.get(y)).getString("displayName").equals("MasterCard")
                                            || ((JSONObject) paymentMethods.get(y)).getString("displayName").equals("American express"))
                                        creditCardEnabled = true;
                                }

                            }
                        }
                    }
                }

                // Requests the benefits list with every last-seen id at "0"; the key 635 reply
                // goes to loadMembership, which builds the form.
                HashMap<String, String> LoyaltyMap = new HashMap<>();
                LoyaltyMap.put("type", "benefits");
                LoyaltyMap.put("lastmessageid", "0");
                LoyaltyMap.put("lastpushid", "0");
                LoyaltyMap.put("lastreminderid", "0");
                // The loyalty fetch follows the parse inside the same try block.
                LoyaltyUtil.fetchPersonalZone(this::onResult, LoyaltyMap, 635);


            } catch (JSONException e) {
            }
        }).

                start();
    }


    /**
     * Fills a spinner with countries plus a blank row of id 0, selects the stored country, and on
     * each selection refreshes shipping and rebuilds the state list for that country.
     */
    private void setupCountrySpinner(final int state_id, final int country_id, final Spinner spinner) {
        dbHelper = new DatabaseHelper(this);
        // The first SELECT yields one blank row with id 0, provided a country with id 1 exists;
        // the union adds every country.
        String sql = "SELECT 0 AS _id,'' AS _value FROM Country where country_id = 1 " +
                " union SELECT country_id AS _id,country_name AS _value FROM Country order by country_name";
        Cursor mCursor = dbHelper.rawQuery(sql);
        ArrayList<HashMap<String, String>> countriesList = new ArrayList<>();
        HashMap<String, String> map;
        if (mCursor != null && mCursor.moveToFirst()) {
            do {
                map = new HashMap<>();
                map.put("_id", mCursor.getString(0));
                map.put("_value", mCursor.getString(1));
                countriesList.add(map);

            } while (mCursor.moveToNext());

        }

        ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(this, countriesList, R.layout.custom_spinner_item_text, new String[]{"_value"}, new int[]{R.id.text1}, true);

        spinner.setAdapter(adapter);
        // The position is looked up by id in the cursor before it is closed; id 0 selects the
        // blank row.
        spinner.setSelection(AppUtils.findCursorPositionById(mCursor, String.valueOf(country_id)));
        if (mCursor != null) mCursor.close();


        // Touching the spinner hides the keyboard so the drop-down is not covered.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideKeyboard(getSystemService(INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });


        // Also fires for the first selection after layout, so a prefilled country requests
        // shipping as soon as the form appears.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {

                Spinner stateSp = (Spinner) findViewById(R.id.spinnerState);
                String countryId = selectedView.getTag().toString();

                updateSubmitButton();

                // The blank row shows the pending tax and shipping note, except for bookings; a
                // real country hides it and requests shipping for the current items.
                if (countryId.equals("0")) {
                    if (!booking) findViewById(R.id.taxShippingStatus).setVisibility(View.VISIBLE);
                    countryLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));

                } else {
                    findViewById(R.id.taxShippingStatus).setVisibility(View.GONE);

                    // Items are serialized before loadTax because the request sends them.
                    buildItemsJson();
                    loadTax();

                    countryLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    countrySpinner.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                }

                // The state list is rebuilt for every country change, always with the state id
                // first given to this method.
                setupStateSpinner(state_id, countryId, stateSp);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Fills the state spinner: country "1" gets the full state list behind a blank row and stays
     * enabled; any other country gets only the blank row and is disabled.
     */
    private void setupStateSpinner(final int state_id, final String country_id, final Spinner spinner) {
        dbHelper = new DatabaseHelper(this);
        String sql = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1 " +
                " union SELECT state_id AS _id,state_name AS _value FROM state order by state_name";

        // Only country id "1" has states, which matches the state check in validateShipping.
        if (!country_id.equals("1")) {
            sql = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1";
            spinner.setEnabled(false);
        } else {
            spinner.setEnabled(true);
        }

        Cursor mCursor = dbHelper.rawQuery(sql);
        ArrayList<HashMap<String, String>> statesList = new ArrayList<>();

        HashMap<String, String> map;
        if (mCursor != null && mCursor.moveToFirst()) {
            do {
                map = new HashMap<>();
                map.put("_id", mCursor.getString(0));
                map.put("_value", mCursor.getString(1));
                statesList.add(map);
            } while (mCursor.moveToNext());
        }

        ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(this, statesList, R.layout.custom_spinner_item_text, new String[]{"_value"}, new int[]{R.id.text1}, true);

        spinner.setAdapter(adapter);
        // The stored state id picks the starting row; 0 picks the blank row.
        spinner.setSelection(AppUtils.findCursorPositionById(mCursor, String.valueOf(state_id)));
        if (mCursor != null) mCursor.close();
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideKeyboard(getSystemService(INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {

                // The local state_id shadows the parameter of the same name and holds the newly
                // selected row's id.
                String state_id = selectedView.getTag().toString();

                updateSubmitButton();


                if (state_id.equals("0")) {
                    stateLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));

                } else {
                    stateLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                    stateSpinner.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Hands each keyed reply to its handler: 628 shipping options, 629 payment methods, 630
     * payment, 631 commit, 632 payment token, 633 order id, 634 customer number, 635 membership.
     */
    @Override
    public void onResult(final int key, String response) {
        super.onResult(key, response);
        // A Zooz request that failed delivers no body: the merchant lookup leaves the methods
        // unloaded, and a payment step ends with an error.
        if (response == null && key >= 629 && key <= 632) {
            if (key != 629) {
                dismissProgress();
                AppUtils.showToastAutoDismiss(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error", false);
            }
            return;
        }
        // The keys are checked one after another, so exactly the block for the incoming key runs;
        // parse failures are dropped without a message.
        if (key == 628) {
            try {
                renderShippingOptions(new JSONArray(response));
            } catch (JSONException e) {
            }
        }

        if (key == 629) {
            try {
                loadPaymentMethods(response);
            } catch (Exception e) {
            }
        }

        if (key == 631) {
            try {
                onSaleResponse(new JSONObject(response));
            } catch (JSONException e) {
            }
        }

        if (key == 632) {
            try {
                onPaymentTokenResponse(new JSONObject(response));
            } catch (Exception e) {
            }
        }

        if (key == 630) {
            try {
                onPaymentResponse(new JSONObject(response));
            } catch (JSONException e) {
            }
        }
        // The reply body is the server order id.
        if (key == 633) {
            orderId = response;
            // finishOrder touches views, so it runs on the UI thread, and with false so the screen
            // stays on the summary.
            runOnUiThread(() -> finishOrder(false));
        }
        // The reply body is the customer number that openPayment reads.
        if (key == 634) {
            openPayment(response);
        }
        // The membership reply ends with loadMembership building the form.
        if (key == 635) {
            try {
                loadMembership(new JSONObject(response));
            } catch (JSONException e) {
            }
        }
    }


    /**
     * Rebuilds the shared rewards map from the benefits reply, mapping each reward item id to the
     * loyalty benefits that offer it, stores the membership discount, and then builds the form.
     */
    public void loadMembership(JSONObject membershipResponse) {
        // The map is shared app-wide and emptied in place, so other holders of it see the new
        // contents.
        if (BizDataManager.AppSettings.rewardsMap != null) {
            BizDataManager.AppSettings.rewardsMap.clear();
        } else {
            BizDataManager.AppSettings.rewardsMap = new HashMap<>();
        }
        try {

            // updateAmounts reads this percent to compute the membership discount.
            BizDataManager.AppSettings.BizInfo.setMembershipDiscount(membershipResponse.getString("membershipDiscount"));
            JSONArray rootArray = membershipResponse.getJSONArray("benefits");
            // A first benefit with recordID "0" means there are no benefits, so the map stays
            // empty.
            if (!rootArray.getJSONObject(0).getString("recordID").equals("0")) {
                final int membershipsNumber = rootArray.length();
                for (int m = 0; m < membershipsNumber; m++) {
                    JSONObject loyaltyObject = rootArray.getJSONObject(m);
                    PTLoyaltyObject loyalty = LoyaltyUtil.parseLoyaltyObject(loyaltyObject);


                    LoyaltyUtil.saveLoyalty(loyalty);

                    // Each benefit lists the items it rewards.
                    JSONArray subListArray = loyaltyObject.getJSONObject("data").getJSONArray("rewards_list");

                    final int rewardNumber = subListArray.length();

                    for (int r = 0; r < rewardNumber; r++) {
                        JSONObject reward = subListArray.getJSONObject(r);
                        String id = reward.getString("item_id");

                        // Example: two benefits that both reward item "17" leave a list of two
                        // under "17".
                        if (BizDataManager.AppSettings.rewardsMap.containsKey(id)) {

                            BizDataManager.AppSettings.rewardsMap.get(id).add(loyalty);
                        } else {

                            ArrayList<PTLoyaltyObject> rewardsList = new ArrayList<>();
                            rewardsList.add(loyalty);
                            BizDataManager.AppSettings.rewardsMap.put(id, rewardsList);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
        // Runs after a parse failure too, because the catch ends just before it, so the form is
        // still built.
        runOnUiThread(this::onEmpty);
    }


    /**
     * Card-adding failures from the gateway are shown as a toast.
     */
    @Override
    public void onError(final String errorMsg) {
        AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), errorMsg, "error");
    }

    /**
     * The card was added: its token, the gateway's method type and the last four digits are kept,
     * and the payment starts.
     */
    @Override
    public void onSuccess(final ZoozServerResponse<? extends ZoozResponseObject> response) {
        AddPaymentMethodResponse addPaymentMethodResponse = (AddPaymentMethodResponse) response.getResponseObject();
        paymentMethodToken = addPaymentMethodResponse.getPaymentMethodToken();

        // The gateway's method type replaces the one from the form, and getCartTable sends it with
        // the order.
        order.setPaymentMethodType(addPaymentMethodResponse.getPaymentMethodType());
        order.setPaymentMethodLast4Digits(addPaymentMethodResponse.getLastFourDigits());
        // processPayment sends the sale with the new token.
        processPayment();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Closes the prefill cursors.
     */
    @Override
    public void onDestroy() {
        if (customerCursor != null) customerCursor.close();
        if (orderCursor != null) orderCursor.close();
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Back returns 623 for a booking and 626 otherwise before the default back handling closes the
     * screen.
     */
    @Override
    public void onBackPressed() {

        if (booking) {
            setResult(623, null);
        } else {
            setResult(626, null);
        }
        // allowBackNavigation is set to false before the default handling runs.
        allowBackNavigation = false;

        super.onBackPressed();
    }

    /**
     * Adjusts the running subtotal by one unit price; negative values subtract.
     */
    public void addToSubTotal(float addition) {
        subTotal += addition;
    }

    /**
     * Recomputes subTotal from scratch as the sum of price times quantity over cartItems, used
     * after a row removal.
     */
    public void recalculateSubTotal() {
        subTotal = 0;
        for (int i = 0, n = cartItems.size(); i < n; i++) {
            final PTProductObject object = cartItems.get(i);
            subTotal += Float.valueOf(object.getPrice()) * Float.valueOf(object.getQuantity());
        }

    }


    /**
     * Recomputes membership discount, tax and grand total from subTotal, the stored shipping price
     * and settings, and writes them into both summaries and the order.
     */
    public void updateAmounts() {
        TextView subTotalValue = (TextView) findViewById(R.id.subTotalValue);
        TextView subTotalValue2 = (TextView) findViewById(R.id.subTotalValue2);

        TextView taxValue = (TextView) findViewById(R.id.taxValue);
        TextView taxValue2 = (TextView) findViewById(R.id.taxValue2);

        TextView totalValue = (TextView) findViewById(R.id.totalValue);
        TextView totalValue2 = (TextView) findViewById(R.id.totalValue2);

        // The discount is reset and recomputed from the current percent each time.
        membershipDiscount = 0.0f;
        discountPercent = Float.parseFloat(BizDataManager.AppSettings.BizInfo.getMembershipDiscount());

        subTotal = Math.round(subTotal * 100f) / 100f;

        // Example: subtotal 80 at 10 percent gives a discount of 8.
        if (discountPercent != 0) {
            membershipDiscount = subTotal * (discountPercent / 100);
        }

        // Express orders never get a discount, even when a percent is set.
        if (express) membershipDiscount = 0;
        membershipDiscount = Math.round(membershipDiscount * 100f) / 100f;

        // The order's shipping price must parse as a number; it is "0" when no options exist.
        float shippingCost = Float.valueOf(order.getShippingPrice());
        order.setMemberShipDiscountAmount(membershipDiscount + "");


        taxRate = Float.parseFloat(BizDataManager.AppSettings.getTaxRate());
        // Same example, with shipping 0 and rate 17: (80 - 8 + 0) / 100 * 17 = 12.24.
        taxAmount = (subTotal - membershipDiscount + shippingCost) / 100 * taxRate;
        taxAmount = Math.round(taxAmount * 100f) / 100f;
        // Same example: 80 - 8 + 12.24 + 0 = 84.24.
        grandTotal = subTotal - membershipDiscount + taxAmount + shippingCost;
        grandTotal = Math.round(grandTotal * 100f) / 100f;


        subTotalValue.setText(String.format(Locale.ENGLISH, "%.2f %s", subTotal, currencyCode));
        subTotalValue2.setText(String.format(Locale.ENGLISH, "%.2f %s", subTotal, currencyCode));

        taxValue.setText(String.format(Locale.ENGLISH, "+ %.2f %s", taxAmount, currencyCode));
        taxValue2.setText(String.format(Locale.ENGLISH, "+ %.2f %s", taxAmount, currencyCode));

        totalValue.setText(String.format(Locale.ENGLISH, "%.2f %s", grandTotal, currencyCode));
        totalValue2.setText(String.format(Locale.ENGLISH, "%.2f %s", grandTotal, currencyCode));
        order.setTotal(String.format(Locale.ENGLISH, "%.2f", grandTotal));

        updateMembershipDiscount();
    }

    /**
     * Applies a chosen loyalty reward to the cart row at the given index: marks the reward
     * selected, attaches it, adjusts price or splits the row in the cart table, then reloads the
     * cart and rebuilds the rows.
     */
    @Override
    public void onRewardChosen(final PTLoyaltyObject loyaltyObject, final int position) {
        closePopup();

        loyaltyObject.setSelected(true);
        LoyaltyUtil.setSelected(loyaltyObject.getCardId(), true);

        // position is the index passed to the popup when the reward button was tapped.
        final PTProductObject ptProduct = cartItems.get(position);

        ptProduct.setConnectedReward(loyaltyObject);
        ptProduct.setRewardId(loyaltyObject.getCardId());

        // The reward id is written to the table of the current mode.
        StoreOrderApi.setRewardId((booking ? "tbl_cart_booking" : "tbl_cart"), ptProduct.getCartId(), loyaltyObject.getCardId());

        int itemQuantity = Integer.valueOf(ptProduct.getQuantity());
        // Item rewards make a number of units free: equal quantity zeroes the row's price, a
        // larger quantity splits those units off at 0, and a smaller one raises the quantity to
        // the reward number at 0.
        if (loyaltyObject.getRewardType().equals("item")) {
            int rewardNumber = Integer.valueOf(loyaltyObject.getRewardNumber());

            // Example: quantity 2 with a 2-unit reward sets the whole row to price "0".
            if (itemQuantity == rewardNumber) {

                updateProductQuantity(ptProduct, "0");
            } else if (itemQuantity > rewardNumber) {

                // Example: quantity 5 with a 2-unit reward leaves 3 units at full price and a new
                // row of 2 at "0".
                splitProductRow(ptProduct, "0", rewardNumber + "");
            } else if (itemQuantity < rewardNumber) {

                // Example: quantity 1 with a 2-unit reward becomes quantity 2 at price 0.
                StoreOrderApi.updateCartQuantity(getCartTable_id(), ptProduct.getCartId(), rewardNumber + "");

                updateProductQuantity(ptProduct, "0");
            }

        } else if (loyaltyObject.getRewardType().equals("discount")) {


            // Discount rewards cut one unit's price by the percent: 20 percent on 50 gives "40.0".
            float percentage = Float.valueOf(loyaltyObject.getRewardNumber());


            float currentPrice = Float.valueOf(ptProduct.getPrice());

            if (itemQuantity == 1) {

                updateProductQuantity(ptProduct, currentPrice - (percentage * currentPrice / 100) + "");
            } else if (itemQuantity > 1) {
                // With several units only one unit gets the discount, split into its own row.
                splitProductRow(ptProduct, currentPrice - (percentage * currentPrice / 100) + "", 1 + "");
            }
        }


        // The list is reloaded so split rows and new prices from the table appear.
        cartItems = StoreOrderApi.loadCartProducts(BizDataManager.AppSettings.BizInfo.getBizId(), getCartTable_id());
        StoreOrderApi.attachLoyalty(cartItems);
        refreshCart();

    }


    /**
     * Rebuilds the rows and totals: subTotal is zeroed because populateProductRows adds to it,
     * then updateTotals includes shipping.
     */
    public void refreshCart() {


        // Without this reset each rebuild would count every row twice.
        subTotal = 0;
        populateProductRows();
        updateTotals();

    }

    /**
     * The popup was dismissed without a choice.
     */
    @Override
    public void onClose() {
        closePopup();
    }


    /**
     * Despite its name, changes the price: the current price is saved as the original and the new
     * one is written to the cart table.
     */
    public void updateProductQuantity(PTProductObject ptProduct, String price) {

        StoreOrderApi.setItemOriginalPrice(getCartTable_id(), ptProduct.getCartId(), ptProduct.getPrice());
        StoreOrderApi.updateCartPrice(getCartTable_id(), ptProduct.getCartId(), price);
    }

    /**
     * Copies a cart row into a new row that holds newQuantity units at oldPrice with the reward,
     * links it to the original as parent, and takes those units off the original row.
     */
    public void splitProductRow(PTProductObject oldProduct, String oldPrice, String newQuantity) {
        final String cartTableId = getCartTable_id();


        // The new row is found next as the highest cart id, so this relies on the insert producing
        // the latest row in the table.
        StoreOrderApi.insertCartItem(oldProduct);

        // Example: original row id 10 with quantity 5 and a 2-unit split gives a new row with
        // quantity 2, and row 10 keeps 3.
        int maxRow = StoreOrderApi.lastCartId(cartTableId);

        StoreOrderApi.setParentId(cartTableId, maxRow + "", oldProduct.getCartId());

        StoreOrderApi.setItemOriginalPrice(cartTableId, maxRow + "", oldProduct.getPrice());
        StoreOrderApi.updateCartPrice(cartTableId, maxRow + "", oldPrice);
        StoreOrderApi.setRewardId(cartTableId, maxRow + "", oldProduct.getRewardId());
        StoreOrderApi.updateCartQuantity(cartTableId, maxRow + "", newQuantity);


        // The original keeps its quantity minus the units moved out.
        StoreOrderApi.updateCartQuantity(cartTableId, oldProduct.getCartId(), (Integer.valueOf(oldProduct.getQuantity()) - Integer.valueOf(newQuantity)) + "");


        // The reward is marked selected in the shared map and in LoyaltyUtil so it is not offered
        // again.
        ArrayList<PTLoyaltyObject> rewards_list = BizDataManager.AppSettings.rewardsMap.get(oldProduct.getRecordId());
        if (rewards_list != null) {
            final int rewardNumber = rewards_list.size();
            for (int r = 0; r < rewardNumber; r++) {

                PTLoyaltyObject reward = rewards_list.get(r);
                if (reward.getCardId().equals(oldProduct.getRewardId())) {
                    reward.setSelected(true);
                    LoyaltyUtil.setSelected(reward.getCardId(), true);
                }
            }
        }


        // The reward id written to the original row by onRewardChosen is cleared, leaving the
        // reward on the split row only.
        StoreOrderApi.setRewardId(cartTableId, oldProduct.getCartId(), "");
    }


    /**
     * Cart table of the current mode.
     */
    public String getCartTable_id() {
        return booking ? "tbl_cart_booking" : "tbl_cart";
    }


    /**
     * Takes the item out of the list at once, then removes the row view after the collapse
     * animation and either closes the screen when the cart is empty or recomputes the subtotal and
     * amounts.
     */
    public void removeProductRow(View productRow, PTProductObject obj) {
        cartItems.remove(obj);
        // The next populateProductRows will request shipping again for the smaller cart.
        shippingRefresh = true;
        AppUtils.collapseViewAnimated(productRow, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                productsLayout.removeView(productRow);

                // An empty cart closes the screen with 623 for a booking or 626 otherwise.
                if (cartItems.size() == 0) {
                    if (booking) {
                        setResult(623, null);
                    } else {
                        setResult(626, null);
                    }

                    finish();
                } else {
                    // Only subtotal, discount and tax are recomputed here; shipping waits for the
                    // next rebuild.
                    recalculateSubTotal();
                    updateAmounts();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * True when every reward for the item is already selected, or when its list is empty; the item
     * id must be a key of the map, as the caller checks first.
     */
    public boolean allRewardsRedeemed(String item_id) {

        ArrayList<PTLoyaltyObject> rewards_list = BizDataManager.AppSettings.rewardsMap.get(item_id);
        // Any unselected reward means one is still available.
        final int rewardNumber = rewards_list.size();
        for (int r = 0; r < rewardNumber; r++) {
            if (!rewards_list.get(r).isSelected()) {
                return false;
            }
        }

        return true;
    }

}
