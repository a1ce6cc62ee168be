package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltaTix.Layout1;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A business's own app (user_id = the business's id): SplashScreen hands over to ShortCut, which
 * opens the business's layout (4101 uses layout 1) with its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessStartTest {
    private Route route;

    @Before
    public void setUp() throws Exception {
        route = new Route("4101");
    }

    @After
    public void tearDown() {
        route.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void splashOpensTheBusinessLayoutWithItsMenu() throws Exception {
        route.launch();
        Layout1 layout = route.followTo(Layout1.class, Duration.ofSeconds(30));
        assertEquals(Arrays.asList("SplashScreen", "ShortCut", "Layout1"), route.names());
        assertEquals("4101", route.server.lastRequest("user_api", "getBizInfo").param("bizid"));

        // the business's name in the header and its side menu's entries
        Map<String, Object> biz = ((List<Map<String, Object>>) Route.data("user_api", "getBizInfo").get("records")).get(0);
        List<String> menu = new ArrayList<>();
        for (Map<String, Object> action : (List<Map<String, Object>>) biz.get("actions")) {
            menu.add((String) action.get("ba_label"));
        }
        assertTrue("menu " + menu + " in " + Route.texts(layout),
                route.until(() -> Route.texts(layout).containsAll(menu), Duration.ofSeconds(60)));
        assertTrue(Route.texts(layout).contains((String) biz.get("biz_short_name")));
        // the search icon shows only on the screens that search (shop, deals), which give it its tap
        assertTrue(!layout.findViewById(com.paptap.pt318311.R.id.imgButtonSearch).isShown());
    }

    /** An app that the server reports inactive (checkActive "0") stays on the splash screen with its sorry picture, read from the storage. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anInactiveAppShowsItsSorryPicture() throws Exception {
        route = new Route("4105");
        android.app.Activity splash = route.launch();
        assertTrue(route.until(() -> BuilderContentTest.shows(splash.getWindow().getDecorView(), com.paptap.pt318311.R.id.img_splash, 0xFFC62828), Duration.ofSeconds(30)));
        assertEquals("4105", route.server.lastRequest("user_api", "checkActive").param("bizid"));
    }
}
