// Stand-in for MPAndroidChart's IBarDataSet (com.github.mikephil.charting.interfaces.datasets; the
// library is served only from JitPack).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {

    List<BarEntry> getEntries();

    String getLabel();

    /** The colour of the entry at this index (the colours repeat). */
    int getColor(int index);

    boolean isDrawValuesEnabled();
}
