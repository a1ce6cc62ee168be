// Stand-in for the Amazon Maps API v2 UiSettings (com.amazon.geo.mapsv2), a jar from Amazon's
// developer portal that no registry serves: the wrapper of a map engine's UI settings.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.internal.IUiSettingsDelegate;

public final class UiSettings {

    private final IUiSettingsDelegate delegate;

    UiSettings(IUiSettingsDelegate delegate) {
        this.delegate = delegate;
    }
}
