/*
 * Copies the five child texts of one history entry node into String fields. ServerProcess creates
 * one of these for each entries/entry node it finds.
 */
package com.belmelia.comunidade.services;

import com.belmelia.comunidade.connect.ProcessXml;

import java.io.Serializable;

import org.w3c.dom.Node;

/**
 * One history entry of a server request (<entry> node). Values are kept as received text.
 */
public class ServerProcessDetail implements Serializable {
    private String type;
    private String title;
    private String creation;
    private String description;
    private String user;

    /**
     * Nothing is parsed, so odd content cannot make this constructor throw. The setters run in a
     * fixed order, but none depends on another.
     */
    public ServerProcessDetail(Node node) {
        setType(ProcessXml.get(node, "type"));
        setTitle(ProcessXml.get(node, "title"));
        // Creation stays text, so sorting entries by it compares characters rather than times.
        setCreation(ProcessXml.get(node, "creation"));
        setDescription(ProcessXml.get(node, "description"));
        setUser(ProcessXml.get(node, "user"));
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreation() {
        return creation;
    }

    public void setCreation(String creation) {
        this.creation = creation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
