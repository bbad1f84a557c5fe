// Stand-in for the MPAndroidChart 3.0.x class of this name, written for this project.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
