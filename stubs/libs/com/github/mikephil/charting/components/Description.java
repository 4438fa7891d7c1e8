// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which cannot be had here.
package com.github.mikephil.charting.components;

/** The chart's description text switch. The stand-in charts draw no description text. */
public class Description {
    boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
