/*
 * Stand-in for MPAndroidChart's PieDataSet, which the registries don't serve: the entries of a pie
 * with their colours, slice space and selection shift, which the PieChart stand-in draws with.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<PieEntry> entries;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public List<PieEntry> getEntries() { return entries; }

    public void setColors(List<Integer> colors) { this.colors = colors; }

    public List<Integer> getColors() { return colors; }

    /** In degrees here. */
    public void setSliceSpace(float space) { sliceSpace = space; }

    public float getSliceSpace() { return sliceSpace; }

    /** In dp: the room left around the pie. */
    public void setSelectionShift(float shift) { selectionShift = shift; }

    public float getSelectionShift() { return selectionShift; }

    /** Icons are not drawn here. */
    public void setDrawIcons(boolean draw) {}

    public void setIconsOffset(MPPointF offset) {}
}
