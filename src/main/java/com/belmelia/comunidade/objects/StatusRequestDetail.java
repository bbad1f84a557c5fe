package com.belmelia.comunidade.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of one request: the header values as received text, its fields and its history entries.
 * Both lists start empty and are never null.
 */
public class StatusRequestDetail {
    private String id;
    private String datecreation;
    private String rid;
    private String state;
    private String statecolor;
    private String type;
    private String latitude;
    private String longitude;
    private List<StatusField> fields = new ArrayList<>();
    private List<StatusEntry> entries = new ArrayList<>();

    public StatusRequestDetail() {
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

    public void addField(StatusField field) { fields.add(field); }
    public List<StatusField> getFields() { return fields; }

    public void addEntry(StatusEntry entry) { entries.add(entry); }
    public List<StatusEntry> getEntries() { return entries; }
}
