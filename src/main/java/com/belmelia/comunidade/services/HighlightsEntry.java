/*
 * Builds a serializable highlight from one DOM node by relative ProcessXml lookups, which turn a
 * missing child into "", so the three text fields are never null after construction. The icon text
 * goes through XmlUtils.deserialize, and each file child becomes an ImageFile.
 */
package com.belmelia.comunidade.services;

import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.connect.XmlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A highlight, read from a <new> node: texts, an optional Base64 <icon> and the image files.
 */
public class HighlightsEntry implements Serializable {
    private String title;
    private String sinopse;
    private String description;
    private byte[] icon;
    private List<ImageFile> imageFiles;

    public HighlightsEntry(Node node) {
        setTitle(ProcessXml.get(node, "title"));
        setSinopse(ProcessXml.get(node, "sinopse"));
        setDescription(ProcessXml.get(node, "description"));

        // The icon is decoded only for non-blank text; otherwise it stays null.
        String val = ProcessXml.get(node, "icon");
        if (val.trim().length() > 0) {
            setIcon(XmlUtils.deserialize(val));
        }

        // getNodeList gives an empty list, not null, when nothing matches, so the length check
        // suffices; with zero files imageFiles stays null rather than empty, and getImageFiles
        // callers must check for null.
        NodeList files = ProcessXml.getNodeList(node, "file");
        if (files.getLength() > 0) {
            imageFiles = new ArrayList<>();
            for (int i = 0; i < files.getLength(); i++) {
                // Files are added in document order, one ImageFile per file element.
                imageFiles.add(new ImageFile(files.item(i)));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinopse() {
        return sinopse;
    }

    public void setSinopse(String sinopse) {
        this.sinopse = sinopse;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored array itself, so a caller's changes show in this entry.
     */
    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public List<ImageFile> getImageFiles() {
        return imageFiles;
    }
}
