package com.bellefen.fcsdk.sdk;

import android.content.Context;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's settings file from assets into {@link CommonCapabilities}.
 */
public final class Capabilities {
    public static final String SETTINGS_FILE = "fcsdk_settings.json";

    private static final Capabilities instance = new Capabilities();

    public static Capabilities getInstance() {
        return instance;
    }

    public void init(Context context) throws Exception {
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            CommonCapabilities.getInstance().init(new JSONObject(read(in)));
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
