package com.belmelia.comunidade.data;

import com.belmelia.comunidade.services.ProcessSinopse;

/**
 * One row of the legacy status lists: either a local request not yet sent (no rid, no state) or
 * a request summary from the server.
 */
public class SyncedRequest {

    private String rid;
    private String title;
    private String type;
    private String creation;
    private String state;
    private String color;
    private boolean sent;

    public SyncedRequest(Request request) {
        this.title = request.getTitle();
        this.type = request.getTypeName();
        // Timestamp text, "yyyy-mm-dd hh:mm:ss.f..."
        this.creation = request.getCreated() == null ? "" : request.getCreated().toString();
        this.sent = request.getSentDate() != null;
    }

    public SyncedRequest(ProcessSinopse sinopse) {
        this.rid = sinopse.getRid();
        this.title = sinopse.getTitle();
        this.type = sinopse.getType();
        this.creation = sinopse.getCreation();
        this.state = sinopse.getState();
        this.color = sinopse.getColor();
        this.sent = true;
    }

    public String getRid() {
        return rid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getCreation() {
        return creation;
    }

    public String getState() {
        return state;
    }

    public String getColor() {
        return color;
    }

    public boolean isSent() {
        return sent;
    }
}
