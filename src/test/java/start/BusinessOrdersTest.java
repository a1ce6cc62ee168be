package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.jaltaTix.ActionPopUp;
import com.jaltaTix.BizBaseActivity;
import com.paptap.pt318311.R;

import devTools.DatabaseHelper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.StubServer;

/** The business app's jobs, part 2: orders, personal zone, feeds; each from SplashScreen. */
@RunWith(RobolectricTestRunner.class)
public class BusinessOrdersTest {
    private static final Duration WAIT = Duration.ofSeconds(60);
    private Route route;

    @After
    public void tearDown() {
        if (route != null) {
            route.stop();
        }
    }

    private BizBaseActivity open(String face) throws Exception {
        route = new Route(face);
        route.launch();
        BizBaseActivity biz = route.followTo(BizBaseActivity.class, Duration.ofSeconds(30));
        if (!face.equals("4104")) {
            assertTrue(route.until(() -> Route.texts(biz).contains("Not now"), WAIT));
            route.tap(biz, "Not now");
        }
        return biz;
    }

    /** Opens the cafe's menu with the header's list button, as a user does, and taps the item. */
    private void menu(BizBaseActivity biz, String item) throws InterruptedException {
        route.tap(biz, R.id.imgButtonList);
        // the screen has moved aside once the menu is wholly shown
        assertTrue(route.until(() -> biz.findViewById(R.id.actionsVerticalScroll).getAlpha() == 1, WAIT));
        route.tap(biz.findViewById(R.id.menuLayout4), item);
        // and the screen is back in place once the menu has closed
        assertTrue(route.until(() -> biz.findViewById(R.id.actionsVerticalScroll).getAlpha() == 0, WAIT));
    }

    private boolean shows(String text) throws InterruptedException {
        return route.until(() -> Route.texts(route.current()).contains(text), WAIT);
    }

    private static String customer(String column) {
        return query("SELECT " + column + " FROM tbl_Customers WHERE cust_biz_id=4104 AND cust_id='5e7a11c0ffee4101'");
    }

    private static String query(String sql) {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).queryString(sql);
    }

    private ActionPopUp checkout() throws Exception {
        return checkout(cart("0"), "3.00");
    }

    /**
     * Harbour Cafe's paid coupon (Cake slice, 3.00) goes to the cart, which opens with its summary.
     * The cafe gives this customer's membership that discount (percent).
     */
    private ActionPopUp cart(String discount) throws Exception {
        return cart(discount, "Cake slice");
    }

    /** The same, with the coupon and its short text named as given. */
    private ActionPopUp cart(String discount, String coupon) throws Exception {
        BizBaseActivity biz = open("4104");
        route.server.records("get_personal_zone", "benefits").get(0).put("membershipDiscount", discount);
        route.server.records("user_api", "getCoupons").stream().filter(r -> "4104".equals(r.get("bizID")) && "203".equals(r.get("recordID")))
                .forEach(r -> { r.put("cuponHeader", coupon); r.put("shortDescription", "Short text of " + coupon); });
        // the home view (one button) is shown before the menu is used
        assertTrue(shows("Tap to get your coupon"));
        menu(biz, "Coupons");
        assertTrue(Route.texts(biz).toString(), shows(coupon));
        route.tap(biz, coupon);
        assertTrue(shows("All about Cake slice"));
        route.tap(biz, R.id.floatingButtonIcon);
        ActionPopUp cart = (ActionPopUp) route.next(WAIT);
        // the checkout is offered once the processor's merchant has answered
        assertTrue(shows("Checkout"));
        assertTrue(Route.texts(cart).containsAll(Arrays.asList("My cart", coupon, "3.00 $", "Total:", "Checkout")));
        assertEquals("benefits", route.server.lastRequest("get_personal_zone", "").param("type"));
        return cart;
    }

    /** Checkout shows the payment form, the card offered (the program takes Visa) for the total; the form is filled and the terms agreed. */
    private ActionPopUp checkout(ActionPopUp cart, String total) throws Exception {
        route.tap(cart, "Checkout");
        assertTrue(shows("You will pay " + total + " USD by Credit card"));
        // the form is filled from the customer the cafe knows
        assertEquals("2015550104", ((EditText) cart.findViewById(R.id.phoneEdit)).getText().toString());
        ((EditText) cart.findViewById(R.id.nameEdit)).setText("Dana");
        ((EditText) cart.findViewById(R.id.emailEdit)).setText("dana@mail.example");
        route.tap(cart, R.id.termsCheckBox);
        return cart;
    }

    @Test
    public void cartCheckoutPaidInCash() throws Exception {
        ActionPopUp cart = checkout();
        // the payment provider's link, after "Secure payment", opens its site
        route.tap(cart, "Zooz");
        assertEquals("http://zooz.com", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        route.tap(cart, R.id.cashButton);
        assertTrue(shows("You will pay 3.00 USD by cash on delivery"));
        route.tap(cart, R.id.btn_ok_buy);
        assertTrue(shows("Your order was sent"));
        assertTrue(route.until(() -> route.server.lastRequest("set_customer_order", "") != null, WAIT));
        StubServer.Request sent = route.server.lastRequest("set_customer_order", "");
        assertEquals("Cash", sent.param("paymentMethodType"));
        assertEquals("3.00", sent.param("amount"));
        assertEquals("Dana", sent.param("name"));
        assertTrue(sent.param("items"), sent.param("items").contains("\"name\":\"Cake slice\""));
        assertTrue(route.until(() -> "Cash".equals(query("SELECT ord_paymentMethodType FROM tbl_orders WHERE ord_server_id='9001'")), WAIT));
        assertEquals("0", query("SELECT count(*) FROM tbl_cart WHERE cart_order_id=0"));
    }

    /** A coupon whose name has an apostrophe goes to the cart, and its order is kept, as any other's. */
    @Test
    public void aCouponNamedWithAnApostropheIsOrdered() throws Exception {
        ActionPopUp cart = checkout(cart("0", "Baker's cake"), "3.00");
        route.tap(cart, R.id.cashButton);
        route.tap(cart, R.id.btn_ok_buy);
        assertTrue(shows("Your order was sent"));
        assertTrue(route.until(() -> "Cash".equals(query("SELECT ord_paymentMethodType FROM tbl_orders WHERE ord_server_id='9001'")), WAIT));
    }

    /** A member with 10% off: the cart shows the discount and the total after it, and the order carries both. */
    @Test
    public void membershipDiscountInTheCartAndTheOrder() throws Exception {
        ActionPopUp cart = cart("10");
        assertTrue(Route.texts(cart).containsAll(Arrays.asList("-0.30 USD", "2.70 USD")));
        checkout(cart, "2.70");
        route.tap(cart, R.id.cashButton);
        assertTrue(shows("You will pay 2.70 USD by cash on delivery"));
        route.tap(cart, R.id.btn_ok_buy);
        assertTrue(route.until(() -> route.server.lastRequest("set_customer_order", "") != null, WAIT));
        StubServer.Request sent = route.server.lastRequest("set_customer_order", "");
        assertEquals("2.70", sent.param("amount"));
        assertEquals("0.3", sent.param("membershipDiscount"));
        assertEquals("3.00", sent.param("subTotal"));
    }

    /** Green Garage's winter tyre is shipped: the checkout asks for the address, lists the shipping methods, and sends the one chosen. */
    @Test
    @org.robolectric.annotation.Config(shadows = RealAbsSpinner.class)
    public void shippedProductCheckoutOffersShippingMethods() throws Exception {
        BizBaseActivity biz = open("4102");
        // the modules' grid is scrolled, as a user scrolls it, until the shop shows
        assertTrue(route.until(() -> {
            android.widget.AbsListView grid = biz.findViewById(R.id.appsList);
            if (grid != null && Route.find(grid, "Shop") == null) {
                grid.scrollListBy(grid.getHeight() / 2);
            }
            return grid != null && Route.find(grid, "Shop") != null;
        }, WAIT));
        route.tap(biz.findViewById(R.id.appsList), "Shop");
        assertTrue(shows("Tyres") && shows("Oil and filters"));
        route.tap(biz, R.id.categoriesIcon);
        route.tap(biz.findViewById(R.id.rightDrawer), "Tyres");
        assertTrue(shows("Winter tyre"));
        route.tap(biz, "Winter tyre");
        assertTrue(shows(BusinessBrowseTest.WINTER_TYRE));
        route.tap(biz, R.id.floatingButtonIcon);
        ActionPopUp cart = (ActionPopUp) route.next(WAIT);
        assertTrue(shows("Winter tyre") && shows("Checkout"));
        assertEquals("1", query("SELECT cart_to_ship FROM tbl_cart WHERE cart_product_id=711"));
        route.tap(cart, "Checkout");
        assertTrue(shows("2. Shipping"));
        ((EditText) cart.findViewById(R.id.address1ShippingEdit)).setText("3 Harbour Road");
        ((EditText) cart.findViewById(R.id.cityShippingEdit)).setText("Springfield");
        android.widget.Spinner countries = cart.findViewById(R.id.spinnerCountry);
        for (int i = 0; i < countries.getCount(); i++) {
            if ("Canada".equals(((java.util.Map<?, ?>) countries.getItemAtPosition(i)).get("_value"))) {
                countries.setSelection(i);
            }
        }
        // the country asks the server for the shipping methods, listed with their price and days
        assertTrue(route.until(() -> route.server.lastRequest("calculate_shipping", "") != null, WAIT));
        assertTrue(shows("Pick-up at the cafe: 0 USD (0 days)") && shows("Courier: 4.50 USD (1 days)"));
        route.tap(cart, "Courier: 4.50 USD (1 days)");
        route.tap(cart, "CONTINUE TO PAYMENT");
        ((EditText) cart.findViewById(R.id.nameEdit)).setText("Dana");
        ((EditText) cart.findViewById(R.id.emailEdit)).setText("dana@mail.example");
        route.tap(cart, R.id.termsCheckBox);
        route.tap(cart, R.id.cashButton);
        assertTrue(shows("You will pay 43.50 USD by cash on delivery"));
        // the name field, which has the focus, scrolls itself into view as it is filled: the screen settles before the order is placed
        assertFalse(route.awaitNext(Duration.ofMillis(500), WAIT));
        route.tap(cart, R.id.btn_ok_buy);
        assertTrue(route.until(() -> route.server.lastRequest("set_customer_order", "") != null, WAIT));
        StubServer.Request sent = route.server.lastRequest("set_customer_order", "");
        assertEquals("2", sent.param("shipMethodId"));
        assertEquals("4.50", sent.param("shipMethodPrice"));
        assertEquals("3 Harbour Road", sent.param("shipLine1"));
        assertEquals("43.50", sent.param("amount"));
    }

    /** The cafe's members get a bag of its house blend free: in the cart, the shop's bag offers that reward, which, used, takes its price off. */
    @Test
    public void aMembersRewardIsUsedInTheCart() throws Exception {
        BizBaseActivity biz = open("4104");
        assertTrue(shows("Tap to get your coupon"));
        menu(biz, "Shop");
        assertTrue(shows("Coffee beans 250 g"));
        route.tap(biz.findViewById(R.id.dealsOfTheDaySlider), "Coffee beans 250 g");
        assertTrue(shows("Roasted every Monday."));
        route.tap(biz, R.id.floatingButtonIcon);
        ActionPopUp cart = (ActionPopUp) route.next(WAIT);
        assertTrue(shows("Use a reward"));
        route.tap(cart, "Use a reward");
        assertTrue(shows("Members' free bag of beans") && shows("1  free"));
        route.tap(cart, "Use this reward");
        assertTrue(shows("Cancel reward") && Route.texts(cart).containsAll(Arrays.asList("Total:", "0.00 USD")));
        assertEquals("33", query("SELECT reward_id FROM tbl_cart WHERE cart_product_id=701"));
    }

    /** The card goes to the payment processor's stand-in, which declines it: no order is sent, the cart stays. */
    @Test
    public void cardPaymentIsDeclinedAndTheOrderStaysUnpaid() throws Exception {
        ActionPopUp cart = checkout();
        ((EditText) cart.findViewById(R.id.creditEdit)).setText("4111111111111111");
        ((EditText) cart.findViewById(R.id.dateEdit)).setText("12/29");
        ((EditText) cart.findViewById(R.id.cvvEdit)).setText("123");
        route.tap(cart, R.id.btn_ok_buy);
        assertTrue(route.until(() -> "The card was declined.".equals(Route.toast()), WAIT));
        assertEquals("openPayment", route.server.lastRequest("zooz/mobile", "ZooZPaymentAPI").param("command"));
        assertEquals("Dana", route.server.lastRequest("get_customer_number", "").param("cust_first_name"));
        assertNull(route.server.lastRequest("set_customer_order", ""));
        assertEquals("0", query("SELECT count(*) FROM tbl_orders"));
        assertEquals("1", query("SELECT count(*) FROM tbl_cart WHERE cart_product_id=203 AND cart_order_id=0"));
    }

    /** Opens Harbour Cafe's personal zone ("My zone" in its menu). */
    private BizBaseActivity openPersonalZone() throws Exception {
        BizBaseActivity biz = open("4104");
        assertTrue(shows("Tap to get your coupon"));
        menu(biz, "My zone");
        assertTrue(shows("Wish list"));
        return biz;
    }

    @Test
    public void personalZoneTabsOrdersDocumentsAndAskingForAModule() throws Exception {
        BizBaseActivity biz = openPersonalZone();
        assertTrue(route.until(() -> Route.texts(biz).containsAll(Arrays.asList("Member card", "My coupons", "Calendar", "Messages",
                "Benefits", "Orders", "Requests", "Documents", "Wish list", "Registered member")), WAIT));
        assertEquals("4104", route.server.lastRequest("get_personal_zone", "getPersonalZone").param("bizid"));
        // the documents the business sent, stored
        route.tap(biz, "Documents");
        assertTrue(shows("Catering menu") && shows("Loyalty terms"));
        assertEquals("2", query("SELECT count(*) FROM tbl_documents WHERE do_biz_id=4104"));
        route.tap(biz, "Wish list");
        assertTrue(shows("Your wish list is empty"));
        // the cafe has no appointments: the customer asks for them
        route.tap(biz, "Calendar");
        assertTrue(shows("Harbour Cafe has no appointments to book yet"));
        route.tap(biz, "Let the business know you want this");
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "askForModule") != null, WAIT));
        assertEquals("17", route.server.lastRequest("user_api", "askForModule").param("mod_id"));
        // an order and its details
        route.tap(biz, "Orders");
        assertTrue(shows("4104-8801") && shows("Shipped") && shows("7.50 USD"));
        route.tap(biz, "Details");
        assertTrue(shows("Order details") && shows("Lemon cake") && shows("Not paid"));
        // the cappuccino a reward made free: its price struck, and its new price
        assertTrue(shows("Cappuccino") && shows("New price:") && shows("0.00 USD"));
    }

    /**
     * The zone's payment requests are stored and listed under "Requests"; one opens in the order details, unpaid,
     * and its pay button opens the payment while the cart holds an item.
     */
    @Test
    public void personalZoneRequestsOpenInTheOrderDetails() throws Exception {
        // the cart holds the cafe's coupon, closed unpaid
        ActionPopUp cart = cart("0");
        route.tap(cart, R.id.imgButtonClose);
        BizBaseActivity biz = (BizBaseActivity) route.finish(WAIT);
        // the coupon's own header has no back button: the back key, to the coupons, where the menu is
        biz.onBackPressed();
        assertTrue(route.until(() -> Route.shown(biz.findViewById(R.id.imgButtonList)), WAIT));
        menu(biz, "My zone");
        route.tap(biz, "Requests");
        assertTrue(shows("Birthday cake deposit") && shows("20.00 USD") && shows("Catering for ten") && shows("85.00 USD"));
        // each line of a request reads its label, then its value on the same row
        View card = (View) Route.find(biz.getWindow().getDecorView(), "Birthday cake deposit").getParent();
        for (int[] pair : new int[][] {{R.id.txtDateLabel, R.id.txtDate}, {R.id.txtIDLabel, R.id.txtID}, {R.id.txtStatusLabel, R.id.txtStatus}, {R.id.txtTotalLabel, R.id.txtTotal}}) {
            int[] label = new int[2], value = new int[2];
            card.findViewById(pair[0]).getLocationInWindow(label);
            card.findViewById(pair[1]).getLocationInWindow(value);
            assertTrue(label[1] == value[1] && label[0] + card.findViewById(pair[0]).getWidth() <= value[0]);
        }
        assertEquals("2", query("SELECT count(*) FROM tbl_pay_request WHERE ord_biz_id=4104"));
        assertEquals("0", query("SELECT ord_paymentStatus FROM tbl_pay_request WHERE ord_server_id='9801'"));
        route.tap(biz, "Birthday cake deposit");
        assertTrue(shows("Birthday cake") && shows("20.00 USD") && shows("Not paid"));
        // dragged to its end, the page brings its total above the pay bar
        View page = biz.findViewById(R.id.mainLayout);
        for (int i = 0; i < 4; i++) {
            route.swipe(page, 150);
        }
        assertTrue(!page.canScrollVertically(1) && Route.above(biz.findViewById(R.id.txtAmount), biz.findViewById(R.id.cuponCodeLayout)));
        route.tap(biz, R.id.purchaseBtn);
        assertTrue(route.next(WAIT) instanceof ActionPopUp);
        // paid with the cart's coupon in it: the payment form opens
        assertTrue(shows("PAY NOW"));
    }

    /** With the cafe's flag on (biz_x "1"), the member card offers the points history: the stand-in's history, listed in the popup. */
    @Test
    public void personalZonePointsHistory() throws Exception {
        route = new Route("4104");
        route.server.records("user_api", "initialBizCall").stream().filter(r -> "4104".equals(r.get("biz_id"))).findFirst().get().put("biz_x", "1");
        route.launch();
        BizBaseActivity biz = route.followTo(BizBaseActivity.class, Duration.ofSeconds(30));
        assertTrue(route.until(() -> biz.findViewById(R.id.welcomeScroll).isShown(), WAIT));
        route.tap(biz.findViewById(R.id.welcomeBobileX), "Not now");
        assertTrue(shows("Tap to get your coupon"));
        menu(biz, "My zone");
        assertTrue(shows("Wish list"));
        route.tap(biz, "Member card");
        assertTrue(route.until(() -> biz.findViewById(R.id.pointsHistoryWrapper).isShown(), WAIT));
        // the zone may draw its card again as its sync answers: the link is tapped as shown until the history is asked for
        long end = System.currentTimeMillis() + WAIT.toMillis();
        while (route.server.lastRequest("user_api", "getPointsHistory") == null && System.currentTimeMillis() < end) {
            View history = biz.findViewById(R.id.pointsHistory);
            if (Route.shown(history)) {
                route.tap(history);
            } else {
                route.step();
            }
        }
        assertTrue(route.server.lastRequest("user_api", "getPointsHistory") != null);
        assertEquals("4104", route.server.lastRequest("user_api", "getPointsHistory").param("bizid"));
        assertTrue(shows("Coffee and cake") && shows("Points for your order") && shows("30"));
    }

    /** The cafe's messages come with the zone and are stored; "Show all" lists them, and one tapped opens what it names. */
    @Test
    public void pushListFromThePersonalZoneOpensWhatAPushNames() throws Exception {
        BizBaseActivity biz = openPersonalZone();
        route.tap(biz, "Messages");
        assertTrue(shows("Two cake slices for one today") && shows("We open at noon on Monday"));
        assertEquals("2", query("SELECT count(*) FROM tbl_push WHERE push_biz_id=4104"));
        View all = biz.findViewById(R.id.btn_show_all_Push);
        assertTrue(all.isShown() && "Show all".equals(((android.widget.TextView) all).getText().toString()));
        route.tap(all);
        assertTrue(route.until(() -> biz.getSupportFragmentManager().findFragmentByTag("Push") != null, WAIT));
        View list = biz.getSupportFragmentManager().findFragmentByTag("Push").getView();
        assertTrue(route.until(() -> Route.find(list, "Two cake slices for one today") != null && Route.find(list, "We open at noon on Monday") != null, WAIT));
        // a message without a screen shows its text; the coupons' message opens the coupons
        route.tap(list, "We open at noon on Monday");
        assertTrue(route.until(() -> "We open at noon on Monday".equals(Route.toast()), WAIT));
        route.tap(list, "Two cake slices for one today");
        assertTrue(route.until(() -> biz.getSupportFragmentManager().findFragmentByTag("Coupons") != null, WAIT));
        assertTrue(shows("Cake slice"));
    }

    /** A document sent from the personal zone: the picker's file, its title, the upload and the new document listed. */
    @Test
    public void documentUploadFromThePersonalZone() throws Exception {
        BizBaseActivity biz = openPersonalZone();
        route.tap(biz, "Documents");
        assertTrue(shows("Catering menu"));
        route.tap(biz, R.id.floatingButtonIcon);
        assertTrue(route.until(() -> biz.findViewById(R.id.fileWrapper) != null, WAIT));
        route.tap(biz, R.id.btnSaveMainLayout);
        assertEquals("Please fill in the required fields", Route.toast());
        ((EditText) biz.findViewById(R.id.textBox)).setText("Allergy note");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // a document whose extension is in capitals, handed back by a provider, is taken as well (then replaced by the next pick)
        java.io.File scan = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Scan.PDF");
        scan.getParentFile().mkdirs();
        java.nio.file.Files.write(scan.toPath(), "%PDF-1.4 scan".getBytes());
        route.tap(biz, R.id.imgButtonAttach);
        shadowOf(biz).receiveResult(shadowOf(biz).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new android.content.Intent()
                .setData(android.support.v4.content.FileProvider.getUriForFile(biz, biz.getPackageName() + ".provider", scan)));
        assertTrue(shows("Scan.PDF"));
        route.tap(biz, R.id.imgButtonAttach);
        // the file the picker hands back
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "allergy.pdf");
        java.nio.file.Files.write(file.toPath(), "%PDF-1.4 note".getBytes());
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(biz).getNextStartedActivityForResult();
        shadowOf(biz).receiveResult(picker.intent, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(file)));
        assertTrue(shows("allergy.pdf"));
        route.tap(biz, R.id.btnSaveMainLayout);
        assertTrue(route.until(() -> route.server.lastRequest("user_documents", "sendFile") != null, WAIT));
        StubServer.Request sent = route.server.lastRequest("user_documents", "sendFile");
        assertEquals("allergy.pdf", sent.param("fileName"));
        assertEquals("Allergy note", sent.param("title"));
        assertEquals("JVBERi0xLjQgbm90ZQ==", sent.param("fileData").trim());
        // the answer's document is stored and listed in the zone the upload came from
        assertTrue(shows("Allergy note") && shows("Catering menu"));
        assertEquals("Allergy note", query("SELECT do_title FROM tbl_documents WHERE do_server_id='603'"));
    }

    /**
     * The server turns the cafe's flag on (biz_x "1"): the first visit shows the welcome, answered "Not now";
     * the zone's Friends tab lists the friends and their points, and "Invite more friends" shares the cafe's invite link.
     */
    @Test
    public void friendsTabListsTheFriendsAndInvitesMore() throws Exception {
        route = new Route("4104");
        route.server.records("user_api", "initialBizCall").stream().filter(r -> "4104".equals(r.get("biz_id"))).findFirst().get().put("biz_x", "1");
        route.launch();
        BizBaseActivity biz = route.followTo(BizBaseActivity.class, Duration.ofSeconds(30));
        View welcome = biz.findViewById(R.id.welcomeBobileX);
        assertTrue(route.until(() -> biz.findViewById(R.id.welcomeScroll).isShown(), WAIT));
        assertTrue(Route.find(welcome, "Harbour Cafe") != null && Route.find(welcome, "Not now") != null);
        route.tap(welcome, "Not now");
        assertFalse(welcome.isShown());
        assertEquals("0", devTools.AppUtils.getPreference("openWelcome"));
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "justRegistered") != null, WAIT));
        assertTrue(shows("Tap to get your coupon"));
        menu(biz, "My zone");
        assertTrue(shows("Wish list"));
        // the zone's friends are stored as it loads, and its tabs rebuilt
        assertTrue(route.until(() -> "2".equals(query("SELECT count(*) FROM tbl_friends WHERE fr_biz_id=4104")), WAIT));
        assertEquals("50", query("SELECT fr_earned_points FROM tbl_friends WHERE fr_id=9201"));
        route.tap(biz, "Friends");
        assertTrue(shows("Sam Lee") && shows("Kim Park") && shows("50 points gained") && shows("25 points gained"));
        // a friend's date after its label
        assertTrue(Route.find((View) Route.find(biz.getWindow().getDecorView(), "Sam Lee").getParent(), "Date") != null);
        assertEquals("75", ((android.widget.TextView) biz.findViewById(R.id.totalEarned)).getText().toString());
        // the first invite explains the points, then asks the server for the customer's link and shares it
        route.tap(biz, "Invite more friends");
        assertTrue(route.until(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, WAIT));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(route.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, WAIT));
        android.content.Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("Join me at Harbour Cafe! Get the app here: https://localhost/i/4104/504", share.getStringExtra(android.content.Intent.EXTRA_TEXT));
        assertEquals("504", route.server.lastRequest("get_invite_short_url", "").param("2"));
    }

    /** The settings button: the customer the cafe knows is a registered member, with a way to the details form. */
    @Test
    public void settingsShowTheMembershipAndLeadToTheDetails() throws Exception {
        BizBaseActivity biz = open("4104");
        assertTrue(shows("Tap to get your coupon"));
        // the settings button shows in the personal zone, over its header
        assertFalse(biz.findViewById(R.id.imgButtonSettings).isShown());
        menu(biz, "My zone");
        assertTrue(shows("Wish list"));
        route.tap(biz, R.id.imgButtonSettings);
        assertTrue(shows("Registered member"));
        // the name and phone the device's customer has for the cafe
        assertTrue(Route.texts(biz).contains(customer("cust_first_name") + "\n2015550104"));
        route.tap(biz, "My details");
        assertTrue(route.until(() -> biz.findViewById(R.id.listBtnFields) != null, WAIT));
    }

    /**
     * The settings of a customer the cafe knows no phone of, who said "Not now", ask for the sign-up, and their
     * button opens the prompt again.
     */
    @Test
    public void settingsOfAnUnregisteredUserLeadToTheSignUp() throws Exception {
        route = new Route("4104");
        route.server.records("user_api", "setCustomer").stream().filter(r -> "4104".equals(r.get("cust_biz_id"))).forEach(r -> r.put("cust_phone1", ""));
        route.launch();
        BizBaseActivity biz = route.followTo(BizBaseActivity.class, Duration.ofSeconds(30));
        assertTrue(shows("Not now"));
        route.tap(biz, "Not now");
        assertTrue(route.until(() -> biz.findViewById(R.id.verifyButton) == null, WAIT));
        menu(biz, "My zone");
        // the zone's own sign-up, answered "Not now": the zone is fetched and built again, its wish list once
        StubServer.Request zone = route.server.lastRequest("get_personal_zone", "getPersonalZone");
        route.tap(biz.findViewById(R.id.membershipRegButtonWrapper).findViewById(R.id.btn_ok_register));
        route.tap(biz, "Not now");
        assertTrue(route.until(() -> route.server.lastRequest("get_personal_zone", "getPersonalZone") != zone, WAIT));
        route.tap(biz, "Wish list");
        assertTrue(route.until(() -> Route.texts(biz).contains("Your wish list is empty"), WAIT));
        assertEquals(1, Route.texts(biz).stream().filter("Your wish list is empty"::equals).count());
        route.tap(biz, R.id.imgButtonSettings);
        assertTrue(shows("Please sign up to continue"));
        // a member logs in from there: the prompt asks for the phone alone
        route.tap(biz, "Already a member? Log in");
        assertTrue(shows("Already a member? Enter your phone number to log in.") && !biz.findViewById(R.id.fullName).isShown());
        route.tap(biz, "Not now");
        route.tap(biz, "Sign up");
        assertTrue(route.until(() -> biz.findViewById(R.id.verifyButton) != null && biz.findViewById(R.id.fullName).isShown(), WAIT));
    }

    /** The news module's first page (ten of the bakery's twelve news); "Nothing here yet" only without news; a news opens its page. */
    @Test
    public void newsFeedShowsItsFirstPage() throws Exception {
        BizBaseActivity biz = open("4101");
        View menu = biz.findViewById(R.id.menuLayout);
        assertTrue(route.until(() -> Route.find(menu, "News") != null, WAIT));
        route.tap(menu, "News");
        assertTrue(shows("Fresh rye on Mondays") && shows("New opening hours"));
        assertTrue(Route.texts(biz).contains("Croissant class on Saturday at the Corner Bakery."));
        assertFalse(Route.texts(biz).contains("Christmas stollen to order"));
        assertFalse(Route.texts(biz).contains("Nothing here yet"));
        assertEquals("", route.server.lastRequest("user_api", "getNews").param("last_id"));
        route.tap(biz, "New opening hours");
        assertTrue(shows("We open at 8 and close at noon."));
        assertEquals("303", route.server.lastRequest("user_api", "getLevel").param("parent"));
    }

    /** Dragged to its end on the README's screen, the news list asks for the next page (after the tenth news, by its id) and shows it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void newsFeedLoadsTheNextPageAtItsEnd() throws Exception {
        BizBaseActivity biz = open("4101");
        View menu = biz.findViewById(R.id.menuLayout);
        assertTrue(route.until(() -> Route.find(menu, "News") != null, WAIT));
        route.tap(menu, "News");
        assertTrue(shows("New opening hours"));
        android.support.v7.widget.RecyclerView list = biz.findViewById(R.id.listNews);
        // a user drags the screen's list up, again and again: at its end it asks for the news after the last shown
        View screen = biz.findViewById(R.id.mainLayout);
        for (int i = 0; i < 12 && !"310".equals(route.server.lastRequest("user_api", "getNews").param("last_id")); i++) {
            route.swipe(screen, list.getHeight() / 2);
        }
        assertTrue(route.until(() -> list.getAdapter().getItemCount() == 12, WAIT));
        for (int i = 0; i < 4 && !Route.texts(biz).contains("Closed over the holidays"); i++) {
            route.swipe(screen, list.getHeight() / 2);
        }
        assertTrue(shows("Christmas stollen to order") && shows("Closed over the holidays"));
    }

    /** A push of the business with its server action (push_type) and extra parameters, tapped open as the platform does. */
    private Activity openPush(String type, String extra) throws Exception {
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        org.robolectric.Robolectric.buildService(com.global.MyFirebaseMessagingService.class, new android.content.Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("push_type", type).putExtra("biz_id", "4101").putExtra("biz_name", "Corner Bakery").putExtra("push_message", "A prize for you")
                .putExtra("extra_params", "{\"push_id\":\"90" + type + "\",\"mod_id\":\"0\",\"level\":\"1\",\"biz_id\":\"4101\"," + extra + "}"))
                .create().startCommand(0, 1);
        assertTrue(route.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), WAIT));
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        notifications.cancelAll();
        route.next(WAIT);
        Activity layout = route.followTo(com.jaltaTix.Layout1.class, WAIT);
        // the sign-up prompt comes over each new screen of this unregistered customer
        assertTrue(shows("Not now"));
        route.tap(layout, "Not now");
        return layout;
    }

    @Test
    public void pointsPrizeAndScratchCardFromPushes() throws Exception {
        open("4101");
        Activity layout = openPush("8", "\"external_id\":\"0\",\"received_points\":\"50\",\"points_reason_text\":\"for your tenth visit\"");
        assertTrue(shows("You won!") && shows("50 points") && shows("for your tenth visit"));
        route.tap(layout, "Got it");
        assertFalse(layout.findViewById(R.id.prizeBobileX).isShown());

        // the scratch card the push names, from the server; its prize claimed when done
        layout = openPush("9", "\"external_id\":\"77\"");
        assertTrue(shows("30 points"));
        assertEquals("77", route.server.lastRequest("user_api", "getCustomerScratchCard").param("cscard_id"));
        route.tap(layout, "Got it");
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "claimScratchReward") != null, WAIT));
        assertEquals("77", route.server.lastRequest("user_api", "claimScratchReward").param("cscard_id"));
    }
}
