package com.belmelia.comunidade.services;

import com.belmelia.comunidade.connect.ProcessXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An interest area (<area> node): id, title and icon files. checked is local state, set by the
 * screens from the saved interests; it starts false.
 */
public class InterestEntry implements Serializable {
    private Long id;
    private String title;
    private boolean checked;
    private List<ImageFile> imageFiles;

    /**
     * Long.parseLong throws when the id element is missing or not numeric.
     */
    public InterestEntry(Node node) {
        setId(Long.parseLong(ProcessXml.get(node, "id")));
        setTitle(ProcessXml.get(node, "title"));

        // imageFiles stays null when the node has no file elements.
        NodeList files = ProcessXml.getNodeList(node, "file");
        if (files.getLength() > 0) {
            imageFiles = new ArrayList<>();
            for (int i = 0; i < files.getLength(); i++) {
                imageFiles.add(new ImageFile(files.item(i)));
            }
        }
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<ImageFile> getImageFiles() {
        return imageFiles;
    }
}
