package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.jaltaTix.Layout1;
import com.paptap.pt318311.R;

import devTools.DatabaseHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** Business app (4101), part 2: forms, orders, people; each job from SplashScreen through the app's own views. */
@RunWith(RobolectricTestRunner.class)
public class BusinessPeopleTest {
    private static final Duration WAIT = Duration.ofSeconds(30);
    private Route route;
    private Layout1 layout;

    @Before
    public void setUp() throws Exception {
        route = new Route("4101");
        route.launch();
        layout = route.followTo(Layout1.class, WAIT);
        // should the app start the layout again, the new one is followed
        long end = System.currentTimeMillis() + WAIT.multipliedBy(3).toMillis();
        while (layout.findViewById(R.id.verifyButton) == null && System.currentTimeMillis() < end) {
            if (route.awaitNext(Duration.ofSeconds(3), WAIT)) {
                layout = (Layout1) route.openNext();
            }
        }
        assertTrue("no sign-up prompt: " + Route.texts(layout) + route.names() + layout.isFinishing(), layout.findViewById(R.id.verifyButton) != null);
    }

    @After
    public void tearDown() {
        route.stop();
    }

    private boolean shows(Activity activity, String text) throws InterruptedException {
        return route.until(() -> Route.texts(activity).contains(text), WAIT);
    }

    /** Taps the text once the screen shows it; a list lays out only the rows in sight, so it is scrolled, as a user scrolls it, until the text shows. */
    private void tap(Activity activity, String text) throws InterruptedException {
        assertTrue(text + " not in " + Route.texts(activity), route.until(() -> {
            if (Route.find(activity.getWindow().getDecorView(), text) != null) {
                return true;
            }
            AbsListView list = shownList(activity.getWindow().getDecorView());
            if (list != null) {
                if (list.canScrollList(1)) {
                    list.scrollListBy(list.getHeight() / 2);
                } else {
                    list.setSelection(0);
                }
            }
            return false;
        }, WAIT));
        route.tap(activity, text);
    }

    private static AbsListView shownList(View view) {
        if (view instanceof AbsListView && Route.shown(view)) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView list = shownList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static String customer(String column) {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).queryString(
                "SELECT " + column + " FROM tbl_Customers WHERE cust_biz_id=4101 AND cust_id='5e7a11c0ffee4101'");
    }

    /** Fills the sign-up prompt's first stage and taps verify. */
    static void enterPhone(Route route, Activity layout, String name, String phone) throws InterruptedException {
        ((EditText) layout.findViewById(R.id.fullName)).setText(name);
        ViewGroup field = layout.findViewById(R.id.phone_edit_text);
        Spinner countries = (Spinner) field.getChildAt(0);
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).toString().startsWith("United States")) {
                countries.setSelection(i);
            }
        }
        ((EditText) field.getChildAt(1)).setText(phone);
        route.tap(layout, R.id.verifyButton);
    }

    static void enterCode(Route route, Activity layout, String code) throws InterruptedException {
        assertTrue(route.until(() -> layout.findViewById(R.id.validationCode).isShown(), WAIT));
        ((EditText) layout.findViewById(R.id.validationCode)).setText(code);
        route.tap(layout, R.id.verifyButton);
    }

    /** The next activity the app asked the platform for (dialer, share sheet, store), or null. */
    private Intent nextIntent() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        route.until(() -> app.peekNextStartedActivity() != null, WAIT);
        return app.getNextStartedActivity();
    }

    @Test
    public void contactActionsFromTheMenu() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the sign-up prompt's request for the SMS permission
        }
        tap(layout, "Not now");
        tap(layout, "Contact");
        tap(layout, "Call us");
        assertEquals("tel:+15550100", nextIntent().getDataString());
        tap(layout, "Text us");
        assertEquals("sms:+15550100", nextIntent().getDataString());
        tap(layout, "E-mail us");
        assertEquals("hello@bakery.example", nextIntent().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(layout, "Share the app");
        Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("https://localhost/s/4101"));
        tap(layout, "Rate us");
        assertEquals("market://details?id=com.paptap.pt318311", nextIntent().getDataString());
        // inviting needs a verified phone: the sign-up is asked for first
        tap(layout, "Invite a friend");
        assertTrue(route.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), WAIT));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Opens the cake order form from the menu; returns its save button. */
    private View openCustomForm() throws InterruptedException {
        tap(layout, "Not now");
        tap(layout, "Contact");
        tap(layout, "Order a cake");
        assertTrue(shows(layout, "Name on the cake"));
        return layout.findViewById(R.id.btnSaveMainLayout);
    }

    private void type(String label, String text) {
        ViewGroup field = (ViewGroup) Route.find(layout.getWindow().getDecorView(), label).getParent();
        ((EditText) field.findViewById(R.id.textBox)).setText(text);
    }

    @Test
    public void customFormIsSent() throws Exception {
        View save = openCustomForm();
        assertTrue(Route.texts(layout).containsAll(java.util.Arrays.asList("Order a cake", "Wishes", "Gluten free", "*")));
        type("Name on the cake", "Happy birthday Sam");
        type("Wishes", "Chocolate");
        // the form is scrolled to its end, as a user scrolls it, for its last field to come out from under the send bar
        View form = layout.findViewById(R.id.mainLayout);
        form.scrollBy(0, form.getHeight());
        tap(layout, "Gluten free");
        route.tap(save);
        assertTrue(route.until(() -> route.server.lastRequest("user_forms", "saveCustomForm") != null, WAIT));
        StubServer.Request sent = route.server.lastRequest("user_forms", "saveCustomForm");
        assertEquals("71", sent.param("formid"));
        assertEquals("Happy birthday Sam", sent.param("1"));
        assertEquals("1", sent.param("3"));
        assertTrue(route.until(() -> "Thank you for filling in the form".equals(Route.toast()), WAIT));
    }

    /** The form refuses an empty answer sheet and an empty required field, and sends nothing. */
    @Test
    public void customFormRefusesEmptyRequiredField() throws Exception {
        View save = openCustomForm();
        route.tap(save);
        assertEquals("Please answer at least one question", Route.toast());
        type("Wishes", "Chocolate");
        route.tap(save);
        assertEquals("Please fill in the required fields", Route.toast());
        assertEquals(null, route.server.lastRequest("user_forms", "saveCustomForm"));
    }

    @Test
    public void chatWithTheBusiness() throws Exception {
        tap(layout, "Not now");
        tap(layout, "Contact");
        tap(layout, "Chat with us");
        // the history from the server, stored and listed
        assertTrue(route.until(() -> layout.findViewById(R.id.listBtnList) != null
                && ((AdapterView<?>) layout.findViewById(R.id.listBtnList)).getCount() == 2, WAIT));
        assertEquals("0", route.server.lastRequest("get_chat", "").param("lastid"));
        assertEquals("Yes, from 8 to 12.", new DatabaseHelper(layout).queryString("SELECT msg_text FROM tbl_Chat WHERE msg_id=2"));
        // a message sent
        ((EditText) layout.findViewById(R.id.textBox)).setText("See you Sunday");
        route.tap(layout, R.id.bt_send);
        // listed at once, before the server has it
        assertEquals(3, ((AdapterView<?>) layout.findViewById(R.id.listBtnList)).getCount());
        assertTrue(route.until(() -> "See you Sunday".equals(route.server.lastRequest("get_chat", "").param("message")), WAIT));
        assertEquals("2", route.server.lastRequest("get_chat", "").param("lastid"));
    }

    /** Error paths of the sign-up: no name, an invalid number, a wrong code. */
    @Test
    public void signUpRefusesMissingNameBadPhoneAndWrongCode() throws Exception {
        enterPhone(route, layout, "", "2015550123");
        assertEquals("Please enter your name", Route.toast());
        enterPhone(route, layout, "Dana", "12");
        assertEquals("Please enter a valid phone number", Route.toast());
        assertEquals(null, route.server.lastRequest("validate_full_phone_number", ""));
        enterPhone(route, layout, "Dana", "2015550123");
        enterCode(route, layout, "111111");
        assertTrue(route.until(() -> "The code is wrong. Please try again.".equals(Route.toast()), WAIT));
        assertEquals("", customer("cust_phone1"));
        enterCode(route, layout, "482915");
        assertTrue(shows(layout, "You are now a member."));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = PlaySmsRetriever.class)
    public void smsCodeIsFilledInAndSent() throws Exception {
        // the user allows reading SMS when the prompt asks
        assertEquals(502, shadowOf(layout).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS);
        layout.onRequestPermissionsResult(502, new String[]{android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_GRANTED});
        enterPhone(route, layout, "Dana", "2015550123");
        assertTrue(route.until(() -> layout.findViewById(R.id.validationCode).isShown(), WAIT));
        // Play services delivers the verification SMS it found
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "482915 is your verification code\nFA+9qCX9VSu");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        assertTrue(route.until(() -> "482915".equals(((EditText) layout.findViewById(R.id.validationCode)).getText().toString()), WAIT));
        assertTrue(shows(layout, "You are now a member."));
        assertEquals("482915", route.server.lastRequest("validate_phone_code", "").param("code"));
        assertEquals("2015550123", customer("cust_phone1"));
    }

    @Test
    public void phoneSignUpThenMembersClubProfile() throws Exception {
        // the new customer's fields, each with its label above it
        View prompt = (View) layout.findViewById(R.id.fullName).getParent();
        TextView name = Route.find(prompt, "Full name"), phone = Route.find(prompt, "Phone");
        assertTrue(name != null && phone != null && Route.above(name, layout.findViewById(R.id.fullName))
                && Route.above(layout.findViewById(R.id.fullName), phone) && Route.above(phone, layout.findViewById(R.id.phone_edit_text)));
        // a name with an apostrophe is kept as given
        enterPhone(route, layout, "Wren O'Hale", "2015550142");
        enterCode(route, layout, "482915");
        assertEquals("2015550142", route.server.lastRequest("validate_full_phone_number", "").param("phone"));
        assertTrue(shows(layout, "You are now a member."));
        // the code's answer is the customer of the phone given, with an id of its own, which the device keeps
        assertEquals(java.util.Arrays.asList("2015550142", "Wren O'Hale", "515"), java.util.Arrays.asList(customer("cust_phone1"),
                customer("cust_first_name"), customer("customer_server_id")));
        assertEquals("515", devTools.AppUtils.getPreference("customer_server_id"));
        // the server keeps the given name on the device's customer, the one registered at the start (where a review reads it)
        assertEquals(java.util.List.of("Wren O'Hale"), route.server.records("user_api", "setCustomer").stream()
                .filter(c -> "4101".equals(c.get("cust_biz_id")) && "5e7a11c0ffee4101".equals(c.get("cust_id"))).map(c -> c.get("cust_first_name")).collect(java.util.stream.Collectors.toList()));
        assertEquals("482915", route.server.lastRequest("validate_phone_code", "").param("code"));
        tap(layout, "Continue");
        assertTrue(route.until(() -> layout.findViewById(R.id.verifyButton) == null, WAIT));

        // the members club from the menu: the customer's profile, filled from the sign-up
        tap(layout, "Contact");
        tap(layout, "Join the club");
        assertTrue(route.until(() -> layout.findViewById(R.id.listBtnFields) != null, WAIT));
        ViewGroup fields = layout.findViewById(R.id.listBtnFields);
        assertTrue(Route.texts(layout).containsAll(java.util.Arrays.asList("First name", "E-mail", "Phone", "Birthday")));
        assertEquals("Wren O'Hale", ((TextView) fields.getChildAt(1).findViewById(R.id.textBox)).getText().toString());
        assertEquals("2015550142", ((TextView) fields.getChildAt(3).findViewById(R.id.textBox)).getText().toString());
        ((EditText) fields.getChildAt(2).findViewById(R.id.textBox)).setText("dana@mail.example");
        route.tap(layout, R.id.btn_ok);
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "setCustomer") != null
                && "dana@mail.example".equals(route.server.lastRequest("user_api", "setCustomer").param("cust_email")), WAIT));
        assertEquals("dana@mail.example", customer("cust_email"));
    }
}
