package com.belmelia.comunidade.services;

import com.belmelia.comunidade.connect.ProcessXml;

import java.util.Date;

import org.w3c.dom.Node;

/**
 * An agenda event: a news item plus the event date, read from the <execution> element in the
 * same format and zone as the other dates.
 */
public class EventsEntry extends NewsEntry {
    private Date eventDate;

    public EventsEntry() {
    }

    public EventsEntry(Node node) {
        super(node);
        setEventDate(ProcessXml.get(node, "execution"));
    }

    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = parseDate(eventDate);
    }
}
