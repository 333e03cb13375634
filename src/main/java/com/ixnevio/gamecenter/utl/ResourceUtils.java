/*
 * Resolves resource ids at run time from a type and a name, all routed through one getIdentifier
 * call scoped to the calling app's package.
 */
package com.ixnevio.gamecenter.utl;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so library code needs no R class. Every
 * lookup returns 0 when no such resource exists.
 */
public class ResourceUtils {

    /**
     * Takes a name written like "R.style.ShareDialog": the part after "R." is the type, the rest
     * the resource name.
     */
    public static int getIdByName(Context context, String className) {
        // The limit of 3 keeps later dots inside the name, so "R.style.Share.Dark" gives type
        // "style" and name "Share.Dark"; the leading "R" is never checked, and with fewer than two
        // dots parts[2] throws ArrayIndexOutOfBoundsException.
        String[] parts = className.split("\\.", 3);
        return getIdentifier(context, parts[2], parts[1]);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
