/*
 * Holds the header values of one request as a bean filled through its setters after the
 * no-argument constructor. StatusRequestDetail extends it to add fields and history entries, so
 * these getters serve both classes.
 */
package com.belmelia.comunidade.objects;

/**
 * One request of the requester's list. All values are kept as received text.
 */
public class StatusRequest {
    /**
     * Every field stays null until its setter runs, because the constructor assigns nothing.
     */
    private String id;
    private String datecreation;
    private String rid;
    private String state;
    private String statecolor;
    private String type;
    /**
     * Coordinates are kept as text and never parsed here, so a malformed value cannot throw in
     * this class; a caller that needs numbers has to convert them and handle null or empty text
     * itself.
     */
    private String latitude;
    private String longitude;

    public StatusRequest() {
        super();
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getDatecreation() { return datecreation; }
    public void setDatecreation(String datecreation) { this.datecreation = datecreation; }

    public String getRid() { return rid; }
    public void setRid(String rid) { this.rid = rid; }

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }

    public String getStatecolor() { return statecolor; }
    public void setStatecolor(String statecolor) { this.statecolor = statecolor; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }

    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
}
