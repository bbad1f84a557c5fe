/*
 * Splits a flat list of landmarks into rows of a fixed width for a mosaic layout. Each row holds
 * an array of the requested column count.
 */
package com.belmelia.comunidade.services;

import java.util.ArrayList;
import java.util.List;

public class LandmarkMosaicData {
    private LandmarkData[] row;

    public LandmarkMosaicData(int columns) {
        setRow(new LandmarkData[columns]);
    }

    public LandmarkData[] getRow() {
        return row;
    }

    public void setRow(LandmarkData[] row) {
        this.row = row;
    }

    /**
     * Fills each row's array left to right and starts a new row once the column count is reached.
     * A partly filled last row keeps null in its unused slots. For example, 5 landmarks with 3
     * columns give 2 rows: [a,b,c] and [d,e,null]. An empty input list gives an empty result.
     */
    public static List<LandmarkMosaicData> getRows(List<LandmarkData> landmarks, int columns) {
        List<LandmarkMosaicData> rows = new ArrayList<>();

        // A null rowData means the next landmark needs a fresh row. Rows are therefore created
        // only when a landmark arrives, so a full last row never leaves an empty row behind it.
        LandmarkMosaicData rowData = null;
        int block = 0;
        for (LandmarkData landmark : landmarks) {

            if (rowData == null) {
                rowData = new LandmarkMosaicData(columns);
                rows.add(rowData);
            }
            rowData.getRow()[block] = landmark;
            block++;
            // Row is full: start a new one with the next landmark
            if (block >= columns) {
                block = 0;
                rowData = null;
            }
        }


        return rows;
    }
}
