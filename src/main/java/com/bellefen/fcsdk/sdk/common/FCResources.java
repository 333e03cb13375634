/*
 * Finds resources by name at run time through Resources.getIdentifier, looking in this app's
 * package. Each getInstance call builds a new lookup object. An absent name gives id 0; getString
 * and getDrawable turn that into an empty string or null and log a warning.
 */
package com.bellefen.fcsdk.sdk.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Looks up the app's resources by name.
 */
public final class FCResources {
    private final Context context;

    private FCResources(Context context) {
        // Prefers the application context, so a lookup object does not hold on to an Activity that
        // was passed in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FCResources getInstance(Context context) {
        return new FCResources(context);
    }

    private int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public String getString(String name, Object... args) {
        int id = getIdentifier(name, "string");
        if (id == 0) {
            FCLog.w("string not found: " + name);
            return "";
        }
        // With no args the raw string is returned; otherwise it is formatted, e.g. a "%1$d coins"
        // resource with 5 gives "5 coins".
        return args.length == 0 ? context.getString(id) : context.getString(id, args);
    }

    public int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public Drawable getDrawable(String name) {
        try {
            // An absent name gives id 0, which makes getDrawable throw NotFoundException, caught
            // below to return null.
            return context.getDrawable(getDrawableId(name));
        } catch (Resources.NotFoundException e) {
            FCLog.w("drawable not found: " + name);
            return null;
        }
    }
}
