/*
 * Sets the process-wide Java default locale to US, then copies that locale into a context's
 * resource configuration. cedo must run before aplicar, because aplicar copies whatever the
 * default locale is when it runs.
 */
package bk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Fixes the app's language: the default locale is set as soon as the application class loads,
 * and applied to the application's resources once it exists.
 */
public final class FixIdioma {

    private FixIdioma() {
    }

    /** Early fix, before any instance: the JVM default locale is US. */
    public static void cedo() {
        Locale.setDefault(Locale.US);
    }

    /** Applies the default locale to the context's resources. */
    public static void aplicar(Context context) {
        Resources resources = context.getResources();
        // Works on a copy, so the resources' live configuration is not changed before
        // updateConfiguration applies it.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(Locale.getDefault());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
