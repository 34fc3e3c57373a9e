/*
 * Copies the three zone fields from the JSON once, at construction, into strings that have getters
 * but no setters, so new data needs a new object.
 */
package com.brilanix.model;

import com.brilanix.http.HttpComm;

import org.json.JSONObject;

/**
 * One zone (route) of a device, from a getzone item: num, zonename and image (a URL or "").
 */
public class DevRoute {

    private String num;
    private String zonename;
    private String image;

    /**
     * Each field holds exactly what SafeGetJsonString returns for its key.
     */
    public DevRoute(JSONObject objZone) {
        num = HttpComm.SafeGetJsonString(objZone, "num");
        zonename = HttpComm.SafeGetJsonString(objZone, "zonename");
        image = HttpComm.SafeGetJsonString(objZone, "image");
    }

    public String getNum() {
        return num;
    }

    public String getZonename() {
        return zonename;
    }

    public String getImage() {
        return image;
    }
}
