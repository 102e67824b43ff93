// Stand-in for Google Play services' LocationRequest (com.google.android.gms:play-services-location), which
// needs Google Play services on the phone: the request the stand-in FusedLocationProviderClient hands on to
// android.location.LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {
    private final int priority;
    private final long intervalMillis, minUpdateIntervalMillis;
    private final float minUpdateDistanceMeters;

    private LocationRequest(Builder b) {
        priority = b.priority;
        intervalMillis = b.intervalMillis;
        minUpdateIntervalMillis = b.minUpdateIntervalMillis < 0 ? b.intervalMillis : b.minUpdateIntervalMillis;
        minUpdateDistanceMeters = b.minUpdateDistanceMeters;
    }

    public int getPriority() { return priority; }
    public long getIntervalMillis() { return intervalMillis; }
    public long getMinUpdateIntervalMillis() { return minUpdateIntervalMillis; }
    public float getMinUpdateDistanceMeters() { return minUpdateDistanceMeters; }

    public static final class Builder {
        private int priority;
        private long intervalMillis, minUpdateIntervalMillis = -1;
        private float minUpdateDistanceMeters;

        public Builder(int priority, long intervalMillis) { this.priority = priority; this.intervalMillis = intervalMillis; }
        public Builder(long intervalMillis) { this(Priority.PRIORITY_BALANCED_POWER_ACCURACY, intervalMillis); }

        /**
         * The stub stores a priority or interval without any check, while the library's Builder
         * throws IllegalArgumentException on a negative interval or an unknown priority.
         */
        public Builder setPriority(int priority) { this.priority = priority; return this; }
        public Builder setIntervalMillis(long intervalMillis) { this.intervalMillis = intervalMillis; return this; }
        public Builder setMinUpdateIntervalMillis(long millis) { this.minUpdateIntervalMillis = millis; return this; }
        public Builder setMinUpdateDistanceMeters(float meters) { this.minUpdateDistanceMeters = meters; return this; }
        public LocationRequest build() { return new LocationRequest(this); }
    }
}
