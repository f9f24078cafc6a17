/*
 * Holds one name and one value string; both fields are public and can be reassigned after
 * construction.
 */
package com.adsdk.core;

public class NameValuePair {

    public String value;
    public String name;

    public NameValuePair(String name, String value) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
