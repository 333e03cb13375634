/*
 * Checks FCSDK.share for QQ, Weibo and WeChat: the intent each platform receives and the answer
 * each outcome produces. game adds package entries to Robolectric's package manager before
 * starting the game, so a platform's app counts as installed. share records every callback answer
 * as a line in answers and returns the activity launched for a result. Tests feed outcomes back
 * through receiveResult or a WeChat entry activity and compare the whole answers list at the end,
 * so the order of calls matters.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.common.domain.model.ShareObject;
import com.bellefen.wechat.sdk.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Sharing to QQ, Weibo and WeChat from the game's screen through FCSDK.share. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * One line per callback: the result text on success, otherwise the error code and message
     * joined by a space. JUnit makes a new instance per test, so the list starts empty each time.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Installs before GameRun.start; the last test first runs a game with nothing installed, then
     * starts a second one after installing both apps.
     */
    private Activity game(String... installed) throws Exception {
        for (String name : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        return GameRun.start().get();
    }

    /**
     * In these tests scene 1 sends a QQ share to QZone, and content 0, 1 and 2 carry an image, a
     * link and a video.
     */
    private static ShareObject object(int scene, int content, String url) {
        ShareObject object = new ShareObject();
        object.sceneType = scene;
        object.contentType = content;
        object.shareUrl = url;
        object.title = "标题";
        object.text = "来玩";
        return object;
    }

    /** Shares and returns what was started for a result (null when nothing was). */
    private IntentForResult share(Activity activity, String platform, ShareObject object) {
        FCSDK.getInstance().share(activity, platform, object,
                (error, result) -> answers.add(error == null ? result : error.code + " " + error.message));
        // Taking the next started-for-result activity consumes it, so each call sees only its own
        // launch; null means the share was refused before anything started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static Intent extra(String key, Object value) {
        Intent data = new Intent();
        // The cast to int picks the int overload so getIntExtra finds the value; any other value
        // is cast to String, and a non-String would throw.
        if (value instanceof Integer) {
            data.putExtra(key, (int) (Integer) value);
        } else {
            data.putExtra(key, (String) value);
        }
        return data;
    }

    @Test
    public void qqImageToFriendsAndLinkToQZoneReachQQAndItsAnswersComeBack() throws Exception {
        Activity activity = game("com.tencent.mobileqq");
        ShareObject image = object(0, 0, null);
        image.imageData = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        IntentForResult sent = share(activity, "qq", image);
        assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
        assertEquals("com.tencent.tauth.action.SHARE_TO_QQ", sent.intent.getAction());
        assertEquals("1100000001", sent.intent.getStringExtra("app_id"));
        assertEquals(5, sent.intent.getIntExtra("req_type", 0));
        assertEquals("标题", sent.intent.getStringExtra("title"));
        // The bitmap is written to a local file first; the intent carries that file's path, not
        // the pixels.
        assertTrue(new File(sent.intent.getStringExtra("imageLocalUrl")).isFile());
        // ret 0 in the response JSON is the success case, giving "Share to QQ succeed!".
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, extra("response", "{\"ret\":0}"));

        sent = share(activity, "qq", object(1, 1, "https://game.example/p"));
        assertEquals("com.tencent.tauth.action.SHARE_TO_QZONE", sent.intent.getAction());
        assertEquals(10104, sent.requestCode);
        assertEquals(3, sent.intent.getIntExtra("req_type", 0));
        assertEquals("来玩 https://game.example/p", sent.intent.getStringExtra("summary"));
        Intent error = extra("error_code", 100);
        error.putExtra("error_msg", "busy");
        // A RESULT_OK carrying error_code becomes SYSTEM_ERROR with error_msg appended; a cancel
        // with no data at all becomes USER_CANCEL.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, error);
        sent = share(activity, "qq", object(1, 1, "https://game.example/p"));
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);

        assertEquals(List.of("Share to QQ succeed!", "SYSTEM_ERROR Share to QQ failed, busy",
                "USER_CANCEL Share to QQ failed, user cancel."), answers);
    }

    @Test
    public void weiboLinkAndVideoReachWeiboAndItsAnswersComeBack() throws Exception {
        Activity activity = game("com.sina.weibo");
        GameRun.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("init Weibo successful")));
        IntentForResult sent = share(activity, "weibo", object(0, 1, "https://game.example/p"));
        assertEquals("com.sina.weibo", sent.intent.getPackage());
        assertEquals("com.sina.weibo.sdk.action.SHARE", sent.intent.getAction());
        assertEquals("1000000001", sent.intent.getStringExtra("app_key"));
        assertEquals("来玩 https://game.example/p", sent.intent.getStringExtra("text"));
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, extra("result_code", Activity.RESULT_OK));

        File video = new File(activity.getExternalCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Four bytes, so the provider must report size 4 below.
            out.write(new byte[] {0, 0, 0, 24});
        }
        ShareObject clip = object(0, 2, null);
        clip.mediaPath = video.getPath();
        sent = share(activity, "weibo", clip);
        // The video goes out as a content URI under the app's FileProvider authority, with read
        // permission granted, not as a file path; querying it through the resolver confirms it
        // points at the 4-byte file.
        Uri uri = sent.intent.getParcelableExtra("video_uri");
        assertEquals("content", uri.getScheme());
        assertEquals("com.sydelix.g10000001.denacn.fc.fileProvider", uri.getAuthority());
        try (Cursor file = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(4, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertTrue((sent.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent error = extra("error", "denied");
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, error);
        sent = share(activity, "weibo", clip);
        // As with QQ, an error extra maps to SYSTEM_ERROR with its text and a cancel to
        // USER_CANCEL.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);

        // An image given only as a file goes out; a video without a file is refused.
        File shot = new File(activity.getExternalCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareObject image = object(0, 0, null);
        image.mediaPath = shot.getPath();
        // The PNG file is read into the intent's image_data bytes; this share gets no result back,
        // so only the refused video below adds a line.
        assertNotNull(share(activity, "weibo", image).intent.getByteArrayExtra("image_data"));
        assertNull(share(activity, "weibo", object(0, 2, null)));

        assertEquals(List.of("Sharing to Weibo successfully.", "SYSTEM_ERROR denied",
                "USER_CANCEL user cancel.", "SYSTEM_ERROR Invalid share parameter, the mediaPath is null."), answers);
    }

    @Test
    public void wechatAnswersNotInstalledAndItsShareResponseReachesTheCallback() throws Exception {
        Activity activity = game();
        // Nothing is installed, so nothing launches; the two responses handed to the entry
        // activity below still add their lines to answers.
        assertNull(share(activity, "wechat", object(0, 1, "https://game.example/p")));
        // WeChat answers through the package's .wxapi.WXEntryActivity alias.
        Intent answer = new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXEntryActivity");
        assertEquals(WXEntryActivity.class.getName(),
                activity.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // With transaction share_wechat, ERR_OK becomes "Share succeed" and ERR_USER_CANCEL a
        // USER_CANCEL answer; the same Resp object is reused for both calls.
        resp.transaction = "share_wechat";
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        assertEquals(List.of("SYSTEM_ERROR Sharing to Wechat failed, Wechat app not installed",
                "Share succeed", "USER_CANCEL Sharing to Wechat failed, user cancel"), answers);
        // Handing on a response finishes the entry activity.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void notInstalledEmptyLinkAndNullObjectAnswerTheirErrors() throws Exception {
        Activity activity = game();
        // With nothing installed, QQ and Weibo each answer their own not-installed error and
        // launch nothing.
        share(activity, "qq", object(0, 1, "https://game.example/p"));
        share(activity, "weibo", object(0, 1, "https://game.example/p"));
        activity = game("com.tencent.mobileqq", "com.sina.weibo");
        // An empty link and a null object are refused before launching; QQ gives the same
        // INVALID_ARGUMENT for both, while Weibo words them differently and WeChat names the null
        // object.
        assertNull(share(activity, "qq", object(0, 1, "")));
        assertNull(share(activity, "qq", null));
        assertNull(share(activity, "weibo", object(0, 1, "")));
        assertNull(share(activity, "weibo", null));
        assertNull(share(activity, "wechat", null));
        assertEquals(List.of("SYSTEM_ERROR Sharing to QQ failed, QQ app not installed.",
                "SYSTEM_ERROR please install Weibo App first.",
                "INVALID_ARGUMENT Sharing to QQ failed, invalid share parameter.",
                "INVALID_ARGUMENT Sharing to QQ failed, invalid share parameter.",
                "SYSTEM_ERROR the webUrl is invalid.",
                "SYSTEM_ERROR parameter invalid.",
                "INVALID_ARGUMENT Sharing to Wechat failed, Share object is null"), answers);
    }
}
