// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: the platforms.
package com.umeng.socialize.bean;

/**
 * This stub has only four platforms, while the Umeng enum lists many more.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    SINA
}
