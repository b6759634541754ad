/*
 * Stand-in for MPAndroidChart's Description (the chart's description label), which the registries
 * don't serve. The PieChart stand-in draws no description; the result pages only switch it off.
 */
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {}
}
