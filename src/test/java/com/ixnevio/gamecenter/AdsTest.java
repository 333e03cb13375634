/*
 * Robolectric tests of how FCSDK spreads game events over its ad providers, how it behaves in
 * cloud mode, how it asks for permissions and how the game view keeps immersive mode. The se and
 * tt fields point at lists held by a singleton and a static field, so they outlive one test; they
 * are cleared, together with BDConvert's stored application, before each test. Tests start the
 * game through GameRun, optionally with one settings key and value, then read those lists or the
 * broadcasts sent.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.common.cloud.CloudMessenger;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.reyun.solar.engine.SolarEngineManager;
import com.reyun.solar.engine.infos.SECustomEventModel;
import com.reyun.solar.engine.infos.SELoginEventModel;
import com.reyun.solar.engine.infos.SEPurchaseEventModel;
import com.reyun.solar.engine.infos.SERegisterEventModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The ad providers the settings name, cloud mode, permission requests and the immersive view. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final List<Object> se = SolarEngineManager.getInstance().trackedEvents;
    private final List<ConvertReportHelper.Event> tt = ConvertReportHelper.reportedEvents;

    @Before
    public void clearStandIns() {
        se.clear();
        tt.clear();
        BDConvert.INSTANCE.application = null;
    }

    @Test
    public void gameEventsReachBothAdSdksWithTheValuesTheProvidersCompute() throws Exception {
        GameCenterActivity activity = GameRun.start().get();
        // Starting the game must hand BDConvert the same Application object the activity runs in.
        assertSame(activity.getApplication(), BDConvert.INSTANCE.application);
        JSONObject purchase = new JSONObject().put("revenue", 9.99).put("quantity", 3).put("currency", "CNY")
                .put("orderId", "o-1").put("sku", "gem_60").put("productId", "gem_60").put("itemName", "60钻石");
        FCSDK sdk = FCSDK.getInstance();
        sdk.trackEvent(activity, "login", new JSONObject());
        sdk.trackEvent(activity, "register", new JSONObject());
        sdk.trackEvent(activity, "purchase", purchase);
        sdk.trackEvent(activity, "Level_Up", new JSONObject().put("level", 5));
        // An empty event name must reach neither list, and the FCSDK tag must end up with exactly
        // two 'Failed to track' lines.
        sdk.trackEvent(activity, "", new JSONObject());

        // Login and register are reported to se with type "FC".
        assertEquals("FC", ((SELoginEventModel) se.get(0)).loginType);
        assertEquals("FC", ((SERegisterEventModel) se.get(1)).registerType);
        SEPurchaseEventModel paid = (SEPurchaseEventModel) se.get(2);
        // The amount is revenue times quantity: 9.99 * 3 = 29.97.
        assertEquals(29.97f, paid.amount, 1e-4);
        assertEquals("o-1", paid.orderId);
        // Custom names are lowercased for se, and the empty name is absent, leaving four entries.
        assertEquals("level_up", ((SECustomEventModel) se.get(3)).eventName);
        assertEquals(4, se.size());

        // tt receives log_in in place of login, FCSDK as the method, and currency_amount 10, the
        // unit revenue 9.99 as a whole number rather than the 29.97 total; Level_Up keeps its
        // case.
        assertEquals("[log_in {\"method\":\"FCSDK\",\"is_success\":true}, register {\"method\":\"FCSDK\",\"is_success\":true}, "
                + "purchase {\"content_type\":\"\",\"content_name\":\"60钻石\",\"content_id\":\"gem_60\",\"content_num\":3,"
                + "\"payment_channel\":\"\",\"currency\":\"CNY\",\"is_success\":true,\"currency_amount\":10}, "
                + "Level_Up {\"level\":5}]", tt.toString());
        assertEquals(2, ShadowLog.getLogsForTag("FCSDK").stream()
                .filter(l -> l.msg.startsWith("Failed to track")).count());
    }

    @Test
    public void solarEngineWithoutAppKeyDropsNamedEventsButKeepsCustomOnes() throws Exception {
        // Replaces the providers with a single solarengine entry whose appKey is empty.
        JSONObject ads = new JSONObject().put("solarengine", new JSONObject()
                .put("class", "com.bellefen.fcsdk.ad.solarengine.SolarEngineAdProvider").put("appKey", ""));
        GameCenterActivity activity = GameRun.start("ads", ads).get();
        FCSDK.getInstance().trackEvent(activity, "login", new JSONObject());
        FCSDK.getInstance().trackEvent(activity, "purchase", new JSONObject().put("revenue", 6.0).put("quantity", 3));
        FCSDK.getInstance().trackEvent(activity, "share", null);
        // Without an app key the named login and purchase events are dropped, while the custom
        // share event, even with null params, is kept; tt stays empty since no other provider is
        // configured.
        assertEquals(1, se.size());
        assertEquals("share", ((SECustomEventModel) se.get(0)).eventName);
        assertTrue(tt.isEmpty());
    }

    @Test
    public void inCloudModeToutiaoCallsLeaveAsCloudMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<JSONObject> sent = new ArrayList<>();
        // Registered before the game starts so the init message is captured too; a body that is
        // not JSON fails the test through AssertionError.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    sent.add(new JSONObject(intent.getStringExtra(CloudMessenger.EXTRA_MESSAGE)));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }, new IntentFilter(CloudMessenger.ACTION_SEND), Context.RECEIVER_EXPORTED);
        ActivityController<GameCenterActivity> game = GameRun.start("cloudMode", "cloud");
        FCSDK.getInstance().trackEvent(game.get(), "login", new JSONObject().put("uid", "u1"));
        // Pausing adds the onPause message, and idling the main looper delivers the queued
        // broadcasts to the receiver.
        game.pause();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> payloads = new ArrayList<>();
        for (JSONObject message : sent) {
            assertEquals("ToutiaoAd", message.getString("type"));
            assertTrue(message.getBoolean("fromCloud"));
            payloads.add(message.getString("payload"));
        }
        // Each SDK call leaves as one payload, in call order: init with the provider class,
        // onResume, the event with its params, then onPause.
        assertEquals("[{\"method\":\"init\",\"params\":{\"class\":\"com.bellefen.fcsdk.ad.toutiao.ToutiaoAdProvider\"}}, "
                + "{\"method\":\"onResume\"}, {\"method\":\"trackEvent\",\"eventName\":\"login\",\"params\":{\"uid\":\"u1\"}}, "
                + "{\"method\":\"onPause\"}]", payloads.toString());
        // Nothing reaches tt or BDConvert locally, while se still records the login, so only that
        // provider is routed through the cloud.
        assertTrue(tt.isEmpty());
        assertNull(BDConvert.INSTANCE.application);
        assertEquals(1, se.size());
    }

    @Test
    public void permissionRequestAsksForTheMissingOnesAndAnswersAfterTheGrant() throws Exception {
        GameCenterActivity activity = GameRun.start().get();
        ShadowActivity shadow = shadowOf(activity);
        // RECORD_AUDIO is granted up front, so only CAMERA should be asked for.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        List<String[]> answers = new ArrayList<>();
        FCSDK.getInstance().requestPermissions(activity, both, answers::add);

        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        // No answer is given while the request is pending.
        assertTrue(answers.isEmpty());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Delivered through GameCenterActivity, which forwards it to FCSDK; the answer then lists
        // both permissions originally passed in.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        assertArrayEquals(both, answers.get(0));

        FCSDK.getInstance().requestPermissions(activity, both, answers::add);
        // With everything granted, the second request answers at once and no new system request is
        // made.
        assertEquals(2, answers.size());
        assertSame(asked, shadow.getLastRequestedPermission());
    }

    @Test
    public void theGameViewGoesBackToImmersiveWhenTheBarsShow() throws Exception {
        View view = GameRun.start().get().gameView;
        // A visibility of 0 means the system bars are showing; the listener must set the
        // full-screen and hide-navigation flags again.
        view.dispatchSystemUiVisibilityChanged(0);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                view.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }
}
