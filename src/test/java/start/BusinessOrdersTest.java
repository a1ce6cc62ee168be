package start;

import static org.junit.Assert.assertEquals;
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
            BusinessJobsTest.tap(biz, "Not now");
        }
        return biz;
    }

    private boolean shows(String text) throws InterruptedException {
        return route.until(() -> Route.texts(route.current()).contains(text), WAIT);
    }

    private static String query(String sql) {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).queryString(sql);
    }

    /** Harbour Cafe's paid coupon (Cake slice, 3.00) goes to the cart, which opens; checkout shows the payment form. */
    private ActionPopUp checkout() throws Exception {
        BizBaseActivity biz = open("4104");
        View menu = biz.findViewById(R.id.menuLayout4);
        // the home view (one button) is shown before the menu is used
        assertTrue(shows("Tap to get your coupon"));
        BusinessJobsTest.tap(menu, "Coupons");
        assertTrue(Route.texts(biz).toString(), shows("Cake slice"));
        BusinessJobsTest.tap(biz, "Cake slice");
        assertTrue(shows("All about Cake slice"));
        biz.findViewById(R.id.floatingButtonIcon).performClick();
        ActionPopUp cart = (ActionPopUp) route.next(WAIT);
        // the card is offered once the processor's merchant says the program takes Visa
        assertTrue(shows("You will pay 3.00 USD by Credit card"));
        assertTrue(Route.texts(cart).containsAll(Arrays.asList("My cart", "Cake slice", "3.00 $", "Total:", "Checkout")));
        assertEquals("benefits", route.server.lastRequest("get_personal_zone", "").param("type"));
        BusinessJobsTest.tap(cart, "Checkout");
        // the form is filled from the customer the cafe knows
        assertEquals("2015550104", ((EditText) cart.findViewById(R.id.phoneEdit)).getText().toString());
        ((EditText) cart.findViewById(R.id.nameEdit)).setText("Dana");
        ((EditText) cart.findViewById(R.id.emailEdit)).setText("dana@mail.example");
        cart.findViewById(R.id.termsCheckBox).performClick();
        return cart;
    }

    @Test
    public void cartCheckoutPaidInCash() throws Exception {
        ActionPopUp cart = checkout();
        cart.findViewById(R.id.cashButton).performClick();
        assertTrue(shows("You will pay 3.00 USD by cash on delivery"));
        cart.findViewById(R.id.btn_ok_buy).performClick();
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

    /** The card goes to the payment processor's stand-in, which declines it: no order is sent, the cart stays. */
    @Test
    public void cardPaymentIsDeclinedAndTheOrderStaysUnpaid() throws Exception {
        ActionPopUp cart = checkout();
        ((EditText) cart.findViewById(R.id.creditEdit)).setText("4111111111111111");
        ((EditText) cart.findViewById(R.id.dateEdit)).setText("12/29");
        ((EditText) cart.findViewById(R.id.cvvEdit)).setText("123");
        cart.findViewById(R.id.btn_ok_buy).performClick();
        assertTrue(route.until(() -> "The card was declined.".equals(Route.toast()), WAIT));
        assertEquals("openPayment", route.server.lastRequest("zooz/mobile", "ZooZPaymentAPI").param("command"));
        assertEquals("Dana", route.server.lastRequest("get_customer_number", "").param("cust_first_name"));
        assertNull(route.server.lastRequest("set_customer_order", ""));
        assertEquals("0", query("SELECT count(*) FROM tbl_orders"));
        assertEquals("1", query("SELECT count(*) FROM tbl_cart WHERE cart_product_id=203 AND cart_order_id=0"));
    }
}
