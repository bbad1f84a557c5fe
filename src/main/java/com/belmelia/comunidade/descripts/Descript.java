/*
 * Holds one descriptor read from a DOM descript element, together with the detail records found
 * below it. The Node constructor reads each child text through ProcessXml, turns the "S" flags
 * into booleans, converts the integer fields with toInteger, builds up to three images with
 * getImage, and then creates one DescriptDetail for each detail element. DescriptDetail reuses the
 * package-level helpers getImage and toInteger, so both classes parse images and integers the same
 * way. Building a Descript can start image downloads, because getImage calls load on every
 * complete image.
 */
package com.belmelia.comunidade.descripts;

import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.services.ImageFile;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A descriptor from loaddescripts: generic fields (flags "S", texts, integers, colours, up to
 * three images) plus its list of details.
 */
public class Descript {

    private Long id;
    private String title;
    private String description;
    /**
     * Each flag is true only when its element text is exactly "S". Any other text, including empty
     * text or lower-case "s", gives false.
     */
    private boolean flag1;
    private boolean flag2;
    private boolean flag3;
    private String charField1;
    private String charField2;
    private String charField3;
    /**
     * These are null when the element text is empty or only blanks. See toInteger.
     */
    private Integer int1;
    private Integer int2;
    private Integer int3;
    private String color1;
    private String color2;
    private String color3;
    /**
     * Each image is null unless its element carries all four file fields. See getImage.
     */
    private ImageFile image1;
    private ImageFile image2;
    private ImageFile image3;
    /**
     * The list starts empty, so a Descript made with the no-argument constructor still returns a
     * list from getDetails until setDetails replaces it.
     */
    private List<DescriptDetail> details = new ArrayList<>();

    public Descript() {
    }

    /**
     * Reads a <descript> element with the same child names as XmlParserUtils.parseDocumentsListXML;
     * its details are the <detail> elements below it.
     */
    public Descript(Node node) {
        // An empty id leaves id null. A non-numeric id makes Long.valueOf throw
        // NumberFormatException, which ends the whole parse.
        String sid = ProcessXml.get(node, "id");
        if (!sid.isEmpty())
            setId(Long.valueOf(sid));
        setTitle(ProcessXml.get(node, "title"));
        setDescription(ProcessXml.get(node, "description"));
        setFlag1("S".equals(ProcessXml.get(node, "flag1")));
        setFlag2("S".equals(ProcessXml.get(node, "flag2")));
        setFlag3("S".equals(ProcessXml.get(node, "flag3")));
        setCharField1(ProcessXml.get(node, "charfield1"));
        setCharField2(ProcessXml.get(node, "charfield2"));
        setCharField3(ProcessXml.get(node, "charfield3"));
        setInt1(ProcessXml.get(node, "int1"));
        setInt2(ProcessXml.get(node, "int2"));
        setInt3(ProcessXml.get(node, "int3"));
        setColor1(ProcessXml.get(node, "color1"));
        setColor2(ProcessXml.get(node, "color2"));
        setColor3(ProcessXml.get(node, "color3"));
        setImage1(getImage(node, "image1"));
        setImage2(getImage(node, "image2"));
        setImage3(getImage(node, "image3"));

        // The details are built only after every field of this descript is set. Each one parses
        // its own node independently, so an exception in any detail ends this constructor as well.
        NodeList nodes = ProcessXml.getNodeList(node, ".//detail");
        for (int i = 0; i < nodes.getLength(); i++)
            details.add(new DescriptDetail(nodes.item(i)));
    }

    /**
     * The image element holds a <file> or the file's id, name, mime and extension directly. As in
     * the pull parser, the image exists only when all four are given, and its download is started.
     */
    static ImageFile getImage(Node node, String tag) {
        // The nested file form is tried first, so when an image element holds both a file child
        // and direct fields, the file child is used.
        Node fileNode = ProcessXml.getNode(node, tag + "/file");
        if (fileNode == null)
            fileNode = ProcessXml.getNode(node, tag);
        if (fileNode == null)
            return null;
        ImageFile file = new ImageFile(fileNode);
        // The check comes before load(), so an incomplete record never starts a download and is
        // dropped as if absent.
        if (file.getId() == null || file.getName() == null || file.getMime() == null || file.getExtension() == null)
            return null;
        file.load();
        return file;
    }

    /**
     * Empty text gives null.
     */
    static Integer toInteger(String value) {
        if (value == null || value.trim().isEmpty())
            return null;
        // The text is trimmed before parsing, so " 42 " gives 42. Text that is not a whole number,
        // such as "4.5", throws NumberFormatException to the caller.
        return Integer.valueOf(value.trim());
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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFlag1(boolean flag1) {
        this.flag1 = flag1;
    }

    public void setFlag2(boolean flag2) {
        this.flag2 = flag2;
    }

    public void setFlag3(boolean flag3) {
        this.flag3 = flag3;
    }

    public String getCharField1() {
        return charField1;
    }

    public void setCharField1(String charField1) {
        this.charField1 = charField1;
    }

    public void setCharField2(String charField2) {
        this.charField2 = charField2;
    }

    public void setCharField3(String charField3) {
        this.charField3 = charField3;
    }

    public Integer getInt1() {
        return int1;
    }

    /**
     * The integer setters take the raw XML text rather than an Integer, and the conversion goes
     * through toInteger.
     */
    public void setInt1(String int1) {
        this.int1 = toInteger(int1);
    }

    public void setInt2(String int2) {
        this.int2 = toInteger(int2);
    }

    public void setInt3(String int3) {
        this.int3 = toInteger(int3);
    }

    public void setColor1(String color1) {
        this.color1 = color1;
    }

    public void setColor2(String color2) {
        this.color2 = color2;
    }

    public void setColor3(String color3) {
        this.color3 = color3;
    }

    public ImageFile getImage1() {
        return image1;
    }

    public void setImage1(ImageFile image1) {
        this.image1 = image1;
    }

    public void setImage2(ImageFile image2) {
        this.image2 = image2;
    }

    public void setImage3(ImageFile image3) {
        this.image3 = image3;
    }

    public List<DescriptDetail> getDetails() {
        return details;
    }

    /**
     * This replaces the list reference itself. The list built by the Node constructor is then no
     * longer returned.
     */
    public void setDetails(List<DescriptDetail> details) {
        this.details = details;
    }
}
