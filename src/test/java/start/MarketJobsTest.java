package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import com.amazon.geo.mapsv2.internal.IMapDelegate;
import com.amazon.geo.mapsv2.model.internal.IMarkerDelegate;
import com.elroZo.MainApp;
import com.elroZo.MainMarket;
import com.elroZo.MarketSimple;
import com.elroZo.NearMeFragment;
import com.fourmob.datetimepicker.date.SimpleMonthAdapter;
import com.fourmob.datetimepicker.date.SimpleMonthView;
import com.fourmob.datetimepicker.date.YearPickerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import com.biz.dataManagement.MarketBizObject;
import com.jaltaTix.Layout1;
import com.jaltaTix.Layout3;
import com.biz.dataManagement.PTComboElement;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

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
        assertTrue(route.until(() -> Route.find(market.findViewById(R.id.gridviewTopRanked), "Corner Bakery") != null, WAIT));
        return market;
    }

    @Test
    public void tabBarShowsFiveTabsSideBySideAndOpensEach() throws Exception {
        MainMarket market = market();
        TabWidget tabs = market.findViewById(android.R.id.tabs);
        assertEquals(5, tabs.getChildCount());
        for (int i = 1; i < 5; i++) {
            assertTrue("tab " + i + " beside the one before", tabs.getChildAt(i).getLeft() >= tabs.getChildAt(i - 1).getRight());
        }
        route.tap(market, "Deals");
        assertTrue(route.until(() -> route.server.lastRequest("app_market", "getDeals") != null, WAIT));
    }

    /** Corner Bakery's description, longer than four lines. */
    private static final String BAKERY = "Fresh bread every morning, coupons and a loyalty card. Our ovens start at four, so the sourdough, rye"
            + " and seeded loaves are on the shelves when we open at seven. Pastries follow through the morning, and cakes can be ordered two"
            + " days ahead for birthdays and weddings. Collect a stamp with every coffee and the tenth is on us.";

    @Test
    @SuppressWarnings("unchecked")
    public void featuredAppOpensItsPageAndInstallsAndOpensTheBusiness() throws Exception {
        MainMarket market = market();
        route.tap(market.findViewById(R.id.gridviewTopRanked), "Corner Bakery");
        MainApp app = (MainApp) route.next(WAIT);
        assertTrue(route.until(() -> Route.texts(app).contains(BAKERY), WAIT));
        assertEquals("4101", route.server.lastRequest("app_market", "bizInfo").param("bizid"));

        // install: the business kept in tbl_favorites, the server's favourite, a shortcut, the Favorites list
        route.tap(app, R.id.installBtn);
        assertTrue(route.until(() -> Route.texts(app).contains("Remove"), WAIT));
        assertEquals("4101", route.server.lastRequest("app_market", "setFavorite").param("bizid"));
        assertTrue(AppUtils.isFavorite("4101", app));
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("4101", shortcut.getId());
        assertEquals("4101", shortcut.getIntent().getStringExtra("biz_id"));
        assertEquals("4101", ((List<MarketBizObject>) AppUtils.loadObjectPreference("Favorites")).get(0).getBizId());

        // open: the business's own app
        route.tap(app, "Open");
        route.followTo(Layout1.class, WAIT);
        assertEquals("4101", route.server.lastRequest("user_api", "getBizInfo").param("bizid"));
    }

    @Test
    public void categoryThenSubCategoryListsItsAppsAndOpensOne() throws Exception {
        MainMarket market = market();
        route.tap(market, "Categories");
        assertTrue(route.until(() -> Route.texts(market).contains("Food and drink"), WAIT));
        route.tap(market, "Food and drink");
        assertTrue(route.until(() -> Route.texts(market).contains("Cafes"), WAIT));
        route.tap(market, "Bakeries");
        MarketSimple apps = (MarketSimple) route.next(WAIT);
        assertTrue(route.until(() -> Route.texts(apps).contains("Bread and Butter"), WAIT));
        assertEquals("12", route.server.lastRequest("app_market", "search").param("subCatId"));
        assertTrue(Route.texts(apps).containsAll(Arrays.asList("Bakeries", "Corner Bakery")));
        assertFalse(Route.texts(apps).contains("Green Garage"));
        // a search within the category, closed again, lists the whole category again
        com.elroZo.SearchFragment searching = (com.elroZo.SearchFragment) apps.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.elroZo.SearchFragment).findFirst().get();
        searching.onOptionsItemSelected(searching.searchMenuItem);
        ((SearchView) apps.findViewById(R.id.searchView)).setQuery("Corner", true);
        assertTrue(route.until(() -> !Route.texts(apps).contains("Bread and Butter"), WAIT));
        route.tap(apps, R.id.search_close_btn);
        assertTrue(route.until(() -> Route.texts(apps).containsAll(Arrays.asList("Bread and Butter", "Corner Bakery")), WAIT));
        route.tap(apps, "Bread and Butter");
        MainApp app = (MainApp) route.next(WAIT);
        assertTrue(route.until(() -> Route.texts(app).contains("Sandwiches to order."), WAIT));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchPagesItsResultsAndKeepsTheLatestFifteenOpenedAppsOnceEach() throws Exception {
        MainMarket market = market();
        // fifteen apps opened from earlier searches, the newest first: the search starts from them
        List<MarketBizObject> earlier = new ArrayList<>();
        for (int i = 1; i <= 15; i++) {
            MarketBizObject app = new MarketBizObject();
            app.setBizId(String.valueOf(5000 + i));
            app.setBizShortName("Earlier app " + i);
            app.setUserRating("0");
            app.setBizIcon("https://localhost:18443/files/cafe.png");
            earlier.add(app);
        }
        AppUtils.saveObjectPreference("searchHistory", earlier);
        route.tap(market, R.id.adminSearch);
        MarketSimple search = (MarketSimple) route.next(WAIT);
        assertTrue(route.until(() -> Route.texts(search).contains("Earlier app 1"), WAIT));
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
            assertTrue(route.server.requests().stream().anyMatch(r -> r.action.equals("search") && "4".equals(r.param("startFrom"))));
            route.tap(search, "Green Garage");
            MainApp app = (MainApp) route.next(WAIT);
            assertTrue(route.until(() -> Route.texts(app).contains("Book a service, get reminders."), WAIT));
            app.finish();
        }
        // the opened app first, once; the oldest earlier one dropped
        List<String> kept = ids((List<MarketBizObject>) AppUtils.loadObjectPreference("searchHistory"));
        assertEquals(Arrays.asList(15, "4102", "5001", "5014"), Arrays.asList(kept.size(), kept.get(0), kept.get(1), kept.get(14)));
        // an emptied query (the field's clear button) shows the history again instead of results
        route.tap(search, R.id.search_close_btn);
        route.step();
        assertEquals(15, ((RecyclerView) search.findViewById(R.id.appsList)).getAdapter().getItemCount());
        assertTrue(Route.texts(search).containsAll(Arrays.asList("Green Garage", "Earlier app 1")));
        assertFalse(Route.texts(search).contains("Quick Tyres"));
    }

    /** Native graphics: a name longer than its search row is measured as it shows, and ends in an ellipsis where it is cut. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void searchRowEndsALongNameInAnEllipsis() throws Exception {
        String longName = "Bread and Butter, the bakers and cafe of the Mill Lane Community";
        route.server.records("app_market", "bizInfo").stream().filter(r -> "4103".equals(r.get("biz_id"))).forEach(r -> r.put("biz_short_name", longName));
        route.tap(market(), R.id.adminSearch);
        MarketSimple search = (MarketSimple) route.next(WAIT);
        SearchView field = search.findViewById(R.id.searchView);
        route.until(() -> field.getVisibility() == View.VISIBLE, WAIT);
        field.setQuery("bakers", true);
        assertTrue(route.until(() -> Route.find(search.findViewById(R.id.appsList), longName) != null, WAIT));
        assertTrue(Route.find(search.findViewById(R.id.appsList), longName).getLayout().getEllipsisCount(0) > 0);
    }

    @Test
    public void dealsPageOnAndADealOpensItsBusiness() throws Exception {
        MainMarket market = market();
        route.tap(market.findViewById(android.R.id.tabs), "Deals");
        assertTrue(route.until(() -> Route.find(market.findViewById(R.id.dealsList), "Tenth wash free") != null, WAIT));
        RecyclerView list = market.findViewById(R.id.dealsList);
        assertTrue(route.until(() -> {
            list.scrollBy(0, 300);
            return Route.find(list, "Coffee with every sandwich") != null;
        }, WAIT));
        StubServer.Request more = route.server.lastRequest("app_market", "getDeals");
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(more.param("startFromCoupon"), more.param("startFromLoyalty")));

        route.tap(list, "Coffee with every sandwich");
        route.followTo(Layout3.class, WAIT);
        Activity shortcut = route.screens.get(route.names().indexOf("ShortCut")).get();
        assertEquals(Arrays.asList("4103", "open_coupon", "703"), Arrays.asList(shortcut.getIntent().getStringExtra("biz_id"),
                shortcut.getIntent().getStringExtra("action"), shortcut.getIntent().getStringExtra("action_id")));
    }

    @Test
    public void backAtTheRootAsksBeforeLeaving() throws Exception {
        MainMarket market = market();
        market.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals("Do you want to exit Business Apps", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        route.step();
        assertFalse(ask.isShowing());
        assertFalse(market.isFinishing());
        market.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        route.step();
        assertTrue(market.isFinishing());
    }

    @Test
    public void offlineTheMarketShowsNoInternet() throws Exception {
        market();
        // the app started again with no network
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int sent = route.server.requests().size();
        route.launch();
        MainMarket market = route.followTo(MainMarket.class, Duration.ofSeconds(30));
        String offline = context.getString(R.string.no_internet);
        assertTrue(route.until(() -> Route.texts(market).contains(offline), WAIT));
        assertEquals(sent, route.server.requests().size());
    }

    /** A business opened from the market rates itself in the market's rating dialog (its Contact menu's "Rate us"). */
    @Test
    public void previewedBusinessRatesItselfInTheRatingDialog() throws Exception {
        MainMarket market = market();
        route.tap(market.findViewById(R.id.gridviewTopRanked), "Corner Bakery");
        MainApp app = (MainApp) route.next(WAIT);
        assertTrue(route.until(() -> Route.texts(app).contains("Best rye in town"), WAIT));
        route.tap(app, "Preview");
        route.followTo(Layout1.class, WAIT);
        route.awaitNext(Duration.ofSeconds(2), WAIT);
        assertTrue(route.until(() -> Route.texts(route.current()).contains("Contact"), WAIT));
        Activity layout = route.current();
        if (Route.texts(layout).contains("Not now")) {
            route.tap(layout, "Not now");
        }
        route.tap(layout, "Contact");
        swipeTo(layout.findViewById(R.id.pack_menu_list), "Rate us");
        route.tap(layout, "Rate us");
        AlertDialog dialog = dialog();
        ((RatingBar) dialog.findViewById(R.id.rateRating)).setRating(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(route.until(() -> !dialog.isShowing(), WAIT));
        StubServer.Request rated = route.server.lastRequest("app_market", "setRating");
        assertEquals(Arrays.asList("4101", "5.0"), Arrays.asList(rated.param("bizid"), rated.param("rating")));
        assertEquals(5, new DatabaseHelper(layout).queryInt("SELECT rate_score FROM tbl_rating WHERE rate_biz_id=4101"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rateAnAppAfterNamingTheProfileThenReadAllReviews() throws Exception {
        MainMarket market = market();
        route.tap(market.findViewById(R.id.gridviewTopRanked), "Corner Bakery");
        MainApp app = (MainApp) route.next(WAIT);
        assertTrue(route.until(() -> Route.texts(app).contains("Best rye in town"), WAIT));
        BusinessJobsTest.seeMoreOpensAndCloses(route, app.getWindow().getDecorView(), BAKERY);
        // rating asks for an opened app: a preview first
        route.tap(app, "Preview");
        Layout1 layout = route.followTo(Layout1.class, WAIT);
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "getBizInfo") != null, WAIT));
        route.awaitNext(Duration.ofSeconds(2), WAIT);
        layout.finish();
        route.back();

        // then for a name: the profile opens, and on saving rating goes on
        route.tap(app, R.id.buttonRate);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MarketSimple profile = (MarketSimple) route.next(WAIT);
        ((EditText) profile.findViewById(R.id.nameBox)).setText("Dana");
        ((EditText) profile.findViewById(R.id.emailBox)).setText("dana@mail.example");
        route.tap(profile, R.id.btnUpdateProfile);
        assertTrue(route.until(profile::isFinishing, WAIT));
        route.back();
        assertTrue(route.until(() -> app.findViewById(R.id.rateRating) != null && Route.shown(app.findViewById(R.id.rateRating)), WAIT));
        ((RatingBar) app.findViewById(R.id.rateRating)).setRating(2);
        ((EditText) app.findViewById(R.id.textBox)).setText("Great rye bread");
        route.tap(app, R.id.btnMakePurchase);
        // twelve ratings averaging 4.3, and Dana's 2
        assertTrue(route.until(() -> Route.texts(app).contains("4.2"), WAIT));
        assertEquals("Great rye bread", ((TextView) app.findViewById(R.id.myReview)).getText().toString());
        StubServer.Request rated = route.server.lastRequest("app_market", "setRating");
        assertEquals(Arrays.asList("4101", "2.0", "Dana", "Great rye bread"),
                Arrays.asList(rated.param("bizid"), rated.param("rating"), rated.param("name"), rated.param("review")));

        route.tap(app, R.id.buttonMoreReviews);
        MarketSimple reviews = (MarketSimple) route.next(WAIT);
        assertTrue(route.until(() -> Route.texts(reviews).containsAll(Arrays.asList("Warm croissants", "Queue at nine")), WAIT));
        assertEquals("4101", route.server.lastRequest("app_market", "getRating").param("bizid"));
        // 12 reviews and Dana's: the next page, from the 10th, comes on scrolling to the end
        RecyclerView list = reviews.findViewById(R.id.reviewsList);
        assertTrue(route.until(() -> {
            list.scrollBy(0, 300);
            return Route.find(list, "Great rye bread") != null;
        }, WAIT));
        assertTrue(route.server.requests().stream().anyMatch(r -> r.action.equals("getRating") && "10".equals(r.param("limitStart"))));
        assertTrue(route.until(() -> list.getAdapter().getItemCount() == 13, WAIT));

        // the app's page opened again shows the new average and Dana's own rating
        reviews.finish();
        route.back();
        // the page scrolled to "All reviews" (its bar collapsed) is left by its back arrow
        route.tap(app, R.id.arrowBack);
        route.finish(WAIT);
        route.tap(market.findViewById(R.id.gridviewTopRanked), "Corner Bakery");
        MainApp again = (MainApp) route.next(WAIT);
        assertTrue(route.until(() -> "4.2".equals(((TextView) again.findViewById(R.id.avarageRating)).getText().toString()), WAIT));
        assertEquals("Great rye bread", ((TextView) again.findViewById(R.id.myReview)).getText().toString());
        assertEquals(2f, ((RatingBar) again.findViewById(R.id.bizinfoRating)).getRating(), 0f);

        // expanded, the name (drawn by the bar, which starts where the icon's overlay does) lies beside the icon, above the category line
        View icon = again.findViewById(R.id.appIconWrapper);
        Object title = ReflectionHelpers.getField(again.findViewById(R.id.collapsing_toolbar), "collapsingTextHelper");
        float x = ReflectionHelpers.getField(title, "currentDrawX"), y = ReflectionHelpers.getField(title, "currentDrawY");
        float below = y + ReflectionHelpers.<Paint>getField(title, "textPaint").descent();
        View category = again.findViewById(R.id.subtitle);
        assertTrue(x + "," + below, x == category.getLeft() && x >= icon.getRight() && below <= category.getTop());

        // dragged up until the first review comes where the big icon stood: collapsed, the icon is the bar's small one, off the review
        View first = ((ViewGroup) again.findViewById(R.id.reviewsWrapper)).getChildAt(0);
        int[] review = new int[2], at = new int[2];
        first.getLocationInWindow(review);
        icon.getLocationInWindow(at);
        route.swipe((View) again.findViewById(R.id.main_wrapper).getParent(), review[1] - at[1]);
        Rect seen = new Rect(), covered = new Rect(), bar = new Rect();
        assertTrue(first.getGlobalVisibleRect(seen) && icon.getGlobalVisibleRect(covered) && again.findViewById(R.id.toolbar).getGlobalVisibleRect(bar));
        assertFalse(seen + " under the icon " + covered, Rect.intersects(seen, covered));
        assertTrue(covered + " in the bar " + bar, bar.contains(covered));
    }

    @Test
    public void nearMeAsksForLocationThenShowsNearbyAppsFilteredByCategory() throws Exception {
        nearMe();
    }

    /** The same on a Kindle Fire, on Amazon's map. */
    @Test
    public void nearMeOnAKindleFire() throws Exception {
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("KFTT");
        nearMe();
    }

    private void nearMe() throws Exception {
        MainMarket market = market();
        View tab = ((TabWidget) market.findViewById(android.R.id.tabs)).getChildAt(2);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        route.tap(tab);
        assertEquals(1, shadowOf(market).getLastRequestedPermission().requestCode);
        // refused: the market stays on its tab
        market.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        route.step();
        assertNull(route.server.lastRequest("app_market", "nearMe"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        market.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(route.until(() -> route.server.lastRequest("app_market", "nearMe") != null, WAIT));
        assertEquals("0", route.server.lastRequest("app_market", "nearMe").param("subCatId"));
        // a marker for each business, kept by the maps stand-in
        Object nearMe = market.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NearMeFragment).findFirst().get();
        Object map = AppUtils.isKindleFire() ? ReflectionHelpers.getField(ReflectionHelpers.getField(nearMe, "amazonMap"), "delegate")
                : ReflectionHelpers.getField(nearMe, "googleMap");
        List<?> markers = ReflectionHelpers.getField(map, "markers");
        assertTrue(route.until(() -> markers.size() == 5, WAIT));

        route.tap(market, R.id.fab);
        assertTrue(route.until(() -> Route.find(market.findViewById(R.id.listBtnList), "Cafes") != null, WAIT));
        route.tap(market.findViewById(R.id.listBtnList), "Cafes");
        assertTrue(route.until(() -> "13".equals(route.server.lastRequest("app_market", "nearMe").param("subCatId")), WAIT));
        assertEquals("Cafes", ((TextView) market.findViewById(R.id.categoryNameText)).getText().toString());

        // the cafe's marker alone, tapped as the map does it (the app's listener, the app's marker): its panel's go, call and SMS
        assertTrue(route.until(() -> markers.size() == 1, WAIT));
        System.gc(); // as on a device, memory is collected before the tap
        if (map instanceof GoogleMap) {
            ReflectionHelpers.<GoogleMap.OnMarkerClickListener>getField(map, "onMarkerClickListener").onMarkerClick((Marker) markers.get(0));
        } else {
            ReflectionHelpers.<IMapDelegate.IOnMarkerClickListenerDelegate>getField(map, "onMarkerClickListener").onMarkerClick((IMarkerDelegate) markers.get(0));
        }
        assertTrue(route.until(() -> Route.find(market.findViewById(R.id.bizInfo), "1 Quay Side, Springfield") != null, WAIT));
        List<String> opened = new ArrayList<>();
        for (int button : new int[] {R.id.bizGolocation, R.id.bizCall, R.id.bizSms}) {
            route.tap(market, button);
            opened.add(shadowOf(market).getNextStartedActivity().getDataString());
        }
        assertEquals(Arrays.asList("geo:51.5040,-0.1240?q=1 Quay Side, Springfield", "tel:+15550133", "sms:+15550133"), opened);

        // Featured, then near me again: the cafe's marker, still under its label
        route.tap(((TabWidget) market.findViewById(android.R.id.tabs)).getChildAt(0));
        route.tap(tab);
        assertTrue(route.until(() -> Route.shown(market.findViewById(R.id.labelWrapper)) && markers.size() == 1, WAIT));
    }

    /** Miles chosen in the settings: near me tells a place's distance in miles. */
    @Test
    public void nearMeTellsTheDistanceInMilesOnceChosen() throws Exception {
        // the device is in New York, with location allowed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7128);
        here.setLongitude(-74.006);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        MarketSimple settings = account(R.id.btnSettings);
        Spinner state = settings.findViewById(R.id.stateSpinner);
        state.setSelection(position(state, "Texas"));
        route.tap(settings, R.id.btnMiles);
        route.tap(settings, R.id.btnUpdateProfile);
        MainMarket market = (MainMarket) route.finish(WAIT);
        route.tap(((TabWidget) market.findViewById(android.R.id.tabs)).getChildAt(2));
        GoogleMap map = ReflectionHelpers.getField(market.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NearMeFragment).findFirst().get(), "googleMap");
        List<Marker> markers = ReflectionHelpers.getField(map, "markers");
        assertTrue(route.until(() -> markers.size() == 5, WAIT));
        // the bakery's marker, tapped as the map does it
        for (int i = 0; Route.find(market.findViewById(R.id.bizInfo), "Corner Bakery") == null; i++) {
            ReflectionHelpers.<GoogleMap.OnMarkerClickListener>getField(map, "onMarkerClickListener").onMarkerClick(markers.get(i));
            route.step();
        }
        // the bakery in London is 5,585.23 km away: 3,490.77 miles at the app's 1.6 km a mile
        assertEquals("3490.77 miles away", ((TextView) market.findViewById(R.id.bizDistance)).getText().toString());
    }

    /** The account tab's button, and the screen it opens. */
    private MarketSimple account(int button) throws Exception {
        MainMarket market = market();
        route.tap(market, "My account");
        route.until(() -> market.findViewById(button) != null, WAIT);
        route.tap(market, button);
        return (MarketSimple) route.next(WAIT);
    }

    @Test
    public void profileRefusesAnInvalidEmailThenSavesTheUser() throws Exception {
        MarketSimple profile = account(R.id.pencilColor);
        ((EditText) profile.findViewById(R.id.nameBox)).setText("Dana");
        ((EditText) profile.findViewById(R.id.emailBox)).setText("dana@mail");
        ((EditText) profile.findViewById(R.id.phoneBox)).setText("+14155552671");
        route.tap(((RadioGroup) profile.findViewById(R.id.radioGroupBox)).getChildAt(1));
        // birth date from the picker: the year 1990 from its year list, the 15th of the month shown, Done
        route.tap(profile, R.id.dateBox);
        route.step();
        View picker = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("datepicker")).getDialog().getWindow().getDecorView();
        route.tap(picker.findViewById(R.id.date_picker_year));
        route.step();
        ListView years = first(picker, YearPickerView.class);
        years.setSelection(1990 - 1930);
        route.step();
        route.tap(years, "1990");
        assertTrue(route.until(() -> (int) ReflectionHelpers.getField(first(picker, SimpleMonthView.class), "mYear") == 1990, WAIT));
        SimpleMonthView month = first(picker, SimpleMonthView.class);
        tapDay(month, 15);
        route.tap(picker.findViewById(R.id.done));
        route.step();
        String shown = ((TextView) profile.findViewById(R.id.dateBox)).getText().toString();
        route.tap(profile, R.id.btnUpdateProfile);
        route.step();
        assertNull(route.server.lastRequest("app_market", "setMarketUser"));
        assertFalse(profile.isFinishing());

        ((EditText) profile.findViewById(R.id.emailBox)).setText("dana@mail.example");
        route.tap(profile, R.id.btnUpdateProfile);
        assertTrue(route.until(profile::isFinishing, WAIT));
        StubServer.Request saved = route.server.lastRequest("app_market", "setMarketUser");
        assertEquals("POST", saved.method);
        assertEquals("Dana", saved.param("name"));
        assertEquals("2", saved.param("gender"));
        assertEquals("Dana", AppUtils.getPreference("usr_name", profile));
        assertEquals("dana@mail.example", AppUtils.getPreference("usr_email", profile));
        assertEquals("+14155552671", AppUtils.getPreference("usr_mobile_num", profile));
        String born = String.format("1990-%02d-15", (int) ReflectionHelpers.getField(month, "mMonth") + 1);
        assertEquals(born, saved.param("birth_date"));
        assertEquals(born, AppUtils.getPreference("usr_birth_day", profile));
        assertEquals(born, AppUtils.reorderDate(shown));
    }

    /** The first view of that type under root. */
    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches the month's drawn day, where the month view itself places it. */
    void tapDay(SimpleMonthView month, int day) throws InterruptedException {
        for (int y = 0; y < month.getHeight(); y += 4) {
            for (int x = 0; x < month.getWidth(); x += 4) {
                SimpleMonthAdapter.CalendarDay found = month.getDayFromLocation(x, y);
                if (found != null && (int) ReflectionHelpers.getField(found, "day") == day) {
                    route.tap(month, x, y);
                    return;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    @Test
    public void settingsAskForAStateThenKeepCountryUnitAndRadius() throws Exception {
        MarketSimple settings = account(R.id.btnSettings);
        Spinner country = settings.findViewById(R.id.countrySpinner);
        country.setSelection(position(country, "United States"));
        route.step();
        route.tap(settings, R.id.btnUpdateProfile);
        route.step();
        assertFalse("a US user without a state is refused", settings.isFinishing());

        Spinner state = settings.findViewById(R.id.stateSpinner);
        state.setSelection(position(state, "Texas"));
        route.tap(settings, R.id.btnMiles);
        ((SeekBar) settings.findViewById(R.id.distanceBar)).setProgress(40);
        assertTrue(Route.texts(settings).contains("40"));
        route.tap(settings, R.id.btnUpdateProfile);
        assertTrue(settings.isFinishing());
        Cursor row = new DatabaseHelper(settings).selectQuery("SELECT * FROM tbl_settings");
        String texas = ((PTComboElement) state.getSelectedItem()).getId();
        assertEquals(Arrays.asList("1", texas, "1", "40"), Arrays.asList(row.getString(row.getColumnIndex("USR_COUNTRY_ID")),
                row.getString(row.getColumnIndex("USR_STATE_ID")), row.getString(row.getColumnIndex("USR_DISTANCE_TYPE")),
                row.getString(row.getColumnIndex("USR_DISTANCE"))));
        assertEquals("1", AppUtils.getPreference("country", settings));
        assertEquals(texas, AppUtils.getPreference("state", settings));
    }

    static int position(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((PTComboElement) spinner.getItemAtPosition(i)).getValue().equals(value)) {
                return i;
            }
        }
        throw new AssertionError(value);
    }

    @Test
    public void notificationOpensItsBusiness() throws Exception {
        MarketSimple notifications = account(R.id.btnNotifications);
        assertTrue(route.until(() -> Route.texts(notifications).contains("Winter tyre check this week"), WAIT));
        // the first page holds 10 of the 12; scrolling to its end asks for the rest from row 10
        RecyclerView list = notifications.findViewById(R.id.notificationsList);
        assertTrue(route.until(() -> {
            list.scrollBy(0, 300);
            return Route.find(list, "Rye rolls are back") != null;
        }, WAIT));
        assertTrue(route.server.requests().stream().anyMatch(r -> r.action.equals("getNotifications") && "10".equals(r.param("startRow"))));
        assertTrue(route.until(() -> list.getAdapter().getItemCount() == 12, WAIT));
        list.scrollToPosition(0);
        route.step();
        route.tap(notifications, "Fresh rye bread is out of the oven");
        route.followTo(Layout1.class, WAIT);
        assertEquals("4101", route.server.lastRequest("user_api", "getBizInfo").param("bizid"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favouriteRestoresItsIconOpensAndUninstalls() throws Exception {
        MainMarket market = market();
        route.tap(market.findViewById(R.id.gridviewTopRanked), "Corner Bakery");
        MainApp app = (MainApp) route.next(WAIT);
        assertTrue(route.until(() -> app.findViewById(R.id.installBtn).hasOnClickListeners(), WAIT));
        route.tap(app, R.id.installBtn);
        assertTrue(route.until(() -> Route.texts(app).contains("Remove"), WAIT));
        route.tap(app, R.id.arrowBack);
        route.finish(WAIT);
        route.tap(market, "My account");
        route.tap(market, R.id.btnFavorites);
        MarketSimple favourites = (MarketSimple) route.next(WAIT);
        assertTrue(route.until(() -> Route.texts(favourites).contains("Corner Bakery"), WAIT));
        View options = favourites.findViewById(R.id.textViewOptions);

        menu(options, "Restore icon");
        ShortcutInfo icon = favourites.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("4101", icon.getIntent().getStringExtra("biz_id"));

        menu(options, "Open");
        route.followTo(Layout1.class, WAIT);
        assertEquals("4101", route.server.lastRequest("user_api", "getBizInfo").param("bizid"));
        // back to the list once the business app is shown
        assertTrue(route.until(() -> Route.texts(route.current()).contains("Contact"), WAIT));
        route.current().finish();
        route.back();

        menu(options, "Remove");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(route.until(() -> !Route.texts(favourites).contains("Corner Bakery"), WAIT));
        assertEquals("4101", route.server.lastRequest("app_market", "unsetFavorite").param("bizid"));
        assertFalse(AppUtils.isFavorite("4101", favourites));
        assertTrue(((List<MarketBizObject>) AppUtils.loadObjectPreference("Favorites")).isEmpty());
    }

    /** Opens the options view's pop-up menu and picks the item, in the pop-up's own window. */
    @SuppressWarnings("unchecked")
    void menu(View options, String item) throws Exception {
        route.tap(options);
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        for (View window : new ArrayList<>((List<View>) ReflectionHelpers.getField(global, "mViews"))) {
            if (Route.find(window, item) != null) {
                route.tap(window, item);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** The alert dialog the app opened, once it shows. */
    AlertDialog dialog() throws InterruptedException {
        assertTrue(route.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), WAIT));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Drags the list up as a user does until the text shows in it. */
    void swipeTo(View list, String text) throws InterruptedException {
        for (int i = 0; i < 10 && Route.find(list, text) == null; i++) {
            route.swipe(list, 150);
        }
    }

    static List<String> ids(List<MarketBizObject> apps) {
        List<String> ids = new ArrayList<>();
        for (MarketBizObject app : apps) {
            ids.add(app.getBizId());
        }
        return ids;
    }
}
