// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.map.TencentMap), which no registry
// serves: a renderer that draws nothing. It keeps the markers added and the camera values set, and
// clickMarker(Marker) plays a tap on a marker (calls the marker-click listener); infoWindowOf(Marker)
// gives the info window the map would draw over a marker.
package com.tencent.tencentmap.mapsdk.map;

import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TencentMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        void onInfoWindowDettached(Marker marker, View view);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LatLng mapCenter;
    private int zoomLevel;

    TencentMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clearAllOverlays() {
        markers.clear();
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    /** The info window drawn over the marker: the adapter's view while the marker's window is shown, else null. */
    public View infoWindowOf(Marker marker) {
        return infoWindowAdapter != null && marker.isInfoWindowShown() ? infoWindowAdapter.getInfoWindow(marker) : null;
    }

    /** Plays a tap on the marker: calls the marker-click listener, as the map does. */
    public boolean clickMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    public void animateTo(LatLng latLng) {
        this.mapCenter = latLng;
    }

    public LatLng getMapCenter() {
        return mapCenter;
    }

    public void setZoom(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }
}
