package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaltaTix.BizBaseActivity;
import com.jaltaTix.Layout1;
import com.jaltaTix.Layout2;
import com.jaltaTix.Layout3;
import com.jaltaTix.Layout4;
import com.paptap.pt318311.R;

import devTools.DatabaseHelper;

import stubs.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The business app's jobs (part 1: opening, browsing, offers), each from SplashScreen. */
@RunWith(RobolectricTestRunner.class)
public class BusinessJobsTest {
    private static final Duration WAIT = Duration.ofSeconds(20);
    private Route route;

    @After
    public void tearDown() {
        if (route != null) {
            route.stop();
        }
    }

    /** Starts the face, follows it to the business layout and answers "Not now" on the sign-up prompt. */
    private BizBaseActivity open(String face) throws Exception {
        route = new Route(face);
        route.launch();
        BizBaseActivity biz = route.followTo(BizBaseActivity.class, Duration.ofSeconds(30));
        assertTrue(Route.texts(biz).toString(), route.until(() -> Route.texts(biz).contains("Not now"), WAIT));
        tap(biz, "Not now");
        return biz;
    }

    /** Taps the visible view showing text (or its nearest clickable parent). */
    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no '" + text + "' on screen", view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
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

    private boolean shows(String text) throws InterruptedException {
        return route.until(() -> Route.texts(route.current()).contains(text), WAIT);
    }

    private void dump(String name) throws Exception {
        route.until(() -> false, Duration.ofSeconds(3));
        Activity a = route.current();
        StringBuilder s = new StringBuilder(name + " " + route.names() + " fragments:");
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            s.append(' ').append(f.getClass().getSimpleName());
        }
        System.out.println("DUMP " + s + "\n   " + Route.texts(a));
        Route.writePng(a, new File("/tmp/biz1/" + name + ".png"));
    }

    /** The fragments the business layout shows, by class name. */
    private List<String> fragments() {
        List<String> names = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) route.current()).getSupportFragmentManager().getFragments()) {
            names.add(f.getClass().getSimpleName());
        }
        return names;
    }

    private boolean showsFragment(String name) throws InterruptedException {
        return route.until(() -> fragments().contains(name), WAIT);
    }

    private static int count(String sql) {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).queryInt(sql);
    }

    @Test
    public void layout1OpensWithItsMenuAndCoverFlowAndStartsAgainOffline() throws Exception {
        BizBaseActivity biz = open("4101");
        assertTrue(biz instanceof Layout1);
        assertTrue(fragments().toString(), showsFragment("MenuCoverFlowFragment") && fragments().contains("MenuFrame1Fragment"));
        assertFalse(Route.texts(biz).contains("Verify"));
        assertTrue(Route.texts(biz).containsAll(Arrays.asList("Corner Bakery", "Home", "About us", "News", "Coupons", "More")));
        assertEquals(1, count("select count(*) from tbl_favorites where biz_id=4101 and biz_layout='1'"));
        assertEquals(3, count("select count(*) from tbl_biz_module where bm_biz_id=4101"));
        // the menu's "More" lists the modules
        tap(biz.findViewById(R.id.menuLayout), "More");
        assertTrue(showsFragment("PackMenuFragment"));

        // a second start without the network opens from the local tables
        shadowOf((ConnectivityManager) biz.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int requests = route.server.requests().size();
        route.launch();
        Layout1 again = route.followTo(Layout1.class, Duration.ofSeconds(30));
        // ShortCut opens the first module (About us, an Info screen) from tbl_favorites and tbl_mod_struct
        assertTrue(again != biz && showsFragment("InfoFragment") && fragments().contains("MenuFrame1Fragment"));
        assertTrue(Route.texts(again).containsAll(Arrays.asList("About us", "Home", "Coupons", "More")));
        List<StubServer.Request> sent = route.server.requests().subList(requests, route.server.requests().size());
        assertTrue(sent.toString(), sent.stream().noneMatch(r -> r.action.equals("getBizInfo") || r.action.equals("getLevel")));
    }

    @Test
    public void layout2OpensWithItsMenuAndGrid() throws Exception {
        BizBaseActivity biz = open("4102");
        assertTrue(biz instanceof Layout2);
        assertTrue(showsFragment("MenuGridFragment") && fragments().contains("MenuFrame2Fragment"));
        assertTrue(Route.texts(biz).toString(), Route.texts(biz).containsAll(Arrays.asList("Green Garage", "About us", "News", "Coupons")));
        tap(biz.findViewById(R.id.mainLayout), "About us");
        assertTrue(showsFragment("InfoFragment"));
    }

    @Test
    public void layout3OpensWithItsMenuAndBubbles() throws Exception {
        BizBaseActivity biz = open("4103");
        assertTrue(biz instanceof Layout3);
        assertTrue(showsFragment("BubblesFragment") && fragments().contains("MenuFrame3Fragment"));
        assertTrue(Route.texts(biz).toString(), Route.texts(biz).containsAll(Arrays.asList("About us", "News", "Coupons")));
        tap(biz.findViewById(R.id.mainLayout), "Coupons");
        assertTrue(showsFragment("CouponListFragment"));
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "getCoupons") != null, WAIT));
        assertEquals("4103", route.server.lastRequest("user_api", "getCoupons").param("bizid"));
    }

    @Test
    public void layout4OpensWithItsMenuAndOneButton() throws Exception {
        BizBaseActivity biz = open("4104");
        assertTrue(biz instanceof Layout4);
        assertTrue(showsFragment("OneButtonFragment") && fragments().contains("MenuFrame4Fragment"));
        assertTrue(Route.texts(biz).toString(), Route.texts(biz).containsAll(Arrays.asList("Free coffee", "Tap to get your coupon")));
        biz.findViewById(R.id.baseButtonInnerFill).performClick();
        assertTrue(showsFragment("CouponDetailFragment"));
        assertTrue(shows("Short text of Free coffee"));
        assertEquals("201", route.server.lastRequest("user_api", "getCoupons").param("couponid"));
    }
}
