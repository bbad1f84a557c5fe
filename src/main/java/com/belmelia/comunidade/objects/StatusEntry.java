/*
 * Holds the texts of one status entry as plain strings, with no parsing or checking. Colour and
 * creation date are kept exactly as given, so any conversion happens in the code that reads them.
 */
package com.belmelia.comunidade.objects;

/**
 * Object that represents a status entry.
 */
public class StatusEntry {
    private String type;
    private String auxtext;
    private String statetitle;
    private String statecolor;
    private String description;
    private String datacreation;
    private String usertype;

    /**
     * Leaves every field null until the setters fill them.
     */
    public StatusEntry(){
        super();
    }

    /**
     * Arguments are assigned by position, so callers must pass them in exactly this order; because
     * all seven are Strings, swapped arguments still compile.
     */
    public StatusEntry(String type, String auxtext, String statetitle, String statecolor, String description, String datacreation, String usertype) {
        this.type = type;
        this.auxtext = auxtext;
        this.statetitle = statetitle;
        this.statecolor = statecolor;
        this.description = description;
        this.datacreation = datacreation;
        this.usertype = usertype;
    }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getAuxtext() { return auxtext; }
    public void setAuxtext(String auxtext) { this.auxtext = auxtext; }

    public String getStatetitle() { return statetitle; }
    public void setStatetitle(String statetitle) { this.statetitle = statetitle; }

    public String getStatecolor() { return statecolor; }
    public void setStatecolor(String statecolor) { this.statecolor = statecolor; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getDatacreation() { return datacreation; }
    public void setDatacreation(String datacreation) { this.datacreation = datacreation; }

    public String getUsertype() { return usertype; }
    public void setUsertype(String usertype) { this.usertype = usertype; }
}
