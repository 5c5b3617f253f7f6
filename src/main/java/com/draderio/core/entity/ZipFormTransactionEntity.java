/*
 * Holds one zipForm transaction's id, name and address parts for linking to a room.
 */
package com.draderio.core.entity;

import java.io.Serializable;

/**
 * A zipForm transaction that can be linked to a room.
 */
public class ZipFormTransactionEntity implements Serializable {

    private String id;
    private String name;
    private String address;
    private String city;
    private String state;
    private String zip;

    /**
     * All six values are fixed here with no setters, and only id and name can be read back.
     */
    public ZipFormTransactionEntity(String id, String name, String address, String city, String state, String zip) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.city = city;
        this.state = state;
        this.zip = zip;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
