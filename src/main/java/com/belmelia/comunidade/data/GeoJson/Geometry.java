/*
 * Holds a GeoJSON point whose type is always "Point" and whose three coordinates are set in the
 * constructor.
 */
package com.belmelia.comunidade.data.GeoJson;

/**
 * GeoJSON point: {"type":"Point","coordinates":[lon,lat,alt]}.
 */
public class Geometry {

    private String type = "Point";
    private double[] coordinates;

    /**
     * Stored longitude first, as GeoJSON orders them: Geometry(-8.6, 41.1, 0) gives [-8.6, 41.1,
     * 0.0].
     */
    public Geometry(double lon, double lat, double alt) {
        this.coordinates = new double[]{lon, lat, alt};
    }
}
