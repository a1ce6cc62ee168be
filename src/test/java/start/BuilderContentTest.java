package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.paptap.pt318311.R;
import com.woxthebox.draglistview.DragListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** The app builder's content jobs: app pages, main-page layout, gallery, video and the Composer. */
@RunWith(RobolectricTestRunner.class)
public class BuilderContentTest {
    private static final Duration WAIT = Duration.ofSeconds(20);
    private Route route;

    @Before
    public void setUp() throws Exception {
        route = new Route("builder");
    }

    @After
    public void tearDown() {
        route.stop();
    }

    /** The owner's Corner Bakery in MyApp, on the dashboard's edit section. */
    private MyApp editTheBakery() throws Exception {
        route.logIn("owner@bakery.example", "bread123");
        MyApp app = route.openApp("Corner Bakery");
        route.tap(app, R.id.editApp);
        return app;
    }

    /** Drags the row at position from by its handle onto the row at position to, as a finger does, through the window. */
    private void drag(RecyclerView list, int from, int to) throws Exception {
        View handle = list.getChildAt(from).findViewById(R.id.dragImage);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        View target = list.getChildAt(to);
        float dx = target.getLeft() - list.getChildAt(from).getLeft();
        float dy = target.getTop() - list.getChildAt(from).getTop();
        long down = SystemClock.uptimeMillis();
        View window = list.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // a little past the target's place, as a drop over it goes
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
            route.step();
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx * 5 / 4, y + dy * 5 / 4, 0));
        route.until(() -> false, Duration.ofSeconds(1));
    }

    /** Holds a finger on the view's centre past the long-press time, through the window, as a user does. */
    private void longPress(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 8; i++) {
            route.step();
        }
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        route.step();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void appPagesReorderAndModuleDetails() throws Exception {
        MyApp app = editTheBakery();
        route.tap(app, R.id.secPages);
        assertTrue(route.until(() -> app.findViewById(R.id.listBtnList) != null, WAIT));
        RecyclerView grid = ((DragListView) app.findViewById(R.id.listBtnList)).getRecyclerView();
        assertTrue(route.until(() -> grid.getChildCount() == 4, WAIT));

        // the first page dragged onto the second: the new order is sent and kept
        drag(grid, 0, 1);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "savePagesOrder") != null, WAIT));
        assertTrue(route.server.lastRequest("app_admin", "savePagesOrder").param("data").startsWith("[{\"mod_id\":\"2\",\"mod_index\":0},{\"mod_id\":\"1\""));
        assertEquals("2", app.bizData.getModules().get(0).getBizModId());
        // without the network a drag says so and sends nothing
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int sent = route.server.requests().size();
        drag(grid, 1, 0);
        assertEquals(app.getString(R.string.no_internet), Route.toast());
        assertEquals(sent, route.server.requests().size());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // a page's details: its name saved, the stand-in's module and the grid show the new one
        route.tap(grid, "Gallery");
        assertTrue(route.until(() -> app.findViewById(R.id.dataLayout) != null && app.findViewById(R.id.dataLayout).findViewWithTag("mod_name") != null, WAIT));
        ((TextView) app.findViewById(R.id.dataLayout).findViewWithTag("mod_name")).setText("Photos");
        route.tap(app, R.id.btn_save_form);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "setModuleDetails") != null && !ShadowDialog.getLatestDialog().isShowing(), WAIT));
        StubServer.Request save = route.server.lastRequest("app_admin", "setModuleDetails");
        assertEquals("4", save.param("mod_id"));
        assertEquals("Photos", save.param("mod_name"));
        List<Map<String, Object>> modules = (List<Map<String, Object>>) route.server.records("app_admin", "getAppData").get(0).get("modules");
        assertEquals("Photos", modules.get(2).get("biz_mod_mod_name"));
        app.onBackPressed();
        assertTrue(route.until(() -> Route.texts(app).contains("Photos"), WAIT));
        // read back in the order the drag gave
        assertNotNull(Route.find(((DragListView) app.findViewById(R.id.listBtnList)).getRecyclerView().getChildAt(0), "About us"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = RealAbsSpinner.class)
    public void mainPageLayout() throws Exception {
        MyApp app = editTheBakery();
        route.tap(app, R.id.secEditMain);
        assertTrue(route.until(() -> app.findViewById(R.id.title91) != null
                && "Classic".equals(((TextView) app.findViewById(R.id.title91)).getText().toString()), WAIT));
        assertTrue(app.findViewById(R.id.img0Selected).isShown());
        // the structures the plan leaves out are locked
        assertTrue(app.findViewById(R.id.layout99disable).isShown());
        assertFalse(app.findViewById(R.id.layout91disable).isShown());

        // another structure chosen and filled: its title saved with it
        route.tap(app, R.id.structure91);
        assertTrue(app.findViewById(R.id.img91Selected).isShown());
        assertFalse(app.findViewById(R.id.img0Selected).isShown());
        route.tap(app, R.id.btn_fill_struct);
        assertTrue(route.until(() -> app.findViewById(R.id.dataLayout) != null && app.findViewById(R.id.dataLayout).findViewWithTag("struct_title") != null, WAIT));
        TextView title = app.findViewById(R.id.dataLayout).findViewWithTag("struct_title");
        assertEquals("Welcome to Corner Bakery", title.getText().toString());
        title.setText("Bread since 1998");
        route.tap(app, R.id.btn_save_form);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "setSimpleHomeLayout") != null && !ShadowDialog.getLatestDialog().isShowing(), WAIT));
        StubServer.Request save = route.server.lastRequest("app_admin", "setSimpleHomeLayout");
        assertEquals("91", save.param("struct_id"));
        assertEquals("Bread since 1998", save.param("struct_title"));
        assertEquals("Bread since 1998", route.server.records("app_admin", "getHomeLayout").get(0).get("title"));
        assertEquals(1, route.server.requests().stream().filter(r -> r.action.equals("setSimpleHomeLayout")).count());

        // the big button's structure, once the structures have come again (their titles shown): its form shows the button's
        // texts and meeting, and saves them
        app.onBackPressed();
        assertTrue(route.until(() -> Route.find(app.findViewById(R.id.structure98), "Big button") != null, WAIT));
        route.tap(app, R.id.structure98);
        // once the save's note has gone from over the button
        assertTrue(route.until(() -> !Route.texts(app).contains(app.getString(R.string.forms_saved)), WAIT));
        route.tap(app, R.id.btn_fill_struct);
        assertTrue(route.until(() -> app.findViewById(R.id.buttonMainTitle) != null && Route.shown(app.findViewById(R.id.buttonMainTitle)), WAIT));
        assertEquals("Book a cake tasting", ((TextView) app.findViewById(R.id.buttonMainTitle)).getText().toString());
        route.tap(app, R.id.btn_save_form);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "setButtonsHomeLayout") != null, WAIT));
        StubServer.Request buttons = route.server.lastRequest("app_admin", "setButtonsHomeLayout");
        assertEquals("98", buttons.param("struct_id"));
        assertTrue(buttons.param("elements"), buttons.param("elements").contains("\"employee_id\":\"41\""));

        // another employee picked: the services spinner lists that employee's services, and the one picked is saved
        android.widget.Spinner employee = app.findViewById(R.id.spinnerEmployee);
        employee.setSelection(MarketJobsTest.position(employee, "Eli Crust"));
        android.widget.Spinner service = app.findViewById(R.id.spinnerService);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "getEmployeeServices") != null && service.getCount() == 2, WAIT));
        assertEquals("42", route.server.lastRequest("app_admin", "getEmployeeServices").param("employeeid"));
        service.setSelection(MarketJobsTest.position(service, "Bread workshop"));
        assertTrue(route.until(() -> Route.find(service, "Bread workshop") != null && !Route.texts(app).contains(app.getString(R.string.forms_saved)), WAIT));
        route.tap(app, R.id.btn_save_form);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "setButtonsHomeLayout") != buttons, WAIT));
        String elements = route.server.lastRequest("app_admin", "setButtonsHomeLayout").param("elements");
        assertTrue(elements, elements.contains("\"employee_id\":\"42\",\"service_id\":\"52\""));
        // the big button opened again: its form shows the employee and service saved
        app.onBackPressed();
        assertTrue(route.until(() -> Route.find(app.findViewById(R.id.structure98), "Big button") != null, WAIT));
        route.tap(app, R.id.structure98);
        assertTrue(route.until(() -> !Route.texts(app).contains(app.getString(R.string.forms_saved)), WAIT));
        route.tap(app, R.id.btn_fill_struct);
        assertTrue(route.until(() -> app.findViewById(R.id.spinnerService) != null && app.findViewById(R.id.spinnerService) != service && Route.shown(app.findViewById(R.id.spinnerService)), WAIT));
        assertNotNull(Route.find(app.findViewById(R.id.spinnerEmployee), "Eli Crust"));
        assertNotNull(Route.find(app.findViewById(R.id.spinnerService), "Bread workshop"));
    }

    @Test
    public void theVideoElement() throws Exception {
        MyApp app = editTheBakery();
        route.tap(app, R.id.editModule24);
        assertTrue(route.until(() -> Route.texts(app).contains("Bakery tour"), WAIT));
        // the video's page opens its video element's form
        route.tap(app.findViewById(R.id.listBtnList), "Bakery tour");
        assertTrue(route.until(() -> app.findViewById(R.id.dataLayout) != null && app.findViewById(R.id.dataLayout).findViewWithTag("md_info") != null, WAIT));
        assertEquals("31", route.server.lastRequest("app_admin", "getBizLevels").param("parentId"));
        TextView link = app.findViewById(R.id.dataLayout).findViewWithTag("md_info");
        assertEquals("https://www.youtube.com/watch?v=corner-bakery", link.getText().toString());
        link.setText("https://www.youtube.com/watch?v=bakery-tour");
        route.tap(app, R.id.btn_save_form);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "editElement") != null && !ShadowDialog.getLatestDialog().isShowing(), WAIT));
        StubServer.Request save = route.server.lastRequest("app_admin", "editElement");
        assertEquals("32", save.param("md_row_id"));
        assertEquals("https://www.youtube.com/watch?v=bakery-tour", route.server.records("user_api", "getLevel").stream()
                .filter(r -> "32".equals(r.get("md_row_id"))).findFirst().get().get("md_info"));

        // a video added in the Composer: its link gets the stand-in's thumbnail, which the new element shows
        app.onBackPressed();
        app.onBackPressed();
        assertTrue(route.until(() -> Route.shown(app.findViewById(R.id.editAboutAs)), WAIT));
        route.tap(app, R.id.editAboutAs);
        com.lormeDex.Composer composer = (com.lormeDex.Composer) route.next(WAIT);
        assertTrue(route.until(() -> composer.findViewById(R.id.tourWrapper).isShown() && !composer.findViewById(R.id.loadingWrapper).isShown(), WAIT));
        route.tap(composer, R.id.btnCloseLegend);
        route.tap(composer, R.id.fab);
        route.until(() -> false, Duration.ofSeconds(1));
        route.tap(composer, R.id.videoElementAdd);
        route.until(() -> false, Duration.ofSeconds(1));
        // a link that is no video's: refused, the form stays open and no element is added
        int elements = ((ViewGroup) composer.findViewById(R.id.container)).getChildCount();
        ((TextView) composer.findViewById(R.id.elementsWrapper).findViewWithTag("md_info")).setText("https://example.com/croissant-morning");
        route.tap(composer, R.id.btnOkPopUp);
        route.until(() -> false, Duration.ofSeconds(1));
        assertTrue(Route.shown(composer.findViewById(R.id.btnOkPopUp)) && ((ViewGroup) composer.findViewById(R.id.container)).getChildCount() == elements);
        ((TextView) composer.findViewById(R.id.elementsWrapper).findViewWithTag("md_info")).setText("https://youtu.be/croissant-morning");
        route.tap(composer, R.id.btnOkPopUp);
        android.widget.ImageView thumb = composer.findViewById(R.id.thumbImg);
        assertTrue(route.until(() -> thumb.getDrawable() != null && route.server.lastRequest("files", "video.png") != null, WAIT));
        assertEquals("https://youtu.be/croissant-morning", route.server.lastRequest("app_admin", "getVideoThumbnail").param("url"));

        // saved, and the page opened again: the video stands where it was put, after the picture, with its picture
        route.tap(composer, R.id.btn_save_form);
        assertTrue(route.until(() -> composer.isFinishing() && Route.shown(app.findViewById(R.id.editAboutAs)), WAIT));
        route.tap(app, R.id.editAboutAs);
        com.lormeDex.Composer again = (com.lormeDex.Composer) route.next(WAIT);
        android.view.ViewGroup rows = again.findViewById(R.id.container);
        assertTrue(route.until(() -> rows.getChildCount() == 5 && !again.findViewById(R.id.loadingWrapper).isShown(), WAIT));
        android.widget.ImageView saved = rows.getChildAt(2).findViewById(R.id.thumbImg);
        assertNotNull(saved);
        assertTrue(route.until(() -> saved.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) saved.getDrawable()).getBitmap().getWidth() == 48, WAIT));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(shadows = RealMediaImages.class)
    public void galleryPhotosFromTheCamera() throws Exception {
        MyApp app = editTheBakery();
        route.tap(app, R.id.editModule4);
        assertTrue(route.until(() -> Route.texts(app).contains("Our breads"), WAIT));
        route.tap(app.findViewById(R.id.listBtnList), "Our breads");
        java.util.function.Supplier<RecyclerView> shown = () -> ((DragListView) app.findViewById(R.id.listBtnList)).getRecyclerView();
        assertTrue(route.until(() -> "41".equals(route.server.lastRequest("app_admin", "getBizLevels").param("parentId")) && shown.get().getChildCount() == 2, WAIT));

        // the device's camera and document picker; the camera, its permissions granted, takes a photo into the file the app named
        for (String[] picker : new String[][] {{android.provider.MediaStore.ACTION_IMAGE_CAPTURE, "com.android.camera", "Camera"},
                {android.content.Intent.ACTION_GET_CONTENT, "com.android.documentsui", "DocumentsActivity"}}) {
            android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = picker[1];
            info.activityInfo.name = picker[1] + "." + picker[2];
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(picker[0]), info);
        }
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        org.robolectric.Robolectric.buildContentProvider(MediaStoreScan.class).create(android.provider.MediaStore.AUTHORITY);
        route.tap(app, R.id.adminCamera);
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.intent.getAction());
        java.io.File photo = new java.io.File(app.getExternalCacheDir(), "pickImageResult.png");
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFF2E7D32);
        shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(photo));
        shadowOf(app).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE));

        // uploaded to the storage, added to the album as an element, and shown
        assertTrue(route.until(() -> shown.get().getChildCount() == 3, Duration.ofSeconds(40)));
        String name = route.server.lastRequest("upload/storage/v1/b/paptap", "o").param("name");
        assertTrue(name.matches("4101/\\d+_[0-9a-f-]+\\.png"));
        StubServer.Request element = route.server.lastRequest("app_admin", "editElement");
        assertEquals("41", element.param("md_parent"));
        assertEquals(app.getString(R.string.storage_url) + "paptap/" + name, element.param("md_icon"));
        assertTrue(route.server.records("user_api", "getLevel").stream().anyMatch(r -> (app.getString(R.string.storage_url) + "paptap/" + name).equals(r.get("md_icon"))));
        // read back from the storage, the photo is drawn in its own colour in the album
        assertTrue(route.until(() -> shows(shown.get(), R.id.levelIcon, 0xFF2E7D32), WAIT));
        // back on the albums list, Our breads counts the photo added
        app.onBackPressed();
        assertTrue(route.until(() -> Route.find(app.findViewById(R.id.listBtnList), "(3 " + app.getString(R.string.photos) + ")") != null, WAIT));
        route.tap(app.findViewById(R.id.listBtnList), "Our breads");
        assertTrue(route.until(() -> shown.get().getChildCount() == 3, WAIT));

        // two photos chosen (a long press, then a tap) and deleted, confirmed: they leave the album and the stand-in's data
        longPress(shown.get().getChildAt(0).findViewById(R.id.contentWrapper));
        route.tap(shown.get().getChildAt(2).findViewById(R.id.contentWrapper));
        route.tap(app, R.id.adminAction);
        route.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertTrue(route.until(() -> shown.get().getChildCount() == 1 && !ShadowDialog.getLatestDialog().isShowing(), WAIT));
        assertTrue(route.server.lastRequest("app_admin", "deleteMultiElement").param("rowids").matches("42,\\d+"));
        assertEquals(Arrays.asList("43"), route.server.records("user_api", "getLevel").stream().filter(r -> "41".equals(r.get("md_parent"))).map(r -> r.get("md_row_id")).collect(java.util.stream.Collectors.toList()));

        // an album with no photos says so
        app.onBackPressed();
        assertTrue(route.until(() -> Route.find(app.findViewById(R.id.listBtnList), "Cakes") != null, WAIT));
        // Our breads counts the one photo it kept
        assertTrue(route.until(() -> Route.find(app.findViewById(R.id.listBtnList), "(1 " + app.getString(R.string.photos) + ")") != null, WAIT));
        // its last photo deleted by itself, from the photo's menu: Our breads counts none
        route.tap(app.findViewById(R.id.listBtnList), "Our breads");
        assertTrue(route.until(() -> shown.get().getChildCount() == 1, WAIT));
        route.tap(shown.get().getChildAt(0).findViewById(R.id.textViewOptions));
        BuilderJobsTest.popupItem(route, app.getString(R.string.meldeto_menu_delete));
        route.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertTrue(route.until(() -> shown.get().getChildCount() == 0 && "43".equals(route.server.lastRequest("app_admin", "deleteElement").param("rowid")), WAIT));
        app.onBackPressed();
        assertTrue(route.until(() -> shown.get().getChildCount() > 0 && Route.find(shown.get().getChildAt(0), "Our breads") != null
                && Route.find(shown.get().getChildAt(0), "(0 " + app.getString(R.string.photos) + ")") != null, WAIT));
        route.tap(app.findViewById(R.id.listBtnList), "Cakes");
        assertTrue(route.until(() -> Route.find(app.findViewById(R.id.fragmentContainer), app.getString(R.string.menu_label_267)) != null, WAIT));
    }

    /**
     * The device's media store as the platform asks it when an app that targets SDK 28 hands a file's
     * address to another app (the camera's output): the scanned file gets a content address.
     */
    public static class MediaStoreScan extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(android.content.Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(android.net.Uri uri) { return "image/png"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(shadows = RealRevealAnimator.class)
    public void theComposersAboutUsElements() throws Exception {
        MyApp app = editTheBakery();
        route.tap(app, R.id.editAboutAs);
        com.lormeDex.Composer composer = (com.lormeDex.Composer) route.next(WAIT);
        assertEquals("1", route.server.lastRequest("app_admin", "getBizLevels").param("modId"));
        // once loaded, the legend shown the first time is closed; the add button's panel adds a paragraph, filled in its popup
        assertTrue(route.until(() -> composer.findViewById(R.id.tourWrapper).isShown() && !composer.findViewById(R.id.loadingWrapper).isShown(), WAIT));
        route.tap(composer, R.id.btnCloseLegend);
        assertTrue(composer.findViewById(R.id.fab).isShown());
        route.tap(composer, R.id.fab);
        route.until(() -> false, Duration.ofSeconds(1));
        route.tap(composer, R.id.paragraphElement);
        route.until(() -> false, Duration.ofSeconds(1));
        View popup = composer.findViewById(R.id.elementsWrapper);
        ((TextView) popup.findViewWithTag("md_desc")).setText("Our story");
        ((TextView) popup.findViewWithTag("md_info")).setText("A family bakery since 1998.");
        route.tap(composer, R.id.btnOkPopUp);
        route.until(() -> false, Duration.ofSeconds(1));
        assertTrue(Route.texts(composer).containsAll(Arrays.asList("Our story", "A family bakery since 1998.")));
        // a picture: one of the device's pictures chosen and cropped, uploaded to the storage
        addPicture(composer);
        assertTrue(route.until(() -> route.server.requests().stream().filter(r -> r.page.startsWith("upload/storage/v1/b/app-media")).count() == 4, WAIT));
        route.tap(composer, R.id.btnOkPopUp);
        route.until(() -> false, Duration.ofSeconds(1));
        // a PDF: a file of the device's chosen, uploaded to the storage; the element keeps its address
        route.tap(composer, R.id.fab);
        route.until(() -> false, Duration.ofSeconds(1));
        route.tap(composer, R.id.pdfElement);
        route.until(() -> false, Duration.ofSeconds(1));
        ((TextView) composer.findViewById(R.id.elementsWrapper).findViewWithTag("md_head")).setText("Our menu");
        route.tap(composer.findViewById(R.id.elementsWrapper).findViewWithTag("md_pdf"));
        java.io.File pdf = new java.io.File(composer.getCacheDir(), "breads.pdf");
        java.nio.file.Files.write(pdf.toPath(), "%PDF-1.4 breads".getBytes());
        shadowOf(composer).receiveResult(shadowOf(composer).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(pdf)));
        String address = app.getString(R.string.storage_url) + "app-media/4101/original/breads.pdf";
        assertTrue(route.until(() -> route.server.lastRequest("upload/storage/v1/b/app-media", "o").param("name").endsWith("breads.pdf"), WAIT));
        route.tap(composer, R.id.btnOkPopUp);
        route.until(() -> false, Duration.ofSeconds(1));
        // an audio and a location, each with its title
        addElement(composer, R.id.audioElement, "md_desc", "Morning radio spot", "md_info", "https://radio.example/morning.mp3");
        addElement(composer, R.id.locationElement, "md_desc", "Find us", "md_country", "USA", "md_info1", "Baker Street", "md_info3", "12",
                "md_info4", "Springfield", "md_info5", "12345");
        // a phone and a link: each shows its value right after OK, as the location its address
        addElement(composer, R.id.phoneElement, "md_desc", "Call us", "md_info", "+15550199");
        addElement(composer, R.id.linkElement, "md_desc", "Order online", "md_info", "https://bakery.example/order");
        assertTrue(Route.texts(composer).containsAll(Arrays.asList("Morning radio spot", "Find us", "USA, Baker Street, 12 Springfield, 12345",
                "+15550199", "https://bakery.example/order")));
        // the save sends the page's elements in order, the stand-in keeps them, and the composer closes
        route.tap(composer, R.id.btn_save_form);
        assertTrue(route.until(() -> route.server.lastRequest("app_admin", "saveBizLevels") != null, WAIT));
        StubServer.Request save = route.server.lastRequest("app_admin", "saveBizLevels");
        assertEquals("1", save.param("mod_id"));
        assertEquals("0", save.param("parent"));
        assertTrue(route.server.records("user_api", "getLevel").stream().anyMatch(r -> "4101".equals(r.get("md_biz_id")) && "1".equals(r.get("md_mod_id"))
                && "Paragraph".equals(r.get("md_type")) && "A family bakery since 1998.".equals(r.get("md_info"))));
        assertTrue(route.finish(WAIT) instanceof MyApp);
        // the picture is read back from the storage and drawn in its own colour: on the business app's About us (MyApp's preview)
        shadowOf(app).clickMenuItem(R.id.adminPreview);
        android.app.Activity preview = route.next(WAIT);
        route.tap(preview.findViewById(R.id.menuLayout), "About us");
        assertTrue(route.until(() -> shows(preview.getWindow().getDecorView(), R.id.imageFile, 0xFF6A1B9A), WAIT));
        // the PDF's Open downloads the file uploaded (Downloads lie under external storage, as on a device)
        assertTrue(route.server.records("user_api", "getLevel").stream().anyMatch(r -> "PDF".equals(r.get("md_type")) && address.equals(((Map<?, ?>) r.get("biz_level_img")).get("1"))));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory(null).toPath());
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        route.tap((View) Route.find(preview.getWindow().getDecorView(), "Our menu").getParent(), "Open");
        java.io.File downloaded = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "breads.pdf");
        assertTrue(route.until(() -> downloaded.length() == pdf.length(), WAIT));
        assertEquals("%PDF-1.4 breads", new String(java.nio.file.Files.readAllBytes(downloaded.toPath())));
        // the download ends with its progress closed: until then the page under it takes no tap
        assertTrue(route.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), WAIT));
        route.tap(preview, R.id.backToAdminLayout);
        route.finish(WAIT);
        // and in the Composer opened again, which shows the other elements saved, and the location's form its address
        route.tap(app, R.id.editAboutAs);
        com.lormeDex.Composer again = (com.lormeDex.Composer) route.next(WAIT);
        assertTrue(route.until(() -> shows(again.findViewById(R.id.container), R.id.imageFile, 0xFF6A1B9A), WAIT));
        assertTrue(route.until(() -> !again.findViewById(R.id.loadingWrapper).isShown()
                && Route.texts(again).containsAll(Arrays.asList("Morning radio spot", "Find us", "USA, Baker Street, 12 Springfield, 12345")), WAIT));
        route.tap(again, "Find us");
        assertEquals("Baker Street", ((TextView) again.findViewById(R.id.elementsWrapper).findViewWithTag("md_info1")).getText().toString());
        route.tap(again, R.id.btnOkPopUp);
        route.until(() -> false, Duration.ofSeconds(1));
        // a picture whose upload can't reach the storage: the Composer says so and stays
        route.server.stop();
        addPicture(again);
        assertTrue(route.until(() -> again.getString(R.string.comunication_error).equals(Route.toast()), WAIT));
        assertFalse(again.isFinishing());
    }

    /** Composer > + > Image > its picture field: a picture of the device's (one colour, 0xFF6A1B9A) chosen and cropped. */
    private void addPicture(com.lormeDex.Composer composer) throws Exception {
        assertTrue(route.until(() -> Route.shown(composer.findViewById(R.id.fab)), WAIT));
        route.tap(composer, R.id.fab);
        route.until(() -> false, Duration.ofSeconds(1));
        route.tap(composer, R.id.imageElement);
        route.until(() -> false, Duration.ofSeconds(1));
        route.tap(composer.findViewById(R.id.elementsWrapper).findViewWithTag("md_pic"));
        java.io.File picture = new java.io.File(composer.getCacheDir(), "shop.png");
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFF6A1B9A);
        shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
        shadowOf(composer).receiveResult(shadowOf(composer).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        route.next(WAIT);
        route.finish(WAIT);
    }

    /** Whether an image view of that id under the view shows a picture of that colour (at the picture's middle). */
    static boolean shows(View view, int id, int colour) {
        if (view.getId() == id && ((android.widget.ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
            android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) view).getDrawable()).getBitmap();
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == colour;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), id, colour)) {
                return true;
            }
        }
        return false;
    }

    /** Adds an element from the add button's panel, fills its popup's fields (tag, text, ...) and taps OK. */
    private void addElement(com.lormeDex.Composer composer, int button, String... fields) throws Exception {
        route.tap(composer, R.id.fab);
        route.until(() -> false, Duration.ofSeconds(1));
        route.tap(composer, button);
        route.until(() -> false, Duration.ofSeconds(1));
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) composer.findViewById(R.id.elementsWrapper).findViewWithTag(fields[i])).setText(fields[i + 1]);
        }
        route.tap(composer, R.id.btnOkPopUp);
        route.until(() -> false, Duration.ofSeconds(1));
    }
}
