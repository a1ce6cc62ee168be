// Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting.data; the library is served
// only from JitPack): one bar, at category x with value y.
package com.github.mikephil.charting.data;

public class BarEntry {

    private final float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
