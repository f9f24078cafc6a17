// Stand-in for an Adjust event: its token, revenue and callback parameters.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String token;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();
    private Double revenue;
    private String currency;

    /**
     * Adjust checks the token and logs a malformed one, but this stub accepts any token.
     */
    public AdjustEvent(String token) {
        this.token = token;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return token + " revenue=" + revenue + " " + currency + " " + callbackParameters;
    }
}
