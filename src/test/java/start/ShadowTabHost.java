package start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test environment only. Robolectric's own TabHost shadow keeps tabs in a list of its own and has no
 * TabWidget outside a TabActivity, and its TabSpec keeps the indicator to itself, so a TabHost in a layout (tabs, tabcontent, setup()) loses its tab
 * views. This shadow implements nothing: the framework's TabHost runs, as on a device.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {

    /** The framework's TabSpec, for the same reason. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowTabSpec {
    }
}
