/*
 * A mutable pair of a string key and a string value. It has only plain getters and setters and no
 * logic.
 */
package com.ixvavel.gapp.model;

public class KeyValue {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
