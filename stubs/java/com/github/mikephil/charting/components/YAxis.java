// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components; the library is
// served only from JitPack): a value axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
