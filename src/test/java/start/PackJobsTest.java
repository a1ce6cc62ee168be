package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.jaltaTix.CustomerFormFragment;
import com.jaltaTix.Layout1;
import com.pack.PackList;
import com.paptap.pt318311.R;

import devTools.DatabaseHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pack's jobs (pack 1): its grid opens an app; its menu shares, rates and contacts; offline it reloads. */
@RunWith(RobolectricTestRunner.class)
public class PackJobsTest {
    private static final Duration WAIT = Duration.ofSeconds(20);
    private Route route;

    @Before
    public void setUp() throws Exception {
        route = new Route("pack:1");
    }

    @After
    public void tearDown() {
        route.stop();
    }

    private PackList pack() throws Exception {
        route.launch();
        PackList list = route.followTo(PackList.class, Duration.ofSeconds(30));
        assertTrue(route.until(() -> Route.texts(list).contains("Green Garage"), WAIT));
        return list;
    }

    @Test
    public void menuSharesRatesAndContactsThePack() throws Exception {
        PackList list = pack();
        List<Intent> started = new ArrayList<>();
        for (String item : new String[]{"Share", "Rate us", "Contact us"}) {
            route.tap(list, "Menu");
            // the items slide in one after another: tapped once they stand still
            ListView menu = list.findViewById(R.id.pack_menu_list);
            assertTrue(item, route.until(() -> Route.find(menu, item) != null
                    && IntStream.range(0, menu.getChildCount()).allMatch(i -> menu.getChildAt(i).getTranslationY() == 0), WAIT));
            route.tap(menu, item);
            assertTrue(item, route.until(() -> {
                Intent next = shadowOf(list).getNextStartedActivity();
                return next != null && started.add(next);
            }, WAIT));
        }
        Intent share = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Springfield Shops", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("The shops of Springfield in one app"));
        assertEquals("market://details?id=" + list.getPackageName(), started.get(1).getDataString());
        assertEquals("shops@springfield.example", started.get(2).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void appOpensItsLayout() throws Exception {
        PackList list = pack();
        route.tap(list, "Corner Bakery");
        route.followTo(Layout1.class, WAIT);
        // the layout asks for the business's info as it opens
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "getBizInfo") != null, WAIT));
        assertEquals("4101", route.server.lastRequest("user_api", "getBizInfo").param("bizid"));
    }

    /** An app opened from the pack has no customer yet, so its chat sends the user to the members-club form first. */
    @Test
    public void chatOfAnUnregisteredUserOpensTheMembersClubForm() throws Exception {
        PackList list = pack();
        route.tap(list, "Corner Bakery");
        route.followTo(Layout1.class, WAIT);
        assertTrue(route.until(() -> Route.texts(route.current()).contains("Not now"), WAIT));
        Layout1 biz = (Layout1) route.current();
        route.tap(biz, "Not now");
        assertEquals(0, new DatabaseHelper(biz).queryInt("select count(*) from tbl_Customers where cust_biz_id=4101"));
        route.tap(biz, "Contact");
        ListView actions = biz.findViewById(R.id.pack_menu_list);
        for (int i = 0; i < 10 && Route.find(actions, "Chat with us") == null; i++) {
            route.swipe(actions, 150);
        }
        route.tap(biz, "Chat with us");
        assertTrue(route.until(() -> biz.getSupportFragmentManager().findFragmentByTag("Customers") instanceof CustomerFormFragment, WAIT));
        assertEquals(null, route.server.lastRequest("get_chat", ""));
    }

    @Test
    public void offlineShowsNoInternetAndReloadKeepsThePack() throws Exception {
        pack();
        // the app started again with no network
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        route.launch();
        PackList list = route.followTo(PackList.class, Duration.ofSeconds(30));
        String offline = app.getString(R.string.no_internet);
        assertTrue(route.until(() -> Route.texts(list).contains(offline), WAIT));
        route.tap(list, app.getString(R.string.menu_label_129));
        PackList reloaded = (PackList) route.next(WAIT);
        assertEquals("1", reloaded.getIntent().getStringExtra("packid"));
        assertEquals("applist", reloaded.getIntent().getStringExtra("layout"));
    }
}
