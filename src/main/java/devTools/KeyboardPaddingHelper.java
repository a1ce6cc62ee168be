package devTools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps a view's content above the soft keyboard in full-screen windows, where the window does not
 * resize: while the keyboard is open the view gets a bottom padding of the keyboard's height.
 * The listener is kept per view, so any helper made for the same view can detach it.
 */
public class KeyboardPaddingHelper {
    private static final Map<View, ViewTreeObserver.OnGlobalLayoutListener> LISTENERS = new WeakHashMap<View, ViewTreeObserver.OnGlobalLayoutListener>();

    private final Activity activity;
    private final View contentView;

    public KeyboardPaddingHelper(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
    }

    public void attach() {
        detach();
        ViewTreeObserver.OnGlobalLayoutListener listener = newListener(new WeakReference<Activity>(activity), new WeakReference<View>(contentView));
        LISTENERS.put(contentView, listener);
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    private static ViewTreeObserver.OnGlobalLayoutListener newListener(final WeakReference<Activity> activityRef, final WeakReference<View> viewRef) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Activity activity = activityRef.get();
                View contentView = viewRef.get();
                if (activity == null || contentView == null) {
                    return;
                }
                Rect visible = new Rect();
                View decorView = activity.getWindow().getDecorView();
                decorView.getWindowVisibleDisplayFrame(visible);
                int keyboardHeight = decorView.getRootView().getHeight() - visible.bottom;
                int padding = keyboardHeight > 0 ? keyboardHeight : 0;
                if (contentView.getPaddingBottom() != padding) {
                    contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), padding);
                }
            }
        };
    }

    public void detach() {
        ViewTreeObserver.OnGlobalLayoutListener listener = LISTENERS.remove(contentView);
        if (listener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), 0);
    }

    public void enable() {
        attach();
    }

    public void disable() {
        detach();
    }
}
