/*
 * Holds one configured revenue event: a name, an optional token and a threshold value. It is
 * filled through the three-argument constructor or the setters, and printed by toString for debug
 * logging.
 */
package com.adsdk.oxdiscoveryplugin;

public class AdRevenueEventModel {
    private String name;
    private String token;
    private double value;

    public AdRevenueEventModel(String name, String token, double value) {
        this.name = name;
        this.token = token;
        this.value = value;
    }

    /**
     * Leaves name and token null and value at 0.0.
     */
    public AdRevenueEventModel() {
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public double getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AdRevenue{" +
                "name='" + name + '\'' +
                ", token='" + token + '\'' +
                ", value=" + value +
                '}';
    }
}
