package start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.animation.RenderNodeAnimator;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test environment only. With native graphics a RenderNodeAnimator (a circular reveal) is started on the
 * render thread, which Robolectric does not run, so it never ends and its end listener (that hides the
 * view it reveals away) is never called. This shadow ends it after its duration, as a device's render thread does.
 */
@Implements(value = RenderNodeAnimator.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class RealRevealAnimator {
    @RealObject
    private RenderNodeAnimator animator;

    @Implementation
    protected void doStart() {
        reflector(Original.class, animator).doStart();
        new Handler(Looper.getMainLooper()).postDelayed(() -> reflector(Original.class, animator).onFinished(), animator.getTotalDuration());
    }

    @ForType(RenderNodeAnimator.class)
    interface Original {
        @Direct
        void doStart();

        void onFinished();
    }
}
