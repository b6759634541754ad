/*
 * Stand-in for MPAndroidChart's PieEntry, which the registries don't serve: one slice's
 * value and label (the data is not kept).
 */
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float value;
    private final String label;

    public PieEntry(float value, String label, Object data) {
        this.value = value;
        this.label = label;
    }

    public float getValue() { return value; }

    public String getLabel() { return label; }
}
