/*
 * Serves as the application object. onCreate publishes the instance, loads preferences and
 * initialises the image loader before any screen starts. The static getInstance returns null until
 * onCreate has run, and ActivityNavigator and the image loader wrapper depend on it. showToast can
 * be called from any thread because it posts to the main looper when needed. The remaining methods
 * read display and package information from this context.
 */
package com.belriria.utils.toast;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.navigation.ActivityNavigator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's Application: the global context, toasts, screen metrics, and the set-up the screens
 * need before the first one opens (preferences, the image loader's configuration).
 */
public class AppContext extends Application {

    /**
     * Set once in onCreate. Code that runs earlier, such as a static initialiser, sees null.
     */
    private static AppContext instance;

    private Handler mainHandler;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before reloadPreferences, which reads AppContext.getInstance() to find the
        // SharedPreferences.
        instance = this;
        // Bound to the main looper so that toasts requested from worker threads are shown on the
        // UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        ActivityNavigator.getInstance().reloadPreferences();
        initImageLoader();
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new RedirectingDownloader(this))
                .build();
        ImageLoader loader = ImageLoader.getInstance();
        // The library refuses a second init on an initialised singleton, so any earlier setup is
        // destroyed first.
        if (loader.isInited()) {
            loader.destroy();
        }
        loader.init(config);
    }

    public void showToast(final CharSequence text) {
        // Toast.makeText needs a looper thread, so calls from other threads are posted to the main
        // handler instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.this, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int dpToPx(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package cannot be found, so callers can treat 0 as unknown.
            return 0;
        }
    }

    /** Loads http images from the server that {@code toplay.server} names, when it is set. */
    private static class RedirectingDownloader extends BaseImageDownloader {

        RedirectingDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            return super.getStreamFromNetwork(HttpHelper.redirect(imageUri), extra);
        }
    }
}
