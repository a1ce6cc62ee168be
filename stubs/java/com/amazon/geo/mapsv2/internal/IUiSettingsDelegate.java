// Stand-in for the Amazon Maps API v2 IUiSettingsDelegate (com.amazon.geo.mapsv2.internal), a jar from
// Amazon's developer portal that no registry serves: a map engine's UI settings.
package com.amazon.geo.mapsv2.internal;

public interface IUiSettingsDelegate {
}
