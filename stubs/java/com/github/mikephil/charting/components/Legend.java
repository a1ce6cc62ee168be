// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components; the library is
// served only from JitPack): the names and colours of the data sets.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
