// Stand-in for a Firebase Remote Config value: the string form, read as the asked type.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    public String asString() {
        return value == null ? "" : value;
    }

    public long asLong() {
        return value == null ? 0L : Long.parseLong(value.trim());
    }

    public double asDouble() {
        return value == null ? 0D : Double.parseDouble(value.trim());
    }

    public boolean asBoolean() {
        return value != null && Boolean.parseBoolean(value.trim());
    }
}
