// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: an image to share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    /**
     * This stub ignores both arguments, unlike the Umeng class, which keeps the image to be
     * shared.
     */
    public UMImage(Context context, String url) {
    }
}
