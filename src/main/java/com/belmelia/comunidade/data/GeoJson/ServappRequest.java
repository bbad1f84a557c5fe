/*
 * Bundles the device identity, app id, integer version and a Feature into one object for Gson.
 * Every field is set only in the constructor and none has a getter; the JSON keys are the field
 * names.
 */
package com.belmelia.comunidade.data.GeoJson;

/**
 * Body of the hierarchy and servapp calls (Gson).
 */
public class ServappRequest {

    private String uuid;
    private String os;
    private String device;
    private String appId;
    private int version;
    private Feature feature;

    public ServappRequest(String uuid, String os, String device, String appId, int version, Feature feature) {
        this.uuid = uuid;
        this.os = os;
        this.device = device;
        this.appId = appId;
        this.version = version;
        this.feature = feature;
    }
}
