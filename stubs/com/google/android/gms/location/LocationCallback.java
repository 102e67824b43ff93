// Stand-in for Google Play services' LocationCallback (com.google.android.gms:play-services-location), which
// needs Google Play services on the phone: what the stand-in FusedLocationProviderClient calls with each fix.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
