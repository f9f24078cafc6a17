// Stand-in for Adjust's attribution: network and campaign, unknown without the server.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
}
