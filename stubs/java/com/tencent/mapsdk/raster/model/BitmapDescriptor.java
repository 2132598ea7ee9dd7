// Stand-in for the Tencent map SDK (com.tencent.mapsdk.raster.model), which no registry serves: a marker icon.
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
