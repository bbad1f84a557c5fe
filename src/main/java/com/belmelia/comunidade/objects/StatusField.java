package com.belmelia.comunidade.objects;

/**
 * One field of a request detail. value is a String, or a List of Strings for the "O" and "M"
 * types; Gson gives these back as String and ArrayList.
 */
public class StatusField {
    private String id;
    private String type;
    private String title;
    private String tag;
    private Object value;

    public StatusField() {
        super();
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }

    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
}
