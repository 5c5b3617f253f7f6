package com.dalvoza.bizobj;

/**
 * One named account setting and its value, as the server lists them.
 */
public class AccountSetting {
    private String name;
    private String value;

    public AccountSetting() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
