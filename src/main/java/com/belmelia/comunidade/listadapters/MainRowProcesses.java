/*
 * Groups a flat list of ProcessData into row objects for a grid. build walks the list once and
 * fills each row's left, middle and right slots in turn, starting a new row after the right slot
 * is filled, so the last row may be only partly filled; a null list gives an empty list.
 */
package com.belmelia.comunidade.listadapters;

import com.belmelia.comunidade.services.ProcessData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainRowProcesses {

    /*
    item 1,1    item 1,2    item 1,3
    item 2,1    item 2,2    item 2,3
    item 3,1    item 3,2    item 3,3
     */
    private ProcessData left, right, middle;

    public static List<MainRowProcesses> build(List<ProcessData> rq, int type) {
        List<MainRowProcesses> rowlist = new ArrayList<>();
        if (rq == null) return rowlist;

        MainRowProcesses row = null;
        int count = 0;
        for (ProcessData p : rq) {
            if (row == null) {
                row = new MainRowProcesses();
                rowlist.add(row);
            }
            //decide the local to store the item
            if (count == 0) {
                count = 1;
                row.setLeft(p);
                continue;
            }
            // When type is 1 the middle slot is skipped and the second item goes to right, giving
            // two-item rows. For example, five items give [a,b,c],[d,e] for other types, and
            // [a,b],[c,d],[e] for type 1.
            if (count == 1 && type == 1) {
                count = 2;
            }
            if (count == 1) {
                count = 2;
                row.setMiddle(p);
                continue;
            }
            count = 0;
            row.setRight(p);
            row = null;
        }

        return rowlist;
    }

    public ProcessData getLeft() {
        return left;
    }

    public void setLeft(ProcessData left) {
        this.left = left;
    }

    public ProcessData getRight() {
        return right;
    }

    public void setRight(ProcessData right) {
        this.right = right;
    }

    public ProcessData getMiddle() {
        return middle;
    }

    public void setMiddle(ProcessData middle) {
        this.middle = middle;
    }
}
