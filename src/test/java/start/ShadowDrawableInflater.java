package start;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;
import android.view.InflateException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test environment only. A Resources made with the public (AssetManager, DisplayMetrics, Configuration)
 * constructor, as com.global.ThemedResources is, loads drawable classes through the system class loader.
 * On a device that loader holds the framework; under Robolectric it holds a second, uninstrumented copy
 * of android-all, so framework drawables named by class (a ProgressBar's progress_medium_material) fail
 * to cast. This loads them from the framework the app runs on, as a device does.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {

    @Implementation
    protected Drawable inflateFromClass(String className) {
        try {
            return Class.forName(className, true, DrawableInflater.class.getClassLoader())
                    .asSubclass(Drawable.class).getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            InflateException error = new InflateException("Class is not a Drawable " + className);
            error.initCause(e);
            throw error;
        }
    }
}
