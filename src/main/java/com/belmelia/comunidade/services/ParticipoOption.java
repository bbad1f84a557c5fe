package com.belmelia.comunidade.services;

import android.graphics.drawable.Drawable;

/**
 * A child row of a "participo" group in the expandable menu: title, item count and a ready icon.
 */
public class ParticipoOption {
    private String title;
    private int count;
    private Drawable icon;

    public ParticipoOption(String title, int count, Drawable icon) {
        this.title = title;
        this.count = count;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public Drawable getIcon() {
        return icon;
    }
}
