/*
 * Checks MiitHelper's device-id lookup on a device that reports only x86 ABIs and has a fixed
 * ANDROID_ID, with and without the OAID certificate and permission. setUp clears the static
 * certificate state, starts a screen, sets the ID, then calls initSdk. Each test then calls
 * getDeviceIds, and the helper's callback records every id it hands on, together with whether a
 * permission request would follow.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.bellefen.application.MiitHelper;
import com.bun.miitmdid.core.MdidSdkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MiitHelper as the game calls it on an x86 device (no native library). */
@RunWith(RobolectricTestRunner.class)
public class OaidTest {
    /** SHA-256 of the ANDROID_ID below: the stand-in SDK's OAID for this device. */
    private static final String OAID = "4d853cd5e7d688e75b3dca9abc2fa52ac8bafb750b6d4dc01b78e2e7bb335f8f";

    private Activity activity;
    private final List<String> ids = new ArrayList<>();
    private final List<Boolean> willAsk = new ArrayList<>();
    private MiitHelper helper;

    @Before
    public void x86Device() throws Exception {
        ShadowBuild.setSupportedAbis(new String[] {"x86_64", "x86"});
        // sCertValid and the certificate state are static; resetting them keeps a certificate from
        // an earlier test from counting here.
        ReflectionHelpers.setStaticField(MdidSdkHelper.class, "sCertValid", false);
        MiitHelper.onCertUpdated();
        activity = GameRun.start().get();
        // The ID is written before initSdk runs.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        MiitHelper.initSdk(activity);
        // The lambda reads the helper field only when it is called, after the assignment, so
        // supportRequestOAIDPermission is asked at every callback.
        helper = new MiitHelper(oaid -> {
            ids.add(oaid);
            willAsk.add(helper.supportRequestOAIDPermission());
        });
    }

    private void putCertificate() throws Exception {
        // Copies the certificate into the directory MiitHelper reads from, creating that directory
        // first if it is missing.
        File dir = new File(MiitHelper.getCertLocalPath(activity));
        dir.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/oaidcert/com.sydelix.g10000001.denacn.cert.pem")) {
            Files.copy(in, new File(dir, "com.sydelix.g10000001.denacn.cert.pem").toPath());
        }
    }

    @Test
    public void certificateUnderFilesGivesTheOaid() throws Exception {
        putCertificate();
        // With both the certificate and the OAID permission, the lookup is supported, not limited,
        // and yields the full id once.
        shadowOf(activity.getApplication()).grantPermissions("com.bun.miitmdid.permission.OAID");
        helper.getDeviceIds(activity);
        assertEquals(Arrays.asList(OAID), ids);
        assertTrue(helper.getIsSupported());
        assertFalse(helper.getIsLimited());
    }

    @Test
    public void noCertificateGivesNoIdAndSaysWhy() {
        helper.getDeviceIds(activity);
        // Without a certificate the callback still runs once, with null, and the log names the
        // cause.
        assertEquals(Arrays.asList((String) null), ids);
        assertFalse(helper.getIsSupported());
        assertTrue(ShadowLog.getLogsForTag("MiitHelper").stream()
                .anyMatch(l -> l.msg.equals("cert not init or check not pass")));
    }

    @Test
    public void armDeviceWithoutTheNativeLibraryLogsTheLoadError() {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        // With an ARM ABI, initSdk tries to load the native library; the load failure is logged,
        // not thrown.
        MiitHelper.initSdk(activity);
        assertTrue(ShadowLog.getLogsForTag("MiitHelper").stream().anyMatch(l -> l.type == Log.ERROR
                && l.throwable instanceof UnsatisfiedLinkError));
    }

    @Test
    public void limitedOaidAsksForThePermissionOnce() throws Exception {
        putCertificate();
        helper.getDeviceIds(activity);
        helper.getDeviceIds(activity);
        // With the certificate but no permission, the id is empty each time. The first callback
        // would ask for the permission and the second would not.
        assertEquals(Arrays.asList("", ""), ids);
        assertTrue(helper.getIsLimited());
        assertEquals(Arrays.asList(true, false), willAsk);
    }
}
