/*
 * Holds one latitude, longitude and altitude triple, set once in the constructor and read through
 * getters; Gson writes the three fields under their Java names.
 */
package com.belmelia.comunidade.data;

/**
 * Last known location, kept as Gson JSON in the key_last_location preference.
 */
public class Coords {

    private double latitude;
    private double longitude;
    private double altitude;

    public Coords(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }
}
