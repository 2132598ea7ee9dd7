/*
 * Supplies custom info windows for Tencent map markers, but only for markers registered through
 * addMarker. The view for each marker is built lazily on the first getInfoWindow call. It is a
 * narrow vertical LinearLayout holding a small red-backed title label with the marker's title, and
 * it is cached in the marker's holder for every later request.
 */
package com.belriria.toplay.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.util.DensityUtil;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.HashMap;

public class MarkerInfoWindowAdapter implements TencentMap.InfoWindowAdapter {

    /**
     * Keyed by marker; a marker absent from this map gets no custom view.
     */
    private HashMap<Marker,InfoWindowHolder> infoWindows;

    private Context context;

    /**
     * content keeps the InfoWindowView that built the cached view.
     */
    class InfoWindowHolder{
        Object content;
        View view;
    }

    class InfoWindowView{
        TextView titleView;
        LinearLayout container;

        public InfoWindowView(){
            container = new LinearLayout(context);
            container.setLayoutParams(
                    new ViewGroup.LayoutParams(DensityUtil.dp2px(context,20),ViewGroup.LayoutParams.WRAP_CONTENT));
            container.setOrientation(LinearLayout.VERTICAL);

            titleView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(context,20),DensityUtil.dp2px(context,20));
            params.setMargins(0,0,20,0);
            titleView.setLayoutParams(params);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(12);
            titleView.setTextColor(context.getResources().getColor(R.color.white));
            titleView.setBackgroundResource(R.drawable.corners_bg_red3);
            container.addView(titleView);
        }
    }

    public MarkerInfoWindowAdapter(Context context) {
        this.context = context;
        infoWindows = new HashMap<>();
    }

    public void addMarker(Marker marker){
        InfoWindowHolder holder = new InfoWindowHolder();
        // Registering the same marker again replaces its holder and drops any view already built
        // for it.
        infoWindows.put(marker,holder);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        InfoWindowHolder holder = infoWindows.get(marker);
        if(holder == null){
            // Unregistered markers get no custom view.
            return null;
        }

        // The title is copied only when the view is first built, so later changes to the marker's
        // title are not shown.
        if(holder.view == null) {
            holder.content = new InfoWindowView();
            ((InfoWindowView) holder.content).titleView.setText(marker.getTitle());
            holder.view = ((InfoWindowView) holder.content).container;
        }
        return holder.view;
    }

    @Override
    public void onInfoWindowDettached(Marker marker, View view) {

    }
}
