package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.global.MyFirebaseMessagingService;
import com.global.ShortCut;
import com.jaltaTix.Layout4;
import com.paptap.pt318311.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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

    private boolean shows(Layout4 layout, String text) throws InterruptedException {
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
        layout.findViewById(R.id.prizeGotIt).performClick();
        assertFalse(prize.isShown());

        // a scratch card: fetched by its id, scratched open, its prize claimed
        layout = push("9", "A scratch card for you", "{\"push_id\":\"912\",\"biz_id\":\"4104\",\"external_id\":\"61\"}");
        Layout4 card = layout;
        assertTrue(shows(card, "2 free coffees"));
        assertEquals("61", route.server.lastRequest("user_api", "getCustomerScratchCard").param("cscard_id"));
        ViewGroup wrapper = card.findViewById(R.id.scratchImageWrapper);
        assertTrue(route.until(() -> wrapper.getChildCount() == 1 && wrapper.getChildAt(0).getWidth() > 0, WAIT));
        View cover = wrapper.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        for (int y = 0; y <= cover.getHeight() && wrapper.getChildCount() > 0; y += 20) {
            for (int x = 0; x <= cover.getWidth(); x += 20) {
                cover.dispatchTouchEvent(MotionEvent.obtain(now, now, x == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            }
            cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cover.getWidth(), y, 0));
        }
        assertEquals(0, wrapper.getChildCount());
        card.findViewById(R.id.prizeGotIt).performClick();
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "claimScratchReward") != null, WAIT));
        assertEquals("61", route.server.lastRequest("user_api", "claimScratchReward").param("cscard_id"));
        assertFalse(card.findViewById(R.id.prizeBobileX).isShown());
    }
}
