/*
 * Drives in-game purchases through Alipay and WeChat, by app payment, by QR code and as cloud
 * messages, and checks how each one ends. Each test starts the game with GameRun, hands FCSDK an
 * order with buy, then steers the outcome from outside: PayTask's paid hook, PayRoutes marking an
 * order paid, failed or expired, clicks on the dialogs, or a reply broadcast. A Result gathers
 * whichever callback fires, and GameRun.await polls its done method wherever the answer comes
 * after background or looper work. Assertions then read the error code, 1001 or 1002, or fields of
 * the success JSON.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.common.cloud.CloudMessenger;
import com.bellefen.store.common.callback.OnPurchase;
import com.bellefen.store.fcstore.pay.wechat.WXPayEntryActivity;
import com.bellefen.stubserver.PayRoutes;
import com.bellefen.stubserver.StubServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Optional;
import java.util.function.Supplier;

/** Purchases the game starts through FCSDK.purchase, against the server stand-in's payment routes. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Holds the answer FCSDK gives one purchase; nothing clears a field, so a later callback adds
     * to or overwrites an earlier one.
     */
    static final class Result implements OnPurchase {
        JSONObject ok;
        Integer code;
        String msg;

        @Override
        public void onSuccess(JSONObject result) {
            ok = result;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            code = errorCode;
            msg = errorMsg;
        }

        /**
         * A success that delivers a null JSON would not count as done.
         */
        boolean done() {
            return ok != null || code != null;
        }
    }

    @Before
    public void setUp() {
        // Runs before each test so the purchaseInfo and purchaseNotify addresses that buy builds
        // from StubServer's URL are answered.
        PayRoutes.install(StubServer.get());
    }

    /**
     * Returns as soon as FCSDK takes the order, so the Result may still be empty; subtype is "" or
     * "qrcode" in these tests, choosing app payment or the scan dialog.
     */
    static Result buy(Activity game, String type, String subtype, String tx, double price) throws Exception {
        String url = StubServer.get().url();
        // tx is the key later handed to PayRoutes.orderOf, pay and fail; the test that expects the
        // purchase-info request to fail passes an empty tx.
        JSONObject params = new JSONObject().put("dTransactionId", tx).put("itemName", "至尊 礼包+1")
                .put("description", "60钻石").put("price", price)
                .put("purchaseInfoAPI", url + PayRoutes.PURCHASE_INFO)
                .put("purchaseNotifyAPI", url + PayRoutes.PURCHASE_NOTIFY);
        Result result = new Result();
        FCSDK.getInstance().purchase(game, new JSONObject().put("type", type).put("subtype", subtype), params, result);
        return result;
    }

    static Dialog qrDialog() throws Exception {
        // Takes the newest dialog, so a dialog opened after the QR one would be returned in its
        // place.
        GameRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static View view(Dialog dialog, String idName) {
        // The id is looked up by resource name in the dialog's package, so views of the SDK's
        // layouts are reached by the names the assertions use.
        return dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(idName, "id", dialog.getContext().getPackageName()));
    }

    @Test
    public void alipayAnswersUnpaidUntilTheTestPays() throws Exception {
        Activity game = GameRun.start().get();
        // Without the hook PayTask answers 6001; the purchase ends as 1002, and msg parses as JSON
        // carrying that raw resultStatus.
        Result unpaid = buy(game, "alipay", "", "tx-ali", 6);
        GameRun.await(unpaid::done);
        assertEquals(Integer.valueOf(1002), unpaid.code);
        assertEquals("6001", new JSONObject(unpaid.msg).getString("resultStatus"));

        // The hook covers the next pay call only, so this second purchase of the same transaction
        // is paid where the first was not.
        PayTask.setNextResultPaid(true);
        Result paid = buy(game, "alipay", "", "tx-ali", 6);
        GameRun.await(paid::done);
        assertEquals("9000", paid.ok.getString("resultStatus"));
        // PayTask returns the order info it was given as its result, so out_trade_no and subject
        // come from the order the server built for tx-ali.
        assertEquals(PayRoutes.orderOf("tx-ali"), paid.ok.getJSONObject("result").getString("out_trade_no"));
        assertEquals("至尊 礼包+1", paid.ok.getJSONObject("result").getString("subject"));
    }

    @Test
    public void alipayQrShowsThePriceAndSucceedsOnceTheServerSaysPaid() throws Exception {
        Activity game = GameRun.start().get();
        Result result = buy(game, "alipay", "qrcode", "tx-aqr", 4.35);
        Dialog qr = qrDialog();
        assertEquals("￥4.35", ((TextView) view(qr, "bellefen_qr_code_price_tv")).getText().toString());
        assertEquals("支付宝扫码支付", ((TextView) view(qr, "bellefen_qr_code_title")).getText().toString());

        // Only the server's paid mark moves this purchase on: it then succeeds with status 2 in
        // its JSON and the dialog has closed.
        PayRoutes.pay("tx-aqr");
        GameRun.await(result::done);
        assertEquals(2, result.ok.getInt("status"));
        assertFalse(qr.isShowing());
    }

    @Test
    public void wechatQrTruncatesThePriceAndFailsWhenTheServerSaysFailedAndLogsTheTransaction() throws Exception {
        Activity game = GameRun.start().get();
        Result result = buy(game, "wechat", "qrcode", "tx-wqr", 19.875);
        Dialog qr = qrDialog();
        // 19.875 is exact in binary, so rounding to two places would give 19.88; the shown ￥19.87
        // means the digits past the second are cut off.
        assertEquals("￥19.87", ((TextView) view(qr, "bellefen_qr_code_price_tv")).getText().toString());
        assertEquals("微信扫码支付", ((TextView) view(qr, "bellefen_qr_code_title")).getText().toString());

        PayRoutes.fail("tx-wqr");
        GameRun.await(result::done);
        assertEquals(Integer.valueOf(1001), result.code);
        assertFalse(qr.isShowing());
        assertTrue(ShadowLog.getLogsForTag("FCStore").stream().anyMatch(log -> log.msg.startsWith("D_PURCHASE_ERROR")
                && log.msg.contains("\"store_transaction_id\":\"tx-wqr\"")));
    }

    @Test
    public void closingTheQrDialogEndsAnUnpaidPurchaseAsCancelled() throws Exception {
        Activity game = GameRun.start().get();
        Result cancelled = buy(game, "wechat", "qrcode", "tx-cancel", 6);
        Dialog qr = qrDialog();
        AppStartTest.click(qr, "bellefen_qr_code_close");
        // Closing the QR dialog raises a confirmation dialog, now the latest; its positive button
        // ends the purchase at once as 1002, so no wait is needed before the check.
        AppStartTest.click(ShadowDialog.getLatestDialog(), "fcsdk_alert_dialog_positive");
        assertEquals(Integer.valueOf(1002), cancelled.code);
        assertFalse(qr.isShowing());

        Result claimed = buy(game, "alipay", "qrcode", "tx-claim", 6);
        qr = qrDialog();
        AppStartTest.click(qr, "bellefen_qr_code_close");
        // After the negative button the answer comes later, hence the wait; it is 1002 as well.
        AppStartTest.click(ShadowDialog.getLatestDialog(), "fcsdk_alert_dialog_negative");
        GameRun.await(claimed::done);
        assertEquals(Integer.valueOf(1002), claimed.code);
        assertFalse(qr.isShowing());
    }

    @Test
    public void anExpiredCodeShowsTheRefreshPromptOnReturnAndRefreshFetchesANewCode() throws Exception {
        ActivityController<GameCenterActivity> game = GameRun.start();
        // The next code is to expire after 1; the real 1500 ms sleep below passes while the game
        // is stopped.
        PayRoutes.expireNextCodeAfter(1);
        Result result = buy(game.get(), "wechat", "qrcode", "tx-exp", 6);
        Dialog qr = qrDialog();
        String first = PayRoutes.orderOf("tx-exp");
        View expired = view(qr, "bellefen_qr_code_expired_ll");

        game.pause().stop();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // While the game is stopped the expired prompt stays hidden; it appears only after restart
        // and resume, once the looper has run.
        assertEquals(View.GONE, expired.getVisibility());
        game.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, expired.getVisibility());

        expired.performClick();
        GameRun.await(() -> view(qr, "bellefen_qr_code_iv").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, expired.getVisibility());
        // The refresh brought a new code with a new order for the same transaction, and the
        // purchase itself stays open.
        assertNotEquals(first, PayRoutes.orderOf("tx-exp"));
        assertFalse(result.done());
        game.pause().stop().destroy();
    }

    @Test
    public void aFailedPurchaseInfoRequestAnswers1001() throws Exception {
        Activity game = GameRun.start().get();
        for (String payment : new String[]{"alipay/", "alipay/qrcode", "wechat/qrcode"}) {
            // The limit of 2 keeps the trailing empty part, so "alipay/" gives ["alipay", ""];
            // without it split drops that part and kind[1] would throw.
            String[] kind = payment.split("/", 2);
            Result result = buy(game, kind[0], kind[1], "", 6);
            GameRun.await(result::done);
            assertEquals(payment, Integer.valueOf(1001), result.code);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wechatPayAnswersNotInstalledAndItsEntryActivityHandsOnThePayResponse() throws Exception {
        Activity game = GameRun.start().get();
        Result result = buy(game, "wechat", "", "tx-wx", 6);
        // With WeChat not installed, purchase answers before returning, so no wait precedes these
        // checks, and a toast tells the player.
        assertEquals(Integer.valueOf(1001), result.code);
        assertTrue(result.msg.contains("not installed"));
        assertEquals("未安装微信，无法使用微信支付", ShadowToast.getTextOfLatestToast());

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The pay response still reaches the same Result, which now holds the earlier error and
        // this success side by side.
        entry.onResp(resp);
        assertNotNull(result.ok);
        assertTrue(entry.isFinishing());
    }

    /** The message the app sent the cloud platform with this type. */
    static JSONObject sentCloudMessage(String type) throws Exception {
        // Matches outgoing broadcasts whose message contains the type in quotes and takes the
        // first, so an earlier message of the same type within one test would win.
        Supplier<Optional<Intent>> sent = () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().filter(i -> CloudMessenger.ACTION_SEND.equals(i.getAction())
                        && i.getStringExtra(CloudMessenger.EXTRA_MESSAGE).contains("\"" + type + "\"")).findFirst();
        GameRun.await(() -> sent.get().isPresent());
        JSONObject message = new JSONObject(sent.get().get().getStringExtra(CloudMessenger.EXTRA_MESSAGE));
        // Sent messages must carry fromCloud true, the opposite of what reply sets.
        assertTrue(message.getBoolean("fromCloud"));
        return message;
    }

    /** The cloud platform's reply to the message. */
    static void reply(JSONObject message, String payload) throws Exception {
        JSONObject reply = new JSONObject().put("id", message.getString("id")).put("type", message.getString("type"))
                .put("fromCloud", false).put("payload", payload);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(CloudMessenger.ACTION_RECEIVE).putExtra(CloudMessenger.EXTRA_MESSAGE, reply.toString()));
    }

    @Test
    public void inCloudModeAlipaysOrderLeavesAsACloudMessageAndTheReplyEndsThePurchase() throws Exception {
        Activity game = GameRun.start("cloudMode", "cloud").get();
        Result result = buy(game, "alipay", "", "tx-cloud", 6);
        JSONObject message = sentCloudMessage("AliPay");
        String orderInfo = message.getString("payload");
        assertTrue(orderInfo.startsWith("out_trade_no=" + PayRoutes.orderOf("tx-cloud")));

        // The reply copies PayTask's resultStatus={...};memo={...};result={...} form with the sent
        // order info as result, and status 9000 ends the purchase as a success.
        reply(message, "resultStatus={9000};memo={};result={" + orderInfo + "}");
        GameRun.await(result::done);
        assertEquals("9000", result.ok.getString("resultStatus"));
    }

    @Test
    public void inCloudModeWechatPaysRequestLeavesAsACloudMessageAndTheReplyEndsThePurchase() throws Exception {
        Activity game = GameRun.start("cloudMode", "cloud").get();
        Result result = buy(game, "wechat", "", "tx-wxcloud", 6);
        JSONObject message = sentCloudMessage("WechatPay");
        JSONObject payReq = new JSONObject(message.getString("payload"));
        assertEquals(PayRoutes.orderOf("tx-wxcloud"), payReq.getString("prepayid"));
        for (String field : new String[]{"appid", "partnerid", "noncestr", "timestamp", "package", "sign"}) {
            // optString gives "" for an absent field, so the loop fails on a missing field as well
            // as an empty one.
            assertFalse(field, payReq.optString(field).isEmpty());
        }

        // The reply's payload is JSON whose result object holds errCode; errCode 0 comes back in
        // the success JSON.
        reply(message, new JSONObject().put("result", new JSONObject().put("errCode", 0)).toString());
        GameRun.await(result::done);
        assertEquals(0, result.ok.getInt("errCode"));
    }
}
