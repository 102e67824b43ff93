// Stand-in for Google Play services' LocationServices (com.google.android.gms:play-services-location), which
// needs Google Play services on the phone: hands out the stand-in FusedLocationProviderClient.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
