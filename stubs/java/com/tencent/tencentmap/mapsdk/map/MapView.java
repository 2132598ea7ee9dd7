// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.map.MapView), which no registry
// serves: an empty view holding one TencentMap (a renderer that draws nothing).
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final TencentMap map = new TencentMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TencentMap getMap() {
        return map;
    }
}
