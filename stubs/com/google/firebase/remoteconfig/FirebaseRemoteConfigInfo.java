// Stand-in for Firebase Remote Config's info (not served): the last successful fetch's time, or -1
// before any, and the settings in force.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
    private final long fetchTimeMillis;
    private final FirebaseRemoteConfigSettings settings;

    FirebaseRemoteConfigInfo(long fetchTimeMillis, FirebaseRemoteConfigSettings settings) {
        this.fetchTimeMillis = fetchTimeMillis;
        this.settings = settings;
    }

    public long getFetchTimeMillis() {
        return fetchTimeMillis;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }
}
