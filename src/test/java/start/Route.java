package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.paptap.pt318311.R;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.Json;
import stubs.StubServer;

/**
 * The app's start as a device runs it, for the launcher (Start) and the face tests: the face is set
 * in the application's meta-data as a build would set it, the server stand-in runs on its data set,
 * the manifest's launcher activity is started, and every activity the app starts is built in turn
 * while the main looper and its clock run on by the app's delays.
 */
final class Route {
    /** Main-looper time that passes per step, and the real time given to the app's threads. */
    private static final Duration STEP = Duration.ofMillis(100);
    private static final long STEP_REAL_MS = 20;

    final int userId;
    final int pack;
    final StubServer server;
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** Activities outside the app that it asked for. */
    final List<Intent> outside = new ArrayList<>();
    private final Application app;
    /** The threads alive before the app started: stop() gives the others time to end. */
    private final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());

    /**
     * face: "market" (user_id 0), "builder" (user_id 2), "pack" or "pack:ID" (pack ID, default 1),
     * or a business's id (user_id ID).
     */
    Route(String face) throws Exception {
        if (face.equals("market")) {
            userId = 0;
            pack = 0;
        } else if (face.equals("builder")) {
            userId = 2;
            pack = 0;
        } else if (face.startsWith("pack")) {
            userId = 0;
            pack = face.contains(":") ? Integer.parseInt(face.substring(face.indexOf(':') + 1)) : 1;
        } else {
            userId = Integer.parseInt(face);
            pack = 0;
        }
        app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putInt("user_id", userId);
        info.metaData.putInt("pack", pack);
        // a device has an id; Robolectric's has none until one is set
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a11c0ffee4101");
        // and the sticky battery broadcast, which the analytics SDK reads on every resume
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

        // the animations an earlier test left running lost their frames with its looper, and the animation library
        // posts no frames while it holds any: each test starts with none
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        // the file provider keeps the folders of the first test that shared a file (its external storage): each test starts with none
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        // each test has its own server on the same port: no connection of an earlier one is reused
        System.setProperty("http.keepAlive", "false");
        String domain = app.getString(R.string.paptap_domain);
        server = StubServer.start(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)), null);
    }

    /** Starts the manifest's launcher activity. */
    Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    Activity current() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** Runs the app one step: its threads get a moment, then the main looper runs on by STEP. */
    void step() throws InterruptedException {
        Thread.sleep(STEP_REAL_MS);
        shadowOf(Looper.getMainLooper()).idleFor(STEP);
    }

    /**
     * Runs the app until it starts another activity, which is then built and returned; null when
     * none is started within the time.
     */
    Activity next(Duration within) throws Exception {
        long end = System.currentTimeMillis() + within.toMillis();
        while (System.currentTimeMillis() < end) {
            step();
            if (started()) {
                return openNext();
            }
        }
        return null;
    }

    /**
     * Runs the app until it starts another activity (true; openNext builds it) or until the top
     * activity's texts stay the same for the quiet time (false).
     */
    boolean awaitNext(Duration quiet, Duration within) throws InterruptedException {
        long end = System.currentTimeMillis() + within.toMillis();
        List<String> last = texts(current());
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - since < quiet.toMillis()) {
            step();
            if (started()) {
                return true;
            }
            List<String> now = texts(current());
            if (!now.equals(last)) {
                last = now;
                since = System.currentTimeMillis();
            }
        }
        return false;
    }

    /**
     * Whether the app started one of its activities; an activity outside the app (a share sheet,
     * a browser, the dialer) is noted in outside and not followed.
     */
    private boolean started() {
        Intent intent;
        while ((intent = shadowOf(app).peekNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                return true;
            }
            outside.add(shadowOf(app).getNextStartedActivity());
        }
        return false;
    }

    /** Builds the activity the app started last. */
    Activity openNext() throws Exception {
        return open(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The top activity has finished: it goes (with any finished under it), and the one under them
     * comes back, with the top's result when it set one.
     */
    Activity back() {
        ActivityController<? extends Activity> top = screens.remove(screens.size() - 1);
        top.pause().stop().destroy();
        while (screens.get(screens.size() - 1).get().isFinishing()) {
            ActivityController<? extends Activity> gone = screens.remove(screens.size() - 1);
            if (!gone.get().isDestroyed()) {
                gone.destroy();
            }
        }
        ActivityController<? extends Activity> under = screens.get(screens.size() - 1);
        org.robolectric.shadows.ShadowActivity result = shadowOf(top.get());
        if (result.getResultCode() != Activity.RESULT_CANCELED) {
            shadowOf(under.get()).receiveResult(top.get().getIntent(), result.getResultCode(), result.getResultIntent());
        }
        return under.restart().resume().get();
    }

    /** Follows the app's own route until an activity of the given class is on top. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T followTo(Class<T> screen, Duration within) throws Exception {
        long end = System.currentTimeMillis() + within.toMillis();
        while (!screen.isInstance(current())) {
            long left = end - System.currentTimeMillis();
            if (left <= 0 || next(Duration.ofMillis(left)) == null) {
                throw new AssertionError("the app did not reach " + screen.getSimpleName() + "; screens: " + names()
                        + "; texts of the last: " + texts(current()));
            }
        }
        return (T) current();
    }

    /**
     * The builder face's log-in: from the start, AdminPreview's log-in panel is opened and filled
     * and sent; returns the app list it opens.
     */
    com.lormeDex.MyAppsList logIn(String email, String password) throws Exception {
        if (current() == null) {
            launch();
        }
        com.lormeDex.AdminPreview preview = followTo(com.lormeDex.AdminPreview.class, Duration.ofSeconds(30));
        if (!until(() -> preview.findViewById(R.id.loginButton) != null, Duration.ofSeconds(20))) {
            throw new AssertionError("no log-in on " + texts(preview));
        }
        tap(preview, R.id.loginButton);
        ((TextView) preview.findViewById(R.id.emailText)).setText(email);
        ((TextView) preview.findViewById(R.id.passwordText)).setText(password);
        tap(preview, R.id.loginAppButton);
        return followTo(com.lormeDex.MyAppsList.class, Duration.ofSeconds(20));
    }

    /** Taps the app of that name in MyAppsList's grid; returns MyApp once its first screen is shown. */
    com.lormeDex.MyApp openApp(String name) throws Exception {
        step();
        android.support.v7.widget.RecyclerView grid = current().findViewById(R.id.appsList);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.appNameText)).getText().toString())) {
                tap(cell);
                com.lormeDex.MyApp app = followTo(com.lormeDex.MyApp.class, Duration.ofSeconds(20));
                until(() -> app.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null, Duration.ofSeconds(20));
                return app;
            }
        }
        throw new AssertionError("no app " + name + " in " + texts(current()));
    }

    /**
     * Runs the app until the top activity finishes; as on a device, the activity below restarts,
     * receives its result and resumes, and is returned.
     */
    Activity finish(Duration within) throws Exception {
        Activity top = current();
        if (!until(top::isFinishing, within)) {
            throw new AssertionError(top.getClass().getSimpleName() + " did not finish: " + texts(top));
        }
        ActivityController<? extends Activity> closed = screens.remove(screens.size() - 1);
        while (current().isFinishing()) {
            screens.remove(screens.size() - 1);
        }
        ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
        closed.pause();
        below.restart();
        shadowOf(below.get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        below.resume();
        closed.stop().destroy();
        step();
        return below.get();
    }

    /** Runs the app until the condition holds; false when the time ran out first. */
    boolean until(BooleanSupplier condition, Duration within) throws InterruptedException {
        long end = System.currentTimeMillis() + within.toMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> previous = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        controller.setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        return controller.get();
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : screens) {
            names.add(screen.get().getClass().getSimpleName());
        }
        return names;
    }

    /**
     * The texts of the activity's visible TextViews (and Buttons, and the hints of empty fields),
     * in view-tree order.
     */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        if (activity != null && activity.getWindow() != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = shown((TextView) view);
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The text a TextView shows: its text, or its hint while it has none. */
    private static CharSequence shown(TextView view) {
        return view.getText() == null || view.getText().length() == 0 ? view.getHint() : view.getText();
    }

    /**
     * Draws the activity's view tree into a PNG: each visible, not fully transparent view's ColorDrawable background,
     * ImageViews that have a drawable and bitmap backgrounds (images the code paints) as grey boxes, Buttons framed, the text of TextViews and Buttons (an empty field's
     * hint) in their colour and size.
     */
    static void writePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        draw(root, 0, 0, g);
        g.dispose();
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    private static void draw(View view, int x, int y, Graphics2D g) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() <= 0 || view.getHeight() <= 0 || view.getAlpha() <= 0) {
            return;
        }
        int w = view.getWidth();
        int h = view.getHeight();
        Shape clip = g.getClip();
        g.clipRect(x, y, w, h);
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            g.setColor(color(((ColorDrawable) background).getColor()));
            g.fillRect(x, y, w, h);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null || background instanceof android.graphics.drawable.BitmapDrawable) {
            g.setColor(new Color(0xBDBDBD));
            g.fillRect(x, y, w, h);
        }
        if (view instanceof Button && !(background instanceof ColorDrawable)) {
            g.setColor(new Color(0x9E9E9E));
            g.drawRect(x, y, w - 1, h - 1);
        }
        if (view instanceof TextView) {
            // not clipped sideways: without native graphics a TextView is measured narrower than its text;
            // clipped above and below by its parents (text scrolled out of a list is not drawn over the views around it)
            g.setClip(clip == null ? null : new java.awt.Rectangle(0, clip.getBounds().y, Integer.MAX_VALUE / 2, clip.getBounds().height));
            drawText((TextView) view, x, y, w, h, g);
            g.setClip(clip);
            g.clipRect(x, y, w, h);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                draw(child, x + child.getLeft() - view.getScrollX() + Math.round(child.getTranslationX()),
                        y + child.getTop() - view.getScrollY() + Math.round(child.getTranslationY()), g);
            }
        }
        g.setClip(clip);
    }

    private static void drawText(TextView view, int x, int y, int w, int h, Graphics2D g) {
        CharSequence text = shown(view);
        if (text == null || text.length() == 0) {
            return;
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(1, Math.round(view.getTextSize()))));
        g.setColor(color(text == view.getText() ? view.getCurrentTextColor() : view.getCurrentHintTextColor()));
        String[] lines = text.toString().split("\n");
        int lineHeight = g.getFontMetrics().getHeight();
        int left = x + view.getPaddingLeft();
        int right = x + w - view.getPaddingRight();
        int top = y + view.getPaddingTop();
        int boxHeight = h - view.getPaddingTop() - view.getPaddingBottom();
        int gravity = view.getGravity();
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            top += (boxHeight - lineHeight * lines.length) / 2;
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            top += boxHeight - lineHeight * lines.length;
        }
        // a box as wide as its text on a device (wrap_content, or inside such a parent) is measured narrower here:
        // its text is placed as the box sits in its parent (centred, at the right end, or from its left); a box
        // of set width that shows one line shows its text from its start, cut or ellipsized at its end, as a device does
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        boolean wraps = wraps(view) || parent != null && wraps(parent);
        boolean cut = !wraps && view.getMaxLines() == 1;


        if (cut) {
            g.clipRect(x, y, w, h);
        }
        for (int i = 0; i < lines.length; i++) {
            int lineWidth = g.getFontMetrics().stringWidth(lines[i]);
            int lineX = left;
            if (cut && lineWidth > right - left) {
                while (view.getEllipsize() != null && lines[i].length() > 1 && g.getFontMetrics().stringWidth(lines[i] + "\u2026") > right - left) {
                    lines[i] = lines[i].substring(0, lines[i].length() - 1);
                }
                lines[i] = view.getEllipsize() != null ? lines[i] + "\u2026" : lines[i];
            } else if (wraps && parent != null && lineWidth > right - left) {
                if (Math.abs(view.getLeft() + view.getRight() - parent.getWidth()) <= 2) {
                    lineX = x + (w - lineWidth) / 2;
                } else if (view.getLeft() > parent.getWidth() / 2 && parent.getWidth() - parent.getPaddingRight() - view.getRight()
                        - (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin : 0) <= 2) {
                    lineX = right - lineWidth;
                }
            } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                lineX = left + (right - left - lineWidth) / 2;
            } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                lineX = right - lineWidth;
            }
            g.drawString(lines[i], Math.max(0, lineX), top + lineHeight * i + g.getFontMetrics().getAscent());
        }
    }

    private static boolean wraps(View view) {
        return view.getLayoutParams() != null && view.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private static Color color(int argb) {
        return new Color(argb, true);
    }

    /** The text of the latest toast the app showed (the texts of its own view), or null. */
    static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        List<String> texts = new ArrayList<>();
        collect(toast.getView(), texts);
        return String.join(" ", texts);
    }

    /** The contrast (1 to 21) of the text's colour on its box: the first opaque plain or shaped background of box and its parents. */
    static double contrast(TextView text, View box) {
        int back = 0;
        for (View v = box; back >>> 24 != 0xFF && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Drawable d = v.getBackground();
            back = d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : d instanceof android.graphics.drawable.GradientDrawable
                    && ((android.graphics.drawable.GradientDrawable) d).getColor() != null ? ((android.graphics.drawable.GradientDrawable) d).getColor().getDefaultColor() : 0;
        }
        return contrast(text.getCurrentTextColor(), back);
    }

    /** The contrast (1 to 21) of a colour on a ground colour. */
    static double contrast(int colour, int ground) {
        double a = android.graphics.Color.luminance(colour) + 0.05, b = android.graphics.Color.luminance(ground) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    /** The TextView under root that shows the text, shown as tap(View) needs it, or null. */
    static TextView find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim()) && shown(root)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with the id in the nearest of the view's containers that holds one (e.g. a card's button, from its text). */
    static <T extends View> T near(View view, int id) {
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /** Taps the text under root as a user does (see tap(View)). */
    void tap(View root, String text) throws InterruptedException {
        // an item that fades in is tapped once it shows
        until(() -> find(root, text) != null, Duration.ofSeconds(2));
        TextView view = find(root, text);
        if (view == null) {
            throw new AssertionError(text + " not on screen");
        }
        tap(view);
    }

    void tap(Activity activity, String text) throws InterruptedException {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view of that id in the activity (see tap(View)). */
    void tap(Activity activity, int id) throws InterruptedException {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError(activity.getResources().getResourceEntryName(id) + " not on " + activity.getClass().getSimpleName());
        }
        tap(view);
    }

    /**
     * Taps the view as a user does: it must be shown (visible up to its window, it and the views
     * around it with a width and a height); a scrolling parent is scrolled to it first; then a touch
     * at the centre of what its parents let be seen of it, down and up, goes through the window that
     * shows it (the activity's, a dialog's or a popup's), which hands it to whatever view a device
     * would; then the app runs one step.
     */
    void tap(View view) throws InterruptedException {
        if (!shown(view)) {
            throw new AssertionError(name(view) + " is not shown");
        }
        // a scroll that moves views by a new layout (a collapsing bar) is laid out before the touch, as between a device's frames
        if (view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true) && view.getRootView().isLayoutRequested()) {
            step();
        }
        Rect seen = seen(view);
        if (seen == null) {
            throw new AssertionError(name(view) + " is out of sight: its parents or the window leave none of it to touch");
        }
        touch(view.getRootView(), seen.exactCenterX(), seen.exactCenterY(), name(view));
        step();
    }

    /** Touches the shown view at the point x, y of its own, through its window; then the app runs one step. */
    void tap(View view, float x, float y) throws InterruptedException {
        if (!shown(view)) {
            throw new AssertionError(name(view) + " is not shown");
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + x, at[1] + y, name(view));
        step();
    }

    /**
     * A user's drag on the shown view, through its window: from its centre up by dy px in steps, held still
     * before the finger lifts (no fling); then the app runs one step.
     */
    void swipe(View view, int dy) throws InterruptedException {
        drag(view, 0, dy);
    }

    /**
     * A user's sideways drag on the shown view, through its window: left by dx px across its centre, held still before
     * the finger lifts; then the frames that let it settle (a pager on its page), as Robolectric draws none.
     */
    void swipeLeft(View view, int dx) throws InterruptedException {
        drag(view, dx, 0);
        settle(view);
    }

    /** As swipeLeft, up by dy px (down when negative): a vertical pager's drag, then the frames that let it settle. */
    void swipeUp(View view, int dy) throws InterruptedException {
        drag(view, 0, dy);
        settle(view);
    }

    /** The frames that let the view's scroll or settling animation end, as Robolectric draws none. */
    void settle(View view) throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            view.computeScroll();
            step();
        }
    }

    private void drag(View view, int dx, int dy) throws InterruptedException {
        if (!shown(view)) {
            throw new AssertionError(name(view) + " is not shown");
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f + dx / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 12; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + (i < 11 ? i * 10 : 300), action, x - dx * Math.min(i, 10) / 10f, y - dy * Math.min(i, 10) / 10f, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        step();
    }

    /** A touch, down and up, at the window's point x, y, dispatched by its root view as the window's input. */
    private static void touch(View root, float x, float y, String what) {
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        down.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        up.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        boolean taken = root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        if (!taken) {
            throw new AssertionError(what + " takes no tap: nothing at its place in the window took the touch");
        }
    }

    /** The upper view ends, in the window, where the lower one begins or above it. */
    static boolean above(View upper, View lower) {
        int[] top = new int[2], bottom = new int[2];
        upper.getLocationInWindow(top);
        lower.getLocationInWindow(bottom);
        return top[1] + upper.getHeight() <= bottom[1];
    }

    /** Whether the image views of these ids under root are shown (as shown(View) says) with an image to draw. */
    static boolean drawn(View root, int... ids) {
        for (int id : ids) {
            View icon = root.findViewById(id);
            if (!(icon instanceof ImageView) || !shown(icon) || ((ImageView) icon).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /** Whether a user sees the view: visible up to its window, it and every view around it with a size and not fully transparent. */
    static boolean shown(View view) {
        if (!view.isShown()) {
            return false;
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getWidth() <= 0 || v.getHeight() <= 0 || v.getAlpha() <= 0) {
                return false;
            }
        }
        return true;
    }

    /** The part of the view, in its window's coordinates, that its parents and the window leave in sight; null for none. */
    private static Rect seen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect seen = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        for (View v = view; v.getParent() instanceof View; ) {
            v = (View) v.getParent();
            v.getLocationInWindow(at);
            if (!seen.intersect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight())) {
                return null;
            }
        }
        return seen;
    }

    private static String name(View view) {
        String id = view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? "" : "#" + view.getResources().getResourceEntryName(view.getId()) + " ";
        return id + view.getClass().getSimpleName() + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "");
    }

    /** The data set's entry for page/action (as shipped, before any write), or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> data(String page, String action) throws IOException {
        Map<String, Object> pages;
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-server.json")) {
            pages = (Map<String, Object>) ((Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8))).get("pages");
        }
        Map<String, Object> actions = (Map<String, Object>) pages.get(page);
        return actions == null ? null : (Map<String, Object>) actions.get(action);
    }

    /** The requests the server had no data for: page/action pairs its data set lacks. */
    List<String> unanswered() throws IOException {
        List<String> missing = new ArrayList<>();
        for (StubServer.Request request : server.requests()) {
            String name = request.page + "/" + request.action;
            if (data(request.page, request.action) == null && !missing.contains(name)) {
                missing.add(name);
            }
        }
        return missing;
    }

    /**
     * Stops the server and gives the threads the app started a moment to end (the splash animation
     * never does): a worker still running would post its answer into the next test's main looper.
     */
    void stop() {
        server.stop();
        // the test's windows go with it: a late callback of its app would otherwise lay one out again in the next test
        for (ActivityController<? extends Activity> screen : screens) {
            Activity activity = screen.get();
            if (activity != null && activity.getWindow().peekDecorView() != null && activity.getWindow().getDecorView().isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
            }
        }
        long end = System.currentTimeMillis() + 3000;
        try {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && !thread.isDaemon()) {
                    thread.join(Math.max(1, end - System.currentTimeMillis()));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
