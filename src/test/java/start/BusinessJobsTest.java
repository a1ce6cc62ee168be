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
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltaTix.BizBaseActivity;
import com.jaltaTix.Layout1;
import com.jaltaTix.Layout2;
import com.jaltaTix.Layout3;
import com.jaltaTix.Layout4;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;

import stubs.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The business app's jobs (part 1: opening, browsing, offers), each from SplashScreen. */
@RunWith(RobolectricTestRunner.class)
public class BusinessJobsTest {
    private static final Duration WAIT = Duration.ofSeconds(60);
    private Route route;

    @After
    public void tearDown() {
        if (route != null) {
            route.stop();
        }
    }

    /**
     * Starts the face and follows it to the business layout; answers "Not now" on the sign-up prompt
     * (4104 knows this device's customer and shows none).
     */
    private BizBaseActivity open(String face) throws Exception {
        route = new Route(face);
        route.launch();
        BizBaseActivity biz = route.followTo(BizBaseActivity.class, Duration.ofSeconds(30));
        if (!face.equals("4104")) {
            assertTrue(Route.texts(biz) + " " + route.names() + " " + biz.isFinishing() + " " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity(),
                    route.until(() -> Route.texts(biz).contains("Not now"), WAIT));
            route.tap(biz, "Not now");
        }
        assertTrue(Route.texts(biz) + " " + route.names() + " " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity(),
                route.until(() -> fragments().stream().filter(n -> n.startsWith("Menu") || n.endsWith("Fragment") && !n.startsWith("Support")).count() >= 2, WAIT));
        return biz;
    }

    /**
     * Opens the layout's side menu with the header's list button, as a user does, and taps its item;
     * an inner screen shows the back arrow in its place, which leads back to it first (the back key
     * where a screen shows neither).
     */
    private void menu(int menu, String item) throws InterruptedException {
        BizBaseActivity biz = (BizBaseActivity) route.current();
        for (int i = 0; !Route.shown(biz.findViewById(R.id.imgButtonList)); i++) {
            assertTrue("no list button on " + Route.texts(biz), i < 200);
            if (Route.shown(biz.findViewById(R.id.imgButtonBack))) {
                route.tap(biz, R.id.imgButtonBack);
            } else {
                biz.onBackPressed();
                route.step();
            }
        }
        route.tap(biz, R.id.imgButtonList);
        assertTrue(item + " not in the menu", route.until(() -> Route.find(biz.findViewById(menu), item) != null, WAIT));
        route.tap(biz.findViewById(menu), item);
        // the screen is back in place once the menu has closed
        assertTrue(route.until(() -> biz.findViewById(R.id.actionsVerticalScroll).getAlpha() == 0, WAIT));
    }

    private boolean shows(String text) throws InterruptedException {
        return route.until(() -> Route.texts(route.current()).contains(text), WAIT);
    }

    /** A long description opens with four lines and "See more" under them, which shows it whole; "See less" closes it again. */
    static void seeMoreOpensAndCloses(Route route, View page, String text) throws InterruptedException {
        assertTrue(route.until(() -> Route.find(page, text) != null, WAIT));
        TextView description = Route.find(page, text);
        TextView seeMore = Route.near(description, R.id.btnSeeMore);
        assertTrue(route.until(() -> seeMore.isShown() && Route.above(description, seeMore) && description.getLineCount() > 4 && description.getMaxLines() == 4
                && description.getHeight() < description.getLayout().getLineTop(5), WAIT));
        assertEquals("See more", seeMore.getText().toString());
        route.tap(seeMore);
        assertTrue(route.until(() -> "See less".equals(seeMore.getText().toString())
                && description.getHeight() >= description.getLayout().getLineTop(description.getLineCount()), WAIT));
        route.tap(seeMore);
        assertTrue(route.until(() -> "See more".equals(seeMore.getText().toString()) && description.getHeight() < description.getLayout().getLineTop(5), WAIT));
    }

    /** The blank, in the window, between the upper view's foot and the lower view's top (negative where they overlap). */
    static int gap(View upper, View lower) {
        int[] top = new int[2], bottom = new int[2];
        upper.getLocationInWindow(top);
        lower.getLocationInWindow(bottom);
        return bottom[1] - top[1] - upper.getHeight();
    }

    /** Each shown label (ids: label, text, label, text...) stands right above its text. */
    static void labelsAbove(View page, int... ids) {
        for (int i = 0; i < ids.length; i += 2) {
            View label = page.findViewById(ids[i]), text = page.findViewById(ids[i + 1]);
            int gap = gap(label, text);
            assertTrue(((TextView) label).getText() + " over " + ((TextView) text).getText() + ": " + gap, !Route.shown(label) || gap >= 0 && gap < 10);
        }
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

    /** Whether each item the list shows has its image view of that id shown with a drawable. */
    private static boolean icons(ViewGroup list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = list.getChildAt(i).findViewById(id);
            if (icon == null || !Route.shown(icon) || icon.getDrawable() == null) {
                return false;
            }
        }
        return true;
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
        route.tap(biz.findViewById(R.id.menuLayout), "More");
        assertTrue(showsFragment("PackMenuFragment"));
        // each row shows its module's icon
        ListView rows = biz.findViewById(R.id.pack_menu_list);
        assertTrue(route.until(() -> rows.getChildCount() == 3 && icons(rows, R.id.actionImage), WAIT));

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

    /** Native graphics: a tile's icon is decoded as a device decodes it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void layout2OpensWithItsMenuAndGrid() throws Exception {
        BizBaseActivity biz = open("4102");
        assertTrue(biz instanceof Layout2);
        assertTrue(showsFragment("MenuGridFragment") && fragments().contains("MenuFrame2Fragment"));
        assertTrue(Route.texts(biz).toString(), Route.texts(biz).containsAll(Arrays.asList("Green Garage", "About us", "News", "Coupons")));
        // each tile shows its module's icon
        GridView grid = biz.findViewById(R.id.appsList);
        assertTrue(route.until(() -> grid.getChildCount() > 0 && icons(grid, R.id.imgGridInflater), WAIT));
        // over the grid, the business's logo (its picture named by the business's record)
        View home = biz.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof com.jaltaTix.MenuGridFragment).findFirst().get().getView();
        assertTrue(route.until(() -> Route.drawn(home, R.id.imageMainLogo), WAIT));
        route.tap(biz.findViewById(R.id.mainLayout), "About us");
        assertTrue(showsFragment("InfoFragment"));
        // its text and its picture
        assertTrue(shows("An independent garage: tyres, oil and servicing while you wait."));
        assertTrue(route.until(() -> Route.drawn(biz.findViewById(R.id.main_scroll), R.id.imageFile), WAIT));
        // back on the home, drawn again from the cache, each tile's icon keeps its clear corners: no square behind its disc
        biz.onBackPressed();
        assertTrue(route.until(() -> fragments().contains("MenuGridFragment") && icons(biz.findViewById(R.id.appsList), R.id.imgGridInflater), WAIT));
        GridView again = biz.findViewById(R.id.appsList);
        for (int i = 0; i < again.getChildCount(); i++) {
            ImageView icon = again.getChildAt(i).findViewById(R.id.imgGridInflater);
            assertEquals(0, ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) >>> 24);
        }
    }

    @Test
    public void layout3OpensWithItsMenuAndBubbles() throws Exception {
        BizBaseActivity biz = open("4103");
        assertTrue(biz instanceof Layout3);
        assertTrue(showsFragment("BubblesFragment") && fragments().contains("MenuFrame3Fragment"));
        assertTrue(Route.texts(biz).toString(), Route.texts(biz).containsAll(Arrays.asList("About us", "News", "Coupons")));
        // the home's header names the business
        assertEquals("Bread and Butter", ((TextView) biz.findViewById(R.id.textAboutUsHeader)).getText().toString());
        route.tap(biz.findViewById(R.id.mainLayout), "Coupons");
        assertTrue(showsFragment("CouponListFragment"));
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "getCoupons") != null, WAIT));
        assertEquals("4103", route.server.lastRequest("user_api", "getCoupons").param("bizid"));
        // dragged, the list's header turns the theme's colour, and its title reads on it
        View fade = biz.findViewById(R.id.fade_layout);
        for (int i = 0; i < 8 && fade.getAlpha() < 1; i++) {
            route.swipe(biz.findViewById(R.id.mainLayout), 400);
        }
        assertEquals(1, fade.getAlpha(), 0);
        assertTrue(Route.contrast(biz.findViewById(R.id.textAboutUsHeader), fade) >= 4.5);
        // the side menu shows the app's icon
        route.tap(biz, R.id.imgButtonList);
        assertTrue(route.until(() -> Route.drawn(biz.findViewById(R.id.menuLayoutInner), R.id.sideMenuIcon), WAIT));
    }

    /** 4103 asks for sign-up at start too: its SMS carries its own code, and the device keeps the phone given. */
    @Test
    public void signUpOn4103WithItsOwnCode() throws Exception {
        route = new Route("4103");
        route.launch();
        BizBaseActivity biz = route.followTo(BizBaseActivity.class, WAIT);
        assertTrue(route.until(() -> Route.texts(biz).contains("Not now"), WAIT));
        BusinessPeopleTest.enterPhone(route, biz, "Tamsin Reyes", "2015550142");
        BusinessPeopleTest.enterCode(route, biz, "482915");
        assertTrue(route.until(() -> "The code is wrong. Please try again.".equals(Route.toast()), WAIT));
        BusinessPeopleTest.enterCode(route, biz, "617348");
        assertTrue(route.until(() -> Route.texts(biz).contains("You are now a member."), WAIT));
        assertEquals("2015550142", new DatabaseHelper(biz).queryString("SELECT cust_phone1 FROM tbl_Customers WHERE cust_biz_id=4103 AND cust_id='5e7a11c0ffee4101'"));
    }

    @Test
    public void layout4OpensWithItsMenuAndOneButton() throws Exception {
        BizBaseActivity biz = open("4104");
        assertTrue(biz instanceof Layout4);
        assertTrue(showsFragment("OneButtonFragment") && fragments().contains("MenuFrame4Fragment"));
        assertTrue(Route.texts(biz).toString(), Route.texts(biz).containsAll(Arrays.asList("Free coffee", "Tap to get your coupon")));
        assertEquals("Harbour Cafe", ((TextView) biz.findViewById(R.id.textAboutUsHeader)).getText().toString());
        route.tap(biz, R.id.baseButtonInnerFill);
        assertTrue(showsFragment("CouponDetailFragment"));
        assertTrue(shows("Short text of Free coffee"));
        assertEquals("201", route.server.lastRequest("user_api", "getCoupons").param("couponid"));
    }

    /** Mill Lane Deli's home view is "Modules": the module list, whose Coupons opens the deli's coupons. */
    @Test
    public void modulesHomeViewListsTheModulesAndOpensOne() throws Exception {
        BizBaseActivity biz = open("9501");
        assertTrue(fragments().toString(), showsFragment("PackMenuFragment") && fragments().contains("MenuFrame1Fragment"));
        View home = biz.findViewById(R.id.mainLayout);
        assertTrue(Route.texts(biz).toString(), Route.texts(biz).containsAll(Arrays.asList("About us", "News", "Coupons")));
        route.tap(home, "Coupons");
        assertTrue(showsFragment("CouponListFragment") && shows("Free pickle jar"));
        assertEquals("9501", route.server.lastRequest("user_api", "getCoupons").param("bizid"));
    }

    /** Quay Florist's home view is "Actions": its contact actions, whose order form opens as a module. */
    @Test
    public void actionsHomeViewListsTheActionsAndOpensTheForm() throws Exception {
        route = new Route("9502");
        route.launch();
        BizBaseActivity biz = route.followTo(BizBaseActivity.class, Duration.ofSeconds(30));
        assertTrue(shows("Not now"));
        route.tap(biz, "Not now");
        assertTrue(fragments().toString(), showsFragment("PackMenuFragment2") && fragments().contains("MenuFrame1Fragment"));
        View home = biz.findViewById(R.id.mainLayout);
        assertTrue(Route.texts(biz).toString(), Route.texts(biz).containsAll(Arrays.asList("Call us", "E-mail us", "Order a bouquet")));
        route.tap(home, "Order a bouquet");
        assertTrue(showsFragment("CustomFormFragment") && shows("Flowers"));
        assertEquals("9501", route.server.lastRequest("user_forms", "getFieldsList").param("formid"));
    }

    /** Opens Harbour Cafe's coupon list from its menu and the coupon with that header. */
    private void openCoupon(BizBaseActivity biz, String header) throws Exception {
        menu(R.id.menuLayout4, "Coupons");
        assertTrue(showsFragment("CouponListFragment") && shows("Cake slice"));
        route.tap(biz, header);
        assertTrue(showsFragment("CouponDetailFragment") && shows("All about " + header));
    }

    /** Native graphics: the header's type label is drawn as it shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void couponClaimQrRedeemStatusAndPaidCouponToCart() throws Exception {
        BizBaseActivity biz = open("4104");
        openCoupon(biz, "Free coffee");
        // its header over the bar: the type label on the picture, nothing drawn over it
        TextView type = biz.findViewById(R.id.headerWrapper).findViewById(R.id.cuponType);
        assertTrue(Route.shown(type) && type.getText().toString().equals("Free") && BusinessBrowseTest.drawnWhole(biz, type));
        route.tap(biz, R.id.floatingButtonIcon);
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "claimCoupon") != null, WAIT));
        StubServer.Request claim = route.server.lastRequest("user_api", "claimCoupon");
        assertEquals("201", claim.param("couponid"));
        assertEquals("0", claim.param("total"));
        String code = claim.param("redeemCode");
        assertTrue(route.until(() -> count("select count(*) from tbl_coupons where cou_id='201' and redeem_code='" + code + "'") == 1, WAIT));
        assertEquals("The coupon has been redeemed", Route.toast());

        // opened again it shows its code and QR until the business redeems it, then when
        openCoupon(biz, "Free coffee");
        assertTrue(shows(code) && shows("Your coupon code"));
        assertTrue(biz.findViewById(R.id.frameQr).isShown());
        assertEquals(code, BackgroundJobsTest.qrText(biz.findViewById(R.id.qrCode)));
        route.server.records("user_api", "getCoupons").stream().filter(c -> code.equals(c.get("redeem_code")))
                .forEach(c -> c.put("cou_redeem_date", "1796000000000"));
        openCoupon(biz, "Free coffee");
        assertTrue(shows("Redeemed on"));
        assertEquals(code, route.server.lastRequest("user_api", "getRedeemStatus").param("redeem_code"));
        assertFalse(biz.findViewById(R.id.frameQr).isShown());

        // a paid coupon goes to the cart
        openCoupon(biz, "Cake slice");
        assertTrue(shows("All about Cake slice"));
        assertFalse(biz.findViewById(R.id.btnSeeMore).isShown());
        route.tap(biz, R.id.floatingButtonIcon);
        assertEquals(1, count("select count(*) from tbl_cart where cart_product_id=203 and cart_price='3.00'"));

        // the claimed coupon in My zone: a tap on its row opens it
        menu(R.id.menuLayout4, "My zone");
        route.tap(biz, "My coupons");
        route.tap(biz, "Free coffee");
        assertTrue(shows("All about Free coffee"));
    }

    /** Native graphics: the price's box is drawn as it shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void couponClaimNeedsSignUpAndTheNetwork() throws Exception {
        BizBaseActivity biz = open("4101");
        route.tap(biz.findViewById(R.id.menuLayout), "Coupons");
        assertTrue(showsFragment("CouponListFragment") && shows("Two croissants"));
        // the price reads on its box, in the list and on the coupon's page
        View row = (View) Route.find(biz.getWindow().getDecorView(), "Free coffee").getParent();
        assertTrue(BusinessFeedTest.readsOnItsBox(row.findViewById(R.id.btn_ok)));
        route.tap(biz, "Free coffee");
        assertTrue(showsFragment("CouponDetailFragment"));
        for (Fragment f : biz.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.jaltaTix.CouponDetailFragment) {
                assertTrue(BusinessFeedTest.readsOnItsBox(f.getView().findViewById(R.id.btn_ok)));
                // the price and "See more", in the theme's accent, read on the page (3:1 at least: the accent is a box for black words too)
                for (int id : new int[] {R.id.btn_ok, R.id.btnSeeMore}) {
                    assertTrue(Route.contrast(f.getView().findViewById(id), f.getView().findViewById(id)) >= 3);
                }
                // each label heads its own text
                labelsAbove(f.getView(), R.id.disclaimerLabel, R.id.disclaimer, R.id.full_descriptionLabel, R.id.full_description,
                        R.id.hoursLabel, R.id.hours, R.id.termsLabel, R.id.terms);
                seeMoreOpensAndCloses(route, f.getView(), "All about Free coffee. Show this coupon at the counter and choose any hot drink from the board:"
                        + " filter, espresso, latte, cappuccino or tea. Oat, soy and almond milk cost nothing extra. One coupon per customer, in the shop"
                        + " only, Monday to Saturday; it does not add to other offers or to the loyalty card's free coffee.");
            }
        }

        // no phone for this business yet: the sign-up is asked for, and its button opens the prompt
        route.tap(biz, R.id.floatingButtonIcon);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(shows("Verify"));
        assertNull(route.server.lastRequest("user_api", "claimCoupon"));

        // the prompt put away, without the network the claim says so
        assertTrue(route.until(() -> Route.find(biz.getWindow().getDecorView(), "Not now") != null, WAIT));
        route.tap(biz, "Not now");
        shadowOf((ConnectivityManager) biz.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        route.tap(biz, R.id.floatingButtonIcon);
        assertEquals("This screen needs an internet connection", Route.toast());
        assertNull(route.server.lastRequest("user_api", "claimCoupon"));
    }

    @Test
    public void loyaltyCardQrAndPointsShopClaimAndUnclaim() throws Exception {
        BizBaseActivity biz = open("4104");
        menu(R.id.menuLayout4, "Loyalty");
        assertTrue(showsFragment("LoyaltyFragment") && shows("Coffee card") && shows("Free muffin"));
        // the card's terms on their badge, in the list and on the card
        assertNotNull(Route.find(biz.findViewById(R.id.cardTypeWrapper), "8 + 1"));
        route.tap(biz, "Coffee card");
        assertTrue(showsFragment("LoyaltyCardFragment") && shows("Every ninth coffee is free"));
        assertTrue(shows("LC-4104-31") && biz.findViewById(R.id.qrCode).isShown());
        // the whole code shows, square, in its frame
        ImageView qr = biz.findViewById(R.id.qrCode);
        android.graphics.RectF code = new android.graphics.RectF(qr.getDrawable().getBounds());
        qr.getImageMatrix().mapRect(code);
        assertTrue(code + " in " + qr.getWidth() + "x" + qr.getHeight(), qr.getParent() == biz.findViewById(R.id.frameQr) && code.width() == code.height()
                && code.left >= 0 && code.top >= 0 && code.right <= qr.getWidth() && code.bottom <= qr.getHeight());
        assertNotNull(Route.find(biz.findViewById(R.id.headerWrapper).findViewById(R.id.cardTypeWrapper), "8 + 1"));
        // the cut line is drawn; the stamp to collect next tells how
        assertTrue(Route.shown(biz.findViewById(R.id.loyaltyCut)));
        // a stamp card offers no giving back for points
        assertFalse(Route.shown(biz.findViewById(R.id.loyaltyUnclaim)));
        route.tap(biz, "4");
        assertEquals("Collect stamps at Harbour Cafe.\nShow the code at the counter to get a stamp.", Route.toast());
        labelsAbove(biz.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof com.jaltaTix.LoyaltyCardFragment).findFirst().get().getView(), R.id.disclaimerLabel, R.id.disclaimer,
                R.id.full_descriptionLabel, R.id.full_description, R.id.hoursLabel, R.id.hours);

        // the points shop: 120 points buy the muffin (50), then the tote bag (200) is out of reach
        menu(R.id.menuLayout4, "Points shop");
        assertTrue(showsFragment("PointsShopFragment") && shows("Tote bag") && shows("Points balance 120"));
        // the balance on the strip's shade
        assertTrue(Route.find(biz.findViewById(R.id.subMenu), "Points balance 120") != null);
        route.tap(biz, "Any muffin of the day");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Route.toast() + " " + route.server.requests(), route.until(() -> "The benefit is yours".equals(Route.toast()), WAIT));
        assertEquals("401", route.server.lastRequest("user_api", "claimFromPointsShop").param("id"));
        assertTrue(shows("Points balance 70"));
        route.tap(biz, "Harbour Cafe tote bag");
        assertEquals("You do not have enough points for this item", Route.toast());
        // an item with no description: its dialog leaves no blank line for one
        View list = biz.findViewById(R.id.gridview);
        assertTrue(route.until(() -> {
            list.scrollBy(0, Route.find(list, "Espresso shot") == null ? 200 : 0);
            return Route.find(list, "Espresso shot") != null;
        }, WAIT));
        route.tap(list, "Espresso shot");
        AlertDialog espresso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Route.texts(biz).toString(), Route.shown(espresso.findViewById(R.id.itemText)) && !Route.shown(espresso.findViewById(R.id.descriptionText)));
        route.tap(espresso.getButton(AlertDialog.BUTTON_NEGATIVE));

        // un-claiming the muffin already claimed gives its points back; the one just claimed is listed too
        menu(R.id.menuLayout4, "Loyalty");
        assertTrue(showsFragment("LoyaltyFragment") && shows("Coffee card"));
        assertTrue(route.until(() -> java.util.Collections.frequency(Route.texts(biz), "Free muffin") == 2, WAIT));
        route.tap(biz, "Free muffin");
        assertTrue(showsFragment("LoyaltyCardFragment") && shows("PS-4104-32"));
        route.tap(biz, R.id.loyaltyUnclaim);
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "unclaimFromPointsShop") != null, WAIT));
        assertEquals("302", route.server.lastRequest("user_api", "unclaimFromPointsShop").param("id"));
        assertTrue(route.until(() -> "120".equals(AppUtils.getPreference("points_balance")), WAIT));

        // a balance equal to the cost is enough: the claim is offered
        AppUtils.savePreference("points_balance", "200");
        menu(R.id.menuLayout4, "Points shop");
        assertTrue(showsFragment("PointsShopFragment") && shows("Points balance 200"));
        route.tap(biz, "Harbour Cafe tote bag");
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.costText) != null);
    }

    @Test
    public void listItemPageElementsLinksAndWishList() throws Exception {
        BizBaseActivity biz = open("4104");
        menu(R.id.menuLayout4, "Menu");
        assertTrue(showsFragment("ListFragment") && shows("Cappuccino") && shows("Lemon cake"));
        route.tap(biz, "Cappuccino");
        assertTrue(showsFragment("InfoFragment") && shows("Beans roasted in Springfield."));
        assertTrue(Route.texts(biz).toString(), Route.texts(biz).containsAll(Arrays.asList("About this coffee",
                "How we make it", "The grinder at work", "Our full menu", "Find us", "Call the cafe", "Menu as PDF")));
        assertEquals("501", route.server.lastRequest("user_api", "getLevel").param("parent"));
        // one heart on the page, with no empty box beside it
        assertFalse(Route.shown(biz.findViewById(R.id.heartButton)));
        // the audio's play button within its rings, beside the song's name; pause hidden until it plays
        View play = biz.findViewById(R.id.buttonPlay), song = Route.find(biz.getWindow().getDecorView(), "The grinder at work");
        assertTrue(within(play, biz.findViewById(R.id.playCenter)) && within(biz.findViewById(R.id.playCenter), biz.findViewById(R.id.playBackGround)));
        assertTrue(!Route.shown(biz.findViewById(R.id.buttonStopPlay)) && !Route.above(play, song) && !Route.above(song, play));
        // the video's box holds its thumbnail, the share icon on it
        assertTrue(within(biz.findViewById(R.id.thumbImg), biz.findViewById(R.id.videoContainer)) && within(biz.findViewById(R.id.shareVideo), biz.findViewById(R.id.thumbImg)));

        // the link and the phone leave the app for the browser and the dialer
        route.tap(biz, "harbour-cafe.example/menu");
        assertEquals("http://harbour-cafe.example/menu", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        route.tap(biz, "+15550104");
        assertEquals("tel:+15550104", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // the heart keeps the item in the wish list
        route.tap(biz, R.id.heartButtonInner);
        assertEquals(1, count("select count(*) from tbl_wish_list where wl_biz_id=4104 and wl_mod_id=2 and wl_row_id=501"));
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "setWishList") != null, WAIT));
        // another item's heart: the server's answer names that item
        menu(R.id.menuLayout4, "Menu");
        assertTrue(shows("Lemon cake"));
        route.tap(biz, "Lemon cake");
        assertTrue(route.until(() -> "502".equals(route.server.lastRequest("user_api", "getLevel").param("parent")), WAIT));
        // its big-text element holds the page's heart, and the reviews follow
        assertTrue(shows("Sliced to order") && shows("Read the reviews"));
        route.tap(biz, R.id.heartButtonInner);
        assertTrue(route.until(() -> count("select count(*) from tbl_wish_list where wl_biz_id=4104 and wl_row_id=502 and wl_title='Lemon cake'") == 1, WAIT));
        assertEquals(2, count("select count(*) from tbl_wish_list where wl_biz_id=4104"));
        // it has no reviews yet: the reviews' popup says so
        route.tap(biz, "Read the reviews");
        assertTrue(shows("No reviews yet"));
        route.tap(biz, R.id.btnClosePopUp);
        // My zone's wish list: Remove takes one out
        menu(R.id.menuLayout4, "My zone");
        route.tap(biz, "Wish list");
        route.tap(biz, "Remove");
        assertEquals(1, count("select count(*) from tbl_wish_list where wl_biz_id=4104"));
        // the card stays with the other item, its Details button reading
        assertNotNull(Route.find(biz.findViewById(R.id.cardFavorites), "Details"));
        // a coupon's heart: the wish list names the coupon
        menu(R.id.menuLayout4, "Coupons");
        assertTrue(showsFragment("CouponListFragment") && shows("Cake slice"));
        route.tap(Route.near(Route.find(biz.getWindow().getDecorView(), "Cake slice"), R.id.heartButton));
        assertTrue(route.until(() -> route.server.lastRequest("user_api", "setWishList").param("mod_id").equals("26"), WAIT));
        menu(R.id.menuLayout4, "My zone");
        route.tap(biz, "Wish list");
        assertTrue(route.until(() -> Route.find(biz.findViewById(R.id.cardCoupons), "Cake slice") != null, WAIT));
    }

    /** The inner view is shown and lies whole within the outer one, in the window. */
    static boolean within(View inner, View outer) {
        int[] in = new int[2], out = new int[2];
        inner.getLocationInWindow(in);
        outer.getLocationInWindow(out);
        return Route.shown(inner) && Route.shown(outer) && in[0] >= out[0] && in[1] >= out[1]
                && in[0] + inner.getWidth() <= out[0] + outer.getWidth() && in[1] + inner.getHeight() <= out[1] + outer.getHeight();
    }

    @Test
    public void webPageModuleLoadsTheBusinessSite() throws Exception {
        BizBaseActivity biz = open("4104");
        menu(R.id.menuLayout4, "Website");
        assertTrue(showsFragment("WebBrowserFragment"));
        // the page on its ground, over a line and the bar that holds the back, forward, home and reload buttons, each with an image
        WebView page = biz.findViewById(R.id.webview);
        View ground = (View) page.getParent();
        assertTrue(ground.getId() == R.id.container_main && Route.shown(ground) && Route.shown(biz.findViewById(R.id.navigationSeperator)));
        assertTrue(Route.drawn(biz.findViewById(R.id.navigationWrapper), R.id.wb_left, R.id.wb_right, R.id.wb_home, R.id.wb_refresh));
        assertTrue(route.until(() -> "https://harbour-cafe.example/".equals(shadowOf(page).getLastLoadedUrl()), WAIT));
        assertEquals("35", route.server.lastRequest("user_api", "getLevel").param("mod_id"));
    }
}
