package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lormeDex.AdminPlansFragment;
import com.lormeDex.CustomerActionsFragment;
import com.lormeDex.CustomerListFragment;
import com.lormeDex.CustomerLoyaltyFragment;
import com.lormeDex.CustomerPreviewFragment;
import com.lormeDex.MyApp;
import com.lormeDex.ScannerActivity;
import com.lormeDex.TrialEndFragment;
import com.paptap.pt318311.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The builder's management jobs for one app: customers, offers, shop, schedule, plans, chat. */
@RunWith(RobolectricTestRunner.class)
public class BuilderManageTest {
    private Route route;
    private MyApp app;
    private int shot;

    @Before
    public void setUp() throws Exception {
        route = new Route("builder");
    }

    @After
    public void tearDown() {
        route.stop();
    }

    /** Logs in as the data set's owner and opens the bakery's app on its dashboard. */
    private MyApp openApp() throws Exception {
        route.logIn("owner@bakery.example", "bread123");
        app = route.openApp("Corner Bakery");
        settle();
        return app;
    }

    /** Runs the app until its texts stay the same a moment. */
    private List<String> settle() throws Exception {
        route.awaitNext(Duration.ofMillis(600), Duration.ofSeconds(10));
        return Route.texts(route.current());
    }

    /** Taps the view and lets the app answer; the texts it shows then. */
    private List<String> tap(View view) throws Exception {
        route.tap(view);
        return settle();
    }

    private List<String> tap(int id) throws Exception {
        return tap(route.current().findViewById(id));
    }

    /** The list's row at the position, as the screen lays it out once a user has scrolled it to the list's top. */
    private View row(RecyclerView list, int position) throws Exception {
        ((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        route.step();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private void png(String what) throws Exception {
        Route.writePng(route.current(), new File("target/manage/" + (shot++) + "-" + what + ".png"));
    }

    private Fragment top() {
        List<Fragment> all = app.getSupportFragmentManager().getFragments();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private StubServer.Request last(String action) {
        StubServer.Request request = route.server.lastRequest("app_admin", action);
        assertNotNull(action, request);
        return request;
    }

    /** The last activity outside the app that the app asked for with the action, or null. */
    private Intent outside(String action) {
        Intent found = null;
        for (Intent intent : route.outside) {
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }

    /** Back to the list, its row's menu > Edit, the field with the tag set to the text, Save, back: the list's texts. */
    private List<String> editRow(int position, String tag, String text) throws Exception {
        app.onBackPressed();
        settle();
        tap(row(app.findViewById(R.id.listBtnList), position).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_edit));
        ((EditText) app.findViewById(R.id.mainScroll).findViewWithTag(tag)).setText(text);
        tap(R.id.btn_save_form);
        app.onBackPressed();
        return settle();
    }

    /** Back to the screen with the button, as a user goes back, the button tapped (its list read again), the first row's view (0: the row) and the second tab. */
    private void reopen(int button, int rowButton) throws Exception {
        while (app.findViewById(button) == null || !Route.shown(app.findViewById(button))) {
            app.onBackPressed();
            settle();
        }
        tap(button);
        View row = row(app.findViewById(R.id.listBtnList), 0);
        tap(rowButton == 0 ? row : row.findViewById(rowButton));
        tap(((TabHost) app.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(1));
    }

    /** Taps the item with the title in the popup menu that is open, as a finger would. */
    @SuppressWarnings("unchecked")
    private void popupItem(String title) throws Exception {
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View root : new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()))) {
            ListView list = find(root);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof MenuItem && title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                    route.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup menu item " + title);
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Taps the button of the dialog the app showed last. */
    private List<String> dialogButton(int which) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        return settle();
    }

    @Test
    public void customers() throws Exception {
        openApp();
        tap(R.id.editApp);
        List<String> texts = tap(R.id.members);
        assertTrue(texts.containsAll(List.of("Noa Levi", "Sam Cohen", "Maya Stone")));
        assertEquals("1", route.server.lastRequest("get_customers", "").params.get("isadmin"));

        // a customer's actions: redeem a coupon by its code
        texts = tap(row(app.findViewById(R.id.listBtnList), 0).findViewById(R.id.contentWrapper));
        assertTrue(top() instanceof CustomerActionsFragment);
        assertTrue(texts.contains("Noa Levi"));
        assertTrue(tap(R.id.couponButtonWrapper).contains(app.getString(R.string.redeem_coupon_header)));
        ((EditText) app.findViewById(R.id.textBox)).setText("CPN-1001");
        tap(R.id.btnOkPopUp);
        assertEquals("c501", last("redeemCoupon").params.get("custDeviceId"));
        assertEquals("CPN-1001", last("redeemCoupon").params.get("code"));
        // the popup slides away once the server has redeemed it, and the note that says so (shown at the window's foot,
        // over the reward button, before the slide ends) goes, before the next is opened
        assertTrue(route.until(() -> !Route.shown(app.findViewById(R.id.btnOkPopUp))
                && !Route.texts(app).contains(app.getString(R.string.redeemed_successfully)), Duration.ofSeconds(10)));

        // a reward by the customer's QR code, which the scanner reads
        tap(R.id.rewardButtonWrapper);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        route.tap(app, R.id.qr);
        // its close button, over the scanner, closes it; opened again, it reads the code
        route.tap(route.followTo(ScannerActivity.class, Duration.ofSeconds(10)), R.id.btnClosePopUp);
        route.finish(Duration.ofSeconds(5));
        route.tap(app, R.id.qr);
        ScannerActivity scanner = route.followTo(ScannerActivity.class, Duration.ofSeconds(10));
        scanner.handleResult(new Result("RWD-2001", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        route.finish(Duration.ofSeconds(5));
        settle();
        assertEquals("RWD-2001", last("redeemReward").params.get("code"));

        // call and e-mail go to the phone's own apps
        tap(R.id.callButtonWrapper);
        tap(R.id.sendEmailWrapper);
        assertEquals("tel:+15550101", outside(Intent.ACTION_CALL).getDataString());
        assertEquals("noa@mail.example", outside(Intent.ACTION_SEND).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // punch a loyalty card: 2 of 8 stamps become 3
        texts = tap(R.id.punchButtonWrapper);
        assertTrue(top() instanceof CustomerLoyaltyFragment);
        assertTrue(texts.containsAll(List.of("Coffee card", "2/8 stamps")));
        texts = tap(row(app.findViewById(R.id.listRewardCards), 0).findViewById(R.id.redeemWrapper));
        assertTrue(texts.contains(app.getString(R.string.sure_to_punch) + " 3/8?"));
        assertTrue(tap(R.id.btnOkPopUp).contains("3/8 stamps"));
        assertEquals("801", last("punchLoyalty").params.get("programId"));
        assertEquals("cc801", route.server.records("app_admin", "punchLoyalty").get(0).get("customer_card_id"));

        // the customer's details and tabs
        texts = tap(R.id.txtMore);
        assertTrue(top() instanceof CustomerPreviewFragment);
        assertEquals("501", last("getCustomer").params.get("customer_id_for_admin"));
        assertTrue(texts.containsAll(List.of(app.getString(R.string.groups), app.getString(R.string.reward_cards), "Levi", "04/12/1990")));
        png("customer");
        // the meetings tab: the customer's meeting, with the employee's picture in its ring
        texts = tap(Route.find(app.findViewById(R.id.tabHost), app.getString(R.string.meetings)));
        assertTrue(texts.containsAll(List.of("Cake tasting", "Dana Baker")));
        assertTrue(Route.drawn(app.findViewById(R.id.listMeetings), R.id.employeePic));
        // the details saved: opened again, the customer has the new last name
        tap(Route.find(app.findViewById(R.id.tabHost), app.getString(R.string.menu_label_397)));
        ((EditText) app.findViewById(R.id.tabHomeContent).findViewWithTag("cust_last_name")).setText("Levi-Ron");
        ((EditText) app.findViewById(R.id.tabHomeContent).findViewWithTag("cust_email")).setText("noa.ron@mail.example");
        tap(R.id.btn_save_form);
        assertEquals("04/12/1990", last("setCustomerDetails").params.get("cust_birth_date"));
        app.onBackPressed();
        settle();
        assertTrue(tap(R.id.txtMore).containsAll(List.of("Levi-Ron", "04/12/1990")));
        // the customers list, shown again, has the new name and e-mail
        while (!(top() instanceof CustomerListFragment)) {
            app.onBackPressed();
            texts = settle();
        }
        assertTrue(texts.toString(), texts.containsAll(List.of("Noa Levi-Ron", "E-mail: noa.ron@mail.example")));
        // and so does a class date's customers list
        reopen(R.id.classes, 0);
        tap(row(app.findViewById(R.id.listDates), 0).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.customers));
        assertTrue(Route.texts(app).toString(), Route.texts(app).containsAll(List.of("Noa Levi-Ron", "E-mail: noa.ron@mail.example")));
    }

    /** The toolbar's search over the customers asks the server for the names that match. */
    @Test
    public void customerSearch() throws Exception {
        openApp();
        tap(R.id.editApp);
        tap(R.id.members);
        shadowOf(app).clickMenuItem(R.id.adminSearch);
        android.support.v7.widget.SearchView search = app.findViewById(R.id.searchView);
        assertTrue(search.isShown());
        search.setQuery("sam", true);
        List<String> texts = settle();
        assertEquals("sam", route.server.lastRequest("get_customers", "").params.get("qs"));
        assertEquals(1, ((RecyclerView) app.findViewById(R.id.listBtnList)).getAdapter().getItemCount());
        assertTrue(texts.contains("Sam Cohen") && !texts.contains("Noa Levi"));
        png("search");
        // the found customer opens; the search bar stays with the list
        tap(row(app.findViewById(R.id.listBtnList), 0).findViewById(R.id.contentWrapper));
        assertTrue(top() instanceof CustomerActionsFragment);
        assertTrue(!search.isShown());
    }

    /** Redeeming needs a code, and the server's refusal names the string shown. */
    @Test
    public void redeemRefused() throws Exception {
        openApp();
        tap(R.id.editApp);
        tap(R.id.members);
        tap(row(app.findViewById(R.id.listBtnList), 1).findViewById(R.id.contentWrapper));
        tap(R.id.couponButtonWrapper);
        tap(R.id.btnOkPopUp);
        assertEquals(app.getString(R.string.wrong_code), Route.toast());
        assertEquals(null, route.server.lastRequest("app_admin", "redeemCoupon"));
        ShadowToast.reset();
        ((EditText) app.findViewById(R.id.textBox)).setText("CPN-1001");
        tap(R.id.btnOkPopUp);
        // the code belongs to another customer
        assertEquals("c502", last("redeemCoupon").params.get("custDeviceId"));
        assertEquals(app.getString(R.string.wrong_code), Route.toast());
        // a customer with neither phone nor e-mail
        tap(R.id.callButtonWrapper);
        tap(R.id.sendEmailWrapper);
        assertEquals(null, outside(Intent.ACTION_CALL));
        assertEquals(null, outside(Intent.ACTION_SEND));
    }

    @Test
    public void coupons() throws Exception {
        openApp();
        tap(R.id.editApp);
        List<String> texts = tap(R.id.coupons);
        assertTrue(texts.containsAll(List.of("Free croissant", "10% off cakes")));
        RecyclerView list = app.findViewById(R.id.listBtnList);
        // a row's options and edit icons, and the hidden one's mark, show an image
        assertTrue(Route.drawn(row(list, 0), R.id.textViewOptions, R.id.ic_pencil) && Route.drawn(row(list, 1), R.id.invisibleIcon));
        // the hidden coupon is shown again
        assertTrue(row(list, 1).findViewById(R.id.invisibleLayout).isShown());
        tap(row(list, 1).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.set_visible));
        assertEquals("1", last("hideCoupon").params.get("tostate"));
        assertEquals("1", route.server.records("app_admin", "getCouponsList").get(1).get("visible"));
        assertTrue(!row(list, 1).findViewById(R.id.invisibleLayout).isShown());
        // the expired one says so, and is deleted after the question
        assertEquals("Expired", ((TextView) row(list, 2).findViewById(R.id.overlayText)).getText().toString());
        tap(row(list, 2).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_delete));
        texts = dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("903", last("deleteCoupon").params.get("couponid"));
        assertEquals(2, route.server.records("app_admin", "getCouponsList").size());
        assertTrue(route.until(() -> list.getAdapter().getItemCount() == 2, Duration.ofSeconds(10)));

        // edit the first: a new title is saved
        tap(row(list, 0));
        assertTrue(Route.texts(app).containsAll(List.of(app.getString(R.string.edit_coupon), "A croissant with any coffee", "03/01/2030")));
        EditText title = app.findViewById(R.id.mainScroll).findViewWithTag("md_head");
        title.setText("Free croissant and tea");
        tap(R.id.btn_save_form);
        // an active coupon is saved after the question
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Free croissant and tea", "2", "Gift"), List.of(route.server.records("app_admin", "getCouponsList").get(0).get("cuponHeader"),
                last("editCoupon").params.get("coupon_type"), route.server.records("app_admin", "getCouponsList").get(0).get("cuponType")));

        // a new coupon, valid from the 1st to the 2nd of a month: the server gives it an id (not the deleted one's) and what the list reads
        app.onBackPressed();
        settle();
        ((android.support.v7.widget.Toolbar) app.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.adminAction, 0);
        settle();
        ((EditText) app.findViewById(R.id.mainScroll).findViewWithTag("md_head")).setText("Soup and bread");
        for (int day = 1; day <= 2; day++) {
            route.tap(app.findViewById(R.id.mainScroll).findViewWithTag(day + "_valid_field"));
            android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2030, 0, day);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        route.tap(app, R.id.btn_save_form);
        settle();
        java.util.Map<String, Object> added = route.server.records("app_admin", "getCouponsList").get(2);
        assertEquals(List.of("904", "Soup and bread", "Discount", "2030-01-01", "2030-01-02"),
                List.of(added.get("recordID"), added.get("cuponHeader"), added.get("cuponType"), added.get("date"), added.get("enddate")));
        app.onBackPressed();
        assertTrue(settle().containsAll(List.of("Free croissant and tea", "Soup and bread")));
        // opened again, it shows the dates it was given
        tap(row(app.findViewById(R.id.listBtnList), 2));
        assertTrue(Route.texts(app).containsAll(List.of("01/01/2030", "01/02/2030")));
    }

    /** A coupon that has started keeps its start date (shown, not editable) and is saved. */
    @Test
    public void runningCoupon() throws Exception {
        openApp();
        route.tap(app, R.id.editApp);
        route.tap(app, R.id.coupons);
        assertTrue(route.until(() -> Route.find(app.findViewById(R.id.listBtnList), "10% off cakes") != null, Duration.ofSeconds(10)));
        route.tap(app.findViewById(R.id.listBtnList), "10% off cakes");
        settle();
        TextView start = app.findViewById(R.id.mainScroll).findViewWithTag("1_valid_field");
        assertEquals("11/01/2026", start.getText().toString());
        assertTrue(Route.shown(start) && !start.isEnabled());
        route.tap(app, R.id.btn_save_form);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("902", last("editCoupon").params.get("md_row_id"));
        assertEquals("11/01/2026", last("editCoupon").params.get("valid_from"));
    }

    /** Selling a coupon needs a plan that has the shop; a coupon with orders can't be deleted. */
    @Test
    public void couponRules() throws Exception {
        openApp();
        tap(R.id.editApp);
        tap(R.id.coupons);
        RecyclerView list = app.findViewById(R.id.listBtnList);
        tap(row(list, 1).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_delete));
        assertEquals(app.getString(R.string.cant_delete_paid_coupon), Route.toast());
        assertEquals(null, route.server.lastRequest("app_admin", "deleteCoupon"));

        tap(row(list, 0));
        SwitchCompat sell = app.findViewById(R.id.mainScroll).findViewWithTag("sell_coupon");
        sell.setChecked(true);
        tap(R.id.btn_save_form);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, route.server.lastRequest("app_admin", "editCoupon"));
        assertTrue(!sell.isChecked());
        // a dialog says why and offers the plans
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.cant_sell_coupons), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** Choosing a plan runs the invoice and the payment, which is declined: the plan is not bought. */
    @Test
    public void planDeclined() throws Exception {
        openApp();
        shadowOf(app).clickMenuItem(R.id.adminPlan);
        List<String> texts = settle();
        assertTrue(top() instanceof AdminPlansFragment);
        assertTrue(texts.containsAll(List.of("Pro", "49.00", "490.00")));
        // a card that fails its check is refused before anything is sent
        tap(R.id.changePlanMonth);
        assertTrue(Route.texts(app).toString(), Route.texts(app).contains("$49.00 / month"));
        ((EditText) app.findViewById(R.id.nameOnCard)).setText("Dana Baker");
        ((EditText) app.findViewById(R.id.creditCardNumber)).setText("4111111111111112");
        ((EditText) app.findViewById(R.id.expirationDate)).setText("12/30");
        ((EditText) app.findViewById(R.id.cvv)).setText("123");
        tap(R.id.btnMakePurchase);
        assertEquals(app.getString(R.string.wrong_cc), Route.toast());
        assertEquals(null, route.server.lastRequest("app_admin", "createInvoice"));

        ((EditText) app.findViewById(R.id.creditCardNumber)).setText("4111111111111111");
        tap(R.id.btnMakePurchase);
        assertEquals("5", last("createInvoice").params.get("planID"));
        assertEquals("INV-77", last("cancelInvoice").params.get("invoiceID"));
        assertEquals("cancelled", route.server.records("app_admin", "createInvoice").get(0).get("status"));
        assertEquals(null, route.server.lastRequest("app_admin", "setPurchasePlan"));
        assertEquals("2", app.appData.getCurrentPlanId());
        // the payment stand-in gave the token and declined the card
        assertEquals("openPayment", route.server.lastRequest("zooz/mobile", "ZooZPaymentAPI").params.get("command"));
        assertEquals("The card was declined.", Route.toast());
    }

    @Test
    public void orders() throws Exception {
        openApp();
        tap(R.id.editApp);
        List<String> texts = tap(R.id.shopOrders);
        RecyclerView list = app.findViewById(R.id.listBtnList);
        // the first page, then the next one as the list reaches its end
        assertTrue(texts.containsAll(List.of("A-7001", "12.00 USD", "New")));
        assertEquals(3, list.getAdapter().getItemCount());
        list.scrollBy(0, 2000);
        settle();
        assertEquals("3", last("getOrdersList").params.get("existingItems"));
        assertEquals(5, list.getAdapter().getItemCount());

        // the second order is shipped
        tap(row(list, 1).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_shipping));
        assertTrue(Route.texts(app).contains(app.getString(R.string.edit_status_header).replace("#order_number#", "A-7002")));
        ((RadioButton) app.findViewById(R.id.orderStatusShipped)).setChecked(true);
        tap(R.id.btnOkPopUp);
        assertEquals("3", last("setOrderStatus").params.get("status"));
        assertEquals("3", route.server.records("app_admin", "getOrdersList").get(1).get("status_id"));
        assertTrue(Route.texts(app).contains(app.getString(R.string.admin_order_shipped)));
        // and paid
        tap(row(list, 1).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_payment));
        ((RadioButton) app.findViewById(R.id.paymentStatusPaid)).setChecked(true);
        tap(R.id.btnOkPopUp);
        assertEquals("1", route.server.records("app_admin", "getOrdersList").get(1).get("tr_paymentMethodStatus"));
        png("orders");

        // the first order's details
        texts = tap(row(list, 0));
        assertTrue(top() instanceof com.jaltaTix.OrderDetailFragment);
        assertTrue(texts.containsAll(List.of("Order A-7001", "A-7001", "Noa Levi", "Sourdough loaf", "12.00 USD", "New", app.getString(R.string.menu_label_404))));
        png("order");
        app.onBackPressed();
        assertTrue(settle().contains("A-7002"));
        // the second order lists its products
        assertTrue(tap(row(app.findViewById(R.id.listBtnList), 1)).containsAll(List.of("Order A-7002", "Rye bread", "Croissant")));
    }

    @Test
    public void loyaltyCards() throws Exception {
        openApp();
        tap(R.id.editApp);
        List<String> texts = tap(R.id.rewardCards);
        assertTrue(texts.containsAll(List.of("Coffee card", "8 + 1", "Bread card", "5 +")));
        RecyclerView list = app.findViewById(R.id.listBtnList);
        // the hidden card is shown again, the third deleted after the question
        assertTrue(row(list, 1).findViewById(R.id.invisibleLayout).isShown());
        tap(row(list, 1).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.set_visible));
        assertEquals("1", route.server.records("app_admin", "hideReward").get(1).get("visible"));
        tap(row(list, 2).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_delete));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("803", last("deleteReward").params.get("rewardid"));
        assertTrue(route.until(() -> list.getAdapter().getItemCount() == 2, Duration.ofSeconds(10)));
        // a card that customers hold can't be deleted
        tap(row(list, 0).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_delete));
        assertEquals(app.getString(R.string.cant_delete_reward), Route.toast());
        assertEquals(2, route.server.records("app_admin", "hideReward").size());
    }

    @Test
    public void customerGroups() throws Exception {
        openApp();
        tap(R.id.editApp);
        List<String> texts = tap(R.id.groups);
        assertTrue(texts.containsAll(List.of("Regulars", "Office orders", "Newsletter", "2 customers", "1 customers")));
        RecyclerView list = app.findViewById(R.id.listBtnList);
        // delete the third, after the question
        tap(row(list, 2).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_delete));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("73", last("deleteGroup").params.get("groupid"));
        assertTrue(route.until(() -> list.getAdapter().getItemCount() == 2, Duration.ofSeconds(10)));
        // rename the first
        tap(row(list, 0));
        EditText name = app.findViewById(R.id.mainScroll).findViewWithTag("cg_name");
        assertEquals("Regulars", name.getText().toString());
        name.setText("Weekly regulars");
        tap(R.id.btn_save_form);
        assertEquals("Weekly regulars", route.server.records("app_admin", "getGroupsList").get(0).get("cg_name"));
        // add one from the toolbar; its name is needed
        app.onBackPressed();
        settle();
        ((android.support.v7.widget.Toolbar) app.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.adminAction, 0);
        settle();
        tap(R.id.btn_save_form);
        assertEquals(app.getString(R.string.fill_required_fields), Route.toast());
        ((EditText) app.findViewById(R.id.mainScroll).findViewWithTag("cg_name")).setText("Birthdays");
        tap(R.id.btn_save_form);
        assertEquals(3, route.server.records("app_admin", "getGroupsList").size());
        assertEquals("Birthdays", route.server.records("app_admin", "getGroupsList").get(2).get("cg_name"));
        // the new group has an id of its own (not the deleted group's), by which its customers are asked for
        app.onBackPressed();
        settle();
        tap(row(app.findViewById(R.id.listBtnList), 2).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.customers));
        assertEquals("74", last("getGroupCustomers").params.get("groupid"));
        // it offers the business's customers, none in it yet; one joins it
        RecyclerView customers = app.findViewById(R.id.listBtnList);
        assertEquals(3, customers.getAdapter().getItemCount());
        assertTrue(!((SwitchCompat) row(customers, 0).findViewById(R.id.isActive)).isChecked());
        tap(row(customers, 0).findViewById(R.id.isActive));
        tap(R.id.btn_save_form);
        app.onBackPressed();
        settle();
        assertNotNull(Route.find(row(app.findViewById(R.id.listBtnList), 2), "1 customers"));
        // Sam, in the regulars, joins the office orders from his own groups tab; that group then counts two
        app.onBackPressed();
        settle();
        tap(R.id.members);
        tap(row(app.findViewById(R.id.listBtnList), 1).findViewById(R.id.contentWrapper));
        tap(R.id.txtMore);
        tap(Route.find(app.findViewById(R.id.tabHost), app.getString(R.string.groups)));
        RecyclerView ticks = app.findViewById(R.id.listGroups);
        assertTrue(((SwitchCompat) row(ticks, 0).findViewById(R.id.isActive)).isChecked());
        tap(row(ticks, 1).findViewById(R.id.isActive));
        tap(R.id.btn_save_form);
        assertTrue(last("setCustomerGroups").params.get("data").contains("{\"group_id\":\"72\",\"checked\":true}"));
        for (int i = 0; i < 3; i++) {
            app.onBackPressed();
            settle();
        }
        tap(R.id.groups);
        assertNotNull(Route.find(row(app.findViewById(R.id.listBtnList), 1), "2 customers"));
    }

    /** A group's customers, each with its switch: one more joins the group and the list is saved. */
    @Test
    public void groupCustomers() throws Exception {
        openApp();
        tap(R.id.editApp);
        tap(R.id.groups);
        tap(row(app.findViewById(R.id.listBtnList), 0).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.customers));
        assertTrue(top() instanceof com.lormeDex.CustomerGroupFragment);
        assertEquals("71", last("getGroupCustomers").params.get("groupid"));
        RecyclerView list = app.findViewById(R.id.listBtnList);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(Route.texts(app).containsAll(List.of(app.getString(R.string.customers), "Noa Levi", "Sam Cohen")));
        assertTrue(((SwitchCompat) row(list, 0).findViewById(R.id.isActive)).isChecked());
        assertTrue(!((SwitchCompat) row(list, 2).findViewById(R.id.isActive)).isChecked());
        tap(row(list, 2).findViewById(R.id.isActive));
        tap(R.id.btn_save_form);
        assertTrue(last("saveGroupCustomers").params.get("data").contains("{\"cust_number\":\"503\",\"checked\":true}"));
        // the group now counts three customers
        app.onBackPressed();
        assertTrue(settle().contains("3 customers"));
        png("group-customers");
    }

    /** A class date's customers, from the date's menu: one leaves the date and the list is saved. */
    @Test
    public void dateCustomers() throws Exception {
        openApp();
        tap(R.id.editApp);
        tap(R.id.classes);
        tap(row(app.findViewById(R.id.listBtnList), 0));
        tap(((android.widget.TabHost) app.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(1));
        tap(row(app.findViewById(R.id.listDates), 0).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.customers));
        assertTrue(top() instanceof com.lormeDex.DateCustomersFragment);
        assertEquals("3101", last("getDateCustomers").params.get("dateid"));
        RecyclerView list = app.findViewById(R.id.listBtnList);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(Route.texts(app).containsAll(List.of(app.getString(R.string.customers), "Noa Levi", "Sam Cohen")));
        assertTrue(((SwitchCompat) row(list, 1).findViewById(R.id.isActive)).isChecked());
        tap(row(list, 1).findViewById(R.id.isActive));
        tap(R.id.btn_save_form);
        assertEquals("31", last("saveDateCustomers").params.get("classid"));
        assertTrue(last("saveDateCustomers").params.get("data").contains("{\"cust_number\":\"502\",\"checked\":false}"));
        png("date-customers");
        // back on the class, the date has one customer
        app.onBackPressed();
        settle();
        assertEquals("1", ((TextView) row(app.findViewById(R.id.listDates), 0).findViewById(R.id.conectedCustomers)).getText().toString());
        // the class opened again from the dashboard: the date keeps one customer, and Sam's switch off
        reopen(R.id.classes, 0);
        assertEquals("1", ((TextView) row(app.findViewById(R.id.listDates), 0).findViewById(R.id.conectedCustomers)).getText().toString());
        tap(row(app.findViewById(R.id.listDates), 0).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.customers));
        assertTrue(!((SwitchCompat) row(app.findViewById(R.id.listBtnList), 1).findViewById(R.id.isActive)).isChecked());
    }

    /** An unpaid app whose trial is over opens on the trial-end screen, which leads to the plans. */
    @Test
    public void trialEnded() throws Exception {
        route.logIn("owner@bakery.example", "bread123");
        app = route.openApp("Green Garage");
        List<String> texts = settle();
        assertTrue(top() instanceof TrialEndFragment);
        assertTrue(texts.containsAll(List.of("Green Garage", app.getString(R.string.admin_trial_ended))));
        tap(R.id.choosePlan);
        assertTrue(top() instanceof AdminPlansFragment);
        assertEquals("4102", last("plans").params.get("bizid"));
    }

    @Test
    public void products() throws Exception {
        openApp();
        tap(R.id.editApp);
        List<String> texts = tap(R.id.products);
        RecyclerView list = app.findViewById(R.id.listBtnList);
        assertTrue(texts.containsAll(List.of("Sourdough loaf", "$6.00", "Rye bread", "Cheesecake", "$30.00")));
        // the hidden bread is shown again, the cake featured, the croissant deleted after the question
        assertTrue(row(list, 1).findViewById(R.id.invisibleLayout).isShown());
        tap(row(list, 1).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.set_visible));
        assertEquals("1", route.server.records("app_admin", "getProductsList").get(1).get("is_visible"));
        assertTrue(!row(list, 1).findViewById(R.id.invisibleLayout).isShown());
        tap(row(list, 2).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.add_to_featured));
        assertEquals("1", route.server.records("app_admin", "getProductsList").get(2).get("is_featured"));
        assertTrue(row(list, 2).findViewById(R.id.featuredWrapper).isShown());
        tap(row(list, 3).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_delete));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("6004", last("deleteProduct").params.get("productid"));
        assertTrue(route.until(() -> list.getAdapter().getItemCount() == 3, Duration.ofSeconds(10)));
        png("products");

        // the loaf goes in the cakes too
        tap(row(list, 0).findViewById(R.id.btnConnectCategory));
        RecyclerView categories = app.findViewById(R.id.listBtnList);
        assertTrue(Route.texts(app).containsAll(List.of("Breads", "Cakes", "Pastries")));
        tap(row(categories, 1).findViewById(R.id.isActive));
        tap(R.id.btn_save_form);
        assertEquals("6001", last("saveProductCategory").params.get("productid"));
        assertTrue(last("saveProductCategory").params.get("data").contains("{\"category_id\":62,\"checked\":true}"));
        app.onBackPressed();
        settle();

        // the filter by category: the cakes
        ((android.support.v7.widget.Toolbar) app.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.adminFilter, 0);
        assertTrue(settle().containsAll(List.of("Breads", "Cakes", "Pastries")));
        // its Clear all reads (blue on the popup's white, as the Style filter's)
        TextView clearAll = app.findViewById(R.id.clearAllButton);
        assertTrue(Route.shown(clearAll) && Route.contrast(clearAll, clearAll) >= 4.5);
        ((RadioButton) ((ViewGroup) app.findViewById(R.id.categoryData)).getChildAt(1).findViewById(R.id.radioFilter)).setChecked(true);
        texts = tap(R.id.btnOkPopUp);
        assertEquals("62", last("getProductsList").params.get("category"));
        assertEquals(1, ((RecyclerView) app.findViewById(R.id.listBtnList)).getAdapter().getItemCount());
        assertTrue(texts.contains("Cheesecake") && !texts.contains("Sourdough loaf"));
        png("filter");
        // opened again, its OK applies Clear all: the whole list
        ((android.support.v7.widget.Toolbar) app.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.adminFilter, 0);
        settle();
        tap(R.id.clearAllButton);
        tap(R.id.btnOkPopUp);
        assertEquals("", last("getProductsList").params.get("category"));
        assertTrue(route.until(() -> ((RecyclerView) app.findViewById(R.id.listBtnList)).getAdapter().getItemCount() == 3, Duration.ofSeconds(10)));
    }

    /** A product's name and price are changed and an attribute with a value added, from the products list. */
    @Test
    public void productAttributes() throws Exception {
        openApp();
        tap(R.id.editApp);
        tap(R.id.products);
        tap(row(app.findViewById(R.id.listBtnList), 0).findViewById(R.id.btnEditProduct));
        assertTrue(Route.texts(app).containsAll(List.of("Sourdough loaf", "6.00")));
        ((EditText) app.findViewById(R.id.tabHomeContent).findViewWithTag("md_head")).setText("Sourdough boule");
        ((EditText) app.findViewById(R.id.tabHomeContent).findViewWithTag("md_price")).setText("7.00");
        // the options tab: the loaf's size, and a new attribute with one value
        TabHost tabs = app.findViewById(R.id.tabHost);
        tap(tabs.getTabWidget().getChildTabViewAt(1));
        assertTrue(Route.texts(app).containsAll(List.of("Size")));
        tap(R.id.addNewInnerLayout);
        ((EditText) app.findViewById(R.id.attributeName)).setText("Slicing");
        tap(R.id.addNewAttribute);
        ((EditText) app.findViewById(R.id.propertyName)).setText("Sliced");
        tap(R.id.btnOkPopUp);
        StubServer.Request sent = last("saveAttributes");
        assertEquals("6001", sent.params.get("product_id"));
        assertEquals("Slicing", sent.params.get("attribute_name"));
        assertTrue(sent.params.get("data").contains("\"property_name\":\"Sliced\""));
        // the list shows the attribute and the values the server saved
        assertTrue(Route.texts(app).containsAll(List.of("Size", "Slicing", "Sliced")));
        // the popup closed
        assertTrue(app.findViewById(R.id.attributeName) == null || !app.findViewById(R.id.attributeName).isShown());
        // the size deleted from its menu
        tap(row(app.findViewById(R.id.listDates), 0).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_delete));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("91", last("deleteAttribute").params.get("attributeid"));
        // the details are saved
        tap(tabs.getTabWidget().getChildTabViewAt(0));
        tap(R.id.btn_save_form);
        assertEquals("Sourdough boule", last("setProductDetails").params.get("md_head"));
        assertEquals("7.00", route.server.records("app_admin", "getProductsList").get(0).get("price"));
        app.onBackPressed();
        assertTrue(settle().containsAll(List.of("Sourdough boule", "$7.00")));
        // the products opened again from the dashboard: the loaf's options are the slicing only
        reopen(R.id.products, R.id.btnEditProduct);
        assertTrue(Route.texts(app).contains("Slicing") && !Route.texts(app).contains("Size"));
    }

    @Test
    public void productCategories() throws Exception {
        openApp();
        tap(R.id.editApp);
        List<String> texts = tap(R.id.prodCategory);
        assertTrue(texts.containsAll(List.of("Breads", "2 products", "Cakes", "Pastries")));
        RecyclerView list = app.findViewById(R.id.listBtnList);
        // the pastries are made active, the cakes deleted after the question
        tap(row(list, 2).findViewById(R.id.ic_active));
        assertEquals("on", last("categoryStatus").params.get("active"));
        assertEquals(1f, row(list, 2).findViewById(R.id.contentLayout).getAlpha(), 0);
        tap(row(list, 1).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_delete));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("62", last("deleteCategory").params.get("categoryid"));
        assertTrue(route.until(() -> list.getAdapter().getItemCount() == 2, Duration.ofSeconds(10)));
        assertEquals(2, route.server.records("app_admin", "getCategoriesList").size());
        // the breads get the cheesecake
        tap(row(list, 0).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.connect_products));
        texts = settle();
        assertTrue(texts.containsAll(List.of("Sourdough loaf", "Cheesecake", "Croissant")));
        tap(row(app.findViewById(R.id.listBtnList), 2));
        tap(R.id.btn_save_form);
        assertEquals("61", last("saveCategoryProduct").params.get("categoryid"));
        assertTrue(last("saveCategoryProduct").params.get("data").contains("{\"id\":\"6003\",\"checked\":true}"));
        png("categories");
        // the pastries are renamed; the list shows the new name
        assertTrue(editRow(1, "category_name", "Viennoiserie").contains("Viennoiserie"));
    }

    @Test
    public void services() throws Exception {
        openApp();
        tap(R.id.editApp);
        List<String> texts = tap(R.id.services);
        assertTrue(texts.containsAll(List.of("Cake tasting", "Bread workshop", "Custom cake design")));
        RecyclerView list = app.findViewById(R.id.listBtnList);
        // the design service is made active, the tasting deleted after the question
        tap(row(list, 2).findViewById(R.id.ic_active));
        assertEquals("on", last("serviceStatus").params.get("bmt_active"));
        assertEquals(1f, row(list, 2).findViewById(R.id.contentLayout).getAlpha(), 0);
        tap(row(list, 0).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_delete));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("51", last("deleteService").params.get("serviceid"));
        assertTrue(route.until(() -> list.getAdapter().getItemCount() == 2, Duration.ofSeconds(10)));
        // the workshop gets the apprentice too
        tap(row(list, 0).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.connect_employee));
        texts = settle();
        assertTrue(texts.containsAll(List.of("Dana Baker", "Eli Crust")));
        View apprentice = row(app.findViewById(R.id.listBtnList), 2);
        assertEquals("Gil Flour", ((TextView) apprentice.findViewById(R.id.txtName)).getText().toString());
        tap(apprentice.findViewById(R.id.isActive));
        tap(R.id.btn_save_form);
        assertEquals("52", last("saveServiceEmployee").params.get("serviceid"));
        assertTrue(last("saveServiceEmployee").params.get("data").contains("{\"bm_id\":\"43\",\"checked\":true}"));
        // and a new name
        app.onBackPressed();
        settle();
        tap(row(app.findViewById(R.id.listBtnList), 0).findViewById(R.id.contentLayout));
        EditText name = app.findViewById(R.id.mainScroll).findViewWithTag("bmt_name");
        assertEquals("Bread workshop", name.getText().toString());
        name.setText("Sourdough workshop");
        tap(R.id.btn_save_form);
        assertEquals("Sourdough workshop", route.server.records("app_admin", "getServicesList").get(0).get("bmt_name"));
    }

    @Test
    public void employees() throws Exception {
        openApp();
        tap(R.id.editApp);
        List<String> texts = tap(R.id.employees);
        assertTrue(texts.containsAll(List.of("Dana Baker", "Head baker", "Eli Crust", "Gil Flour")));
        RecyclerView list = app.findViewById(R.id.listBtnList);
        // the apprentice is made active
        tap(row(list, 2).findViewById(R.id.ic_active));
        assertEquals("1", route.server.records("app_admin", "getEmployeesList").get(2).get("be_active"));
        assertEquals(1f, row(list, 2).findViewById(R.id.contentLayout).getAlpha(), 0);
        // the head baker's services: the cake design is added
        tap(row(list, 0).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.connect_services));
        texts = settle();
        assertTrue(texts.containsAll(List.of("Cake tasting", "Bread workshop", "Custom cake design")));
        RecyclerView services = app.findViewById(R.id.listBtnList);
        assertTrue(((SwitchCompat) row(services, 0).findViewById(R.id.isActive)).isChecked());
        tap(row(services, 2).findViewById(R.id.isActive));
        tap(R.id.btn_save_form);
        assertEquals("41", last("saveEmployeeService").params.get("employeeid"));
        assertTrue(last("saveEmployeeService").params.get("data").contains("{\"bmt_id\":53,\"checked\":true}"));
        // the pastry chef's position is edited; the list shows the new one
        assertTrue(editRow(1, "be_position", "Pastry head").containsAll(List.of("Eli Crust", "Pastry head")));
    }

    @Test
    public void classes() throws Exception {
        openApp();
        tap(R.id.editApp);
        List<String> texts = tap(R.id.classes);
        assertTrue(texts.containsAll(List.of("Sourdough basics", "1 hours 30 min", "Dana Baker", "Croissant morning", "2 hours")));
        RecyclerView list = app.findViewById(R.id.listBtnList);
        // the first class's two dates stand apart: the first one's texts and pictures end well before the second's begin (they ran together: "01/203001/2030")
        ViewGroup cells = (ViewGroup) ((ViewGroup) row(list, 0).findViewById(R.id.gridviewDates)).getChildAt(0);
        ViewGroup first = (ViewGroup) ((ViewGroup) cells.getChildAt(0)).getChildAt(0);
        int widest = 0;
        for (int i = 0; i < first.getChildCount(); i++) {
            widest = Math.max(widest, first.getChildAt(i).getWidth());
        }
        assertTrue(cells.getChildAt(1).getLeft() - cells.getChildAt(0).getLeft() - widest >= 8 * app.getResources().getDisplayMetrics().density);
        // the hidden class is shown again; a class with bookings is not deleted, one without is
        assertTrue(row(list, 1).findViewById(R.id.invisibleLayout).isShown());
        tap(row(list, 1).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.set_visible));
        assertEquals("1", route.server.records("app_admin", "hideClass").get(1).get("class_visible"));
        tap(row(list, 0).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_delete));
        assertEquals(app.getString(R.string.cant_delete_class), Route.toast());
        tap(row(list, 1).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_delete));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("32", last("deleteClass").params.get("classid"));
        assertEquals(1, route.server.records("app_admin", "hideClass").size());
        // the class's dates: the booked one stays, the free one is deleted
        tap(row(list, 0));
        texts = tap(((android.widget.TabHost) app.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(1));
        png("class");
        RecyclerView dates = app.findViewById(R.id.listDates);
        tap(row(dates, 0).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_delete));
        assertEquals(app.getString(R.string.cant_delete_date), Route.toast());
        tap(row(dates, 1).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_delete));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3102", last("deleteDate").params.get("dateid"));
        assertTrue(route.until(() -> dates.getAdapter().getItemCount() == 1, Duration.ofSeconds(10)));
        // the class opened again from the dashboard has the booked date only
        reopen(R.id.classes, 0);
        assertEquals(1, ((RecyclerView) app.findViewById(R.id.listDates)).getAdapter().getItemCount());
        // its details saved (the Save looks the places field up by its name; the duration field gives minutes): the list shows
        // the new name and places, and the minutes
        tap(((TabHost) app.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(0));
        View form = app.findViewById(R.id.tabHomeContent);
        assertEquals("90", ((EditText) form.findViewWithTag("class_duration")).getText().toString());
        ((EditText) form.findViewWithTag("class_name")).setText("Sourdough for beginners");
        ((EditText) form.findViewWithTag("class_cap")).setText("10");
        tap(R.id.btn_save_form);
        assertEquals(List.of("31", "10", "90"), List.of(last("setClassDetails").params.get("class_id"), last("setClassDetails").params.get("class_cap"),
                last("setClassDetails").params.get("class_duration")));
        app.onBackPressed();
        assertTrue(settle().containsAll(List.of("Sourdough for beginners", "90 min", "out of 10")));
        // a new class takes the id the server gives it and opens its dates; the list shows it
        ((android.support.v7.widget.Toolbar) app.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.adminAction, 0);
        settle();
        form = app.findViewById(R.id.tabHomeContent);
        ((EditText) form.findViewWithTag("class_name")).setText("Rye at home");
        ((EditText) form.findViewWithTag("class_cap")).setText("5");
        ((EditText) form.findViewWithTag("class_duration")).setText("75");
        tap(R.id.btn_save_form);
        assertEquals(1, ((TabHost) app.findViewById(R.id.tabHost)).getCurrentTab());
        // its first date, on the day and at the time the pickers give: the server keeps it, ending the class's 75 minutes later
        tap(R.id.addNewInnerLayout);
        tap(R.id.textBoxDate);
        route.tap(((android.support.v4.app.DialogFragment) app.getSupportFragmentManager().findFragmentByTag("datepicker")).getDialog().findViewById(R.id.done));
        tap(R.id.textBoxTime);
        route.tap(((android.support.v4.app.DialogFragment) app.getSupportFragmentManager().findFragmentByTag("timepicker")).getDialog().findViewById(R.id.done_button));
        tap(R.id.btnOkAdd);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("33", "75"), List.of(last("addClassDate").params.get("class_id"), last("addClassDate").params.get("durtion")));
        java.util.Map<?, ?> date = (java.util.Map<?, ?>) ((List<?>) route.server.records("app_admin", "hideClass").get(1).get("dates")).get(0);
        assertEquals(75 * 60, Long.parseLong((String) date.get("end_timestamp")) - Long.parseLong((String) date.get("start_timestamp")));
        RecyclerView classDates = app.findViewById(R.id.listDates);
        assertEquals(last("addClassDate").params.get("time"), ((TextView) row(classDates, 0).findViewById(R.id.txtTime)).getText().toString());
        app.onBackPressed();
        settle();
        list = app.findViewById(R.id.listBtnList);
        assertEquals(List.of("Rye at home", "75 min"), List.of(((TextView) row(list, 1).findViewById(R.id.className)).getText().toString(),
                ((TextView) row(list, 1).findViewById(R.id.durationText)).getText().toString()));
        assertEquals(1, ((com.jess.ui.TwoWayGridView) row(list, 1).findViewById(R.id.gridviewDates)).getAdapter().getCount());
    }

    @Test
    public void chat() throws Exception {
        openApp();
        tap(R.id.editApp);
        tap(R.id.chat);
        List<String> texts = tap(row(app.findViewById(R.id.listBtnList), 0).findViewById(R.id.contentWrapper));
        assertTrue(top() instanceof com.lormeDex.ChatFragment);
        assertEquals("c501", route.server.lastRequest("get_chat", "").params.get("custid"));
        assertTrue(texts.containsAll(List.of("Is the rye bread ready?", "Yes, come by at nine.")));
        ((EditText) app.findViewById(R.id.textBox)).setText("The rye is out of the oven");
        tap(R.id.bt_send);
        assertTrue(route.server.lastRequest("get_chat", "").params.get("message").contains("rye"));
        assertTrue(Route.texts(app).contains("The rye is out of the oven"));
        // leaving the chat closes it: a chat push shows a notification again
        app.onBackPressed();
        settle();
    }

    /** A customer's chat message arrives as a push; its notification opens the chat with that customer. */
    @Test
    public void chatFromPush() throws Exception {
        // as in a fresh process, no chat screen is open (another test's may have left these set)
        com.jaltaTix.ChatFragment.chatVisible = false;
        com.lormeDex.ChatFragment.isChatOpen = false;
        route.logIn("owner@bakery.example", "bread123");
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234").putExtra("push_type", "22").putExtra("biz_id", "4101")
                .putExtra("biz_name", "Corner Bakery").putExtra("biz_icon", "bakery.png")
                .putExtra("push_message", "Is the rye bread ready?").putExtra("customer_device", "c501")
                .putExtra("extra_params", "{\"push_id\":\"905\",\"chat_id\":\"11\",\"customer_id\":\"501\",\"customer_device_id\":\"c501\"}");
        org.robolectric.Robolectric.buildService(com.global.MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertTrue(route.until(() -> !shadowOf(manager).getAllNotifications().isEmpty(), Duration.ofSeconds(10)));
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        app = route.followTo(MyApp.class, Duration.ofSeconds(30));
        assertTrue(route.until(() -> top() instanceof com.lormeDex.ChatFragment, Duration.ofSeconds(20)));
        List<String> texts = settle();
        assertEquals("501", last("getCustomer").params.get("customer_id_for_admin"));
        assertTrue(texts.contains("Is the rye bread ready?"));
    }

    /** A message to the owner arrives as a push; its notification opens the app, which shows the message. */
    @Test
    public void messageFromPush() throws Exception {
        route.logIn("owner@bakery.example", "bread123");
        org.robolectric.Robolectric.buildService(com.global.MyFirebaseMessagingService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("push_type", "17").putExtra("biz_id", "4101").putExtra("biz_name", "Corner Bakery")
                .putExtra("push_message", "Your app is live in the store").putExtra("extra_params", "{\"push_id\":\"906\"}")).create().startCommand(0, 1);
        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertTrue(route.until(() -> !shadowOf(manager).getAllNotifications().isEmpty(), Duration.ofSeconds(10)));
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        app = route.followTo(MyApp.class, Duration.ofSeconds(30));
        assertTrue(route.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Your app is live in the store".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), Duration.ofSeconds(20)));
        assertEquals("4101", app.appData.getAppId());
    }

    /** A loyalty card's stamps (a count is needed) and rewards are saved from their tabs. */
    @Test
    public void loyaltyCardEdit() throws Exception {
        openApp();
        tap(R.id.editApp);
        tap(R.id.rewardCards);
        tap(row(app.findViewById(R.id.listBtnList), 0));
        // its details, with a new end date, kept as the records keep dates
        tap(app.findViewById(R.id.tabHomeContent).findViewWithTag("2_valid_field"));
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2031, 10, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        tap(R.id.btn_save_form);
        assertEquals(List.of("801", "2026-01-01", "2031-11-30"), List.of(last("setLoyaltyDetails").params.get("card_id"),
                route.server.records("app_admin", "hideReward").get(0).get("valid_from"), route.server.records("app_admin", "hideReward").get(0).get("valid_to")));
        android.widget.TabWidget tabs = ((android.widget.TabHost) app.findViewById(R.id.tabHost)).getTabWidget();
        tap(tabs.getChildTabViewAt(1));
        ((EditText) app.findViewById(R.id.textBoxNumberOfStamps)).setText("");
        tap(R.id.btn_save_form);
        assertEquals(app.getString(R.string.fill_required_fields), Route.toast());
        assertEquals(null, route.server.lastRequest("app_admin", "saveLoyaltyStamps"));
        ((EditText) app.findViewById(R.id.textBoxNumberOfStamps)).setText("10");
        ((RadioButton) app.findViewById(R.id.radioOther)).setChecked(true);
        ((EditText) app.findViewById(R.id.otherEditText)).setText("a coffee");
        tap(R.id.btn_save_form);
        assertEquals("801", last("saveLoyaltyStamps").params.get("loyalty_id"));
        assertEquals("10", route.server.records("app_admin", "hideReward").get(0).get("stamp_number"));
        assertEquals("other", route.server.records("app_admin", "hideReward").get(0).get("stamp_type"));
        tap(tabs.getChildTabViewAt(2));
        ((EditText) app.findViewById(R.id.textBoxNumberOfRewards)).setText("2");
        tap(R.id.btn_save_form);
        assertEquals("2", route.server.records("app_admin", "hideReward").get(0).get("reward_number"));
        png("loyalty");
    }

    /** Billing details: the plan, the latest three bills (an unpaid one marked), all of them on request. */
    @Test
    public void billing() throws Exception {
        openApp();
        shadowOf(app).clickMenuItem(R.id.adminBilling);
        List<String> texts = settle();
        assertEquals("4101", last("getSettings").params.get("bizid"));
        assertTrue(texts.containsAll(List.of("Basic", "19.00", "INV-301", "INV-302", "INV-303")));
        assertTrue(!texts.contains("INV-304"));
        ViewGroup history = app.findViewById(R.id.historyWrapper);
        assertEquals(app.getColor(R.color.red), ((TextView) history.getChildAt(1).findViewById(R.id.paymentMethodValue)).getCurrentTextColor());
        assertTrue(tap(R.id.view_more).contains("INV-304"));
        tap(R.id.btn_change_plan);
        assertTrue(top() instanceof AdminPlansFragment);
    }
}
