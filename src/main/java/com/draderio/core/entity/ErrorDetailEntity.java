package com.draderio.core.entity;

import java.io.Serializable;

/**
 * The error of one item of a bulk action: the id of the document or task, its code and message.
 */
public class ErrorDetailEntity implements Serializable {

    private String id;
    private String code;
    private String message;

    public ErrorDetailEntity(String id, String code, String message) {
        this.id = id;
        this.code = code;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
