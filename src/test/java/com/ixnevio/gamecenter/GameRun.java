/*
 * Builds and sets up the game's activity under Robolectric after pointing the settings'
 * storeDomain at the local test server and applying any key/value overrides. It also lets tests
 * wait on the main looper for answers that other threads post. Call start for each screen a test
 * needs, then poll await for any condition that screen's callbacks set.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.stubserver.StubServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Starts the game's screen as the consent screen does, with the app's settings pointed at the
 * server stand-in; waits for answers that come from other threads.
 */
public final class GameRun {

    private GameRun() {
    }

    /** The settings file's values, with storeDomain at the server stand-in and the given key/value overrides. */
    public static ActivityController<GameCenterActivity> start(Object... overrides) throws JSONException {
        JSONObject settings = CommonCapabilities.getInstance().getSettings();
        settings.put("storeDomain", StubServer.get().url());
        // Overrides come in pairs, key then value, and each key must be a String:
        // start("storeType", "HUAWEI") sets one setting. They are applied after storeDomain, so an
        // override can replace it.
        for (int i = 0; i < overrides.length; i += 2) {
            settings.put((String) overrides[i], overrides[i + 1]);
        }
        return Robolectric.buildActivity(GameCenterActivity.class).setup();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each turn runs queued main-looper work, then sleeps 10 ms so other threads can post. The
        // final idle and check let a condition met at the deadline still pass; one never met fails
        // with "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
