package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lormeDex.AdminLoginFragment;
import com.lormeDex.AdminPreview;
import com.paptap.pt318311.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app builder face (user_id 2): SplashScreen opens AdminPreview with its welcome page and login. */
@RunWith(RobolectricTestRunner.class)
public class BuilderStartTest {
    private Route route;

    @Before
    public void setUp() throws Exception {
        route = new Route("builder");
    }

    @After
    public void tearDown() {
        route.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void splashOpensTheBuilderLogin() throws Exception {
        route.launch();
        AdminPreview preview = route.followTo(AdminPreview.class, Duration.ofSeconds(30));
        assertEquals(Arrays.asList("SplashScreen", "AdminPreview"), route.names());

        // the login as the stand-in's app manager data sets it up: no single sign-on, so a password
        // and the forgotten-password link
        String singleSignOn = (String) ((Map<String, Object>) Route.data("app_admin", "getAppManagerData").get("reply")).get("hasSSO");
        assertTrue(route.until(() -> preview.findViewById(R.id.passwordText) != null, Duration.ofSeconds(20)));
        assertTrue(preview.getSupportFragmentManager().findFragmentByTag("LoginFragment") instanceof AdminLoginFragment);
        // the welcome page offers to create an app or to log in; log in opens the panel
        assertTrue(Route.texts(preview).containsAll(Arrays.asList(
                preview.getString(R.string.admin_create_app), preview.getString(R.string.menu_label_320))));
        route.tap(preview, R.id.loginButton);
        EditText password = preview.findViewById(R.id.passwordText);
        assertTrue(password.isShown());
        assertEquals(preview.getString(singleSignOn.equals("0") ? R.string.menu_label_438 : R.string.fill_access_code), password.getHint().toString());
        assertEquals(!singleSignOn.equals("1"), Route.texts(preview).contains(preview.getString(R.string.menu_label_327)));
        assertNotNull(route.server.lastRequest("app_admin", "getAppManagerData"));
    }
}
