/*
 * Describes a service entry that can be built in one of two ways. The Node constructor reads text
 * attributes and "file" image nodes through ProcessXml, and turns a "DEATH" status into a flag.
 * The Context constructor reads up to three raw resources into byte arrays and passes a
 * comma-separated parameter string to setParams, which derives level, type and sublevel. Those
 * derived parts are read back through getLevel, getType and getSublevel.
 */
package com.belmelia.comunidade.services;

import android.content.Context;

import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceData implements Serializable {
    private Long id;
    private String title;
    private String description;
    private String characteristics;
    private byte[] image;
    private byte[] imageb;
    private byte[] imagec;
    private String type;
    private String color;
    private ArrayList<ServiceData> labels;
    private ArrayList<ProcessData> requests;
    private ArrayList<ListEntry> entries;
    /**
     * Keeps the raw parameter string alongside the level, type and sublevel derived from it in
     * setParams.
     */
    private String params;
    private String level;
    private String sublevel;
    /**
     * This is true only when the XML status is exactly "DEATH".
     */
    private boolean death;
    private String locales;
    private String labelColor;
    private String link;


    public ServiceData(Node node) {
        // Long.parseLong throws NumberFormatException if the "id" text is not a valid number.
        setId(Long.parseLong(ProcessXml.get(node, "id")));
        setTitle(ProcessXml.get(node, "title"));
        setDescription(ProcessXml.get(node, "description"));
        setType(ProcessXml.get(node, "type"));
        setColor(ProcessXml.get(node, "color"));
        setLocales(ProcessXml.get(node, "locales"));
        setLabelColor(ProcessXml.get(node, "labelcolor"));
        setDeath("DEATH".equals(ProcessXml.get(node, "status")));
        setLink(ProcessXml.get(node, "link"));

        // imageFiles stays null when there are no "file" nodes, and the Context constructor never
        // sets it.
        NodeList files = ProcessXml.getNodeList(node, "file");
        if (files != null && files.getLength() > 0) {
            if (imageFiles == null) {
                imageFiles = new ArrayList<>();
            }
            for (int i = 0; i < files.getLength(); i++) {
                getImageFiles().add(new ImageFile(files.item(i)));
            }
        }
    }

    /**
     * A resource id of 0 means that image is absent and its byte array stays null. A nonzero id is
     * opened with openRawResource, which throws Resources.NotFoundException for an unknown id, and
     * its bytes come from Utils.getBytes.
     */
    public ServiceData(Context context, String level, String title, String description, String env, int image, int imageb, int imagec) throws Exception {
        setTitle(title);
        setDescription(description);
        setParams(env);
        // This runs after setParams, so the type always ends up as the level argument, replacing
        // any type taken from the second part of env.
        setType(level);

        if (image != 0) {
            setImage(Utils.getBytes(context.getResources().openRawResource(image)));
        }
        if (imageb != 0) {
            setImageb(Utils.getBytes(context.getResources().openRawResource(imageb)));
        }
        if (imagec != 0) {
            setImagec(Utils.getBytes(context.getResources().openRawResource(imagec)));
        }

    }

    // params is a comma-separated "level,type,sublevel" string
    public void setParams(String params) {
        // level and sublevel are reset to "1" and "" on every call, so parts missing from the
        // string fall back to these defaults. For example, "2, B ,x" gives level "2", type "B" and
        // sublevel "x". The string "3" gives level "3", an empty sublevel and an unchanged type. A
        // null string leaves only the defaults.
        this.params = params;
        level = "1";
        sublevel = "";
        if (params != null) {
            // String.split drops trailing empty parts, so "2,," gives one part and the type is
            // left unchanged. An empty string gives one empty part, which makes the level "".
            String[] levels = params.split(",");
            if (levels.length >= 1)
                level = levels[0].trim();
            if (levels.length >= 2)
                setType(levels[1].trim());
            if (levels.length >= 3)
                sublevel = levels[2].trim();
        }
    }

    public String getLevel() {
        return level;
    }

    public String getType() {
        return type;
    }

    public String getSublevel() {
        return sublevel;
    }

    public String getParams() {
        return params;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(String characteristics) {
        this.characteristics = characteristics;
    }

    public byte[] getImageb() {
        return imageb;
    }

    public void setImageb(byte[] imageb) {
        this.imageb = imageb;
    }

    public byte[] getImagec() {
        return imagec;
    }

    public void setImagec(byte[] imagec) {
        this.imagec = imagec;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public ArrayList<ServiceData> getLabels() {
        return labels;
    }

    public ArrayList<ProcessData> getRequests() {
        return requests;
    }

    public ArrayList<ListEntry> getEntries() {
        return entries;
    }


    public ArrayList<ImageFile> getImageFiles() {
        return imageFiles;
    }

    /**
     * Declared here among the accessors. It is filled only by the Node constructor.
     */
    private ArrayList<ImageFile> imageFiles;

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public boolean isDeath() {
        return death;
    }

    public void setDeath(boolean death) {
        this.death = death;
    }

    public String getLocales() {
        return locales;
    }

    public void setLocales(String locales) {
        this.locales = locales;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
