package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.amazon.geo.mapsv2.MapFragment;
import com.jaltaTix.BizBaseActivity;
import com.jaltaTix.Slider;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import stubs.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The business app's browsing jobs: the item page's reviews and PDF, categories, gallery, map; each from SplashScreen. */
@RunWith(RobolectricTestRunner.class)
public class BusinessBrowseTest {
    private static final Duration WAIT = Duration.ofSeconds(60);
    private Route route;
    private BizBaseActivity biz;

    @After
    public void tearDown() {
        if (route != null) {
            route.stop();
        }
    }

    /** Starts the business's face, answers "Not now" where the sign-up prompt shows, and taps the menu's item (opening the menu first). */
    private void open(String face, int menu, String item) throws Exception {
        route = new Route(face);
        route.launch();
        biz = route.followTo(BizBaseActivity.class, Duration.ofSeconds(30));
        if (!face.equals("4104")) {
            assertTrue(shows("Not now"));
            route.tap(biz, "Not now");
        }
        if (menu == R.id.menuLayout4) {
            // layout 4's menu lies behind the screen until the header's list button opens it
            assertTrue(shows(item));
            route.tap(biz, R.id.imgButtonList);
        }
        assertTrue(route.until(() -> Route.find(biz.findViewById(menu), item) != null, WAIT));
        route.tap(biz.findViewById(menu), item);
    }

    /** The winter tyre's description, over four lines on the README's screen. */
    static final String WINTER_TYRE = "Grips on snow and ice. The soft compound stays flexible below seven degrees, and the deep sipes clear slush"
            + " from the tread as the wheel turns. Rated for speeds up to 190 km/h. Fitting, valves and balancing are included in the price;"
            + " book a slot at the counter or by phone, and we keep your summer set in the tyre hotel until spring.";

    private boolean shows(String text) throws InterruptedException {
        return route.until(() -> Route.texts(route.current()).contains(text), WAIT);
    }

    private boolean showsFragment(String name) throws InterruptedException {
        return route.until(() -> {
            for (Fragment f : ((FragmentActivity) route.current()).getSupportFragmentManager().getFragments()) {
                if (f.getClass().getSimpleName().equals(name)) {
                    return true;
                }
            }
            return false;
        }, WAIT);
    }

    /** The title the header shows. */
    private String header() {
        View title = biz.findViewById(R.id.textAboutUsHeader);
        return Route.shown(title) ? ((android.widget.TextView) title).getText().toString() : null;
    }

    private void offline() {
        shadowOf((ConnectivityManager) biz.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Harbour Cafe's cappuccino page, from its menu's "Menu" list. */
    private void openCappuccino() throws Exception {
        open("4104", R.id.menuLayout4, "Menu");
        assertTrue(showsFragment("ListFragment") && shows("Cappuccino"));
        route.tap(biz, "Cappuccino");
        assertTrue(showsFragment("InfoFragment") && shows("Read the reviews"));
    }

    /** Native graphics: the rate button's box is drawn as it shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void itemPageReviewsReadAndWrittenAndPdfDownloaded() throws Exception {
        openCappuccino();
        // the rate button reads on its box (not in the home button's colour)
        assertTrue(BusinessFeedTest.readsOnItsBox(Route.find(biz.getWindow().getDecorView(), "Rate this item")));
        assertTrue(Route.texts(biz).contains("4.5"));
        // the reviews' block: its label, the score, the link and the rate button on its ground, the page ending under it
        View block = biz.findViewById(R.id.reviewWrapper), page = biz.findViewById(R.id.main_scroll);
        for (String text : new String[] {"Reviews", "4.5", "Read the reviews", "Rate this item"}) {
            assertTrue(text, Route.find(block, text) != null);
        }
        View rate = Route.find(block, "Rate this item");
        int[] at = new int[2], end = new int[2];
        rate.getLocationInWindow(at);
        page.getLocationInWindow(end);
        assertTrue("under the rate button", end[1] + page.getHeight() - at[1] - rate.getHeight() < 40);
        route.tap(biz, "Read the reviews");
        assertTrue(shows("All reviews") && shows("Best foam in town") && shows("A bit strong for me") && !Route.texts(biz).contains("No reviews yet"));
        assertEquals("501", route.server.lastRequest("user_api", "getReviews").param("cr_row_id"));
        assertTrue(Route.drawn(biz.getWindow().getDecorView(), R.id.btnClosePopUp));
        route.tap(biz, R.id.btnClosePopUp);

        // this device's customer rates the cappuccino: its own review comes first, then the new one is sent
        route.tap(biz, "Rate this item");
        assertTrue(route.until(() -> biz.findViewById(R.id.rateRating) != null && biz.findViewById(R.id.rateRating).isShown(), WAIT));
        assertTrue(shows("Your review"));
        ((RatingBar) biz.findViewById(R.id.rateRating)).setRating(4);
        ((EditText) biz.findViewById(R.id.popupData).findViewById(R.id.textBox)).setText("Creamy");
        route.tap(biz, R.id.btnMakePurchase);
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "setReview") != null, WAIT));
        StubServer.Request sent = route.server.lastRequest("user_api", "setReview");
        assertEquals("4.0", sent.param("cr_rating"));
        assertEquals("Creamy", sent.param("cr_text"));
        assertTrue(route.until(() -> "Thank you, your review was saved".equals(Route.toast()), WAIT));
        // the score is now the average of the item's ratings with this one (5, 4, 4); the review is listed with the name the customer has and its date
        assertTrue(route.until(() -> Route.texts(biz).contains("4.3"), WAIT));
        java.util.Map<String, Object> mine = route.server.records("user_api", "getReviews").stream().filter(r -> "Creamy".equals(r.get("cr_text"))).findFirst().get();
        route.tap(biz, "Read the reviews");
        assertTrue(route.server.records("user_api", "setCustomer").stream().anyMatch(c -> c.get("cust_id").equals(mine.get("cr_device_id"))
                && "4104".equals(c.get("cust_biz_id")) && c.get("cust_first_name").equals(mine.get("cr_customer_name"))));
        assertTrue(shows("Creamy") && shows((String) mine.get("cr_customer_name")) && shows(devTools.AppUtils.toLocalDate((String) mine.get("cr_date"))));
        route.tap(biz, R.id.btnClosePopUp);

        // the menu as PDF is downloaded and handed to a viewer (Downloads lie under external storage, as on a device)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        route.tap((View) Route.find(biz.getWindow().getDecorView(), "Menu as PDF").getParent(), "Open");
        assertTrue(route.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, WAIT));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals("menu.pdf", route.server.lastRequest("get_file", "").param("name"));
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "get_file.php?name=menu.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
    }

    /** A review without stars is refused; without the network the reviews are not read. */
    @Test
    public void reviewNeedsARatingAndTheNetwork() throws Exception {
        openCappuccino();
        route.tap(biz, "Rate this item");
        assertTrue(route.until(() -> biz.findViewById(R.id.btnMakePurchase) != null, WAIT));
        route.tap(biz, R.id.btnMakePurchase);
        assertEquals("Please choose a rating", Route.toast());
        assertNull(route.server.lastRequest("user_api", "setReview"));
        // the review's popup has no close button: the back key closes it
        biz.onBackPressed();
        View send = biz.findViewById(R.id.btnMakePurchase);
        assertTrue(route.until(() -> !Route.shown(send), WAIT));

        offline();
        route.tap(biz, "Read the reviews");
        assertEquals("This screen needs an internet connection", Route.toast());
        assertNull(route.server.lastRequest("user_api", "getReviews"));
    }

    /** The views of the fragment of that class which the business layout shows. */
    private View viewOf(String fragment) {
        for (Fragment f : ((FragmentActivity) route.current()).getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(fragment)) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void galleryOpensTheFullScreenSliderAtThePhotoTapped() throws Exception {
        open("4102", R.id.mainLayout, "Photos");
        assertTrue(showsFragment("GalleryFragment"));
        // the row without a photo is left out
        RecyclerView grid = viewOf("GalleryFragment").findViewById(R.id.gridview);
        assertTrue(route.until(() -> grid.getAdapter() != null && grid.getChildCount() == 2, WAIT));
        assertEquals("5", route.server.lastRequest("user_api", "getLevel").param("mod_id"));
        route.tap(grid.getChildAt(1));
        Slider slider = route.followTo(Slider.class, WAIT);
        ViewPager pager = slider.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    @Config(shadows = PlacingGeocoder.class)
    public void businessMapFromTheContactMenu() throws Exception {
        businessMap();
    }

    /** The same on a Kindle Fire, on Amazon's map; opened again after going back. */
    @Test
    @Config(shadows = PlacingGeocoder.class)
    public void businessMapOnAKindleFire() throws Exception {
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("KFTT");
        businessMap();
        biz.onBackPressed();
        assertTrue(shows("Call us"));
        route.tap(biz, "Find us");
        businessMapShown();
    }

    /** An address that the device's geocoder can't place: the map says so, and marks nothing at 0,0. */
    @Test
    public void businessMapOfAnAddressNotPlaced() throws Exception {
        openBusinessMap();
        assertTrue(route.until(() -> "Corner Bakery has no address to show on the map".equals(Route.toast()), WAIT));
        assertTrue(showsFragment("BizMapFragment") && markers().isEmpty());
    }

    private void businessMap() throws Exception {
        openBusinessMap();
        businessMapShown();
    }

    private void openBusinessMap() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.applicationInfo = new ApplicationInfo();
        services.applicationInfo.packageName = services.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
        open("4101", R.id.menuLayout, "Contact");
        route.tap(biz, "Find us");
    }

    /** The business map shows, with the business's marker, and closes the progress. */
    private void businessMapShown() throws Exception {
        assertTrue(showsFragment("BizMapFragment"));
        List<?> markers = markers();
        assertTrue(route.until(() -> markers.size() == 1 && !ShadowDialog.getLatestDialog().isShowing(), WAIT));
        assertEquals("Corner Bakery", ReflectionHelpers.callInstanceMethod(markers.get(0), "getTitle"));
        assertEquals("12 Market Street, Springfield", ReflectionHelpers.callInstanceMethod(markers.get(0), "getSnippet"));
    }

    /** The markers on the business map shown. */
    private List<?> markers() {
        Object map = null;
        for (Fragment f : ((FragmentActivity) route.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.jaltaTix.BizMapFragment) {
                map = AppUtils.isKindleFire() ? ReflectionHelpers.getField(((MapFragment) ReflectionHelpers.getField(f, "mapFragment")).getMap(), "delegate")
                        : ReflectionHelpers.getField(f.getChildFragmentManager().findFragmentById(R.id.mapview), "map");
            }
        }
        return ReflectionHelpers.getField(map, "markers");
    }

    /** Native graphics: the heart is drawn as it shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void productCategoriesAndTheProductWithItsPrice() throws Exception {
        open("4102", R.id.mainLayout, "Shop");
        assertTrue(showsFragment("CategoryFragment") && shows("Tyres") && shows("Oil and filters"));
        // the category list beside the grid opens a category's products
        route.tap(biz, R.id.categoriesIcon);
        route.tap(biz.findViewById(R.id.rightDrawer), "Tyres");
        assertTrue(shows("Winter tyre") && shows("Summer tyre"));
        assertEquals("701", route.server.lastRequest("user_api", "getLevel").param("parent"));

        // a product's heart: its disk stands out from what lies around it, wished or not
        View heart = biz.findViewById(R.id.heartButton);
        assertNotEquals(BusinessFeedTest.drawn(heart, 4, 4), BusinessFeedTest.drawn(heart, 20, 20));
        route.tap(heart);
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "setWishList") != null, WAIT));
        assertNotEquals(BusinessFeedTest.drawn(heart, 4, 4), BusinessFeedTest.drawn(heart, 20, 20));

        // the product's page: its name, its price and the price before the sale (struck through)
        route.tap(biz, "Winter tyre");
        assertTrue(showsFragment("InfoFragment") && shows("Winter tyre 205/55 R16"));
        BusinessJobsTest.seeMoreOpensAndCloses(route, biz.getWindow().getDecorView(), WINTER_TYRE);
        assertTrue(shows("39.00 $") && shows("45.00 $"));
        // the name, the price, then the description under its header, each right under the one before
        View page = biz.getWindow().getDecorView();
        View[] lines = {Route.find(page, "Winter tyre 205/55 R16"), Route.find(page, "39.00 $"), Route.find(page, "Full description"), Route.find(page, WINTER_TYRE)};
        for (int i = 1; i < lines.length; i++) {
            int gap = BusinessJobsTest.gap(lines[i - 1], lines[i]);
            assertTrue(i + ": " + gap, gap >= 0 && gap < 80);
        }
        // its picture at the top, under the page, and the name below it: the name and the price drawn whole, also with the page dragged up
        assertTrue(Route.shown(biz.findViewById(R.id.imgProductBox)) && Route.above(biz.findViewById(R.id.imgProductBox), lines[0]));
        for (int drag = 0; drag < 2; drag++) {
            assertTrue(drawnWhole(biz, (android.widget.TextView) lines[0]) && drawnWhole(biz, (android.widget.TextView) lines[1]));
            route.swipe(lines[2], 150);
        }
    }

    /** Whether each pixel of the text's glyphs shows in the window as the text draws it (nothing drawn over any part of it). */
    static boolean drawnWhole(android.app.Activity activity, android.widget.TextView text) {
        View root = activity.getWindow().getDecorView();
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap own = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        text.draw(new Canvas(own));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        for (int x = 0; x < own.getWidth(); x++) {
            for (int y = 0; y < own.getHeight(); y++) {
                if (own.getPixel(x, y) == text.getCurrentTextColor() && window.getPixel(at[0] + x, at[1] + y) != own.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Back to the garage's module grid, as the device's back key does. */
    private void backToGrid() throws Exception {
        while (!viewOfShown("MenuGridFragment")) {
            biz.onBackPressed();
            route.step();
        }
    }

    /** Taps the module in the garage's grid, scrolled to it as a finger does. */
    private void openFromGrid(String module) throws Exception {
        android.widget.GridView grid = viewOf("MenuGridFragment").findViewById(R.id.appsList);
        for (int i = 0; i < grid.getCount() && !inSight(Route.find(grid, module)); i++) {
            grid.setSelection(i);
            route.step();
        }
        route.tap(grid, module);
    }

    /** Whether the text is shown whole within its parents and the window, its lines within its own height. */
    private static boolean inSight(android.widget.TextView view) {
        android.graphics.Rect seen = new android.graphics.Rect();
        return view != null && view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight() && view.getLayout().getHeight() <= view.getHeight();
    }

    private boolean viewOfShown(String fragment) {
        View view = viewOf(fragment);
        return view != null && view.isShown();
    }

    /** The "More" of the pager's first page. */
    private void moreOnFirstPage() throws Exception {
        route.tap(((View) biz.findViewById(R.id.pager)).findViewWithTag(0), "More");
    }

    /** The kind (mod_id) of the last wish the app sent, or null. */
    private String wishedKind() {
        StubServer.Request sent = route.server.lastRequest("user_api", "setWishList");
        return sent == null ? null : sent.param("mod_id");
    }

    private String lastParent() {
        return route.server.lastRequest("user_api", "getLevel").param("parent");
    }

    /** Native graphics: Layout112's description is laid out in lines as it shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(shadows = RealViewConfiguration.class)
    public void levelAndMembershipPagersOpenTheirItems() throws Exception {
        // Layout111: the membership's points and the business's items; an item's "More" opens the products under it
        open("4102", R.id.mainLayout, "Members");
        assertTrue(showsFragment("MembershipFragment") && shows("Winter check") && shows("Oil change") && shows("80"));
        // the strips' icons show an image for the code's tint
        assertTrue(Route.drawn(viewOf("MembershipFragment"), R.id.membership_icon, R.id.points_icon, R.id.point_shop_arrow, R.id.rewards_icon,
                R.id.punchCards_icon, R.id.notifications_icon));
        assertEquals("Members", header());
        assertEquals("0", route.server.lastRequest("user_api", "getLevel").param("mod_id"));
        moreOnFirstPage();
        assertTrue(shows("Snow chains") && shows("Ice scraper"));
        assertEquals("9101", lastParent());
        // back, and dragged on to the third page, "This month": a product page whose "More" opens its products
        ViewPager pager = backToPage(1, 2);
        assertTrue(shows("This month") && shows("Our picks for your car"));
        // the hearts of this product and of the next page, a points-shop item built after it: each within its page, keyed by its page's kind
        route.tap(pager.findViewWithTag(2).findViewById(R.id.heartButton));
        assertTrue(route.until(() -> "9".equals(wishedKind()), WAIT));
        route.swipeLeft(pager, pager.getWidth() * 7 / 10);
        route.tap(pager.findViewWithTag(3).findViewById(R.id.heartButton));
        assertTrue(route.until(() -> "18".equals(wishedKind()), WAIT));
        // its "Get it" claims it, for a user with no phone yet by the sign-up first
        route.tap(pager.findViewWithTag(3), "Get it");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing() && biz.getString(R.string.required_signup).equals(shadowOf(ask).getMessage().toString()));
        route.tap(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        route.swipeLeft(pager, -pager.getWidth() * 7 / 10);
        route.tap(pager.findViewWithTag(2), "More");
        assertTrue(shows("Wiper blades") && shows("Antifreeze 1 l") && "9103".equals(lastParent()));
        // back, and on past "Tyre fitting" to a coupon, whose heart keys kind 26 and whose tap opens it
        ViewPager back = backToPage(3, 5);
        route.tap(back.findViewWithTag(5).findViewById(R.id.heartButton));
        assertTrue(route.until(() -> "26".equals(wishedKind()), WAIT));
        route.tap(back.findViewWithTag(5).findViewById(R.id.mainLayout));
        assertTrue(showsFragment("CouponDetailFragment") && shows("All about Free tyre check"));
        // back, and on to a class, whose heart keys kind 17 and whose "More" checks its dates for the booking
        ViewPager again = backToPage(6, 6);
        // the places left beside their label
        assertTrue(Route.find(again.findViewWithTag(6), "Available") != null);
        route.tap(again.findViewWithTag(6).findViewById(R.id.heartButton));
        assertTrue(route.until(() -> "17".equals(wishedKind()), WAIT));
        route.tap(again.findViewWithTag(6), "More");
        assertTrue(shows("Set meeting"));
        assertEquals("95", route.server.lastRequest("user_class", "checkClassDates").param("classId"));

        // Layout112: the title, the items and the action button, which opens the products it names
        backToGrid();
        openFromGrid("Picks");
        assertTrue(showsFragment("BizLevelFragment") && shows("This month"));
        assertTrue(Route.drawn(viewOf("BizLevelFragment"), R.id.actionButtonBack));
        BusinessJobsTest.seeMoreOpensAndCloses(route, biz.getWindow().getDecorView(), "Winter tyres fitted while you wait. Bring the car in"
                + " from November, or earlier after the first frost; we check the tread and pressure, balance each wheel and keep your summer"
                + " set clean and dry on our racks until April. A fitting takes about forty minutes, and the coffee in the waiting room is free.");
        assertTrue(shows("Oil change") && shows("Shop tyres"));
        route.tap(biz, R.id.actionButton);
        assertTrue(shows("Winter tyre") && shows("Summer tyre"));
        assertEquals("701", lastParent());

        // Layout113: the membership card and the items
        backToGrid();
        openFromGrid("Member club");
        assertTrue(showsFragment("MembershipFragment2") && shows("Points balance") && shows("(120 Total)") && shows("Oil change"));
        // the card's and the two strips' icons show an image
        assertTrue(Route.drawn(viewOf("MembershipFragment2"), R.id.membership_icon, R.id.points_icon, R.id.rewards_icon));
        // the two strips' links read on the theme's primary colour
        for (int id : new int[] {R.id.rewards_name, R.id.point_shop_link}) {
            assertTrue(Route.contrast(biz.findViewById(id), biz.findViewById(id)) >= 3);
        }
        // the module's name, not the title of the item opened last
        assertEquals("Member club", header());
        moreOnFirstPage();
        assertTrue(shows("Snow chains"));
        assertEquals("9101", lastParent());
        // back, and dragged on to the second page, "Oil change"
        biz.onBackPressed();
        route.step();
        route.swipeLeft(biz.findViewById(R.id.pager), biz.findViewById(R.id.pager).getWidth() * 7 / 10);
        route.tap(((View) biz.findViewById(R.id.pager)).findViewWithTag(1), "More");
        assertTrue(route.until(() -> "9102".equals(lastParent()), WAIT));

        // Layout114: the pager's items (not the title) and the action button
        backToGrid();
        openFromGrid("Deals");
        assertTrue(showsFragment("BizLevelPagerFragment") && shows("Oil change") && shows("Shop tyres"));
        assertTrue(Route.drawn(viewOf("BizLevelPagerFragment"), R.id.actionButtonBack));
        assertTrue(!Route.texts(biz).contains("This month"));
        route.tap(biz, R.id.actionButton);
        assertTrue(shows("Winter tyre") && shows("Summer tyre"));
        assertEquals("701", lastParent());
    }

    /** Native graphics: the prices' texts are measured as they show. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void dealsAndFeaturedProductsReadTheirLongPricesWhole() throws Exception {
        // on the README's screen, the card with a four-line title (4104's third deal of the day, also featured), dragged
        // into sight in each row: its title, its price and its struck price whole within the row
        open("4104", R.id.menuLayout4, "Shop");
        assertTrue(shows("Travel mug"));
        for (int row : new int[] {R.id.dealsOfTheDaySlider, R.id.featuredSlider}) {
            View slider = biz.findViewById(row);
            route.swipeLeft(slider, slider.getWidth() / 2);
            assertTrue(readWhole(slider, "18.40 USD", "23.00 USD")
                    && inSight(Route.find(slider, LONG_TITLE)));
            route.swipe(biz.findViewById(R.id.dealsLabel), 200);
        }
        // its page: the long title stays in the header between the back button and the buttons on the right
        route.tap(biz.findViewById(R.id.featuredSlider), LONG_TITLE);
        assertTrue(route.until(() -> LONG_TITLE.equals(header()) && Route.shown(biz.findViewById(R.id.imgButtonBack)), WAIT));
        android.widget.TextView title = biz.findViewById(R.id.textAboutUsHeader);
        assertTrue(between(biz.findViewById(R.id.imgButtonBack), title, biz.findViewById(R.id.rightButtons)) && inSight(title));
        route.stop();
        // the grid's last module, scrolled to on the way back from the shop
        open("4102", R.id.mainLayout, "Shop");
        assertTrue(shows("Tyres"));
        backToGrid();
        openFromGrid("Offers");
        assertTrue(showsFragment("DealsFragment") && shows("Track day tyre set") && shows("Race wheel set"));
        assertTrue(Route.find(biz.findViewById(R.id.subMenu), "Categories") != null);
        // the price and the struck price before it, each on one line within the card: a deal of the day's, then
        // (the page dragged up by a drag that starts on the deals' row) a featured product's
        assertTrue(readWhole(biz.findViewById(R.id.dealsOfTheDaySlider), "12345.50 GBP", "23456.00 GBP"));
        View featured = biz.findViewById(R.id.featuredSlider);
        int[] before = new int[2], after = new int[2];
        featured.getLocationInWindow(before);
        route.swipe(biz.findViewById(R.id.dealsOfTheDaySlider), 200);
        featured.getLocationInWindow(after);
        assertTrue(after[1] < before[1]);
        assertTrue(readWhole(biz.findViewById(R.id.featuredSlider), "1234.50 GBP", "2345.00 GBP"));
        // each row's "All" link opens all the products
        assertTrue(Route.find(biz.findViewById(R.id.featuredWrapper), "All") != null);
        route.tap(biz.findViewById(R.id.dealsWrapper), "All");
        assertTrue(route.until(() -> "-1".equals(lastParent()), WAIT) && shows("All Products"));
        // the business's products, of every category
        assertTrue(shows("Winter tyre") && shows("Engine oil 5W-30"));
    }

    /** Back to the pager, then dragged on one page at a time, showing each page from first to last. */
    private ViewPager backToPage(int first, int last) throws Exception {
        biz.onBackPressed();
        route.step();
        ViewPager pager = biz.findViewById(R.id.pager);
        for (int page = first; page <= last; page++) {
            route.swipeLeft(pager, pager.getWidth() * 7 / 10);
            assertEquals(page, pager.getCurrentItem());
        }
        return pager;
    }

    /** 4104's shop item with the long title. */
    private static final String LONG_TITLE = "Single-origin Yirgacheffe beans, hand roasted in small batches, 1 kg bag";

    /** Whether the middle view lies, in the window, right of the left one and left of the right one. */
    private static boolean between(View left, View middle, View right) {
        int[] l = new int[2], m = new int[2], r = new int[2];
        left.getLocationInWindow(l);
        middle.getLocationInWindow(m);
        right.getLocationInWindow(r);
        return l[0] + left.getWidth() <= m[0] && m[0] + middle.getWidth() <= r[0];
    }

    /** Whether each price shows under the slider on one line, whole within its card. */
    private static boolean readWhole(View slider, String... prices) {
        for (String price : prices) {
            android.widget.TextView shown = Route.find(slider, price);
            if (shown == null || shown.getLineCount() != 1 || !inSight(shown)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void categoryTileOpensItsProducts() throws Exception {
        open("4102", R.id.mainLayout, "Shop");
        assertTrue(showsFragment("CategoryFragment") && shows("Oil and filters"));
        // the tile's title lies on its card
        assertTrue(Route.find(((RecyclerView) biz.findViewById(R.id.gridview)).getChildAt(1).findViewById(R.id.card_view), "Oil and filters") != null);
        // the strip under the header: its shade holds its label
        assertTrue(Route.find(biz.findViewById(R.id.subMenu), "Categories") != null);
        route.tap(biz, "Oil and filters");
        assertTrue(shows("Engine oil 5W-30") && shows("12.50 $"));
        assertEquals("702", route.server.lastRequest("user_api", "getLevel").param("parent"));
        // its product's page
        route.tap(biz, "Engine oil 5W-30");
        assertTrue(route.until(() -> "721".equals(lastParent()), WAIT));
        assertTrue(showsFragment("InfoFragment") && shows("Engine oil 5W-30") && shows("12.50 $"));
        // with no picture, the name starts the page
        View name = Route.find(viewOf("InfoFragment"), "Engine oil 5W-30");
        int[] nameAt = new int[2], pageAt = new int[2];
        name.getLocationInWindow(nameAt);
        ((View) name.getParent().getParent()).getLocationInWindow(pageAt);
        assertTrue(nameAt[1] - pageAt[1] < 40);
        // its own score, and the rating for its kind
        assertTrue(shows("4.0") && shows("Rate this product"));
    }

    @Test
    public void searchFindsAProduct() throws Exception {
        open("4102", R.id.mainLayout, "Shop");
        assertTrue(showsFragment("CategoryFragment") && shows("Tyres"));
        route.tap(biz, R.id.imgButtonSearch);
        EditText search = biz.findViewById(R.id.editTextSearch);
        // the icon shows the field in the header, with no clear button while it is empty; the search's back button puts it away
        assertTrue(search.isShown() && !biz.findViewById(R.id.imgButtonSearchClear).isShown());
        route.tap(search);
        route.tap(biz, R.id.imgButtonSearchBack);
        assertTrue(!search.isShown() && biz.findViewById(R.id.imgButtonSearch).isShown());
        route.tap(biz, R.id.imgButtonSearch);
        route.tap(search);
        search.setText("winter");
        pressKeyboardAction(search);
        assertTrue(shows("Winter tyre") && shows("39.00 $"));
        assertTrue(!Route.texts(biz).contains("Summer tyre"));
        StubServer.Request sent = route.server.lastRequest("user_api", "getLevel");
        assertEquals("winter", sent.param("qs"));
        assertEquals("-1", sent.param("parent"));
        // a search that finds nothing says so
        route.tap(biz, R.id.imgButtonSearch);
        route.tap(search);
        search.setText("zebra");
        pressKeyboardAction(search);
        assertTrue(shows("Nothing here yet") && !Route.texts(biz).contains("Winter tyre"));
    }

    /** The keyboard's action key, as the platform sends it: the action that the field asks the keyboard for. */
    private void pressKeyboardAction(EditText field) {
        android.view.inputmethod.EditorInfo info = new android.view.inputmethod.EditorInfo();
        field.onCreateInputConnection(info);
        field.onEditorAction(info.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
    }
}
