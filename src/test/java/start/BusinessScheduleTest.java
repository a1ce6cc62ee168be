package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.jaltaTix.BizBaseActivity;
import com.paptap.pt318311.R;

import devTools.DatabaseHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/** The business app's appointments, classes and level pagers (Harbour Cafe, 4104), each from SplashScreen. */
@RunWith(RobolectricTestRunner.class)
public class BusinessScheduleTest {
    private static final Duration WAIT = Duration.ofSeconds(30);
    private Route route;
    private BizBaseActivity biz;

    @After
    public void tearDown() {
        if (route != null) {
            route.stop();
        }
    }

    /** Starts Harbour Cafe (it knows this device's customer: no sign-up prompt) and opens a module from its menu. */
    private void openModule(String label, String fragment) throws Exception {
        if (biz == null) {
            route = new Route("4104");
            route.launch();
            biz = route.followTo(BizBaseActivity.class, WAIT);
            assertTrue(route.until(() -> fragments().contains("MenuFrame4Fragment"), WAIT));
        }
        // an inner screen's header offers the way back, not the menu: the user goes back until it offers the menu
        for (int i = 0; i < 5 && !Route.shown(biz.findViewById(R.id.imgButtonList)); i++) {
            if (Route.shown(biz.findViewById(R.id.imgButtonBack))) {
                route.tap(biz, R.id.imgButtonBack);
            }
            route.until(() -> Route.shown(biz.findViewById(R.id.imgButtonList)), Duration.ofSeconds(2));
        }
        // the menu opens with the header's list button
        route.tap(biz, R.id.imgButtonList);
        // the screen has moved aside once the menu is wholly shown
        assertTrue(route.until(() -> biz.findViewById(R.id.actionsVerticalScroll).getAlpha() == 1, WAIT));
        route.tap(biz.findViewById(R.id.menuLayout4), label);
        // and the screen is back in place once the menu has closed
        assertTrue(route.until(() -> biz.findViewById(R.id.actionsVerticalScroll).getAlpha() == 0, WAIT));
        assertTrue(fragments().toString(), showsFragment(fragment));
    }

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

    private boolean shows(String text) throws InterruptedException {
        return route.until(() -> Route.texts(biz).contains(text), WAIT);
    }

    private static int count(String sql) {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).queryInt(sql);
    }

    /** The device's calendar: one calendar, and the events and reminders the app puts in it. */
    public static class DeviceCalendar extends android.content.ContentProvider {
        final List<android.content.ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor calendars = new android.database.MatrixCursor(new String[]{"_id", "ownerAccount", "account_name"});
            calendars.addRow(new Object[]{"3", "robin@mail.example", "robin@mail.example"});
            return calendars;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            inserted.add(values);
            return android.net.Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }
    }

    @Test
    public void appointmentBookedAndListedInMyCalendar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        DeviceCalendar calendar = org.robolectric.Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        openModule("Appointments", "EventsFragment");
        assertTrue(Route.texts(biz).toString(), shows("Event planning") && shows("Tom Reed"));
        assertEquals(1, count("select count(*) from tbl_events where meet_biz_id=4104 and meet_id=801"));

        // the add button: employees and meeting types, then the free slots of the pair chosen
        route.tap(biz, R.id.floatingButtonIcon);
        assertTrue(showsFragment("AddAppointmentFragment") && shows("Maya Brooks") && shows("Coffee tasting"));
        // the labels read on their strips, the employees and services offered and then those chosen on their boxes
        for (String label : new String[] {"With", "Service", "Maya Brooks", "Tom Reed", "Coffee tasting", "Event planning"}) {
            android.widget.TextView text = Route.find(biz.getWindow().getDecorView(), label);
            assertTrue(label, Route.contrast(text, text) >= 4.5);
        }
        route.tap(biz.findViewById(R.id.scheduleWithMainLayout), "Maya Brooks");
        assertTrue(route.until(() -> "61".equals(param("get_meet_types", "emp_id")), WAIT));
        assertTrue(shows("Coffee tasting"));
        route.tap(biz.findViewById(R.id.serviceTypeMainLayout), "Coffee tasting");
        assertTrue(route.until(() -> "71".equals(param("get_employees", "meet_type")), WAIT));
        for (String chosen : new String[] {"Maya Brooks", "Coffee tasting"}) {
            android.widget.TextView text = Route.find(biz.getWindow().getDecorView(), chosen);
            assertTrue(chosen, Route.contrast(text, text) >= 4.5);
            // its close icon reads on its box
            android.view.View cell = (android.view.View) text.getParent().getParent();
            int icon = ((android.graphics.PorterDuffColorFilter) ((android.widget.ImageView) cell.findViewById(R.id.closeImageView)).getColorFilter()).getColor();
            int box = ((android.graphics.drawable.GradientDrawable) cell.findViewById(R.id.changeView).getBackground()).getColor().getDefaultColor();
            assertTrue(chosen, android.support.v4.graphics.ColorUtils.calculateContrast(icon, box) >= 3);
        }
        route.tap(biz, R.id.searchButton);
        assertTrue(fragments().toString(), showsFragment("AppointmentFragment"));
        assertTrue(route.until(() -> route.server.lastRequest("get_meetings_list", "") != null, WAIT));
        assertEquals("61", route.server.lastRequest("get_meetings_list", "").param("emp_id"));
        assertEquals("71", route.server.lastRequest("get_meetings_list", "").param("meet_type"));

        // the slot, its details popup, saved to the device calendar too
        assertTrue(route.until(() -> biz.findViewById(R.id.btn_choose) != null && biz.findViewById(R.id.btn_choose).isShown(), WAIT));
        route.tap(biz, R.id.btn_choose);
        assertTrue(route.until(() -> biz.findViewById(R.id.btn_setmeet) != null && biz.findViewById(R.id.btn_setmeet).isShown(), WAIT));
        route.tap(biz, R.id.checkBoxSaveLocal);
        route.tap(biz, R.id.btn_setmeet);
        assertTrue(route.until(() -> route.server.lastRequest("set_meeting", "") != null, WAIT));
        StubServer.Request sent = route.server.lastRequest("set_meeting", "");
        assertEquals("61", sent.param("emp_id"));
        assertEquals("1800090000", sent.param("start_time"));
        assertTrue(route.until(() -> count("select count(*) from tbl_events where meet_biz_id=4104 and meet_id=802") == 1, WAIT));
        assertEquals("Your booking is confirmed", Route.toast());
        // the device calendar has the meeting, with a reminder
        assertEquals(2, calendar.inserted.size());
        assertEquals("Coffee tasting", calendar.inserted.get(0).getAsString("title"));
        assertEquals(3, (int) calendar.inserted.get(0).getAsInteger("calendar_id"));
        assertEquals(15, (int) calendar.inserted.get(1).getAsInteger("minutes"));

        // My calendar lists both meetings
        openModule("Appointments", "EventsFragment");
        assertTrue(Route.texts(biz).toString(), shows("Coffee tasting") && shows("Maya Brooks") && shows("Tom Reed"));

        // the slot booked is offered no more
        route.tap(biz, R.id.floatingButtonIcon);
        assertTrue(showsFragment("AddAppointmentFragment") && shows("Maya Brooks"));
        route.tap(biz.findViewById(R.id.scheduleWithMainLayout), "Maya Brooks");
        assertTrue(shows("Coffee tasting"));
        route.tap(biz.findViewById(R.id.serviceTypeMainLayout), "Coffee tasting");
        StubServer.Request slots = route.server.lastRequest("get_meetings_list", "");
        route.tap(biz, R.id.searchButton);
        assertTrue(route.until(() -> route.server.lastRequest("get_meetings_list", "") != slots, WAIT));
        route.awaitNext(Duration.ofSeconds(2), WAIT);
        assertTrue(biz.findViewById(R.id.btn_choose) == null || !biz.findViewById(R.id.btn_choose).isShown());

        // for a customer with no meetings My calendar opens, empty, with its add button
        route.server.records("get_meetings_list", "").forEach(meeting -> meeting.put("meet_cust_id", ""));
        StubServer.Request listed = route.server.lastRequest("user_api", "getCustMeetings");
        openModule("Appointments", "EventsFragment");
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "getCustMeetings") != listed, WAIT));
        route.awaitNext(Duration.ofSeconds(2), WAIT);
        assertTrue(showsFragment("EventsFragment") && Route.shown(biz.findViewById(R.id.floatingButtonIcon)) && !Route.texts(biz).contains("Tom Reed"));
    }

    /** A paid slot is booked through the cart and paid in cash; the shop's cart keeps the item it holds. */
    @Test
    public void paidAppointmentBookedThroughTheCartKeepsTheShopCart() throws Exception {
        openModule("Appointments", "EventsFragment");
        // the shop's cart holds the cafe's coupon
        new DatabaseHelper(RuntimeEnvironment.getApplication()).execSQL("insert into tbl_cart (cart_biz_id, cart_product_id) values (4104, 203)");
        route.tap(biz, R.id.floatingButtonIcon);
        route.tap(biz.findViewById(R.id.scheduleWithMainLayout), "Tom Reed");
        assertTrue(route.until(() -> "62".equals(param("get_meet_types", "emp_id")), WAIT));
        route.tap(biz.findViewById(R.id.serviceTypeMainLayout), "Event planning");
        route.tap(biz, R.id.searchButton);
        assertTrue(route.until(() -> biz.findViewById(R.id.btn_choose) != null && biz.findViewById(R.id.btn_choose).isShown(), WAIT));
        route.tap(biz, R.id.btn_choose);
        com.jaltaTix.ActionPopUp cart = (com.jaltaTix.ActionPopUp) route.next(WAIT);
        assertTrue(route.until(() -> Route.texts(cart).contains("Checkout"), WAIT));
        route.tap(cart, "Checkout");
        // a booking asks no address: on to the payment
        route.tap(cart, R.id.payment_button);
        ((android.widget.EditText) cart.findViewById(R.id.nameEdit)).setText("Dana");
        ((android.widget.EditText) cart.findViewById(R.id.emailEdit)).setText("dana@mail.example");
        route.tap(cart, R.id.termsCheckBox);
        route.tap(cart, R.id.cashButton);
        assertTrue(Route.texts(cart).contains("You will pay 15.00 USD by cash on delivery"));
        // the page's scroll to the name field ends, as a device's frames end it
        route.settle(cart.findViewById(R.id.main_scroll));
        route.tap(cart, R.id.btn_ok_buy);
        assertTrue(route.until(() -> route.server.lastRequest("set_customer_order", "") != null, WAIT));
        assertTrue(route.until(() -> count("select count(*) from tbl_cart_booking where cart_biz_id=4104 and cart_order_id<>0") == 1, WAIT));
        assertEquals(1, count("select count(*) from tbl_cart where cart_biz_id=4104 and cart_order_id=0"));
    }

    /** Native graphics: the class's description is laid out in lines as it shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void classJoinedThenAlreadyJoinedAndFull() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        DeviceCalendar calendar = org.robolectric.Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        openModule("Classes", "ClassListFragment");
        assertTrue(Route.texts(biz).toString(), shows("Latte art workshop:") && shows("Espresso basics:") && shows("45 min"));
        assertEquals("4104", route.server.lastRequest("user_class", "getClasses").param("bizid"));
        route.tap(biz, "Latte art workshop:");
        assertTrue(fragments().toString(), showsFragment("ClassDetailFragment") && shows("1 hours 30 min"));
        BusinessJobsTest.seeMoreOpensAndCloses(route, biz.getWindow().getDecorView(), "Pour your own rosetta. A barista shows how to steam milk"
                + " to a fine foam, how to tilt the cup and how to move the jug, then you pour at your own machine until the heart and the"
                + " rosetta come out right. Milk, coffee and aprons are given; bring nothing but your hands. Up to eight guests, so each gets"
                + " time at the machine.");
        assertTrue(Route.texts(biz).toString(), shows("6 places left") && shows("Fully booked") && shows("Only 3 places left"));
        assertEquals("91", route.server.lastRequest("user_class", "getClassesDates").param("classId"));
        android.view.ViewGroup dates = biz.findViewById(R.id.datesWrapper);
        // the full date offers no reserve button
        assertFalse(dates.getChildAt(1).findViewById(R.id.btn_choose).isShown());

        // joining the first date: checked, confirmed in the details popup, saved to the device calendar
        route.tap(dates.getChildAt(0).findViewById(R.id.btn_choose));
        assertTrue(route.until(() -> biz.findViewById(R.id.btn_setmeet) != null && biz.findViewById(R.id.btn_setmeet).isShown(), WAIT));
        assertEquals("901", route.server.lastRequest("user_class", "checkClassDates").param("dateId"));
        route.tap(biz, R.id.checkBoxSaveLocal);
        route.tap(biz, R.id.btn_setmeet);
        assertTrue(route.until(() -> route.server.lastRequest("user_class", "setClassesDates") != null, WAIT));
        assertEquals("901", route.server.lastRequest("user_class", "setClassesDates").param("dateId"));
        assertTrue(route.until(() -> "Your booking is confirmed".equals(Route.toast()), WAIT));
        assertTrue(shows("5 places left") && shows("Only 5 places left"));
        assertTrue(route.until(() -> count("select count(*) from tbl_events where meet_biz_id=4104 and meet_id=901") == 1, WAIT));
        assertEquals("Latte art workshop", calendar.inserted.get(0).getAsString("title"));

        // the same date again: already joined; the last date filled up meanwhile: no places
        route.tap(dates.getChildAt(0).findViewById(R.id.btn_choose));
        assertTrue(route.until(() -> "You are already booked for this".equals(Route.toast()), WAIT));
        route.tap(dates.getChildAt(2).findViewById(R.id.btn_choose));
        assertTrue(route.until(() -> "Sorry, there are no places left".equals(Route.toast()), WAIT));
        assertEquals(1, route.server.requests().stream().filter(r -> r.action.equals("setClassesDates")).count());

        // the menu's item page for the class: its button opens the class's page
        openModule("Menu", "ListFragment");
        assertTrue(shows("Pour your own rosetta"));
        route.tap(biz, "Latte art workshop");
        assertTrue(showsFragment("InfoFragment") && shows("Join the class"));
        route.tap(biz, R.id.btnSaveMainLayout);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "getSingleClass") != null, WAIT));
        assertEquals("91", route.server.lastRequest("app_admin", "getSingleClass").param("classId"));
        assertTrue(fragments().toString(), showsFragment("ClassDetailFragment") && shows("1 hours 30 min") && shows("Fully booked"));

        // the class stays among the customer's meetings once Appointments syncs them
        openModule("Appointments", "EventsFragment");
        assertTrue(Route.texts(biz).toString(), shows("Latte art workshop") && shows("Event planning"));
        assertEquals(1, count("select count(*) from tbl_events where meet_biz_id=4104 and meet_id=91"));
    }

    @Test
    public void levelPagerServiceOpensItsFreeSlots() throws Exception {
        openModule("Specials", "LevelPagerFragment");
        assertTrue(Route.texts(biz).toString(), shows("Event planning") && shows("Plan your party at the harbour.") && shows("1 hours"));
        assertTrue(Route.texts(biz).toString(), shows("Coffee tasting") && shows("$12.00"));
        assertEquals("0", route.server.lastRequest("user_api", "getLevel").param("mod_id"));
        assertEquals("More", ((android.widget.TextView) biz.findViewById(R.id.actionButtonText)).getText().toString());

        // the service shown books with its employee and meeting type
        ((android.support.v4.view.ViewPager) biz.findViewById(R.id.pager)).setCurrentItem(1);
        route.tap(biz, R.id.actionButton);
        assertTrue(fragments().toString(), showsFragment("AppointmentFragment"));
        assertTrue(route.until(() -> "71".equals(param("get_meetings_list", "meet_type")), WAIT));
        // the free slots under their heading
        assertTrue(shows("Available"));
        assertEquals("61", route.server.lastRequest("get_meetings_list", "").param("emp_id"));
        assertTrue(route.until(() -> biz.findViewById(R.id.btn_choose) != null && biz.findViewById(R.id.btn_choose).isShown(), WAIT));
    }

    /** Native graphics: the free-slots page is laid out as it shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cyclePagerServiceOpensItsFreeSlots() throws Exception {
        openModule("Tastings", "BizLevelCyclePagerFragment");
        assertTrue(Route.texts(biz).toString(), shows("Event planning") && shows("Coffee tasting"));
        // the card shown lies whole over the cards beside it, which are smaller: at first, dragged on to the next one (the pager
        // adds the one after it) and back
        android.support.v4.view.ViewPager pager = biz.findViewById(R.id.pager);
        for (int drag : new int[] {0, pager.getHeight() / 2, -pager.getHeight() / 2}) {
            if (drag != 0) {
                route.swipeUp(pager, drag);
            }
            android.view.View shown = pager.findViewWithTag(drag > 0 ? 1 : 0);
            android.graphics.Rect title = new android.graphics.Rect(), seen = new android.graphics.Rect();
            assertTrue(shown.findViewById(R.id.dealTitle).getGlobalVisibleRect(title) && pager.getCurrentItem() == (drag > 0 ? 1 : 0)
                    && pager.getChildCount() == (drag > 0 ? 3 : 2));
            for (int i = 0; i < pager.getChildCount(); i++) {
                android.view.View card = pager.getChildAt(i);
                assertTrue(drag + ": card " + card.getTag() + " at " + card.getScaleX() + ", " + card.getZ(), card == shown ? card.getScaleX() == 0.99f : card.getScaleX() >= 0.85f
                        && card.getScaleX() < 0.99f && (!card.getGlobalVisibleRect(seen) || !android.graphics.Rect.intersects(seen, title) || card.getZ() < shown.getZ()));
            }
        }
        // the card shown: the employee's picture in its border, the description under its label
        android.view.View card = ((android.view.View) biz.findViewById(R.id.pager)).findViewWithTag(0);
        assertTrue(Route.shown(card.findViewById(R.id.employeBorder)) && Route.find(card, "Full description") != null);
        assertEquals("More", ((android.widget.TextView) biz.findViewById(R.id.actionButtonText)).getText().toString());
        route.tap(biz, R.id.actionButton);
        assertTrue(fragments().toString(), showsFragment("AppointmentFragment"));
        assertTrue(route.until(() -> "72".equals(param("get_meetings_list", "meet_type")), WAIT));
        // the page names the service and its employee, readable
        android.view.View page = (android.view.View) biz.findViewById(R.id.listBtnList).getParent();
        for (String name : new String[] {"Event planning", "Maya Brooks"}) {
            android.widget.TextView text = Route.find(page, name);
            assertTrue(name, text != null && Route.contrast(text, text) >= 4.5);
        }
        // with the service's employee: the slots are offered
        assertEquals("61", param("get_meetings_list", "emp_id"));
        assertTrue(route.until(() -> biz.findViewById(R.id.btn_choose) != null && biz.findViewById(R.id.btn_choose).isShown(), WAIT));
    }

    private String param(String page, String name) {
        StubServer.Request r = route.server.lastRequest(page, "");
        return r == null ? null : r.param(name);
    }
}
