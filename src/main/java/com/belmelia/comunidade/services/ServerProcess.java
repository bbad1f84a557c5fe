/*
 * Builds the full detail of a submitted request from a DOM node. It reads two text values, then
 * fills three lists by walking a relative path and wrapping every matched node in its own entry
 * class. The lists are created at field initialization and only appended to. The getters hand out
 * these live lists, so any change a caller makes to them shows in this object.
 */
package com.belmelia.comunidade.services;

import com.belmelia.comunidade.connect.ProcessXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Detail of a request sent to the server (the /data node of detailrequest): type, creation date,
 * fields/field, images/file and the history in entries/entry. The three lists are never null.
 */
public class ServerProcess implements Serializable {
    private String type;
    private String creation;
    private List<FieldValue> fields = new ArrayList<>();
    private List<ImageFile> images = new ArrayList<>();
    private List<ServerProcessDetail> entries = new ArrayList<>();

    public ServerProcess(Node node) {
        setType(ProcessXml.get(node, "type"));
        setCreation(ProcessXml.get(node, "creation"));

        // Each path goes two levels down. When the NodeList has length zero, the loop is skipped
        // and the list stays empty.
        NodeList nol = ProcessXml.getNodeList(node, "fields/field");
        for (int i = 0; i < nol.getLength(); i++) {
            fields.add(new FieldValue(nol.item(i)));
        }

        // The same variable is reused for each path. Items are added in NodeList order, so the
        // history entries keep the order in which the nodes were returned.
        nol = ProcessXml.getNodeList(node, "images/file");
        for (int i = 0; i < nol.getLength(); i++) {
            images.add(new ImageFile(nol.item(i)));
        }

        nol = ProcessXml.getNodeList(node, "entries/entry");
        for (int i = 0; i < nol.getLength(); i++) {
            entries.add(new ServerProcessDetail(nol.item(i)));
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreation() {
        return creation;
    }

    public void setCreation(String creation) {
        this.creation = creation;
    }

    public List<FieldValue> getFields() {
        return fields;
    }

    public List<ImageFile> getImages() {
        return images;
    }

    public List<ServerProcessDetail> getEntries() {
        return entries;
    }
}
