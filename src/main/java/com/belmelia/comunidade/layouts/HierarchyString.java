/*
 * Pairs a display name with the Descendant it refers to; the constructor stores both through the
 * setters, and either can be replaced later.
 */
package com.belmelia.comunidade.layouts;

import com.belmelia.comunidade.data.Descendant;

public class HierarchyString {
    private String name;
    private Descendant descendant;

    public HierarchyString(String text, Descendant elem) {
        setName(text);
        setDescendant(elem);
    }

    public Descendant getDescendant() {
        return descendant;
    }

    public void setDescendant(Descendant descendant) {
        this.descendant = descendant;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
