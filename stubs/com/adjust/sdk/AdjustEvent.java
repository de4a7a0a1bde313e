/*
 * Stand-in for the Adjust SDK's AdjustEvent (attribution service, not served here): an event
 * token with its revenue and partner parameters, recorded by Adjust.trackEvent.
 */
package com.adjust.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {

    private final String eventToken;
    private Double revenue;
    private String currency;
    private final Map<String, String> partnerParameters = new LinkedHashMap<String, String>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    public String getEventToken() {
        return eventToken;
    }

    /** The revenue set with setRevenue, or null when none was set. */
    public Double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public Map<String, String> getPartnerParameters() {
        return Collections.unmodifiableMap(partnerParameters);
    }

    @Override
    public String toString() {
        return "{AdjustEvent token:" + eventToken + " revenue:" + revenue + " " + currency
                + " partnerParameters:" + partnerParameters + "}";
    }
}
