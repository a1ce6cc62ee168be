// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components; the library is
// served only from JitPack): the category axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
