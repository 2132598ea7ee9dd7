// Stand-in for the obfuscated Tencent location SDK interface com.tencent.b.a.c (the location
// listener), which no registry serves.
package com.tencent.b.a;

public interface c {

    /** Location changed; error 0 means a fix. */
    void a(b location, int error, String reason);

    /** Status of a location source changed. */
    void a(String name, int status, String desc);
}
