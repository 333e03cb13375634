/*
 * Exercises FCSDK login and bind against the local test server: QQ, WeChat, password, mobile and
 * mobile-auth credentials, plus the account-cancellation reminder on the HUAWEI store type. setUp
 * installs the login routes and resets the static session state. Each test starts a game screen
 * through GameRun, calls FCSDK, feeds it the third-party answer (an activity result for QQ, a
 * WXEntryActivity response for WeChat), then waits for the callback. The helpers are static so
 * other tests can log in the same way.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.internal.AccountCancelManager;
import com.bellefen.fcsdk.sdk.internal.UserSession;
import com.bellefen.store.common.callback.BindCallBack;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.StoreBaseApi;
import com.bellefen.store.fcstore.auth.FCAuthProvider;
import com.bellefen.stubserver.LoginRoutes;
import com.bellefen.stubserver.StubServer;
import com.bellefen.wechat.sdk.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/** Login with QQ, WeChat and the FC account through FCSDK, and the account-cancellation check. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** What the game's login callback heard. */
    static final class Heard implements LoginCallBack {
        /**
         * Holds the last outcome as text. It stays null until a callback runs, which is what await
         * polls for.
         */
        String value;

        @Override
        public void onSuccess(String loginMethod, String credential) {
            value = loginMethod + " " + credential;
        }

        @Override
        public void onError(FCStoreError error) {
            value = "error " + error.getErrorCode();
        }

        @Override
        public void onCancel() {
            value = "cancel";
        }
    }

    /**
     * The text Heard records for the auth-error type; every failed login in these tests ends in
     * this value.
     */
    static final String AUTH_ERROR = "error " + FCStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode();

    @Before
    public void setUp() {
        // The current account, the session flag and the reminder dialog are static and outlive a
        // test, so each test starts with none of them set.
        LoginRoutes.install(StubServer.get());
        FCAuthProvider.mCurrentAccount = null;
        UserSession.getInstance().isLoggedIn = false;
        AccountCancelManager.instance.reminderDialog = null;
    }

    /**
     * Registers a package of the given name with the shadow package manager, so the SDK finds that
     * app installed.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Not WeChat's own signature: the WeChat SDK checks it and sends nothing.
        info.signatures = new Signature[] {new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static String login(Activity activity, String method, String credential) throws Exception {
        Heard heard = new Heard();
        // Starts the login and runs the main looper until one of the three callbacks has run.
        // Success comes back as "<method> <credential>".
        FCSDK.getInstance().login(activity, method, credential, heard);
        GameRun.await(() -> heard.value != null);
        return heard.value;
    }

    static String pwd(String account) {
        // Builds the password credential JSON for the given account; the password is always p1.
        return "{\"loginMethod\":\"pwd\",\"credential\":{\"account\":\"" + account + "\",\"password\":\"p1\"}}";
    }

    static String base64(String text) {
        // Mobile and mobileAuth credentials travel as Base64 of the UTF-8 text.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void qqLoginEndsInTheServersAccount() throws Exception {
        install("com.tencent.mobileqq");
        Activity activity = GameRun.start().get();
        Heard heard = new Heard();
        // With QQ installed, login starts QQ for a result instead of answering at once.
        FCSDK.getInstance().login(activity, "qq", null, heard);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", started.intent.getPackage());
        // QQ's answer comes in the "response" extra as JSON with access_token, expires_in and
        // openid.
        Intent result = new Intent().putExtra("response",
                "{\"access_token\":\"T1\",\"expires_in\":\"7776000\",\"openid\":\"O1\"}");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        GameRun.await(() -> heard.value != null);

        // The server's account is "qq_" plus the openid, so O1 gives qq_O1. That account becomes
        // current and the session is marked logged in.
        assertEquals("qq {\"account\":\"qq_O1\"}", heard.value);
        assertEquals("qq_O1", FCAuthProvider.mCurrentAccount);
        assertTrue(UserSession.getInstance().isLoggedIn);

        // QQ's answer lacks the openid: the login ends in an auth error.
        Heard incomplete = new Heard();
        FCSDK.getInstance().login(activity, "qq", null, incomplete);
        // Each login starts its own QQ activity, read here as the next one started.
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"access_token\":\"T2\",\"expires_in\":\"7776000\"}"));
        GameRun.await(() -> incomplete.value != null);
        assertEquals(AUTH_ERROR, incomplete.value);
    }

    @Test
    public void fcAccountLoginsPassTheGamesCredential() throws Exception {
        Activity activity = GameRun.start().get();
        assertEquals("pwd {\"account\":\"u100\"}", login(activity, "pwd", pwd("u100")));
        assertEquals("u100", FCAuthProvider.mCurrentAccount);

        // The mobile credential is Base64 of "phone,code", and the account is the phone number.
        String mobile = "{\"loginMethod\":\"mobile\",\"credential\":\"" + base64("13800000000,123456") + "\"}";
        assertEquals("mobile {\"account\":\"13800000000\"}", login(activity, "mobile", mobile));
        assertEquals("13800000000", FCAuthProvider.mCurrentAccount);

        String mobileAuth = "{\"loginMethod\":\"mobileAuth\",\"credential\":\""
                + base64("{\"phone\":\"13900000000\",\"type\":\"onekey\"}") + "\"}";
        assertEquals("mobileAuth {\"account\":\"13900000000\"}", login(activity, "mobileAuth", mobileAuth));
        assertEquals("onekey", FCAuthProvider.mMobileAuthType);

        // The region written in upper case still reaches the CN endpoints.
        ReflectionHelpers.setStaticField(StoreBaseApi.class, "mInstance", null);
        activity = GameRun.start("storeRegion", "CN").get();
        assertEquals("pwd {\"account\":\"u101\"}", login(activity, "pwd", pwd("u101")));
        ReflectionHelpers.setStaticField(StoreBaseApi.class, "mInstance", null);
    }

    @Test
    public void wrongProductKeyOrServerErrorAnswersAuthError() throws Exception {
        // With a productKey the server does not accept, the login fails with the auth error.
        Activity activity = GameRun.start("productKey", "Zz8Yy7Xx6Ww5Vv4U").get();
        assertEquals(AUTH_ERROR, login(activity, "pwd", pwd("u100")));

        activity = GameRun.start().get();
        // The server knows no such login method and fails.
        assertEquals(AUTH_ERROR, login(activity, "guest", "{\"loginMethod\":\"guest\"}"));
        // A failed login leaves the session not logged in.
        assertFalse(UserSession.getInstance().isLoggedIn);
    }

    @Test
    public void wechatLoginAndBindFromWechatsResponses() throws Exception {
        install("com.tencent.mm");
        Activity activity = GameRun.start().get();
        Heard heard = new Heard();
        // The WeChat login waits for a response delivered to WXEntryActivity; the transaction
        // "login_wechat" ties that response to this login.
        FCSDK.getInstance().login(activity, "wechat", null, heard);
        SendAuth.Resp login = new SendAuth.Resp();
        login.transaction = "login_wechat";
        login.code = "C1";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(login);
        GameRun.await(() -> heard.value != null);
        // The account is "wx_" plus the response code, so C1 gives wx_C1.
        assertEquals("wechat {\"account\":\"wx_C1\"}", heard.value);
        assertEquals("wx_C1", FCAuthProvider.mCurrentAccount);

        // WeChat denies, then the user cancels: the login callback hears each.
        for (int errCode : new int[] {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            // Reset so await waits for this round's answer rather than seeing the previous one.
            heard.value = null;
            FCSDK.getInstance().login(activity, "wechat", null, heard);
            SendAuth.Resp failed = new SendAuth.Resp();
            failed.transaction = "login_wechat";
            failed.errCode = errCode;
            Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(failed);
            GameRun.await(() -> heard.value != null);
            // A denied authorization becomes the auth error, while a user cancel reaches onCancel.
            assertEquals(errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "cancel" : AUTH_ERROR, heard.value);
        }

        // An array slot lets the anonymous callback hand the bind params out to the test.
        Map<String, Object>[] bound = new Map[1];
        FCSDK.getInstance().bind(activity, "wechat", new BindCallBack() {
            @Override
            public void onSuccess(String bindMethod, Map<String, Object> params, String credential) {
                bound[0] = params;
            }

            @Override
            public void onError(FCStoreError error) {
            }
        });
        SendAuth.Resp bind = new SendAuth.Resp();
        // The "bind_wechat" transaction routes this response to the pending bind instead of to a
        // login.
        bind.transaction = "bind_wechat";
        bind.code = "B1";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(bind);
        // Bind answers inside onResp, with no wait: its params carry the response code and the
        // appid.
        assertEquals("B1", bound[0].get("code"));
        assertEquals("wx1000000000000001", bound[0].get("appid"));
    }

    @Test
    public void qqAndWechatLogoutAnswerSuccess() throws Exception {
        // Only the settings and screen setup are needed here. Each logout answers through its
        // callback before it returns.
        GameRun.start();
        String[] heard = new String[2];
        FCSDK.getInstance().logout("qq", message -> heard[0] = message);
        FCSDK.getInstance().logout("wechat", message -> heard[1] = message);
        assertEquals("QQ logout success", heard[0]);
        assertEquals("logout wechat success", heard[1]);
    }

    @Test
    public void huaweiAccountWithCancellationPendingIsRemindedExitSignsOutLoginRevokes() throws Exception {
        // 2023-11-14 22:13:20 UTC, shown in GMT+8.
        LoginRoutes.applyCancellation("hw1", 1700000000L);
        // The HUAWEI store type is used here, and hw1 already has a cancellation pending on the
        // server when this screen logs in.
        Activity activity = GameRun.start("storeType", "HUAWEI").get();

        Heard heard = new Heard();
        FCSDK.getInstance().login(activity, "pwd", pwd("hw1"), heard);
        // The login stops at the reminder dialog, so await waits until that dialog exists and is
        // showing.
        GameRun.await(() -> AccountCancelManager.instance.reminderDialog != null
                && AccountCancelManager.instance.reminderDialog.isShowing());
        TextView message = AccountCancelManager.instance.reminderDialog.findViewById(activity.getResources()
                .getIdentifier("fcsdk_alert_dialog_message", "id", activity.getPackageName()));
        // The message shows the cancellation time in GMT+8, with year, month and day written in
        // Chinese.
        assertTrue(message.getText().toString().contains("2023年11月15日 06:13:20"));
        // The negative button cancels the login: the callback hears cancel, the session stays
        // logged out and the dialog closes.
        AppStartTest.click(AccountCancelManager.instance.reminderDialog, "fcsdk_alert_dialog_negative");
        assertEquals("cancel", heard.value);
        assertFalse(UserSession.getInstance().isLoggedIn);
        assertFalse(AccountCancelManager.instance.reminderDialog.isShowing());

        Heard again = new Heard();
        FCSDK.getInstance().login(activity, "pwd", pwd("hw1"), again);
        GameRun.await(() -> AccountCancelManager.instance.reminderDialog.isShowing());
        // The positive button lets the login go on to the server's success.
        AppStartTest.click(AccountCancelManager.instance.reminderDialog, "fcsdk_alert_dialog_positive");
        GameRun.await(() -> again.value != null);
        assertEquals("pwd {\"account\":\"hw1\"}", again.value);
        assertTrue(UserSession.getInstance().isLoggedIn);

        // Revoked on the server: the next login hears success without a reminder.
        assertEquals("pwd {\"account\":\"hw1\"}", login(activity, "pwd", pwd("hw1")));

        // Applied again and checked from a new game screen: the reminder shows on that screen.
        activity.finish();
        LoginRoutes.applyCancellation("hw1", 1700000000L);
        Activity next = GameRun.start("storeType", "HUAWEI").get();
        FCSDK.getInstance().login(next, "pwd", pwd("hw1"), new Heard());
        GameRun.await(() -> AccountCancelManager.instance.reminderDialog.isShowing());
        // getOwnerActivity shows the dialog was built on the new screen, not the finished one.
        assertSame(next, AccountCancelManager.instance.reminderDialog.getOwnerActivity());
    }
}
