/*
 * Wraps the universal-image-loader singleton so that screens display images through one entry
 * point. display builds fresh options on each call, giving one placeholder for the loading, empty
 * and failed cases. displayImage relies only on the default options set in AppContext. Both
 * methods need the library to be initialised first, which AppContext.onCreate does before any
 * screen opens.
 */
package com.belriria.utils.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shows images (http://, file://, drawable:// URIs) through universal-image-loader, whose
 * configuration AppContext sets up; its downloader sends http URLs to {@code toplay.server} when set.
 */
public class ImageLoader {

    /**
     * Created lazily under the class lock. It holds no state of its own, so every instance behaves
     * the same.
     */
    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Shows the image at url, with placeholderRes while it loads, when url is empty and when it fails.
     */
    public void display(ImageView imageView, String url, int placeholderRes) {
        // The options are rebuilt per call because the placeholder differs per call site; both
        // caches stay on, so a repeated URL is served without a new download.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The fully qualified name is needed because this class shadows the library's ImageLoader.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Uses the configuration's default options, so no placeholder is shown while loading or on
     * failure.
     */
    public void displayImage(String uri, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
