package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.global.MyFirebaseMessagingService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.global.ShortCut;
import com.jaltaTix.Layout1;
import com.jaltaTix.Layout4;
import com.jaltaTix.PopUp;
import com.paptap.pt318311.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Business app, part 2: prizes from pushes, feeds, shop, push list, greeting; each from SplashScreen. */
@RunWith(RobolectricTestRunner.class)
public class BusinessFeedTest {
    private static final Duration WAIT = Duration.ofSeconds(30);
    private Route route;

    @After
    public void tearDown() {
        if (route != null) {
            route.stop();
        }
    }

    private List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Harbour Cafe's push of that type arrives as FCM delivers it and is tapped; returns the layout it opens. */
    private Layout4 push(String type, String text, String params) throws Exception {
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("push_type", type).putExtra("biz_id", "4104").putExtra("biz_name", "Harbour Cafe")
                .putExtra("push_message", text).putExtra("extra_params", params)).create().startCommand(0, 1);
        assertTrue(route.until(() -> !notifications().isEmpty(), WAIT));
        notifications().get(0).contentIntent.send();
        assertTrue(route.next(WAIT) instanceof ShortCut);
        return route.followTo(Layout4.class, WAIT);
    }

    private boolean shows(android.app.Activity layout, String text) throws InterruptedException {
        return route.until(() -> Route.texts(layout).contains(text), WAIT);
    }

    /** Native graphics: the finger erases the card's cover as drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pointsPrizeAndScratchCardFromPushes() throws Exception {
        route = new Route("4104");
        route.launch();
        route.followTo(Layout4.class, WAIT);

        // points: the prize panel tells how many and why
        Layout4 layout = push("8", "You got points", "{\"push_id\":\"911\",\"received_points\":\"30\","
                + "\"points_reason_text\":\"For your tenth visit\",\"biz_id\":\"4104\",\"external_id\":\"0\"}");
        View prize = layout.findViewById(R.id.prizeBobileX);
        assertTrue(shows(layout, "30 points") && shows(layout, "For your tenth visit"));
        route.tap(layout, R.id.prizeGotIt);
        assertFalse(prize.isShown());

        // a scratch card: fetched by its id, scratched open, its prize claimed
        layout = push("9", "A scratch card for you", "{\"push_id\":\"912\",\"biz_id\":\"4104\",\"external_id\":\"77\"}");
        Layout4 card = layout;
        assertTrue(shows(card, "30 points"));
        assertEquals("77", route.server.lastRequest("user_api", "getCustomerScratchCard").param("cscard_id"));
        ViewGroup wrapper = card.findViewById(R.id.scratchImageWrapper);
        assertTrue(route.until(() -> wrapper.getChildCount() == 1 && wrapper.getChildAt(0).getWidth() > 0, WAIT));
        View cover = wrapper.getChildAt(0);
        // the finger scratches the card through the window, row by row
        int[] at = new int[2];
        cover.getLocationInWindow(at);
        View window = cover.getRootView();
        long now = SystemClock.uptimeMillis();
        for (int y = 0; y <= cover.getHeight() && wrapper.getChildCount() > 0; y += 20) {
            for (int x = 0; x <= cover.getWidth(); x += 20) {
                window.dispatchTouchEvent(MotionEvent.obtain(now, now, x == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, at[0] + x, at[1] + y, 0));
            }
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + cover.getWidth(), at[1] + y, 0));
        }
        assertEquals(0, wrapper.getChildCount());
        route.tap(card, R.id.prizeGotIt);
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "claimScratchReward") != null, WAIT));
        assertEquals("77", route.server.lastRequest("user_api", "claimScratchReward").param("cscard_id"));
        assertFalse(card.findViewById(R.id.prizeBobileX).isShown());
    }

    /** Opens Corner Bakery's layout and answers "Not now" on the sign-up prompt. */
    private Layout1 openBakery() throws Exception {
        route = new Route("4101");
        route.launch();
        Layout1 layout = route.followTo(Layout1.class, WAIT);
        assertTrue(shows(layout, "Not now"));
        route.tap(layout, "Not now");
        return layout;
    }

    @Test
    @org.robolectric.annotation.Config(shadows = PlacingGeocoder.class)
    public void findUsOpensTheMapWithTheBusinessMarked() throws Exception {
        Layout1 layout = openBakery();
        // a device with location allowed and Play services
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.applicationInfo = new ApplicationInfo();
        services.applicationInfo.packageName = services.packageName;
        shadowOf(layout.getPackageManager()).installPackage(services);
        route.tap(layout, "Contact");
        route.tap(layout, "Find us");
        assertTrue(route.until(() -> layout.getSupportFragmentManager().findFragmentByTag("Map") != null, WAIT));
        Fragment map = layout.getSupportFragmentManager().findFragmentByTag("Map");
        assertEquals("12 Market Street, Springfield", map.getArguments().getString("address"));
        GoogleMap google = ReflectionHelpers.getField(map.getChildFragmentManager().findFragmentById(R.id.mapview), "map");
        List<Marker> markers = ReflectionHelpers.getField(google, "markers");
        assertTrue(route.until(() -> markers.size() == 1, WAIT));
        assertEquals("Corner Bakery", markers.get(0).getTitle());
        assertEquals("12 Market Street, Springfield", markers.get(0).getSnippet());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void greetingPushOpensThePopUp() throws Exception {
        route = new Route("4104");
        route.launch();
        route.followTo(Layout4.class, WAIT);
        push("5", "A greeting for you", "{\"push_id\":\"921\",\"fragment_to_open\":\"Info\",\"mod_id\":\"0\","
                + "\"level\":\"1\",\"biz_id\":\"4104\",\"external_id\":\"921\"}");
        PopUp popUp = route.followTo(PopUp.class, WAIT);
        assertTrue(route.until(() -> Route.texts(popUp).contains("Happy birthday, Sam!"), WAIT));
        assertTrue(Route.texts(popUp).containsAll(Arrays.asList("A free cake slice waits for you at the counter.", "The Harbour Cafe team")));
        // the greeting shows once its font (font1, not bundled) is downloaded from the storage, in that font
        android.widget.TextView greeting = popUp.findViewById(R.id.greatings);
        assertTrue(route.until(() -> Route.shown(greeting) && greeting.getTypeface() != null && greeting.getTypeface() != android.graphics.Typeface.DEFAULT, WAIT));
        assertEquals("921", route.server.lastRequest("get_push", "getGreeting").param("push_id"));
        assertTrue(route.until(() -> route.server.lastRequest("get_push", "setOpen") != null, WAIT));
        assertTrue(Route.drawn(popUp.getWindow().getDecorView(), R.id.btnClosePopUp));
        route.tap(popUp, R.id.btnClosePopUp);
        assertTrue(popUp.isFinishing());
    }

    @Test
    public void socialFeedAndAPost() throws Exception {
        route = new Route("4104");
        route.launch();
        Layout4 layout = route.followTo(Layout4.class, WAIT);
        assertTrue(shows(layout, "Social"));
        route.tap(layout, R.id.imgButtonList);
        route.tap(layout.findViewById(R.id.menuLayout4), "Social");
        assertTrue(shows(layout, "Live music on the terrace tonight.") && shows(layout, "Our new autumn menu is out."));
        assertEquals("4104", route.server.lastRequest("user_api", "getSocialFeed").param("bizid"));
        route.tap(layout, "Our new autumn menu is out.");
        assertTrue(route.until(() -> layout.getSupportFragmentManager().findFragmentByTag("Social_Info") != null, WAIT));
        assertTrue(shows(layout, "https://harbour-cafe.example/menu") && shows(layout, "30 Likes"));
        // the lines that set the post's text apart
        assertTrue(Route.shown(layout.findViewById(R.id.vSaparetor1)) && Route.shown(layout.findViewById(R.id.vSaparetor2)));
    }

    /** The colour the view (its own drawing, box included) is drawn in at its point x, y. */
    static int drawn(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** Whether the text is drawn in another colour than its box (seen in the box's padding beside the text). */
    static boolean readsOnItsBox(android.widget.TextView text) {
        return drawn(text, text.getPaddingLeft() / 2, text.getHeight() / 2) != text.getCurrentTextColor();
    }

    /** Native graphics: the heart is drawn as it shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mobileShopShowsDealsAndFeatured() throws Exception {
        route = new Route("4104");
        route.launch();
        Layout4 layout = route.followTo(Layout4.class, WAIT);
        assertTrue(shows(layout, "Shop"));
        route.tap(layout, R.id.imgButtonList);
        route.tap(layout.findViewById(R.id.menuLayout4), "Shop");
        assertTrue(shows(layout, "Coffee beans 250 g") && shows(layout, "Travel mug") && shows(layout, "Gift card"));
        assertEquals("4104", route.server.lastRequest("user_api", "getShopDisplay").param("bizid"));
        // the deals on sale show their price before it, the featured item its one price
        assertTrue(shows(layout, "8.00 USD") && shows(layout, "12.00 USD") && shows(layout, "20.00 USD") && !Route.texts(layout).contains("0.00 USD"));
        // the "Sale" badge has its own place on the image of a deal and of a featured item on sale, clear above the struck price
        // (beside it, the card left it none)
        for (int[] cell : new int[][] {{R.id.dealsOfTheDaySlider, 8}, {R.id.featuredSlider, 12}}) {
            View slider = layout.findViewById(cell[0]);
            assertTrue(Route.above(Route.find(slider, "Sale"), Route.find(slider, cell[1] + ".00 USD")));
        }
        // a deal's heart shows that it is wished once tapped
        View heart = Route.near(Route.find(layout.findViewById(R.id.dealsOfTheDaySlider), "Coffee beans 250 g"), R.id.heartButton);
        int unwished = drawn(heart, 20, 20);
        route.tap(heart);
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "setWishList") != null, WAIT));
        assertEquals("701", route.server.lastRequest("user_api", "setWishList").param("row_id"));
        assertNotEquals(unwished, drawn(heart, 20, 20));
        // the featured item opens its page
        route.tap(layout.findViewById(R.id.featuredSlider), "Gift card");
        assertTrue(shows(layout, "Any amount, for any visit.") && shows(layout, "20.00 $"));
        assertEquals("703", route.server.lastRequest("user_api", "getLevel").param("parent"));
        // with its own score; its review is sent for it
        assertTrue(shows(layout, "3.5") && shows(layout, "Rate this item"));
        route.tap(layout, "Rate this item");
        assertTrue(route.until(() -> layout.findViewById(R.id.rateRating) != null && layout.findViewById(R.id.rateRating).isShown(), WAIT));
        ((android.widget.RatingBar) layout.findViewById(R.id.rateRating)).setRating(5);
        route.tap(layout, R.id.btnMakePurchase);
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "setReview") != null, WAIT));
        assertEquals("703", route.server.lastRequest("user_api", "setReview").param("cr_row_id"));
        assertEquals("703", route.server.lastRequest("user_api", "setReview").param("cr_item_id"));
    }
}
