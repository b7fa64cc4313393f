/*
 * Stand-in for Google Play services' GoogleApiAvailability (play-services-base). This host has no
 * Play services, so the check answers SERVICE_MISSING (1), as a phone without them does.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 1;
    }
}
