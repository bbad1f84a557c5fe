// Stand-in for the MPAndroidChart 3.0.x class of this name, written for this project.
package com.github.mikephil.charting.data;

public class PieData {
    private PieDataSet dataSet;
    private float valueTextSize;
    private int valueTextColor;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
