/*
 * Drives the game-center helpers from a real game screen against the local test server: web
 * dialogs, DialogManager's dialogs, the single-permission flow, the real-name and payment checks,
 * the file-hash table and the preference store. Each test starts from a fresh screen with the
 * helper routes installed. Answers are collected in references or lists and waited for with
 * GameRun.await.
 */
package com.ixnevio.gamecenter;

import static com.ixnevio.gamecenter.AppStartTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.bellefen.stubserver.IxnevioRoutes;
import com.bellefen.stubserver.StubServer;
import com.ixnevio.gamecenter.DB.DatabaseManager;
import com.ixnevio.gamecenter.utl.DialogManager;
import com.ixnevio.gamecenter.utl.IxnevioCommProgressDialog;
import com.ixnevio.gamecenter.utl.MinorUtil;
import com.ixnevio.gamecenter.utl.SinglePermissionRequest;
import com.ixnevio.gamecenter.web.WebData;
import com.ixnevio.gamecenter.web.WebViewDialog;
import com.ixnevio.notification.SharePreferenceUtl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The game-center helpers as the game calls them from its screen. */
@RunWith(RobolectricTestRunner.class)
public class IxnevioHelpersTest {
    private Activity game;
    /**
     * Base URL of the local test server; every helper URL is built from it so requests land on the
     * installed routes.
     */
    private final String server = StubServer.get().url();

    @Before
    public void start() throws Exception {
        // Routes go in before the screen starts, so any request made during setup already finds
        // them.
        IxnevioRoutes.install(StubServer.get());
        game = GameRun.start().get();
    }

    /**
     * Looks a view up by its resource name in the dialog's own package and returns its text as a
     * String.
     */
    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(id, "id", dialog.getContext().getPackageName()))).getText().toString();
    }

    @Test
    public void webDialogLoadsItsUrlAndCloseButtonPostsAndHandsOnTheReply() throws Exception {
        WebData data = new WebData();
        data.setGetWebUrl(server + "/ques");
        data.setPostUrl(server + IxnevioRoutes.WEB_POST);
        data.setM_tid("7");
        data.setM_lid("12");
        data.setM_zone("3");
        data.setM_uid("u9");
        data.setM_params("p");
        AtomicReference<String> reply = new AtomicReference<>();
        WebViewDialog dialog = new WebViewDialog(game);
        // The callback receives the server's reply as a string; the AtomicReference lets the
        // lambda store it for the checks below.
        dialog.showWebView(data, reply::set);

        WebView web = dialog.findViewById(game.getResources().getIdentifier("ViewID", "id", game.getPackageName()));
        // The loaded URL is the get URL plus a query of tid, lid, zone, uid, a timestamp and
        // params, in that order. The timestamp changes with every run, so it is matched with \d+
        // instead of compared.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches(
                server + "/ques\\?tid=7&lid=12&zone=3&uid=u9&timestamp=\\d+&params=p"));
        click(dialog, "closseID");
        // Closing posts to the WEB_POST route, so the test waits both for the reply to be handed
        // on and for the dialog to close.
        GameRun.await(() -> reply.get() != null && !dialog.isShowing());
        JSONObject answer = new JSONObject(reply.get());
        assertEquals("1", answer.getString("status"));
        // The reply's data keeps lid and zone, carries the uid under user_id, and leaves out tid
        // and params.
        assertEquals("{\"lid\":\"12\",\"zone\":\"3\",\"user_id\":\"u9\"}", answer.getString("data"));

        WebViewDialog plain = new WebViewDialog(game);
        plain.showWebViewUrl(server + "/notice");
        click(plain, "closseID");
        // A dialog opened from a bare URL posts nothing; the check right after the click shows it
        // closes at once, with no waiting.
        assertFalse(plain.isShowing());
    }

    @Test
    public void progressAndTheThreeAlertDialogsShowTheirTexts() {
        // The message appears in ixnevio_progressdialog_message of an IxnevioCommProgressDialog,
        // and DialogManager.dismiss closes that same dialog.
        DialogManager.showProgress(game, "加载中", false, false);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof IxnevioCommProgressDialog && progress.isShowing());
        assertEquals("加载中", text(progress, "ixnevio_progressdialog_message"));
        DialogManager.dismiss();
        assertFalse(progress.isShowing());

        List<String> clicks = new ArrayList<>();
        // dialogDismiss runs before each showDialog so the previous DialogManager dialog is
        // closed; getLatestDialog then returns the one just shown.
        DialogManager.dialogDismiss();
        // In this six-argument form the second argument is a URL loaded into ixnevio_webview. The
        // seven-argument form below takes a title and a message instead.
        DialogManager.showDialog(game, server + "/page", "好", v -> clicks.add("yes"), "不", v -> clicks.add("no"));
        Dialog web = ShadowDialog.getLatestDialog();
        WebView page = web.findViewById(game.getResources().getIdentifier("ixnevio_webview", "id", game.getPackageName()));
        assertEquals(server + "/page", shadowOf(page).getLastLoadedUrl());
        // Both button labels are checked in one string: "好" followed by "不" gives "好不".
        assertEquals("好不", text(web, "ixnevio_dialog_yes_button") + text(web, "ixnevio_dialog_cancel_button"));
        // Cancel here adds "no", the alert's yes below adds "yes" and the one-button dialog adds
        // "ok", which gives the order checked at the end.
        click(web, "ixnevio_dialog_cancel_button");

        DialogManager.dialogDismiss();
        DialogManager.showDialog(game, "标题", "正文", "确定", v -> clicks.add("yes"), "取消", v -> clicks.add("no"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("标题正文确定取消", text(alert, "ixnevio_dialog_title_textview")
                + text(alert, "ixnevio_dialog_message_textview") + text(alert, "ixnevio_dialog_yes_button")
                + text(alert, "ixnevio_dialog_cancel_button"));
        click(alert, "ixnevio_dialog_yes_button");

        DialogManager.dialogDismiss();
        DialogManager.showDialog_yesButton(game, "提示", "说明", "知道了", v -> clicks.add("ok"));
        Dialog single = ShadowDialog.getLatestDialog();
        assertTrue(single.isShowing());
        assertEquals("提示说明知道了", text(single, "ixnevio_dialog_title_textview")
                + text(single, "ixnevio_dialog_message_textview") + text(single, "ixnevio_dialog_yes_button"));
        click(single, "ixnevio_dialog_yes_button");
        DialogManager.dialogDismiss();
        // dialogDismiss also closes the one-button dialog.
        assertFalse(single.isShowing());
        assertEquals(List.of("no", "yes", "ok"), clicks);
    }

    /** The system answers the last request; the game's screen hands the answer on to the helper. */
    private void systemAnswers(SinglePermissionRequest request) {
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // The answer is whatever the shadow application grants at this moment for the first
        // requested permission, so tests grant or deny before calling this.
        int[] results = {game.checkSelfPermission(asked.requestedPermissions[0])};
        // Both the screen and the helper hear the result, just as the game's screen hands it on.
        // Idling the looper then shows any dialog the helper posts.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(int button) {
        // Clicks a button of the newest AlertDialog, then runs the looper so the click's follow-up
        // work, such as a new dialog or request, happens before the next check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records each answer as text, "accept <isAfterReject>" or "reject <state> <code>", so a test
     * can compare the whole sequence in one assertion.
     */
    private static SinglePermissionRequest.PermissionCallBack into(List<String> answers) {
        return new SinglePermissionRequest.PermissionCallBack() {
            public void reject(int state, int code) {
                answers.add("reject " + state + " " + code);
            }

            public void accept(boolean isAfterReject) {
                answers.add("accept " + isAfterReject);
            }
        };
    }

    @Test
    public void microphoneRequestAcceptsWhenGrantedAndItsDialogsRejectWithTheirSteps() throws Exception {
        String mic = Manifest.permission.RECORD_AUDIO;
        List<String> answers = new ArrayList<>();
        SinglePermissionRequest request = SinglePermissionRequest.getInstance(game, into(answers));
        // The permission is not granted yet, so this only asks the system; the answer arrives
        // through systemAnswers.
        request.request(7, mic);
        shadowOf(game.getApplication()).grantPermissions(mic);
        // The permission is granted before the system answers, so the helper accepts with
        // isAfterReject true. The second request finds it already granted and accepts at once with
        // false.
        systemAnswers(request);
        request.request(7, mic);
        assertEquals(List.of("accept true", "accept false"), answers);

        answers.clear();
        shadowOf(game.getApplication()).denyPermissions(mic);
        // With the rationale flag set, the request first shows an explanation dialog instead of
        // asking the system.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(mic, true);
        request.request(8, mic);
        assertEquals("游戏的语音聊天功能需要使用你的麦克风，请同意权限",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        request.request(9, mic);
        press(AlertDialog.BUTTON_NEGATIVE);
        systemAnswers(request);
        assertEquals("拒絕【錄音】權限將無法使用語音聊天功能。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        // Both requests end in reject: request 8 with state 1001 and request 9 with state 1002,
        // each with its own request code.
        assertEquals(List.of("reject 1001 8", "reject 1002 9"), answers);

        request.request(10, mic);
        press(AlertDialog.BUTTON_NEGATIVE);
        systemAnswers(request);
        press(AlertDialog.BUTTON_POSITIVE);
        // After a denial, the follow-up dialog's positive button opens the app's details page in
        // system settings for a result, using the game's package: URI.
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + game.getPackageName(), settings.intent.getDataString());
        shadowOf(game.getApplication()).grantPermissions(mic);
        // The result code does not decide the outcome: with RESULT_CANCELED the helper still
        // accepts, because the permission is now granted.
        request.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("accept false", answers.get(2));
        shadowOf(game.getApplication()).denyPermissions(mic);
        // Returning from settings again while the permission is denied rejects with state 1002 and
        // the original request code 10.
        request.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("reject 1002 10", answers.get(3));

        // A new game screen asks with its own callback and hears the answer itself.
        List<String> next = new ArrayList<>();
        shadowOf(game.getApplication()).grantPermissions(mic);
        // The same getInstance call, now with a new screen and a new callback. The permission is
        // granted, so it accepts at once.
        SinglePermissionRequest.getInstance(GameRun.start().get(), into(next)).request(11, mic);
        assertEquals(List.of("accept false"), next);
        // The first callback still holds four answers, so the new screen's answer went only to its
        // own callback.
        assertEquals(4, answers.size());
    }

    private static String ask(Consumer<MinorUtil.MinorUtilCallBack> call) throws InterruptedException {
        AtomicReference<String> got = new AtomicReference<>();
        // Joins the callback's three values with spaces. An empty message or data part still
        // leaves its space, as in "true  " for two empty fields.
        call.accept((ok, msg, data) -> got.set(ok + " " + msg + " " + data));
        // MinorUtil answers after a server round trip; await runs the main looper until the
        // callback has set the string.
        GameRun.await(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void realNameRegistrationGetsTheAgeFlagFromTheServer() throws Exception {
        // The birth date twelve years before today, as yyyyMMdd. Placed between "110101" and
        // "1234", it makes an 18-character ID whose holder is 12.
        String born12 = LocalDate.now().minusYears(12).format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals("true 已完成实名认证 {\"flag\":\"4\"}",
                ask(cb -> MinorUtil.realNameRegister(server, "33", "355", "o1", "c1", "x", "张三", "4", cb)));
        assertEquals("true 实名认证成功 {\"flag\":\"2\"}", ask(cb -> MinorUtil.realNameRegister(server, "33", "355",
                "o1", "c1", "110101" + born12 + "1234", "张三", "0", cb)));
        assertEquals("false 身份证信息有误 ", ask(cb -> MinorUtil.realNameRegister(server, "33", "355",
                "o1", "c1", "11010120101301123X", "张三", "0", cb)));
    }

    @Test
    public void payLimitsFollowTheAgeFlagAndTheMonthsReportedPayments() throws Exception {
        // A new crc on each run gives a month with no recorded payments, so the totals start at 0.
        String crc = "c" + System.nanoTime();
        // Flags are checked before amounts. Flag 0 means not verified, 1 refuses any payment, 2
        // refuses single payments above 50 and 3 above 100. Flag 4 lets 648 through and reports no
        // total.
        assertEquals("false 请先完成实名认证后再进行充值操作 ", ask(cb -> MinorUtil.getPayInfo(server, "33", crc, "0", "6", cb)));
        assertEquals("false 未满8周岁无法进行充值操作 ", ask(cb -> MinorUtil.getPayInfo(server, "33", crc, "1", "6", cb)));
        assertEquals("false 未满16周岁无法进行单笔大于50元的充值操作 ",
                ask(cb -> MinorUtil.getPayInfo(server, "33", crc, "2", "51", cb)));
        assertEquals("false 未满18周岁无法进行单笔大于100元的充值操作 ",
                ask(cb -> MinorUtil.getPayInfo(server, "33", crc, "3", "101", cb)));
        assertEquals("true  ", ask(cb -> MinorUtil.getPayInfo(server, "33", crc, "4", "648", cb)));

        // For flag 2 the data part is the month's total so far; after sendPayInfo reports 160,
        // that total is 160.
        assertEquals("true  0", ask(cb -> MinorUtil.getPayInfo(server, "33", crc, "2", "50", cb)));
        assertEquals("true  160", ask(cb -> MinorUtil.sendPayInfo(server, "33", crc, "160", "2", cb)));
        String over = "false 您该笔充值已超过当月剩余充值额度,请更换其他档位尝试 ";
        // The monthly cap shows in the totals. For flag 2, 160+50=210 is refused while 160+40=200
        // passes. After 150 more, for flag 3, 310+100=410 is refused while 310+90=400 passes. The
        // total is kept per crc, not per flag.
        assertEquals(over, ask(cb -> MinorUtil.getPayInfo(server, "33", crc, "2", "50", cb)));
        assertEquals("true  160", ask(cb -> MinorUtil.getPayInfo(server, "33", crc, "2", "40", cb)));
        assertEquals("true  310", ask(cb -> MinorUtil.sendPayInfo(server, "33", crc, "150", "3", cb)));
        assertEquals(over, ask(cb -> MinorUtil.getPayInfo(server, "33", crc, "3", "100", cb)));
        assertEquals("true  310", ask(cb -> MinorUtil.getPayInfo(server, "33", crc, "3", "90", cb)));
    }

    @Test
    public void fileHashListInsertsFindsListsAllAndDeletes() {
        // Each row holds file, hash and size; only file and hash come back from the selects.
        DatabaseManager db = DatabaseManager.getIntence(game);
        for (String[] row : new String[][]{{"a.pak", "h1"}, {"b.pak", "h2"}, {"c.pak", "h3"}}) {
            ContentValues values = new ContentValues();
            values.put("file", row[0]);
            values.put("hash", row[1]);
            values.put("size", "10");
            db.insert(values);
        }
        // SelectHash returns the stored hash for a file and null for a file that was never
        // inserted.
        assertEquals("h2", db.SelectHash("b.pak"));
        assertNull(db.SelectHash("d.pak"));
        // SelectAll maps each file to its hash in a JSONObject, and size is not part of it.
        assertEquals("{\"a.pak\":\"h1\",\"b.pak\":\"h2\",\"c.pak\":\"h3\"}", db.SelectAll().toString());
        db.delete("b.pak");
        assertEquals("{\"a.pak\":\"h1\",\"c.pak\":\"h3\"}", db.SelectAll().toString());
        db.deleteAll();
        assertEquals(0, db.SelectAll().length());
        // Once dropTable has run, a select throws SQLiteException instead of returning an empty
        // object.
        db.dropTable();
        try {
            db.SelectAll();
            throw new AssertionError("table still there");
        } catch (SQLiteException expected) {
        }
    }

    @Test
    public void preferenceHelpersKeepTheirValues() {
        SharePreferenceUtl.putValue(game, "first", true);
        SharePreferenceUtl.putValue(game, "name", "x");
        SharePreferenceUtl.putNUMValue(game, 3);
        SharePreferenceUtl.putYinsiValue(game, true);
        // getKeyValues returns its values as strings, so the stored boolean reads back as "true".
        String first = SharePreferenceUtl.getKeyValues(game).get("first");
        assertEquals("true", first);
        // showFirstDialog is true for a key stored as true and false for a key that was never
        // stored.
        assertTrue(SharePreferenceUtl.showFirstDialog(game, "first"));
        assertFalse(SharePreferenceUtl.showFirstDialog(game, "other"));
        SharePreferenceUtl.removeKey(game, "first");
        assertEquals("{name=x}", SharePreferenceUtl.getKeyValues(game).toString());
        // clear empties the key/value store but leaves the NUM and Yinsi values; the NUM value is
        // reset to 0 only by clearNum.
        SharePreferenceUtl.clear(game);
        assertTrue(SharePreferenceUtl.getKeyValues(game).isEmpty());
        assertEquals(3, SharePreferenceUtl.getNUMValue(game));
        assertTrue(SharePreferenceUtl.getYinsiValue(game));
        SharePreferenceUtl.clearNum(game);
        assertEquals(0, SharePreferenceUtl.getNUMValue(game));
    }
}
