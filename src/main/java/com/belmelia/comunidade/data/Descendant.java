/*
 * Gson model for one node in a tree of labelled entries, where each node can hold a nested list of
 * the same type, so a whole hierarchy maps from one JSON document.
 */
package com.belmelia.comunidade.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Descendant {

    private String name;
    private String label;
    /**
     * The JSON key "default" is a Java keyword, so it is mapped onto this field.
     */
    @SerializedName("default")
    private Boolean _default;
    private String domain;
    /**
     * Typed as Object, so whatever JSON value Gson finds for it is kept as is.
     */
    private Object sigla;
    @SerializedName("descendants_label")
    private String descendantsLabel;
    /**
     * Holds the child nodes. It stays null when the JSON has no "descendants" key, so callers must
     * check for null before iterating.
     */
    private List<Descendant> descendants = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Boolean getDefault() {
        return _default;
    }

    public void setDefault(Boolean _default) {
        this._default = _default;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Object getSigla() {
        return sigla;
    }

    public void setSigla(Object sigla) {
        this.sigla = sigla;
    }

    public String getDescendantsLabel() {
        return descendantsLabel;
    }

    public void setDescendantsLabel(String descendantsLabel) {
        this.descendantsLabel = descendantsLabel;
    }

    public List<Descendant> getDescendants() {
        return descendants;
    }

    public void setDescendants(List<Descendant> descendants) {
        this.descendants = descendants;
    }
}
