// Stand-in for the obfuscated Tencent location SDK class com.tencent.b.a.d (the location manager),
// which no registry serves. A device: there is no location source here, so a request is accepted
// and no fix is ever reported.
package com.tencent.b.a;

import android.content.Context;

public class d {

    private static final d INSTANCE = new d();

    private d() {
    }

    /** The manager. */
    public static d a(Context context) {
        return INSTANCE;
    }

    /** Requests location updates; 0 = listener registered. No fix ever comes. */
    public int a(f request, c listener) {
        return 0;
    }

    /** Removes the listener. */
    public void a() {
    }
}
