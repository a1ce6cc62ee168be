// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components; the library
// is served only from JitPack): the chart's caption, which the app only switches off.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
