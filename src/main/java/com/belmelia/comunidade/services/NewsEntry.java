package com.belmelia.comunidade.services;

import com.belmelia.comunidade.connect.ProcessXml;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A news item (<new> node), filled either by the pull parser through the setters or from a DOM
 * node. Dates arrive as "yyyy-MM-dd HH:mm:ss" (anything after the seconds is ignored) in the zone
 * given to setDateFormat.
 */
public class NewsEntry implements Serializable {
    private Long id;
    private String title;
    private String subtitle;
    private Date date;
    private String description;
    private String sinopse = "";
    private String area;
    private String author;
    private String latitude;
    private String longitude;
    private List<ImageFile> imageFiles;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public NewsEntry() {
    }

    /**
     * Reads the same children as the pull parser, with dates in UTC. Long.valueOf throws when the
     * id element is missing or not numeric.
     */
    public NewsEntry(Node node) {
        setDateFormat(TimeZone.getTimeZone("UTC"));
        setId(Long.valueOf(ProcessXml.get(node, "id")));
        setTitle(ProcessXml.get(node, "title"));
        setSubtitle(ProcessXml.get(node, "subtitle"));
        setDate(ProcessXml.get(node, "date"));
        setDescription(ProcessXml.get(node, "description"));
        setSinopse(ProcessXml.get(node, "sinopse"));
        setArea(ProcessXml.get(node, "area"));
        setAuthor(ProcessXml.get(node, "author"));
        setLatitude(ProcessXml.get(node, "latitude"));
        setLongitude(ProcessXml.get(node, "longitude"));

        NodeList files = ProcessXml.getNodeList(node, "file");
        for (int i = 0; i < files.getLength(); i++) {
            setImageFiles(new ImageFile(files.item(i)));
        }
    }

    public void setDateFormat(TimeZone timeZone) {
        dateFormat.setTimeZone(timeZone);
    }

    /**
     * Text that does not parse gives null.
     */
    protected Date parseDate(String text) {
        try {
            return dateFormat.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = parseDate(date);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSinopse() {
        return sinopse;
    }

    public void setSinopse(String sinopse) {
        this.sinopse = sinopse;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * True when both coordinates are present.
     */
    public boolean isGps() {
        return latitude != null && !latitude.isEmpty() && longitude != null && !longitude.isEmpty();
    }

    /**
     * Returns the live list, or null when no file was ever added.
     */
    public List<ImageFile> getImageFiles() {
        return imageFiles;
    }

    /**
     * Despite its name, this appends one file, creating the list on first use.
     */
    public void setImageFiles(ImageFile imageFile) {
        if (imageFiles == null) {
            imageFiles = new ArrayList<>();
        }
        imageFiles.add(imageFile);
    }
}
