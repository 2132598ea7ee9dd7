// Stand-in for the obfuscated Tencent location SDK class com.tencent.b.a.b (a location fix), which no
// registry serves. The stand-in location service reports no fix, so none is ever made.
package com.tencent.b.a;

public class b {

    private final double latitude;
    private final double longitude;

    b(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Latitude. */
    public double b() {
        return latitude;
    }

    /** Longitude. */
    public double c() {
        return longitude;
    }
}
