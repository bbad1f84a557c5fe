/*
 * A Spinner that also carries a text label and a list of Descendant entries set by the caller. All
 * four constructors just pass through to Spinner, so both fields stay null until their setters are
 * called. The spinner itself never reads either field.
 */
package com.belmelia.comunidade.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.belmelia.comunidade.data.Descendant;

import java.util.List;

public class HierarchySpinner extends Spinner {
    private String label;
    private List<Descendant> descendantList;

    public HierarchySpinner(Context context) {
        super(context);
    }

    public HierarchySpinner(Context context, int mode) {
        super(context, mode);
    }

    public HierarchySpinner(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public HierarchySpinner(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public List<Descendant> getDescendantList() {
        return descendantList;
    }

    public void setDescendantList(List<Descendant> descendantList) {
        this.descendantList = descendantList;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
