/*
 * Holds one configuration entry of a module, read from an entry element. The constructor takes the
 * type, key and def attributes. It then stores either the first file child as an ImageFile (type
 * "F"), the CDATA value (type "T"), or the plain value text. Each typed getter checks the
 * one-letter type code and returns null, or false, when the type does not match. Callers therefore
 * pick the accessor that matches the entry's type.
 */
package com.belmelia.comunidade.globals;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.services.ImageFile;
import com.belmelia.comunidade.utils.DrawableUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Config {
    private String key;
    private String type;
    private String value;
    private ImageFile file;
    private String module;
    private boolean def;

    public Config(String module,  Node node) {
        this.setModule(module);
        Element el = (Element) node;
        this.setType(el.getAttribute("type"));
        this.setKey(el.getAttribute("key"));
        // DOM getAttribute returns an empty string for a missing attribute, so def is true only
        // when the attribute is exactly "S".
        this.def = "S".equals(el.getAttribute("def"));

        // Only the first file child is kept. A file entry with no file child leaves file null.
        if (isFile()) {
            NodeList nodeList = ProcessXml.getNodeList(node, "file");
            if (nodeList.getLength() > 0) {
                this.file = new ImageFile(nodeList.item(0));
            }
        } else if (isTexto()) {
            this.value = ProcessXml.getCData(node, "value");
        } else {
            this.value = ProcessXml.get(node, "value");
        }
    }

    public boolean isDefault() {
        return def;
    }

    /**
     * Matches case-insensitively against six words; anything else, including null, gives false.
     * Example: "Sim" gives true, while "1" or "no" gives false.
     */
    public boolean getBooleanValue() {
        if (isFile()) return false;

        return "s".equalsIgnoreCase(value) ||
                "y".equalsIgnoreCase(value) ||
                "t".equalsIgnoreCase(value) ||
                "sim".equalsIgnoreCase(value) ||
                "yes".equalsIgnoreCase(value) ||
                "true".equalsIgnoreCase(value);
    }

    public String getStringValue() {
        // For file entries, returns the file's name rather than value. It returns null when no
        // file child was found.
        if (isFile()) return file != null ? file.getName() : null;

        return value;
    }

    /**
     * Returns null when the type is not "N", and also when parsing throws, which covers a null
     * value. Example: "3.5" gives 3.5, while "3,5" gives null.
     */
    public Double getNumberValue() {
        if (!isNumeric()) return null;

        try {
            return Double.parseDouble(value);
        } catch(Exception e) {
        }

        return null;
    }

    /**
     * The value must contain both date and time in this pattern. A date-only value such as one
     * without the time part fails to parse and yields null.
     */
    public Date getDateValue() {
        if (!isDate()) return null;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return formatter.parse(value);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Accepts both color and string types and adds a leading '#' when missing. Example: "FF0000"
     * becomes "#FF0000", while "#FF0000" is returned unchanged.
     */
    public String getColorValue() {
        if (value == null || (!isColor() && !isString())) return null;

        return value.startsWith("#") ? value : "#"+value;
    }

    public ImageFile getFileValue() {
        if (!isFile()) return null;

        return file;
    }

    public String getResourceValue() {
        if (!isResource()) return null;

        return value;
    }

    public String getTextoValue() {
        if (!isTexto()) return null;

        return value;
    }

    @Override
    public String toString() {
        return getKey() + " - " + getModule() + " - " + getValue() + " - File " + getFile();
    }

    public boolean isFile() {
        return "F".equals(type);
    }

    public boolean isColor() {
        return "C".equals(type);
    }

    public boolean isNumeric() {
        return "N".equals(type);
    }

    public boolean isDate() {
        return "D".equals(type);
    }

    public boolean isResource() {
        return "R".equals(type);
    }

    public boolean isTexto() {
        return "T".equals(type);
    }

    public boolean isString() {
        return "S".equals(type);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ImageFile getFile() {
        return file;
    }

    /**
     * Passes the raw value to DrawableUtils whatever the type code, so file entries pass a null
     * value.
     */
    public Drawable getDrawable(Context ctx) {
        return DrawableUtils.getDrawable(ctx, getValue());
    }

    public void setFile(ImageFile file) {
        this.file = file;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public boolean isDef() {
        return def;
    }

    public void setDef(boolean def) {
        this.def = def;
    }
}
