package com.belmelia.comunidade.objects;

import com.belmelia.comunidade.connect.ProcessXml;

import org.w3c.dom.Node;

/**
 * One answer option of an evaluation question. Plain fields only, as it is stored through Gson
 * inside Question.
 */
public class Option {
    private long id;            //Option ID
    private String title;       //Option text
    private String accepted;    //"S" = correct answer
    private String checked;     //"S" = the user's earlier answer, "NULL" = not answered

    /**
     * An id that is not a number throws NumberFormatException. Missing texts become "".
     */
    public Option(Node node) {
        setId(Long.parseLong(ProcessXml.get(node, "id")));
        setTitle(ProcessXml.get(node, "title"));
        setAccepted(ProcessXml.get(node, "accepted"));
        setChecked(ProcessXml.get(node, "checked"));
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getAccepted() { return accepted; }
    public void setAccepted(String accepted) { this.accepted = accepted; }

    public String getChecked() { return checked; }
    public void setChecked(String checked) { this.checked = checked; }
}
