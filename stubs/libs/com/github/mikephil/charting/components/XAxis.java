// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which cannot be had here.
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels are drawn below the bars. */
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    XAxisPosition position = XAxisPosition.BOTTOM;

    /**
     * The position is only stored, so labels always go below. MPAndroidChart's XAxis defaults to
     * TOP and draws where this says.
     */
    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
