package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormeDex.AdminLoginFragment;
import com.lormeDex.AdminPreview;
import com.lormeDex.AdminPreviewFragment;
import com.lormeDex.MyApp;
import com.lormeDex.MyAppsList;
import com.jaltaTix.Layout1;
import com.jaltaTix.Layout3;
import com.paptap.pt318311.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.AppUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** The app builder's jobs (user_id 2), from SplashScreen through AdminPreview, MyAppsList and MyApp. */
@RunWith(RobolectricTestRunner.class)
public class BuilderJobsTest {
    private static final Duration WAIT = Duration.ofSeconds(20);
    private Route route;

    @Before
    public void setUp() throws Exception {
        route = new Route("builder");
    }

    @After
    public void tearDown() {
        SimpleFacebook.setLoginOutcome(SimpleFacebook.Outcome.SIGN_IN);
        route.stop();
    }

    private AdminPreview loginPanel() throws Exception {
        route.launch();
        AdminPreview preview = route.followTo(AdminPreview.class, WAIT);
        assertTrue(route.until(() -> preview.findViewById(R.id.loginButton) != null, WAIT));
        route.tap(preview, R.id.loginButton);
        return preview;
    }

    private void send(AdminPreview preview, String email, String password) throws Exception {
        ((TextView) preview.findViewById(R.id.emailText)).setText(email);
        ((TextView) preview.findViewById(R.id.passwordText)).setText(password);
        route.tap(preview, R.id.loginAppButton);
        route.until(() -> false, Duration.ofSeconds(1));
    }

    @Test
    public void logInStaysLoggedInAndLogsOut() throws Exception {
        MyAppsList list = route.logIn("owner@bakery.example", "bread123");
        assertTrue(Route.texts(list).containsAll(Arrays.asList("Corner Bakery", "Green Garage")));
        assertEquals("1", route.server.lastRequest("app_admin", "login").param("type"));
        assertEquals("bread123", AppUtils.getPreference("AdminPassword", list));
        assertEquals("3001", AppUtils.getPreference("AdminID", list));

        // the next start logs in with the stored credentials, with no panel to fill
        int logins = route.server.requests().size();
        route.launch();
        list = route.followTo(MyAppsList.class, WAIT);
        assertEquals("owner@bakery.example", route.server.lastRequest("app_admin", "login").param("username"));
        assertTrue(route.server.requests().size() > logins);

        // the list's menu logs out: back on the log-in, the password forgotten
        shadowOf(list).clickMenuItem(R.id.logout);
        AdminPreview preview = (AdminPreview) route.finish(WAIT);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "logout") != null, WAIT));
        assertEquals("", AppUtils.getPreference("AdminPassword", preview));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.fragmentContainer).getVisibility());
        assertTrue(preview.getSupportFragmentManager().findFragmentByTag("LoginFragment") instanceof AdminLoginFragment);
    }

    @Test
    public void logInWithFacebook() throws Exception {
        AdminPreview preview = loginPanel();
        route.tap(preview, R.id.loginWithFB);
        MyAppsList list = route.followTo(MyAppsList.class, WAIT);
        assertEquals("dana.owner@example.com", route.server.lastRequest("app_admin", "checkUser").param("email"));
        assertEquals("0", route.server.lastRequest("app_admin", "login").param("type"));
        assertTrue(Route.texts(list).contains("Dana's Flowers"));
        assertEquals("3002", AppUtils.getPreference("AdminID", list));
    }

    @Test
    public void forgotPassword() throws Exception {
        AdminPreview preview = loginPanel();
        ((TextView) preview.findViewById(R.id.emailText)).setText("owner@bakery.example");
        route.tap(preview, R.id.adminForgotButton);
        assertTrue(route.until(() -> route.server.lastRequest("forgot_password", "") != null, WAIT));
        route.until(() -> false, Duration.ofSeconds(1));
        assertEquals("owner@bakery.example", route.server.lastRequest("forgot_password", "").param("username"));
        assertEquals("A new password was sent to owner@bakery.example", Route.toast());
    }

    @Test
    public void logInRefusals() throws Exception {
        AdminPreview preview = loginPanel();
        send(preview, "owner@bakery.example", "");
        assertEquals(preview.getString(R.string.all_fields_reqwired), Route.toast());
        send(preview, "owner.bakery.example", "bread123");
        assertEquals(preview.getString(R.string.wrong_mail_format), Route.toast());
        assertNull(route.server.lastRequest("app_admin", "login"));

        send(preview, "owner@bakery.example", "cake");
        assertEquals("cake", route.server.lastRequest("app_admin", "login").param("password"));
        assertEquals(preview.getString(R.string.menu_label_322), Route.toast());
        assertEquals("", AppUtils.getPreference("AdminPassword", preview));
        assertTrue(preview.findViewById(R.id.passwordText).isShown());

        // Facebook sign-in cancelled: no server call, the log-in stays
        SimpleFacebook.setLoginOutcome(SimpleFacebook.Outcome.CANCEL);
        route.tap(preview, R.id.loginWithFB);
        route.until(() -> false, Duration.ofSeconds(1));
        assertNull(route.server.lastRequest("app_admin", "checkUser"));
        assertEquals(Arrays.asList("SplashScreen", "AdminPreview"), route.names());
    }

    @Test
    public void myAppsAndTheDashboard() throws Exception {
        MyAppsList list = route.logIn("owner@bakery.example", "bread123");
        shadowOf(list).clickMenuItem(R.id.adminSearch);
        SearchView search = list.findViewById(R.id.searchView);
        search.setQuery("gar", false);
        route.step();
        List<String> texts = Route.texts(list);
        assertTrue(texts.contains("Green Garage"));
        assertFalse(texts.contains("Corner Bakery"));
        search.setQuery("zzz", false);
        route.step();
        assertTrue(Route.texts(list).contains(list.getString(R.string.menu_label_49)));
        search.setQuery("", false);

        MyApp app = route.openApp("Corner Bakery");
        StubServer.Request appData = route.server.lastRequest("app_admin", "getAppData");
        assertEquals("4101", appData.param("bizid"));
        // the login's account goes with every request
        assertEquals("2001", appData.param("accountId"));
        assertTrue(app.getSupportFragmentManager().findFragmentByTag("ManageFragment") instanceof AdminPreviewFragment);
        assertTrue(Route.texts(app).containsAll(Arrays.asList("Corner Bakery", app.getString(R.string.edit_app))));
        // the second page: publish status per store and the cards the permissions allow
        route.tap(app, R.id.dot1);
        texts = Route.texts(app);
        assertEquals(app.getString(R.string.stats_approved), ((TextView) app.findViewById(R.id.androidIconLabel)).getText().toString());
        assertEquals(app.getString(R.string.stats_submited), ((TextView) app.findViewById(R.id.iosIconLabel)).getText().toString());
        assertTrue(app.findViewById(R.id.publishLayout).isShown());
        assertFalse(app.findViewById(R.id.revenueCard).isShown());
        assertTrue(app.findViewById(R.id.installsCard).isShown());
        assertEquals("100", ((TextView) app.findViewById(R.id.pushTotal)).getText().toString());

        // MyApp's menu logs out through the list to the log-in
        shadowOf(app).clickMenuItem(R.id.logout);
        route.finish(WAIT);
        AdminPreview preview = (AdminPreview) route.finish(WAIT);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "logout") != null, WAIT));
        assertEquals("", AppUtils.getPreference("AdminEmail", preview));
    }

    /** From the welcome page, names an app and picks the second category; ends on the Facebook step. */
    private AdminPreview nameAnApp(String name) throws Exception {
        route.launch();
        AdminPreview preview = route.followTo(AdminPreview.class, WAIT);
        assertTrue(route.until(() -> preview.findViewById(R.id.createAppButton) != null, WAIT));
        route.tap(preview, R.id.createAppButton);
        return named(preview, name);
    }

    /** On the app-name page: names the app and picks the second category; ends on the Facebook step. */
    private AdminPreview named(AdminPreview preview, String name) throws Exception {
        assertTrue(route.until(() -> preview.findViewById(R.id.appName) != null && preview.findViewById(R.id.appName).isShown(), WAIT));
        // each step's title, question, field (its hint, then the name typed), rows, dots and back arrow read on the creator's ground
        View step = preview.getSupportFragmentManager().findFragmentByTag("RegisterNameFragment").getView();
        assertTrue(route.until(() -> reads(step, R.string.admin_what_name, R.id.bobileText, R.id.appName, R.id.bradCrumb1, R.id.adminBackArrow), WAIT));
        ((TextView) preview.findViewById(R.id.appName)).setText(name);
        assertTrue(reads(step, R.string.admin_what_name, R.id.appName));
        route.tap(preview, R.id.btn_save_form);
        assertTrue(route.until(() -> preview.findViewById(R.id.containerView) != null
                && ((ViewGroup) preview.findViewById(R.id.containerView)).getChildCount() > 1, WAIT));
        assertTrue(reads(preview.getSupportFragmentManager().findFragmentByTag("CategoryFragment").getView(), R.string.admin_what_category,
                R.id.bobileText, R.id.searchCategory, R.id.categoryNameText, R.id.crumb2, R.id.adminBackArrow));
        route.tap(((ViewGroup) preview.findViewById(R.id.containerView)).getChildAt(1));
        assertTrue(reads(((ViewGroup) preview.findViewById(R.id.containerView)).getChildAt(0).findViewById(R.id.categoryNameText)));
        route.tap(preview, R.id.btn_save_form);
        assertTrue(route.until(() -> preview.findViewById(R.id.adminGrabFBButton) != null && preview.findViewById(R.id.adminGrabFBButton).isShown(), WAIT));
        assertTrue(reads(preview.getSupportFragmentManager().findFragmentByTag("SelectorFragment").getView(), R.string.admin_import_question,
                R.id.bobileText, R.id.crumb3, R.id.adminBackArrow));
        return preview;
    }

    /** Whether the step's question (shown) and its views of these ids read on the ground drawn behind the creator's steps. */
    private static boolean reads(View step, int question, int... ids) {
        boolean reads = reads(Route.find(step, step.getContext().getString(question)));
        for (int id : ids) {
            reads &= reads(step.findViewById(id));
        }
        return reads;
    }

    /** Whether a text (its hint while empty), a dot or an arrow (its tint, or its picture's colour) reads on the picture the name step draws
     *  behind the creator's steps (AppNameFragment loads creator_background.png into fragmentContainer). */
    private static boolean reads(View view) {
        Drawable ground = view == null ? null : view.getRootView().findViewById(R.id.fragmentContainer).getBackground();
        int colour = 0;
        if (view instanceof TextView) {
            colour = ((TextView) view).length() > 0 ? ((TextView) view).getCurrentTextColor() : ((TextView) view).getCurrentHintTextColor();
        } else if (view instanceof ImageView) {
            ImageView icon = (ImageView) view;
            colour = icon.getColorFilter() != null ? ((PorterDuffColorFilter) icon.getColorFilter()).getColor()
                    : ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(icon.getDrawable().getIntrinsicWidth() / 2, icon.getDrawable().getIntrinsicHeight() / 2);
        }
        return ground instanceof BitmapDrawable && Route.contrast(colour, ((BitmapDrawable) ground).getBitmap().getPixel(0, 0)) >= 4.5;
    }

    /** The app being created is built; ends on FinishFragment. */
    private AdminPreview built(AdminPreview preview) throws Exception {
        assertTrue(route.until(() -> preview.getSupportFragmentManager().findFragmentByTag("FinishFragment") != null, Duration.ofSeconds(90)));
        route.step();
        return preview;
    }

    /** From the welcome page, creates an app of that name in the second category, skipping Facebook; ends on FinishFragment. */
    private AdminPreview createApp(String name) throws Exception {
        AdminPreview preview = nameAnApp(name);
        route.tap(preview, R.id.btn_save_form);
        return built(preview);
    }

    @Test
    public void createAnAppFromAFacebookPage() throws Exception {
        AdminPreview preview = nameAnApp("Dana's Bakery");
        route.tap(preview, R.id.adminGrabFBButton);
        // the owner manages six pages: the picker lists them under its title, the step's dots in the back arrow's row
        assertTrue(route.until(() -> preview.getSupportFragmentManager().findFragmentByTag("FacebookFragment") != null
                && Route.texts(preview).containsAll(Arrays.asList("Dana's Bakery", "Dana's Flowers")), WAIT));
        View step = preview.getSupportFragmentManager().findFragmentByTag("FacebookFragment").getView();
        assertNotNull(Route.find(step, preview.getString(R.string.admin_builder_title)));
        assertTrue(Route.shown(step.findViewById(R.id.crumb3)) && !Route.above(step.findViewById(R.id.adminBackArrow), step.findViewById(R.id.crumb3)));
        // its question says what to do, and reads with the title, the dots and the back arrow on the creator's ground
        assertTrue(route.until(() -> reads(step, R.string.admin_which_page, R.id.bobileText, R.id.crumb3, R.id.adminBackArrow), WAIT));
        // the last, below the window's foot, is scrolled to, its texts read on its row, and its button imports it
        ViewGroup pages = step.findViewById(R.id.containerView);
        View last = pages.getChildAt(pages.getChildCount() - 1);
        for (int id : new int[] {R.id.pageNameText, R.id.categoryNameText, R.id.gradButton}) {
            assertTrue(Route.contrast(last.findViewById(id), last.findViewById(id)) >= 4.5);
        }
        route.tap(last, preview.getString(R.string.admin_import_page));
        built(preview);
        StubServer.Request create = route.server.lastRequest("app_admin", "createApp");
        assertEquals("200000000000006", create.param("caption"));
        assertEquals("trial", create.param("padding"));
        assertEquals("9503", AppUtils.getPreference("LastCreatedBizId", preview));
    }

    @Test
    public void createAnAppAndPreviewIt() throws Exception {
        AdminPreview preview = createApp("Sunny Cafe");
        StubServer.Request create = route.server.lastRequest("app_admin", "createApp");
        assertEquals("Sunny Cafe", create.param("footer"));
        assertEquals("14", create.param("font"));
        assertEquals("register", create.param("tooltip"));
        assertEquals("9503", AppUtils.getPreference("LastCreatedBizId", preview));
        assertTrue(Route.texts(preview).contains(preview.getString(R.string.admin_preview_app)));

        // the preview opens the new app as its users see it
        route.tap(preview, R.id.createAppButton);
        Activity layout = route.next(WAIT);
        assertTrue(layout instanceof Layout1);
        route.until(() -> Route.texts(layout).contains("Sunny Cafe"), WAIT);
        assertTrue(Route.texts(layout).contains(layout.getString(R.string.continue_registration)));
        assertEquals("9503", route.server.lastRequest("user_api", "getBizInfo").param("bizid"));
    }

    @Test
    public void registerTheNewOwner() throws Exception {
        route.tap(createApp("Sunny Cafe").findViewById(R.id.createAppButton));
        route.tap(route.next(WAIT).findViewById(R.id.backToAdminLayout));
        AdminPreview preview = (AdminPreview) route.finish(WAIT);
        assertTrue(route.until(() -> preview.findViewById(R.id.fullNameText) != null, WAIT));
        route.tap(preview, R.id.btn_save_form);
        assertEquals(preview.getString(R.string.all_fields_reqwired), Route.toast());
        ((TextView) preview.findViewById(R.id.fullNameText)).setText("Sam Sunny");
        ((TextView) preview.findViewById(R.id.emailText)).setText("owner@bakery.example");
        ((TextView) preview.findViewById(R.id.passwordText)).setText("sun123");
        ((TextView) preview.findViewById(R.id.retypePasswordText)).setText("sun12");
        // the settings (abTestingPhone "1") ask for a phone, verified by the code sent to it
        ViewGroup phone = preview.findViewById(R.id.phone_edit_text);
        Spinner countries = (Spinner) phone.getChildAt(0);
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).toString().startsWith("United States")) {
                countries.setSelection(i);
            }
        }
        route.step();
        ((EditText) phone.getChildAt(1)).setText("2015550188");
        route.tap(preview, R.id.btn_save_form);
        assertEquals(preview.getString(R.string.validate_phone_number), Route.toast());
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "getValidationCode") != null, WAIT));
        assertEquals(Arrays.asList("2015550188", "1"), Arrays.asList(route.server.lastRequest("app_admin", "getValidationCode").param("phone"),
                route.server.lastRequest("app_admin", "getValidationCode").param("countryCode")));
        route.awaitNext(Duration.ofSeconds(1), WAIT);
        ViewGroup wrapper = preview.findViewById(R.id.registerWrapper);
        View code = wrapper.getChildAt(wrapper.getChildCount() - 1);
        ((EditText) code.findViewById(R.id.editPhone)).setText("111111");
        route.tap(code.findViewById(R.id.verifyButton));
        assertEquals(preview.getString(R.string.menu_label_420), Route.toast());
        ((EditText) code.findViewById(R.id.editPhone)).setText("482913");
        route.tap(code.findViewById(R.id.verifyButton));
        assertEquals(preview.getString(R.string.menu_label_419), ((TextView) preview.findViewById(R.id.txtStatus)).getText().toString());
        assertNull(code.getParent());

        route.tap(preview, R.id.btn_save_form);
        assertEquals(preview.getString(R.string.pass_not_match), Route.toast());

        // an e-mail already taken: the server says so and the app offers to log in
        ((TextView) preview.findViewById(R.id.retypePasswordText)).setText("sun123");
        route.tap(preview, R.id.btn_save_form);
        assertTrue(route.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && preview.getString(R.string.user_exist)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), WAIT));
        assertNull(route.server.lastRequest("app_admin", "createAccount"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((TextView) preview.findViewById(R.id.emailText)).setText("sam@sunny.example");
        route.tap(preview, R.id.btn_save_form);
        route.followTo(MyAppsList.class, WAIT);
        // the new owner's list holds the app just made
        assertTrue(route.until(() -> Route.texts(route.current()).contains("Sunny Cafe"), WAIT));
        StubServer.Request account = route.server.lastRequest("app_admin", "createAccount");
        assertEquals("9503", account.param("bizid"));
        assertEquals("sam@sunny.example", account.param("reg_user"));
        assertEquals("Sam Sunny", account.param("reg_name"));
        assertEquals(Arrays.asList("2015550188", "1"), Arrays.asList(account.param("reg_phone"), account.param("countryCode")));
        assertEquals("sam@sunny.example", route.server.lastRequest("app_admin", "login").param("username"));
        assertEquals("sun123", AppUtils.getPreference("AdminPassword", preview));
        assertEquals("3003", AppUtils.getPreference("AdminID", preview));

        // a second app, added from the list: a new id, opened, and listed beside the first
        route.tap(route.current(), R.id.fab);
        AdminPreview adding = named(route.followTo(AdminPreview.class, WAIT), "Sunny Bar");
        route.tap(adding, R.id.btn_save_form);
        route.tap(built(adding), R.id.createAppButton);
        route.finish(WAIT);
        MyApp app = route.followTo(MyApp.class, WAIT);
        // MyApp asks for the app's details in the background
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "getAppData") != null, WAIT));
        assertEquals("9504", route.server.lastRequest("app_admin", "getAppData").param("bizid"));
        assertTrue(Route.texts(app).contains("Sunny Bar"));
        app.onBackPressed();
        MyAppsList list = (MyAppsList) route.finish(WAIT);
        assertTrue(route.until(() -> Route.texts(list).containsAll(Arrays.asList("Sunny Cafe", "Sunny Bar")), WAIT));
    }

    /** The edit form's field of that tag, once the form shows it. */
    private View formField(MyApp app, String tag) throws Exception {
        assertTrue(route.until(() -> app.findViewById(R.id.dataLayout) != null && app.findViewById(R.id.dataLayout).findViewWithTag(tag) != null, WAIT));
        return app.findViewById(R.id.dataLayout).findViewWithTag(tag);
    }

    /** Opens the form behind the row (0: the one shown), sets a field, saves and goes back; the save request. */
    private StubServer.Request save(MyApp app, int row, String field, String value, String action) throws Exception {
        if (row != 0) {
            route.tap(app, row);
        }
        assertTrue(route.until(() -> app.findViewById(R.id.dataLayout) instanceof ViewGroup
                && ((ViewGroup) app.findViewById(R.id.dataLayout)).getChildCount() > 0 && app.findViewById(R.id.btn_save_form) != null, WAIT));
        if (field != null) {
            ((TextView) app.findViewById(R.id.dataLayout).findViewWithTag(field)).setText(value);
        }
        StubServer.Request before = route.server.lastRequest("app_admin", action);
        route.tap(app, R.id.btn_save_form);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", action) != before
                && !ShadowDialog.getLatestDialog().isShowing(), WAIT));
        assertTrue(Route.texts(app).contains(app.getString(R.string.forms_saved)));
        // the message lies over the save bar until it goes
        assertTrue(route.until(() -> !Route.texts(app).contains(app.getString(R.string.forms_saved)), WAIT));
        app.onBackPressed();
        route.step();
        return route.server.lastRequest("app_admin", action);
    }

    @Test
    public void editTheAppsDetails() throws Exception {
        route.logIn("owner@bakery.example", "bread123");
        MyApp app = route.openApp("Corner Bakery");
        route.tap(app, R.id.editApp);
        assertEquals("+1 555 0199", save(app, R.id.contactInfo, "biz_phone1", "+1 555 0199", "setContactDetails").param("biz_phone1"));
        assertEquals("+1 555 0199", route.server.records("app_admin", "getAppData").get(0).get("biz_phone1"));
        assertEquals("Shelbyville", save(app, R.id.businessAddress, "biz_city", "Shelbyville", "setAddress").param("biz_city"));
        assertEquals("Corner Cafe", save(app, R.id.editBrand, "biz_name", "Corner Cafe", "setBrand").param("biz_name"));
        assertEquals("08:00 AM-06:00 PM", save(app, R.id.workingHours, null, null, "setWorkHours").param("day_2"));
        // settings from MyApp's menu, the store listing from the dashboard's publish card
        shadowOf(app).clickMenuItem(R.id.adminSettings);
        assertEquals("2026", save(app, 0, "biz_copyright", "2026", "setSettings").param("biz_copyright"));
        app.onBackPressed();
        route.step();
        route.tap(app, R.id.dot1);
        route.tap(app, R.id.publishLayout);
        assertEquals("Bread", save(app, 0, "store_keywords", "Bread", "setStoreListing").param("store_keywords"));
        // reopened, the store listing reads the saved value back
        route.tap(app, R.id.dot1);
        route.tap(app, R.id.publishLayout);
        assertTrue(route.until(() -> app.findViewById(R.id.dataLayout) != null && app.findViewById(R.id.dataLayout).findViewWithTag("store_keywords") != null
                && "Bread".equals(((TextView) app.findViewById(R.id.dataLayout).findViewWithTag("store_keywords")).getText().toString()), WAIT));
    }

    /** Working hours: a day switched off is sent as off; a picked time opens at the field's time and is written as the stored ones. */
    @Test
    public void workingHoursSendEachDaysStateAndPickedTimes() throws Exception {
        route.logIn("owner@bakery.example", "bread123");
        MyApp app = route.openApp("Corner Bakery");
        route.tap(app, R.id.editApp);
        route.tap(app, R.id.workingHours);
        View monday = formField(app, "day_2");
        route.tap(monday.findViewById(R.id.fieldSwitch));
        route.tap(monday.findViewById(R.id.fieldFrom));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(8, 0, false), Arrays.asList(shadowOf(picker).getHourOfDay(), shadowOf(picker).getMinute(), shadowOf(picker).getIs24HourView()));
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<?> loaded = app.appData.getWorkingHours();
        route.tap(app, R.id.btn_save_form);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "setWorkHours") != null, WAIT));
        StubServer.Request sent = route.server.lastRequest("app_admin", "setWorkHours");
        assertEquals(Arrays.asList("07:30 AM-06:00 PM", "0", "1"), Arrays.asList(sent.param("day_2"), sent.param("day_2_active"), sent.param("day_3_active")));
        // the app's data, read again after the save, holds the saved hours: opened again, they show
        assertTrue(route.until(() -> app.appData.getWorkingHours() != loaded, WAIT));
        app.onBackPressed();
        route.step();
        route.tap(app, R.id.workingHours);
        View saved = formField(app, "day_2");
        assertEquals(Arrays.asList("07:30 AM", "06:00 PM", false), Arrays.asList(((TextView) saved.findViewById(R.id.fieldFrom)).getText().toString(),
                ((TextView) saved.findViewById(R.id.fieldTo)).getText().toString(), ((CompoundButton) saved.findViewById(R.id.fieldSwitch)).isChecked()));
    }

    @Test
    public void editFormRefusals() throws Exception {
        route.logIn("owner@bakery.example", "bread123");
        MyApp app = route.openApp("Corner Bakery");
        route.tap(app, R.id.editApp);
        route.tap(app, R.id.contactInfo);
        View form = app.findViewById(R.id.dataLayout);
        String[][] cases = {{"biz_email", "", "fill_required_fields"}, {"biz_email", "hello@", "wrong_mail_format"},
                {"biz_website", "not a link", "wrong_url"}};
        for (String[] c : cases) {
            ((TextView) form.findViewWithTag(c[0])).setText(c[1]);
            route.tap(app, R.id.btn_save_form);
            assertEquals(app.getString(app.getResources().getIdentifier(c[2], "string", app.getPackageName())), Route.toast());
            ((TextView) form.findViewWithTag(c[0])).setText(c[0].equals("biz_email") ? "hello@bakery.example" : "");
        }
        assertNull(route.server.lastRequest("app_admin", "setContactDetails"));
    }

    @Test
    public void switchTheLayoutAndPreviewTheApp() throws Exception {
        route.logIn("owner@bakery.example", "bread123");
        MyApp app = route.openApp("Corner Bakery");
        route.tap(app, R.id.editApp);
        route.tap(app, R.id.switchLayout);
        assertTrue(route.until(() -> app.findViewById(R.id.img1Selected) != null && app.findViewById(R.id.img1Selected).isShown(), WAIT));
        route.tap(app, R.id.layout3);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "setLayout") != null
                && !ShadowDialog.getLatestDialog().isShowing(), WAIT));
        assertEquals("3", route.server.lastRequest("app_admin", "setLayout").param("layout_id"));
        assertEquals("3", route.server.records("app_admin", "getAppData").get(0).get("biz_layout"));
        assertTrue(app.findViewById(R.id.img3Selected).isShown());
        assertFalse(app.findViewById(R.id.img1Selected).isShown());
        assertTrue(Route.texts(app).contains(app.getString(R.string.forms_saved)));
        // MyApp's menu previews the app as its users see it, in the new layout
        shadowOf(app).clickMenuItem(R.id.adminPreview);
        Activity preview = route.next(WAIT);
        assertTrue(preview instanceof Layout3);
        assertEquals("4101", preview.getIntent().getStringExtra("biz_id"));
        // the business's record has the new layout too: the preview opens with its menu
        assertTrue(route.until(() -> Route.texts(preview).contains("About us"), WAIT));
        // closed and opened again from My apps, the app keeps its new layout
        route.tap(preview, R.id.backToAdminLayout);
        route.finish(WAIT);
        while (!app.isFinishing()) {
            app.onBackPressed();
        }
        route.finish(WAIT);
        // the list is read again, as the server now has it
        assertEquals(2, route.server.requests().stream().filter(r -> r.action.equals("login")).count());
        MyApp again = route.openApp("Corner Bakery");
        shadowOf(again).clickMenuItem(R.id.adminPreview);
        assertTrue(route.next(WAIT) instanceof Layout3);
    }

    /** Taps the entry of that title in the popup menu last shown (the app's MenuPopupHelper), through its window; the menu closes. */
    private void popupItem(String title) throws Exception {
        popupItem(route, title);
    }

    static void popupItem(Route route, String title) throws Exception {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        ListView list = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                route.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
                assertTrue(route.until(() -> !popup.isShowing(), WAIT));
                return;
            }
        }
        throw new AssertionError("no " + title + " in the popup");
    }

    @Test
    public void moduleContentHideAndDelete() throws Exception {
        route.logIn("owner@bakery.example", "bread123");
        MyApp app = route.openApp("Corner Bakery");
        route.tap(app, R.id.editApp);
        route.tap(app, R.id.editModule2);
        assertTrue(route.until(() -> Route.texts(app).containsAll(Arrays.asList("Our team", "Our ovens")), WAIT));
        StubServer.Request load = route.server.lastRequest("app_admin", "getBizLevels");
        assertEquals("2", load.param("modId"));
        assertEquals("0", load.param("parentId"));
        ViewGroup rows = ((com.woxthebox.draglistview.DragListView) app.findViewById(R.id.listBtnList)).getRecyclerView();

        // a row's menu hides it: the stand-in keeps it hidden, the row shows its hidden mark
        route.tap(rows.getChildAt(0).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.set_invisible));
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "hideElement") != null, WAIT));
        route.step();
        assertEquals("21", route.server.lastRequest("app_admin", "hideElement").param("rowid"));
        assertEquals("0", route.server.records("user_api", "getLevel").stream()
                .filter(r -> "21".equals(r.get("md_row_id"))).findFirst().get().get("md_visible_element"));
        assertTrue(rows.getChildAt(0).findViewById(R.id.invisibleLayout).isShown());

        // delete, confirmed: the row leaves the list and the stand-in's data
        route.tap(rows.getChildAt(1).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_delete));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(route.until(() -> !Route.texts(app).contains("Our ovens"), WAIT));
        assertEquals("22", route.server.lastRequest("app_admin", "deleteElement").param("rowid"));
        assertTrue(route.server.records("user_api", "getLevel").stream().noneMatch(r -> "22".equals(r.get("md_row_id"))));
        assertTrue(Route.texts(app).contains("Our team"));
    }

    /** Fills the element form's field, saves, and goes back to the list. */
    private void saveElement(MyApp app, String field, String value) throws Exception {
        assertTrue(route.until(() -> app.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof com.lormeDex.ElementFormFragment
                && app.findViewById(R.id.dataLayout).findViewWithTag(field) != null, WAIT));
        ((TextView) app.findViewById(R.id.dataLayout).findViewWithTag(field)).setText(value);
        int sent = route.server.requests().size();
        route.tap(app, R.id.btn_save_form);
        assertTrue(route.until(() -> route.server.requests().size() > sent && !ShadowDialog.getLatestDialog().isShowing(), WAIT));
        app.onBackPressed();
        assertTrue(route.until(() -> Route.texts(app).contains(value), WAIT));
    }

    @Test
    public void moduleContentAddAndEdit() throws Exception {
        route.logIn("owner@bakery.example", "bread123");
        MyApp app = route.openApp("Corner Bakery");
        route.tap(app, R.id.editApp);
        route.tap(app, R.id.editModule2);
        assertTrue(route.until(() -> Route.texts(app).contains("Our ovens"), WAIT));
        ViewGroup rows = ((com.woxthebox.draglistview.DragListView) app.findViewById(R.id.listBtnList)).getRecyclerView();

        // a row's menu edits it: the form shows its title, the save sends it, the list shows the new one
        route.tap(rows.getChildAt(0).findViewById(R.id.textViewOptions));
        popupItem(app.getString(R.string.meldeto_menu_edit));
        assertEquals("Our team", ((TextView) app.findViewById(R.id.dataLayout).findViewWithTag("md_head")).getText().toString());
        saveElement(app, "md_head", "Our bakers");
        StubServer.Request edit = route.server.lastRequest("app_admin", "editElement");
        assertEquals("21", edit.param("md_row_id"));
        assertEquals("Our bakers", edit.param("md_head"));
        assertFalse(Route.texts(app).contains("Our team"));

        // the toolbar's add creates content in this module, at the top level
        route.tap(app, R.id.adminAction);
        popupItem(app.getString(R.string.create_content));
        saveElement(app, "md_head", "Fresh rolls");
        StubServer.Request add = route.server.lastRequest("app_admin", "editElement");
        assertEquals("0", add.param("md_row_id"));
        assertEquals("2", add.param("md_mod_id"));
        assertEquals("0", add.param("md_parent"));
        assertEquals("1", add.param("md_level_no"));
        assertTrue(Route.texts(app).containsAll(Arrays.asList("Our bakers", "Our ovens", "Fresh rolls")));
    }

    @Test
    public void switchTheStyle() throws Exception {
        route.logIn("owner@bakery.example", "bread123");
        MyApp app = route.openApp("Corner Bakery");
        route.tap(app, R.id.editApp);
        route.tap(app, R.id.switchStyle);
        assertTrue(route.until(() -> app.findViewById(R.id.gridview) != null
                && ((ViewGroup) app.findViewById(R.id.gridview)).getChildCount() == 3, WAIT));
        assertEquals("4101", route.server.lastRequest("app_admin", "getThemes").param("bizid"));
        // the grid starts under the toolbar; each tile shows its theme's picture; the app's theme (1) has its border around its picture
        assertTrue(Route.above(app.findViewById(R.id.toolbar), app.findViewById(R.id.gridview)));
        View picture = ((ViewGroup) app.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.image), border = (View) picture.getParent();
        assertTrue(route.until(() -> Route.drawn(border, R.id.image), WAIT));
        assertTrue(border.getId() == R.id.themeBorder && border.getWidth() > picture.getWidth() && border.getHeight() > picture.getHeight());
        assertEquals(app.getColor(R.color.adminBlueDark), ((ColorDrawable) border.getBackground()).getColor());
        // the toolbar's filter: three sections under their titles; a header's tap opens its list and closes the open one
        route.tap(app, R.id.adminAction);
        for (String title : new String[] {app.getString(R.string.category), app.getString(R.string.color), app.getString(R.string.switch_style)}) {
            TextView shown = Route.find(app.findViewById(R.id.mainWrapper), title);
            assertTrue(title, shown != null && Route.contrast(shown, shown) > 3);
        }
        route.tap(app, R.id.filterColorsLayout);
        assertTrue(route.until(() -> Route.find(app.findViewById(R.id.filterColorsScroll), "Green") != null, WAIT));
        route.tap(((View) Route.find(app.findViewById(R.id.filterColorsScroll), "Green").getParent()).findViewById(R.id.radioFilter));
        route.tap(app, R.id.filterCtegoryLayout);
        assertTrue(route.until(() -> Route.find(app.findViewById(R.id.filterCtegoryScroll), "Bakeries") != null
                && !app.findViewById(R.id.filterColorsScroll).isShown(), WAIT));
        // the colour chosen and OK list its themes; Clear all and OK, all of them
        route.tap(app, R.id.btnOkPopUp);
        assertTrue(route.until(() -> ((ViewGroup) app.findViewById(R.id.gridview)).getChildCount() == 1, WAIT));
        assertEquals("green", route.server.lastRequest("app_admin", "getThemes").param("filter_value"));
        route.tap(app, R.id.adminAction);
        route.tap(app, app.getString(R.string.clear_all));
        route.tap(app, R.id.btnOkPopUp);
        assertTrue(route.until(() -> ((ViewGroup) app.findViewById(R.id.gridview)).getChildCount() == 3, WAIT));
        // a theme's preview opens; its OK sets it
        route.tap(((ViewGroup) app.findViewById(R.id.gridview)).getChildAt(1));
        assertTrue(route.until(() -> Route.drawn(app.findViewById(R.id.pager), R.id.categoryImage), WAIT));
        route.tap(app, R.id.btnOkPopUp);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "setTheme") != null && Route.texts(app).contains(app.getString(R.string.forms_saved)), WAIT));
        assertEquals("7", route.server.lastRequest("app_admin", "setTheme").param("theme_id"));
        assertEquals("7", route.server.records("app_admin", "getAppData").get(0).get("biz_theme"));
        assertEquals("7", app.appData.getBizTheme());
        assertTrue(Route.texts(app).contains(app.getString(R.string.forms_saved)));
        assertEquals("Fresh", app.appData.getBizThemeName());
        // back in My apps, which logs in again, the app opens again in the theme chosen
        for (String section : new String[] {"Appearance", "Engage customers"}) {
            assertTrue(route.until(() -> Route.texts(app).contains(section), WAIT));
            app.onBackPressed();
        }
        route.finish(WAIT);
        assertTrue(route.until(() -> route.server.requests().stream().filter(r -> r.action.equals("login")).count() == 2, WAIT));
        MyApp again = route.openApp("Corner Bakery");
        assertEquals("Fresh", again.appData.getBizThemeName());
    }
}
