// Stand-in for the Umeng social SDK (com.umeng.socialize.UMShareAPI), which no registry serves.
// Third-party sign-in goes to an outside app that is not here: getPlatformInfo answers at once with a
// plain identity for the platform asked (uid "<platform>-user"), so the app's own sign-in runs on
// against its server; deleteOauth answers done.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String uid = platform.toString().toLowerCase() + "-user";
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("unionid", uid);
        data.put("openid", uid);
        data.put("screen_name", platform.toString().toLowerCase() + " user");
        data.put("profile_image_url", "");
        listener.onComplete(platform, ACTION_GET_PROFILE, data);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
    }

    public void HandleQQError(Activity activity, int requestCode, UMAuthListener listener) {
    }

    /**
     * Does nothing in this stub, unlike the Umeng SDK, where the host Activity must forward its
     * results here so that a pending sign-in or share reaches its listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
