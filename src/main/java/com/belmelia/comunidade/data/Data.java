/*
 * Holds one strip item: an id, image, caption and selected flag set at construction, plus a
 * Descript attached later. The selected flag can be changed through setSelected, and data stays
 * null until setData is called. img has no getter in this class.
 */
package com.belmelia.comunidade.data;

import com.belmelia.comunidade.descripts.Descript;
import com.belmelia.comunidade.services.ImageFile;

/**
 * One item of the horizontal descript strip in DocumentActivity.
 */
public class Data {

    private Long id;
    private ImageFile img;
    private String txt;
    private boolean selected;
    private Descript data;

    public Data(Long id, ImageFile img, String txt, boolean selected) {
        this.id = id;
        this.img = img;
        this.txt = txt;
        this.selected = selected;
    }

    public Long getId() {
        return id;
    }

    public String getTxt() {
        return txt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Descript getData() {
        return data;
    }

    public void setData(Descript data) {
        this.data = data;
    }
}
