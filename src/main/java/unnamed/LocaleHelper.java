/*
 * Forces the locale in two ways: wrap returns a new context built on a copied configuration, and
 * update rewrites the resources' own configuration in place.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Keeps the app in Simplified Chinese whatever the system language. */
public class LocaleHelper {
    public static Context wrap(Context context) {
        // The configuration is copied so that the original context's configuration stays
        // untouched.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.SIMPLIFIED_CHINESE);
        return context.createConfigurationContext(config);
    }

    public static void update(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(Locale.SIMPLIFIED_CHINESE);
        // Pushes the changed configuration back so that later resource lookups use it.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
