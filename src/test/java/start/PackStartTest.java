package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pack.PackList;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pack (pack != 0): SplashScreen opens PackList with the pack's title and its apps' grid. */
@RunWith(RobolectricTestRunner.class)
public class PackStartTest {
    private Route route;

    @Before
    public void setUp() throws Exception {
        route = new Route("pack:1");
    }

    @After
    public void tearDown() {
        route.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void splashOpensThePackGrid() throws Exception {
        route.launch();
        PackList list = route.followTo(PackList.class, Duration.ofSeconds(30));
        assertEquals(Arrays.asList("SplashScreen", "PackList"), route.names());

        String title = (String) ((List<Map<String, Object>>) Route.data("app_market", "getPack").get("records")).get(0).get("pack_title");
        List<Map<String, Object>> apps = (List<Map<String, Object>>) Route.data("app_market", "getPackApps").get("records");
        assertTrue("pack title in " + Route.texts(list), route.until(() -> Route.texts(list).contains(title), Duration.ofSeconds(20)));
        for (Map<String, Object> app : apps) {
            assertTrue(app.get("biz_short_name") + " in " + Route.texts(list), Route.texts(list).contains(app.get("biz_short_name")));
        }
    }

    /** A pack with no apps listed yet opens with its title over an empty grid. */
    @Test
    public void aPackWithNoAppsOpensWithItsTitle() throws Exception {
        route.stop();
        route = new Route("pack:2");
        route.launch();
        PackList list = route.followTo(PackList.class, Duration.ofSeconds(30));
        assertTrue("pack title in " + Route.texts(list), route.until(() -> Route.texts(list).contains("Harbour Stalls"), Duration.ofSeconds(20)));
    }
}
