// Stand-in for the Umeng social SDK (com.umeng.socialize.ShareAction), which no registry serves.
// Sharing goes to an outside app that is not here: share() shares nothing and reports onCancel.
// Test hook: lastShared is the last ShareAction handed to share() (its platform, title, target URL).
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    public static volatile ShareAction lastShared;

    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String title;
    private String targetUrl;

    public ShareAction(Activity activity) {
    }

    /**
     * The text is dropped here, and so is the image in withMedia. The Umeng ShareAction sends both
     * with the share.
     */
    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void share() {
        lastShared = this;
        if (listener != null) {
            listener.onCancel(platform);
        }
    }
}
