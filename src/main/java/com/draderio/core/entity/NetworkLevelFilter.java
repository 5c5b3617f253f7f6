package com.draderio.core.entity;

import java.io.Serializable;

/**
 * One level the network list can be filtered by (Filter element of the sign-in reply).
 */
public class NetworkLevelFilter implements Serializable {

    private String id;
    private String name;

    public NetworkLevelFilter(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
