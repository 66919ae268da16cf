package hk.edu.garderio.aic.basic_dhs.SupportClass;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app language chosen in the app to a context, whatever the device language is.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    /**
     * Returns a wrapper of a copy of the context whose resources use the given locale.
     */
    public static ContextWrapper wrap(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }

    /**
     * Changes the locale of the context's own resources in place.
     */
    public static void configContext(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
