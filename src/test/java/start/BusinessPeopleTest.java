package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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
        assertTrue("no sign-up prompt: " + Route.texts(layout), route.until(() -> layout.findViewById(R.id.verifyButton) != null, WAIT));
    }

    @After
    public void tearDown() {
        route.stop();
    }

    private boolean shows(Activity activity, String text) throws InterruptedException {
        return route.until(() -> Route.texts(activity).contains(text), WAIT);
    }

    /** Taps the visible view that shows the text: the nearest clickable view around it, or its list row. */
    private void tap(Activity activity, String text) throws InterruptedException {
        assertTrue(text + " not in " + Route.texts(activity), shows(activity, text));
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = parent;
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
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
    private void enterPhone(String name, String phone) {
        ((EditText) layout.findViewById(R.id.fullName)).setText(name);
        ViewGroup field = layout.findViewById(R.id.phone_edit_text);
        Spinner countries = (Spinner) field.getChildAt(0);
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).toString().startsWith("United States")) {
                countries.setSelection(i);
            }
        }
        ((EditText) field.getChildAt(1)).setText(phone);
        layout.findViewById(R.id.verifyButton).performClick();
    }

    private void enterCode(String code) throws InterruptedException {
        assertTrue(route.until(() -> layout.findViewById(R.id.validationCode).isShown(), WAIT));
        ((EditText) layout.findViewById(R.id.validationCode)).setText(code);
        layout.findViewById(R.id.verifyButton).performClick();
    }

    @Test
    public void phoneSignUpThenMembersClubProfile() throws Exception {
        enterPhone("Dana", "2015550123");
        enterCode("482915");
        assertEquals("2015550123", route.server.lastRequest("validate_full_phone_number", "").param("phone"));
        assertTrue(shows(layout, "You are now a member."));
        assertEquals("482915", route.server.lastRequest("validate_phone_code", "").param("code"));
        assertEquals("2015550123", customer("cust_phone1"));
        tap(layout, "Continue");
        assertTrue(route.until(() -> layout.findViewById(R.id.verifyButton) == null, WAIT));

        // the members club from the menu: the customer's profile, filled from the sign-up
        tap(layout, "Contact");
        tap(layout, "Join the club");
        assertTrue(route.until(() -> layout.findViewById(R.id.listBtnFields) != null, WAIT));
        ViewGroup fields = layout.findViewById(R.id.listBtnFields);
        assertEquals("Dana", ((TextView) fields.getChildAt(1).findViewById(R.id.textBox)).getText().toString());
        assertEquals("2015550123", ((TextView) fields.getChildAt(3).findViewById(R.id.textBox)).getText().toString());
        ((EditText) fields.getChildAt(2).findViewById(R.id.textBox)).setText("dana@mail.example");
        System.out.println(Route.texts(layout));
        layout.findViewById(R.id.btn_ok).performClick();
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "setCustomer") != null
                && "dana@mail.example".equals(route.server.lastRequest("user_api", "setCustomer").param("cust_email")), WAIT));
        assertEquals("dana@mail.example", customer("cust_email"));
    }
}
