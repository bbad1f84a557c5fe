package com.belmelia.comunidade.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of one request: the header values of a StatusRequest, its fields and its history entries.
 * Both lists start empty and are never null.
 */
public class StatusRequestDetail extends StatusRequest {
    private List<StatusField> fields = new ArrayList<>();
    private List<StatusEntry> entries = new ArrayList<>();

    public void addField(StatusField field) { fields.add(field); }
    public List<StatusField> getFields() { return fields; }

    public void addEntry(StatusEntry entry) { entries.add(entry); }
    public List<StatusEntry> getEntries() { return entries; }
}
