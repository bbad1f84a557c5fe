/*
 * Plain data object for one code row. Every field starts at 0 or null and is filled in through
 * setters. Only id, code, label and dateSave can be read back here, while sync, withLabel and
 * dateCreation have setters only.
 */
package com.belmelia.comunidade.data;

/**
 * A generated mor'aqui code, one row of MORAQUI_LIST. sync and withLabel are 0 or 1; the dates are
 * epoch milliseconds.
 */
public class Moraqui {

    private long id;
    private String code;
    private String label;
    private int sync;
    private int withLabel;
    private long dateCreation;
    private long dateSave;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public void setWithLabel(int withLabel) {
        this.withLabel = withLabel;
    }

    public void setDateCreation(long dateCreation) {
        this.dateCreation = dateCreation;
    }

    public long getDateSave() {
        return dateSave;
    }

    public void setDateSave(long dateSave) {
        this.dateSave = dateSave;
    }
}
