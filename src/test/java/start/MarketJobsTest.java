package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elroZo.MainApp;
import com.elroZo.MainMarket;
import com.elroZo.MarketSimple;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import com.biz.dataManagement.MarketBizObject;
import com.jaltaTix.Layout1;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The market's jobs (user_id 0), each from SplashScreen as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {
    private static final Duration WAIT = Duration.ofSeconds(20);
    private Route route;

    @Before
    public void setUp() throws Exception {
        route = new Route("market");
    }

    @After
    public void tearDown() {
        route.stop();
    }

    /** The market's front page with its featured apps loaded. */
    private MainMarket market() throws Exception {
        route.launch();
        MainMarket market = route.followTo(MainMarket.class, Duration.ofSeconds(30));
        assertTrue(route.until(() -> Route.texts(market).contains("Top ranked"), WAIT));
        return market;
    }

    /** The visible view showing the text, under root. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void tap(Activity activity, String text) throws InterruptedException {
        tap(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void tabBarShowsFiveTabsSideBySideAndOpensEach() throws Exception {
        MainMarket market = market();
        TabWidget tabs = market.findViewById(android.R.id.tabs);
        assertEquals(5, tabs.getChildCount());
        for (int i = 1; i < 5; i++) {
            assertTrue("tab " + i + " beside the one before", tabs.getChildAt(i).getLeft() >= tabs.getChildAt(i - 1).getRight());
        }
        tap(market, "Deals");
        assertTrue(route.until(() -> route.server.lastRequest("app_market", "getDeals") != null, WAIT));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void featuredAppOpensItsPageAndInstallsAndOpensTheBusiness() throws Exception {
        MainMarket market = market();
        tap(market.findViewById(R.id.gridviewTopRanked), "Corner Bakery");
        MainApp app = (MainApp) route.next(WAIT);
        assertTrue(route.until(() -> Route.texts(app).contains("Fresh bread every morning, coupons and a loyalty card."), WAIT));
        assertEquals("4101", route.server.lastRequest("app_market", "bizInfo").param("bizid"));

        // install: the business kept in tbl_favorites, the server's favourite, a shortcut, the Favorites list
        app.findViewById(R.id.installBtn).performClick();
        assertTrue(route.until(() -> Route.texts(app).contains("Remove"), WAIT));
        assertEquals("4101", route.server.lastRequest("app_market", "setFavorite").param("bizid"));
        assertTrue(AppUtils.isFavorite("4101", app));
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("4101", shortcut.getId());
        assertEquals("4101", shortcut.getIntent().getStringExtra("biz_id"));
        assertEquals("4101", ((List<MarketBizObject>) AppUtils.loadObjectPreference("Favorites")).get(0).getBizId());

        // open: the business's own app
        tap(app, "Open");
        route.followTo(Layout1.class, WAIT);
        assertEquals("4101", route.server.lastRequest("user_api", "getBizInfo").param("bizid"));
    }

    @Test
    public void categoryThenSubCategoryListsItsAppsAndOpensOne() throws Exception {
        MainMarket market = market();
        tap(market, "Categories");
        assertTrue(route.until(() -> Route.texts(market).contains("Food and drink"), WAIT));
        tap(market, "Food and drink");
        assertTrue(route.until(() -> Route.texts(market).contains("Cafes"), WAIT));
        tap(market, "Bakeries");
        MarketSimple apps = (MarketSimple) route.next(WAIT);
        assertTrue(route.until(() -> Route.texts(apps).contains("Bread and Butter"), WAIT));
        assertEquals("12", route.server.lastRequest("app_market", "search").param("subCatId"));
        assertTrue(Route.texts(apps).containsAll(Arrays.asList("Bakeries", "Corner Bakery")));
        assertFalse(Route.texts(apps).contains("Green Garage"));
        tap(apps, "Bread and Butter");
        MainApp app = (MainApp) route.next(WAIT);
        assertTrue(route.until(() -> Route.texts(app).contains("Sandwiches to order."), WAIT));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchPagesItsResultsAndKeepsEachOpenedAppOnceInItsHistory() throws Exception {
        MainMarket market = market();
        market.findViewById(R.id.adminSearch).performClick();
        MarketSimple search = (MarketSimple) route.next(WAIT);
        SearchView field = search.findViewById(R.id.searchView);
        for (int i = 0; i < 2; i++) {
            route.until(() -> field.getVisibility() == View.VISIBLE, WAIT);
            field.setQuery("e", true);
            assertTrue(route.until(() -> Route.texts(search).contains("Green Garage"), WAIT));
            RecyclerView list = search.findViewById(R.id.appsList);
            assertTrue(route.until(() -> {
                list.scrollBy(0, 300);
                return Route.texts(search).contains("Quick Tyres");
            }, WAIT));
            assertEquals("4", route.server.lastRequest("app_market", "search").param("startFrom"));
            tap(search, "Green Garage");
            MainApp app = (MainApp) route.next(WAIT);
            assertTrue(route.until(() -> Route.texts(app).contains("Book a service, get reminders."), WAIT));
            app.finish();
        }
        assertEquals(Arrays.asList("4102"), ids((List<MarketBizObject>) AppUtils.loadObjectPreference("searchHistory")));
    }

    static List<String> ids(List<MarketBizObject> apps) {
        List<String> ids = new ArrayList<>();
        for (MarketBizObject app : apps) {
            ids.add(app.getBizId());
        }
        return ids;
    }

    static void shot(Activity a, String name) throws Exception {
        Route.writePng(a, new java.io.File("target/start/jobs-" + name + ".png"));
    }

    /** Taps the text inside root as a user does: the nearest view around it that takes clicks. */
    void tap(View root, String text) throws InterruptedException {
        View view = find(root, text);
        assertNotNull(text + " on screen", view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        route.step();
    }
}
