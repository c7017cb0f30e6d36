// Stand-in for the Meta Audience Network SDK's AdSettings: keeps the test mode flag and the test
// device ids in static fields and logs each change.
package com.facebook.ads;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdSettings {
    private static final String TAG = "AdSettings";
    private static volatile boolean testMode;
    private static final Set<String> testDevices = new LinkedHashSet<>();

    private AdSettings() {
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
        Log.d(TAG, "test mode " + (enabled ? "on" : "off"));
    }

    public static void addTestDevice(String deviceIdHash) {
        synchronized (testDevices) {
            testDevices.add(deviceIdHash);
        }
        Log.d(TAG, "test device added: " + deviceIdHash);
    }
}
