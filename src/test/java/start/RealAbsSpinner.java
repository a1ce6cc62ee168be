package start;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Test environment only. Robolectric's default AbsSpinner shadow calls the selection listener at once on
 * setSelection(int), with no selected view, where a device lays the spinner out first and reports the view
 * chosen. This shadow has none of its own behaviour: the spinner runs as on a device.
 */
@Implements(AbsSpinner.class)
public class RealAbsSpinner extends ShadowAdapterView {
}
