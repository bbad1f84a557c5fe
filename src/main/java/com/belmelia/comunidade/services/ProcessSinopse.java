/*
 * Captures the summary of one submitted request from a DOM node by copying each child element's
 * text into a String field through its setter. No value is parsed or checked, so bad dates or
 * coordinates never make the constructor fail. Because the class is Serializable and every field
 * is a String, the whole object can be serialized as is.
 */
package com.belmelia.comunidade.services;

import com.belmelia.comunidade.connect.ProcessXml;

import java.io.Serializable;

import org.w3c.dom.Node;

/**
 * Summary of a request sent to the server (<request> node of listrequests). Every value is kept as
 * received text; a missing element gives "".
 */
public class ProcessSinopse implements Serializable {
    private String rid;
    private String title;
    private String type;
    /**
     * Creation is kept as received text, so comparing two summaries by it orders them by
     * characters, not by time.
     */
    private String creation;
    private String state;
    private String color;
    /**
     * Coordinates stay text; a caller that wants a map position has to parse them and handle the
     * empty case.
     */
    private String latitude;
    private String longitude;

    /**
     * The eight child elements are read independently of one another, so their order carries no
     * meaning.
     */
    public ProcessSinopse(Node node) {
        setRid(ProcessXml.get(node, "rid"));
        setTitle(ProcessXml.get(node, "title"));
        setType(ProcessXml.get(node, "type"));
        setCreation(ProcessXml.get(node, "creation"));
        setState(ProcessXml.get(node, "state"));
        setColor(ProcessXml.get(node, "color"));
        setLatitude(ProcessXml.get(node, "latitude"));
        setLongitude(ProcessXml.get(node, "longitude"));
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
