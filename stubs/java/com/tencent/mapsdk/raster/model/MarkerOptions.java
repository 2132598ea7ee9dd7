// Stand-in for the Tencent map SDK (com.tencent.mapsdk.raster.model), which no registry serves:
// what a marker is made from.
package com.tencent.mapsdk.raster.model;

public class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * The icon is dropped here, and so is the anchor below. The map SDK draws the marker with
     * both.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
