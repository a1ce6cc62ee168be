package start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test environment only. Robolectric's default TabHost shadow adds each tab's indicator to the
 * TabHost itself instead of its TabWidget, and switches tabs without the TabHost's own code, so
 * tab bars lie on top of each other and a FragmentTabHost never changes its fragment. These
 * shadows replace it and its TabSpec's with none of their own behaviour: TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
