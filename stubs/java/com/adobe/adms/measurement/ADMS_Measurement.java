// Plain stand-in for the Adobe measurement SDK, which is not served; written from the app's calls
// (TrackingHelper). It sends nothing: it keeps the variables of the hit being built and records
// every tracked hit, so a test can see that the calls arrived.
package com.adobe.adms.measurement;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ADMS_Measurement {

    /** Every tracked hit in order: its variables plus "appState" or "trackEvents". */
    public static final List<Map<String, Object>> hits =
            Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private static ADMS_Measurement instance;

    public boolean started;
    public boolean ssl;
    public boolean debugLogging;
    public String reportSuiteIds;
    public String trackingServer;
    private final Map<String, Object> vars = new HashMap<String, Object>();

    public static synchronized ADMS_Measurement sharedInstance() {
        if (instance == null) instance = new ADMS_Measurement();
        return instance;
    }

    public static ADMS_Measurement sharedInstance(Context context) {
        return sharedInstance();
    }

    public void startActivity(Context context) { started = true; }

    public void stopActivity() { started = false; }

    public void setDebugLogging(boolean debugLogging) { this.debugLogging = debugLogging; }

    public void setSSL(boolean ssl) { this.ssl = ssl; }

    public void configureMeasurement(String reportSuiteIds, String trackingServer) {
        this.reportSuiteIds = reportSuiteIds;
        this.trackingServer = trackingServer;
    }

    public void clearVars() { vars.clear(); }

    public void setChannel(String channel) { vars.put("channel", channel); }

    public void setHier(int index, String hier) { vars.put("hier" + index, hier); }

    public void setProp(int index, String value) { vars.put("prop" + index, value); }

    public void setEvar(int index, String value) { vars.put("eVar" + index, value); }

    public void setProducts(String products) { vars.put("products", products); }

    public void setEvents(String events) { vars.put("events", events); }

    public void trackAppState(String appState, Hashtable<String, Object> contextData) {
        Map<String, Object> hit = new HashMap<String, Object>(vars);
        hit.putAll(contextData);
        hit.put("appState", appState);
        hits.add(hit);
    }

    public void trackEvents(String events) {
        Map<String, Object> hit = new HashMap<String, Object>(vars);
        hit.put("trackEvents", events);
        hits.add(hit);
    }
}
