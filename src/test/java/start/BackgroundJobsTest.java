package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.global.MyFirebaseMessagingService;
import com.global.ShortCut;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jaltaTix.Layout1;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Background jobs: push messages and token registration, shortcut, QR code, location, analytics, recording. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private Route route;
    private Application app;

    @Before
    public void setUp() throws Exception {
        route = new Route("4101");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        route.stop();
    }

    /** Runs each of the app's services that something started, as the platform does. */
    private void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushIsShownOpensItsScreenAndTokensRegister() throws Exception {
        route.launch();
        route.followTo(Layout1.class, Duration.ofSeconds(30));
        // the start sent the FCM token; the token service and GCM's registration send theirs
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, route.server.lastRequest("gsm_reg", "").param("token"));
        runStartedServices();
        assertTrue(route.until(() -> route.server.lastRequest("gsm_reg", "register") != null, Duration.ofSeconds(10)));
        assertEquals("5e7a11c0ffee4101", route.server.records("gsm_reg", "").get(0).get("device_id"));

        // an FCM message for the business: a notification that opens its coupons
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234").putExtra("push_type", "1").putExtra("biz_id", "4101")
                .putExtra("biz_name", "Corner Bakery").putExtra("biz_icon", "bakery.png")
                .putExtra("push_message", "Two for one today").putExtra("customer_device", "77")
                .putExtra("extra_params", "{\"push_id\":\"901\",\"fragment_to_open\":\"Coupons\",\"mod_id\":\"26\","
                        + "\"level\":\"1\",\"biz_id\":\"4101\",\"external_id\":\"0\"}");
        // the first one's "not now" action cancels it through the cancel receiver
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertTrue(route.until(() -> !notifications().isEmpty(), Duration.ofSeconds(10)));
        notifications().get(0).actions[1].actionIntent.send();
        assertTrue(route.until(() -> notifications().isEmpty(), Duration.ofSeconds(5)));
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertTrue(route.until(() -> !notifications().isEmpty(), Duration.ofSeconds(10)));
        Notification shown = notifications().get(0);
        assertEquals("Corner Bakery", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two for one today", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(route.until(() -> route.server.lastRequest("get_push", "setDelivered") != null, Duration.ofSeconds(10)));
        assertEquals("901", route.server.lastRequest("get_push", "setDelivered").param("push_id"));

        shown.contentIntent.send();
        ShortCut shortCut = (ShortCut) route.next(Duration.ofSeconds(10));
        assertEquals("Two for one today", shortCut.getIntent().getStringExtra("message"));
        Layout1 layout = route.followTo(Layout1.class, Duration.ofSeconds(30));
        assertTrue(route.until(() -> layout.getSupportFragmentManager().findFragmentByTag("Coupons") != null, Duration.ofSeconds(20)));
        assertEquals("1", route.server.records("get_push", "setDelivered").get(0).get("opened"));
        assertTrue("opening dismisses it", notifications().isEmpty());

        // a GCM message is shown too
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", "Corner Bakery@@4101@@Fresh bread@@902@@bakery.png@@0@@1@@1@@77@@1"));
        route.step();
        runStartedServices();
        assertTrue(route.until(() -> !notifications().isEmpty(), Duration.ofSeconds(10)));
        assertEquals("Fresh bread", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notifications().get(0).contentIntent);
    }
}
