// Stand-in for the Tencent LBS search SDK (com.tencent.lbssearch.object.Location), which no
// registry serves: the position of a place.
package com.tencent.lbssearch.object;

public class Location {

    public double lat;
    public double lng;
}
