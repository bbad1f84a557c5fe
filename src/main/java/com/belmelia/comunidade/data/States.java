package com.belmelia.comunidade.data;

import com.belmelia.comunidade.connect.ProcessXml;

import org.w3c.dom.Node;

/**
 * A request state of the legacy status screens, read from a getcustomerstates
 * <state><id/><title/><color/><checked/></state> node. A state is shown (checked) unless its
 * checked element says otherwise.
 */
public class States {

    private long id;
    private String title;
    private String color;
    private boolean checked;

    public States(Node node) {
        this.id = Long.parseLong(ProcessXml.get(node, "id"));
        this.title = ProcessXml.get(node, "title");
        this.color = ProcessXml.get(node, "color");
        String chk = ProcessXml.get(node, "checked");
        this.checked = chk.isEmpty() || "S".equals(chk);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
