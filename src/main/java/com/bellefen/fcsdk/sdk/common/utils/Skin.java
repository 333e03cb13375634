/*
 * Loads one JSON object of named styles from an asset and applies each style's colours, text size,
 * font and tint to views paired with Style keys. The parsed object lives in a static field shared
 * by every caller. initData must run before apply for any style to be found; until then every
 * lookup returns null and apply changes nothing.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCLog;

import org.json.JSONObject;

/**
 * The SDK's skin: the look of each style (assets/fcsdk_skin.json), applied to the views that use it.
 * A style holds "textColor", "textSize" (sp), "fontPath" (in assets), "background" or "tint".
 */
public final class Skin {
    public static final String SKIN_FILE = "fcsdk_skin.json";

    /**
     * initData replaces this whole object; if reading or parsing throws, the previous object stays
     * in place.
     */
    private static JSONObject data = new JSONObject();

    public enum Style {
        ICON_CLOSE("icon_close"),
        DIALOG_B("dialog_b"),
        TITLE_A("title_a"),
        TITLE_B1("title_b1"),
        CONTENT_C1("content_c1"),
        CONTENT_C2("content_c2");

        public final String name;

        Style(String name) {
            this.name = name;
        }
    }

    public static class Styleable {
        final View view;
        final Style style;

        public Styleable(View view, Style style) {
            this.view = view;
            this.style = style;
        }
    }

    private Skin() {
    }

    public static void initData(Context context) throws Exception {
        data = new JSONObject(AppUtil.readAsset(context, SKIN_FILE));
    }

    public static JSONObject getStyleData(Context context, String styleName) {
        // Reads only the static data and never uses the context. Returns null when the style is
        // absent or is not an object.
        return data.optJSONObject(styleName);
    }

    public static String getProperty(JSONObject styleData, String property) {
        // Returns null when the property is missing, which apply treats as "leave this unchanged".
        return styleData.optString(property, null);
    }

    public static Typeface getFontTypeface(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return Typeface.DEFAULT;
        }
        try {
            // Loads the font anew on every call. A missing or unreadable asset throws a
            // RuntimeException here, and the method falls back to the default typeface.
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            FCLog.w("font not found: " + path);
            return Typeface.DEFAULT;
        }
    }

    public static void apply(Context context, Styleable[] styleables) {
        for (Styleable styleable : styleables) {
            JSONObject style = getStyleData(context, styleable.style.name);
            if (style == null || styleable.view == null) {
                continue;
            }
            View view = styleable.view;
            String background = getProperty(style, "background");
            if (background != null) {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. Any other text
                // throws IllegalArgumentException out of apply, and the rest of the array is left
                // unstyled.
                view.setBackgroundColor(Color.parseColor(background));
            }
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                String textColor = getProperty(style, "textColor");
                if (textColor != null) {
                    textView.setTextColor(Color.parseColor(textColor));
                }
                if (style.has("textSize")) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) style.optDouble("textSize"));
                }
                // This runs even when the style has no fontPath. A TextView styled here therefore
                // ends with the default typeface unless its style names a font.
                textView.setTypeface(getFontTypeface(context, getProperty(style, "fontPath")));
            }
            String tint = getProperty(style, "tint");
            if (view instanceof ImageView && tint != null) {
                ((ImageView) view).setColorFilter(Color.parseColor(tint));
            }
        }
    }
}
