// Stand-in for the obfuscated Tencent location SDK class com.tencent.b.a.f (a location request),
// which no registry serves.
package com.tencent.b.a;

public class f {

    private f() {
    }

    /** Creates a request. */
    public static f a() {
        return new f();
    }
}
