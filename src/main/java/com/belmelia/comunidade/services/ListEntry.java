/*
 * Builds one contact entry from a DOM node. Each child element's text is read through ProcessXml;
 * the coordinates are turned into numbers and the status into a flag, and at most one image file
 * is kept as the icon. All parsing happens in the constructor; the setters afterwards only replace
 * single values.
 */
package com.belmelia.comunidade.services;

import com.belmelia.comunidade.connect.ProcessXml;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One contact/info entry of a list label (<entry> node under entries).
 */
public class ListEntry implements Serializable {
    private String title;
    private String description;
    private String address;
    private String link;
    private String email;
    private String phone;
    /**
     * Boxed Double, so an absent coordinate can be null instead of 0.0, which would be a real
     * position.
     */
    private Double latitude;
    private Double longitude;
    private boolean death;
    private ImageFile icon;

    /**
     * An empty latitude or longitude leaves it null. The icon is the first file element, or null.
     */
    public ListEntry(Node node) {
        setTitle(ProcessXml.get(node, "title"));
        setDescription(ProcessXml.get(node, "description"));
        setAddress(ProcessXml.get(node, "address"));
        setLink(ProcessXml.get(node, "link"));
        setEmail(ProcessXml.get(node, "email"));
        // comma-separated list of phone numbers
        setPhone(ProcessXml.get(node, "phone"));
        // Both texts are read before either is parsed. If latitude fails to parse, the constructor
        // stops before longitude and every later field is set.
        String lat = ProcessXml.get(node, "latitude");
        String lng = ProcessXml.get(node, "longitude");
        // Only an exactly empty string maps to null. Whitespace-only or non-numeric text reaches
        // Double.valueOf and throws NumberFormatException, which aborts the constructor. For
        // example, "38.7" gives 38.7 and "" gives null.
        setLatitude(lat.isEmpty() ? null : Double.valueOf(lat));
        setLongitude(lng.isEmpty() ? null : Double.valueOf(lng));
        // death is true only when status is exactly "DEATH".
        setDeath("DEATH".equals(ProcessXml.get(node, "status")));

        // Any file elements after the first are ignored.
        NodeList files = ProcessXml.getNodeList(node, "file");
        if (files.getLength() > 0) {
            setIcon(new ImageFile(files.item(0)));
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public boolean isDeath() {
        return death;
    }

    public void setDeath(boolean death) {
        this.death = death;
    }

    public ImageFile getIcon() {
        return icon;
    }

    public void setIcon(ImageFile icon) {
        this.icon = icon;
    }
}
