package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.location.LocationManager;

import com.admin.elements.CustomerService;
import com.biz.dataManagement.BizDataManager;
import com.elroZo.MainApp;
import com.elroZo.MainMarket;
import com.global.LocationService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.global.MyFirebaseMessagingService;
import com.global.ShortCut;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jaltaTix.Layout1;
import com.lormeDex.AdminPreview;
import com.lormeDex.MyAppsList;
import com.paptap.pt318311.R;
import com.uxcam.config.SessionPrefs;
import com.valravik.android.PyzeCore;
import com.valravik.android.db.PyzeStorageEntity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** Background jobs: push messages and token registration, shortcut, QR code, location, analytics, recording. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private Route route;
    private Application app;

    @Before
    public void setUp() {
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

    /** The latest start of the given service, or null. */
    private Intent startedService(Class<? extends Service> type) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            found = type.getName().equals(intent.getComponent().getClassName()) ? intent : found;
        }
        return found;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** An FCM message of Corner Bakery's that opens its coupons. */
    private static Intent couponsPush() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234").putExtra("push_type", "1").putExtra("biz_id", "4101")
                .putExtra("biz_name", "Corner Bakery").putExtra("biz_icon", "bakery.png")
                .putExtra("push_message", "Two for one today").putExtra("customer_device", "77")
                .putExtra("extra_params", "{\"push_id\":\"901\",\"fragment_to_open\":\"Coupons\",\"mod_id\":\"26\","
                        + "\"level\":\"1\",\"biz_id\":\"4101\",\"external_id\":\"0\"}");
    }

    @Test
    public void pushIsShownOpensItsScreenAndTokensRegister() throws Exception {
        route = new Route("4101");
        route.launch();
        route.followTo(Layout1.class, Duration.ofSeconds(30));
        // the start sent the FCM token; the token service and GCM's registration send theirs
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, route.server.lastRequest("gsm_reg", "").param("token"));
        runStartedServices();
        assertTrue(route.until(() -> route.server.lastRequest("gsm_reg", "register") != null, Duration.ofSeconds(10)));
        assertEquals("5e7a11c0ffee4101", route.server.records("gsm_reg", "").get(0).get("device_id"));

        // an FCM message for the business: a notification that opens its coupons
        Intent message = couponsPush();
        // the first one's "not now" action cancels it through the cancel receiver
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertTrue(route.until(() -> !notifications().isEmpty(), Duration.ofSeconds(10)));
        notifications().get(0).actions[1].actionIntent.send();
        assertTrue(route.until(() -> notifications().isEmpty(), Duration.ofSeconds(5)));
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertTrue(route.until(() -> !notifications().isEmpty(), Duration.ofSeconds(10)));
        Notification shown = notifications().get(0);
        // its PendingIntents carry no mutability flag, which Android 12 and later refuse from an app that targets them
        assertTrue(app.getApplicationInfo().targetSdkVersion < android.os.Build.VERSION_CODES.S);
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

        // a GCM message is shown too, and tapped opens the loyalty card it names and marks the push opened
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", "Corner Bakery@@4101@@Fresh bread@@902@@bakery.png@@0@@1@@1@@77@@1@@301@@6@@1@@Loyalty_Info"));
        route.step();
        runStartedServices();
        assertTrue(route.until(() -> !notifications().isEmpty(), Duration.ofSeconds(10)));
        assertEquals("Fresh bread", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        notifications().get(0).contentIntent.send();
        assertTrue(route.next(Duration.ofSeconds(10)) instanceof ShortCut);
        Layout1 card = route.followTo(Layout1.class, Duration.ofSeconds(30));
        assertTrue(route.until(() -> Route.texts(card).contains("LC-4101-7301"), Duration.ofSeconds(20)));
        assertEquals("301", route.server.lastRequest("get_loyalty", "").param("cardId"));
        assertTrue(route.until(() -> "1".equals(route.server.records("get_push", "setDelivered").get(1).get("opened")), Duration.ofSeconds(10)));
        assertEquals("902", route.server.records("get_push", "setDelivered").get(1).get("push_id"));
    }

    @Test
    public void locationUpdateReachesTheServer() throws Exception {
        // location allowed on this device; the business sends geo pushes, so its layout starts the service
        route = new Route("4101");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        route.launch();
        route.followTo(Layout1.class, Duration.ofSeconds(30));
        boolean running = route.until(() -> startedService(LocationService.class) != null, Duration.ofSeconds(30));
        assertTrue("started: " + shadowOf(app).getAllStartedServices() + ", geo pushes: " + BizDataManager.AppSettings.isLocationEnabled()
                + ", customer: " + CustomerService.customerExists(BizDataManager.AppSettings.currentBiz.getBizId()), running);
        Intent started = startedService(LocationService.class);
        LocationService service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
        assertNotNull("a foreground service shows its notification", shadowOf(service).getLastForegroundNotification());
        // a push that comes after it still pops up on the screen: its channel is of high importance
        Robolectric.buildService(MyFirebaseMessagingService.class, couponsPush()).create().startCommand(0, 1);
        assertTrue(route.until(() -> notifications().size() == 2, Duration.ofSeconds(10)));
        Notification push = notifications().stream().filter(n -> n != shadowOf(service).getLastForegroundNotification()).findFirst().get();
        assertEquals(NotificationManager.IMPORTANCE_HIGH, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(push.getChannelId()).getImportance());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.006);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "setCustLocation") != null, Duration.ofSeconds(10)));
        Map<String, Object> stored = route.server.records("user_api", "setCustLocation").get(0);
        assertEquals("40.7128", stored.get("latitude"));
        assertEquals("-74.006", stored.get("longitude"));
        assertEquals("5e7a11c0ffee4101", stored.get("device_id"));
    }

    /** The builder's start up to the owner's apps: the welcome page's log-in with the owner's account. */
    private MyAppsList logIn() throws Exception {
        route = new Route("builder");
        return route.logIn("owner@bakery.example", "bread123");
    }

    private List<StubServer.Request> analytics(String tag) {
        return route.server.requests().stream().filter(r -> r.page.equals("pyze") && r.action.equals(tag)).collect(Collectors.toList());
    }

    @Test
    public void analyticsPostsInstallAndSessionsAndResendsWhatWasQueuedOffline() throws Exception {
        // a fresh install in a new process: the SDK keeps its preferences and sync state in static fields
        for (Field field : new Field[] {PyzeCore.class.getDeclaredField("prefs"), PyzeStorageEntity.class.getDeclaredField("syncInProgress")}) {
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        logIn();
        // the SDK's first start: the install event and the device's traits
        assertTrue(route.until(() -> !analytics("i").isEmpty() && !analytics("t").isEmpty() && !analytics("s").isEmpty(), Duration.ofSeconds(20)));
        assertEquals("pyze-app-key", analytics("i").get(0).param("appKey"));
        assertTrue(analytics("i").get(0).param("event").contains("Application Installed"));
        assertEquals(analytics("i").size(), route.server.records("pyze", "i").size());
        // the store's install referrer reaches the SDK's receiver: the referrer as a trait, and the attribution event
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "utm_source=market"));
        assertTrue(route.until(() -> analytics("e").stream().anyMatch(r -> r.param("event").equals("Pyze.Attribution")
                && r.param("attributes").contains("utm_source=market")), Duration.ofSeconds(20)));
        assertTrue(analytics("t").stream().anyMatch(r -> String.valueOf(r.param("properties")).contains("utm_source=market")));

        // offline, the screens' states are queued on the device, and sent when the network is back
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int sent = analytics("s").size();
        route.screens.get(route.screens.size() - 1).pause();
        route.step();
        assertEquals(sent, analytics("s").size());
        File queue = new File(app.getFilesDir(), "pyze");
        assertTrue(queue.list((dir, name) -> name.startsWith("s---")).length > 0);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(route.until(() -> analytics("s").subList(sent, analytics("s").size()).stream()
                .anyMatch(r -> r.param("properties").contains("onPause")), Duration.ofSeconds(20)));
        assertTrue(route.until(() -> queue.list((dir, name) -> name.contains("---")).length == 0, Duration.ofSeconds(10)));
    }

    @Test
    public void recordingVerifiesItsKeyAndUploadsTheStoredRecording() throws Exception {
        // a recording kept on the device from an earlier session
        File recording = new File(app.getFilesDir(), "UXCam/1702400000_screen.mp4");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), "recorded screen".getBytes(StandardCharsets.UTF_8));
        route = new Route("builder");
        route.launch();
        route.followTo(AdminPreview.class, Duration.ofSeconds(30));
        assertTrue(route.until(() -> route.server.lastRequest("recordings", "upload") != null, Duration.ofSeconds(20)));
        StubServer.Request verify = route.server.lastRequest("webservices/v3", "verifyapp");
        assertEquals("YOUR_UXCAM_APP_KEY", verify.param("app_key"));
        assertEquals("rec-owner-3001", new SessionPrefs(app).getUserId());
        assertTrue(app.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE).getBoolean("verified", false));
        assertEquals("YOUR_UXCAM_APP_KEY", route.server.records("webservices/v3", "verifyapp").get(0).get("app_key"));
        String upload = route.server.lastRequest("recordings", "upload").body;
        assertTrue(upload.contains("recorded screen") && upload.contains("stub-policy"));
        assertTrue(route.until(() -> !recording.exists(), Duration.ofSeconds(10)));
    }

    @Test
    public void shortcutMadeAtInstallOpensTheBusiness() throws Exception {
        route = new Route("market");
        route.launch();
        MainMarket market = route.followTo(MainMarket.class, Duration.ofSeconds(30));
        assertTrue(route.until(() -> Route.find(market.findViewById(R.id.gridviewTopRanked), "Corner Bakery") != null, Duration.ofSeconds(20)));
        route.tap(market.findViewById(R.id.gridviewTopRanked), "Corner Bakery");
        MainApp page = (MainApp) route.next(Duration.ofSeconds(20));
        assertTrue(route.until(() -> page.findViewById(R.id.installBtn) != null, Duration.ofSeconds(20)));
        route.tap(page, R.id.installBtn);
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        assertTrue(route.until(() -> !shortcuts.getPinnedShortcuts().isEmpty(), Duration.ofSeconds(20)));
        ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("Corner Bakery", shortcut.getShortLabel().toString());

        // the launcher opens the business from it
        int asked = route.server.requests().size();
        app.startActivity(new Intent(shortcut.getIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(route.next(Duration.ofSeconds(10)) instanceof ShortCut);
        Layout1 layout = route.followTo(Layout1.class, Duration.ofSeconds(30));
        assertEquals("4101", layout.getIntent().getStringExtra("biz_id"));
        List<StubServer.Request> sent = route.server.requests();
        assertTrue(sent.subList(asked, sent.size()).stream().anyMatch(r -> r.action.equals("getBizInfo") && "4101".equals(r.param("bizid"))));
        // its About us: the bakery's text and picture
        assertTrue(route.until(() -> Route.texts(layout).contains("Not now"), Duration.ofSeconds(20)));
        route.tap(layout, "Not now");
        route.tap(layout.findViewById(R.id.menuLayout), "About us");
        assertTrue(route.until(() -> Route.texts(layout).contains("A family bakery on Market Street, baking since 1998."), Duration.ofSeconds(20)));
        assertTrue(route.until(() -> Route.drawn(layout.findViewById(R.id.main_scroll), R.id.imageFile), Duration.ofSeconds(20)));
    }

    @Test
    public void loyaltyCardOpenedFromAPushShowsItsCodeAsAQrCode() throws Exception {
        route = new Route("4101");
        route.launch();
        route.followTo(Layout1.class, Duration.ofSeconds(30));
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("push_type", "1").putExtra("biz_id", "4101").putExtra("biz_name", "Corner Bakery")
                .putExtra("push_message", "A stamp on your coffee card")
                .putExtra("extra_params", "{\"push_id\":\"903\",\"fragment_to_open\":\"Loyalty_Info\",\"mod_id\":\"6\","
                        + "\"level\":\"1\",\"biz_id\":\"4101\",\"external_id\":\"301\"}")).create().startCommand(0, 1);
        assertTrue(route.until(() -> !notifications().isEmpty(), Duration.ofSeconds(10)));
        notifications().get(0).contentIntent.send();
        assertTrue(route.next(Duration.ofSeconds(10)) instanceof ShortCut);
        Layout1 layout = route.followTo(Layout1.class, Duration.ofSeconds(30));
        // the card's code under it, and the QR code beside it, which a scanner reads back to the same code
        assertTrue(route.until(() -> Route.texts(layout).contains("LC-4101-7301"), Duration.ofSeconds(20)));
        assertEquals("301", route.server.lastRequest("get_loyalty", "").param("cardId"));
        assertTrue(layout.findViewById(R.id.qrCode).isShown());
        assertEquals("LC-4101-7301", qrText(layout.findViewById(R.id.qrCode)));
    }

    /**
     * The text a scanner reads from the QR code the image view shows (coupons' and loyalty cards').
     * The bitmap is the code alone, with no margin, which the reader's search for the code's corners
     * misses for about one content in a hundred (coupons' redeem codes change with the time): it is
     * read as a bare code.
     */
    static String qrText(ImageView view) throws Exception {
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
