package start;

import android.view.ViewConfiguration;

import org.robolectric.annotation.Implements;

/**
 * Test environment only. Robolectric's default ViewConfiguration shadow gives the touch slops of the first Android
 * versions (16 px, paging 32 px at mdpi) where a device reads its framework's config (8dp, paging 16dp), so a pager
 * held after a drag of 70% of its width stays on its page. This shadow has none of its own behaviour: the
 * configuration is read as on a device.
 */
@Implements(ViewConfiguration.class)
public class RealViewConfiguration {
}
