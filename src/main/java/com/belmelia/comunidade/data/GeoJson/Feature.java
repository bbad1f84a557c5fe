package com.belmelia.comunidade.data.GeoJson;

/**
 * GeoJSON feature: {"type":"Feature","geometry":...,"properties":...}; properties may be null
 * (then Gson leaves it out).
 */
public class Feature {

    private String type = "Feature";
    private Geometry geometry;
    private ConfigRequest properties;

    public Feature(Geometry geometry, ConfigRequest properties) {
        this.geometry = geometry;
        this.properties = properties;
    }
}
