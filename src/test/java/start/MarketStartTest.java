package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elroZo.MainMarket;
import com.paptap.pt318311.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The market face (user_id 0): SplashScreen opens MainMarket with the market's featured apps. */
@RunWith(RobolectricTestRunner.class)
public class MarketStartTest {
    private Route route;

    @Before
    public void setUp() throws Exception {
        route = new Route("market");
    }

    @After
    public void tearDown() {
        route.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void splashOpensTheMarketWithItsFeaturedApps() throws Exception {
        route.launch();
        MainMarket market = route.followTo(MainMarket.class, Duration.ofSeconds(30));
        assertEquals(Arrays.asList("SplashScreen", "MainMarket"), route.names());

        String title = (String) ((Map<String, Object>) Route.data("app_market", "getMarketData").get("reply")).get("title");
        String featured = (String) ((List<Map<String, Object>>) Route.data("app_market", "bizInfo").get("records")).get(0).get("biz_short_name");
        assertTrue("featured app " + featured + " in " + Route.texts(market),
                route.until(() -> Route.texts(market).contains(featured), Duration.ofSeconds(20)));
        assertTrue("market title in " + Route.texts(market), Route.texts(market).contains(title));
        assertNotNull(route.server.lastRequest("app_market", "getMarketFeatured"));
        // the editors' pager, the top-rated grid and the deals strip, beside the top-ranked grid
        String deal = (String) ((List<Map<String, Object>>) Route.data("app_market", "getDeals").get("records")).get(0).get("dealTitle");
        for (int list : new int[] {R.id.pager, R.id.gridviewTopRanked, R.id.gridviewTopRated}) {
            assertNotNull(Route.find(market.findViewById(list), featured));
        }
        assertNotNull(Route.find(market.findViewById(R.id.gridviewTopDeals), deal));
    }
}
