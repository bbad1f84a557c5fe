package com.belmelia.comunidade.services;

import com.belmelia.comunidade.connect.ProcessXml;

import org.w3c.dom.Node;

/**
 * One option of a configured form field (<option> node with id and title).
 */
public class Option {
    private String id;
    private String title;

    public Option(Node node) {
        setId(ProcessXml.get(node, "id"));
        setTitle(ProcessXml.get(node, "title"));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
