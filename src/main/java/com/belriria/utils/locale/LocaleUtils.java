/*
 * Gives a context whose resources resolve as Simplified Chinese, leaving the device setting
 * untouched.
 */
package com.belriria.utils.locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app speaks Simplified Chinese whatever the device's language.
 */
public class LocaleUtils {

    public static Context wrap(Context context) {
        // Copies the configuration so that the source context's own configuration is not changed.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.SIMPLIFIED_CHINESE);
        // Returns a new context. The caller must use it in place of the original for the locale to
        // take effect.
        return context.createConfigurationContext(config);
    }
}
