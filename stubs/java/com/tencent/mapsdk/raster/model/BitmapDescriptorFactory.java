// Stand-in for the Tencent map SDK (com.tencent.mapsdk.raster.model), which no registry serves: makes marker icons.
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptorFactory {

    /**
     * resourceId is ignored here; the map SDK loads that resource as the marker icon.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
