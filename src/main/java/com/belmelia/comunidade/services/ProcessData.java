/*
 * Holds one process definition read from an XML node: its text attributes, "S"/other flags turned
 * into booleans, attached image files and its field definitions. The Node constructor reads each
 * value by tag name through ProcessXml. It builds one ImageFile per "file" node and one
 * ProcessDataFields per "fields/field" node, and passes its own id to each field so that field
 * knows its owner. The object is Serializable, so the field and image lists travel with it.
 */
package com.belmelia.comunidade.services;

import com.belmelia.comunidade.connect.ProcessXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProcessData implements Serializable {
    private Long id;
    private String status;
    private String title;
    private String tag;
    private String labelColor;
    private String description;
    /**
     * The icon and button bytes are not filled from XML. They are set only through their setters.
     */
    private byte[] icon;
    private byte[] button;
    private ArrayList<ImageFile> imageFiles;
    private String color;
    private List<ProcessDataFields> fields;
    private boolean gps;
    private String currentRequestApprovedType;
    private String pdfID;
    private String resultMsg;
    private String isAuthorization;
    private String msgAuthorization;


    public ProcessData() {

    }

    /**
     * Long.parseLong throws NumberFormatException when the "id" text is not a valid number, so the
     * node must carry a numeric id.
     */
    public ProcessData(Node node) {
        // The id is set first because the field loop below passes getId() to every
        // ProcessDataFields.
        setId(Long.parseLong(ProcessXml.get(node, "id")));
        setTitle(ProcessXml.get(node, "title"));
        setTag(ProcessXml.get(node, "tag"));
        setDescription(ProcessXml.get(node, "description"));
        setStatus(ProcessXml.get(node, "status"));
        setColor(ProcessXml.get(node, "color"));
        setLabelColor(ProcessXml.get(node, "labelcolor"));

        // Only the exact text "S" turns gps on. Any other value, including a missing one, leaves
        // it false.
        setGps("S".equals(ProcessXml.get(node, "gps")));
        setCurrentRequestApprovedType(ProcessXml.get(node, "currentrequestapprovedtype"));
        setPdfID(ProcessXml.get(node, "pdfid"));
        setResultMsg(ProcessXml.get(node, "msgresult"));
        setIsAuthorization(ProcessXml.get(node, "isauthorization"));
        setMsgAuthorization(ProcessXml.get(node, "msgauthorization"));

        // When there are no "file" nodes, imageFiles stays null, so callers of getImageFiles must
        // handle null.
        NodeList files = ProcessXml.getNodeList(node, "file");
        if (files != null && files.getLength() > 0) {
            if (imageFiles == null) {
                imageFiles = new ArrayList<>();
            }
            for (int i = 0; i < files.getLength(); i++) {
                imageFiles.add(new ImageFile(files.item(i)));
            }
        }

        // Unlike the image list, fields becomes an empty list whenever the node list itself is
        // non-null, even if it has zero entries.
        NodeList fields = ProcessXml.getNodeList(node, "fields/field");
        if (fields != null) {
            setFields(new ArrayList<>());
            for (int i = 0; i < fields.getLength(); i++) {
                // The Long id is unboxed into the long parameter of ProcessDataFields, which would
                // fail if id were null.
                getFields().add(new ProcessDataFields(getId(), fields.item(i)));
            }
        }

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }


    /**
     * Despite its name, this appends one image to the list instead of replacing it, and creates
     * the list on first use.
     */
    public void setImageFile(ImageFile imageFile) {
        if (imageFiles == null) {
            imageFiles = new ArrayList<>();
        }
        imageFiles.add(imageFile);
    }

    public byte[] getButton() {
        return button;
    }

    public void setButton(byte[] button) {
        this.button = button;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<ProcessDataFields> getFields() {
        return fields;
    }

    public void setFields(List<ProcessDataFields> fields) {
        this.fields = fields;
    }

    public boolean isGps() {
        return gps;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    /**
     * Returns the list itself, or null if no image was ever added.
     */
    public ArrayList<ImageFile> getImageFiles() {
        return imageFiles;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getCurrentRequestApprovedType() {
        return currentRequestApprovedType;
    }

    public void setCurrentRequestApprovedType(String currentRequestApprovedType) {
        this.currentRequestApprovedType = currentRequestApprovedType;
    }

    public String getPdfID() {
        return pdfID;
    }

    public void setPdfID(String pdfID) {
        this.pdfID = pdfID;
    }

    public String getIsAuthorization() {
        return isAuthorization;
    }

    public void setIsAuthorization(String isAuthorization) {
        this.isAuthorization = isAuthorization;
    }

    public String getMsgAuthorization() {
        return msgAuthorization;
    }

    public void setMsgAuthorization(String msgAuthorization) {
        this.msgAuthorization = msgAuthorization;
    }
}
