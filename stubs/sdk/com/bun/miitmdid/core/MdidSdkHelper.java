/* Stand-in for the MSA SDK's MdidSdkHelper (not served on Maven Central); only the members this app calls. */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;

/**
 * Gives the device's OAID, a SHA-256 of its ANDROID_ID, once a valid certificate is in place. The
 * OAID is limited (withheld) while the app lacks the permission OAID_PERMISSION; asking for it
 * answers from whether the app now holds it. InitSdk always answers synchronously.
 */
public class MdidSdkHelper {

    public static final int SDK_VERSION_CODE = 20230919;

    private static final String TAG = "MdidSdkHelper";

    /** The permission that lifts the limit on the OAID. */
    private static final String OAID_PERMISSION = "com.bun.miitmdid.permission.OAID";

    // InitSdk's answers, as MiitHelper reads them.
    private static final int RESULT_SYNC = 1008610;
    private static final int ERROR_DEVICE_NOT_SUPPORTED = 1008612;
    private static final int ERROR_CALL = 1008615;
    private static final int ERROR_CERT_INVALID = 1008616;

    /** Whether the last certificate given to InitCert was valid. */
    private static volatile boolean sCertValid;

    private MdidSdkHelper() {
    }

    /**
     * Puts the certificate in place. It is valid when it is a PEM (or DER) X.509 certificate that
     * is valid today; an empty or invalid one leaves the SDK without a certificate.
     */
    public static boolean InitCert(Context context, String cert) {
        sCertValid = isValidCertificate(cert);
        return sCertValid;
    }

    /** The stand-in answers at once, so there is no timeout to apply. */
    public static void setGlobalTimeout(long timeoutMillis) {
    }

    /**
     * Finds the identifiers and gives them to the listener before returning RESULT_SYNC. Without a
     * valid certificate it returns ERROR_CERT_INVALID, and without an ANDROID_ID
     * ERROR_DEVICE_NOT_SUPPORTED; the listener is not called then.
     */
    public static int InitSdk(Context context, boolean logOn, boolean fetchOaid, boolean fetchVaid,
                              boolean fetchAaid, IIdentifierListener listener) {
        int result;
        if (context == null || listener == null) {
            result = ERROR_CALL;
        } else if (!sCertValid) {
            result = ERROR_CERT_INVALID;
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                result = ERROR_DEVICE_NOT_SUPPORTED;
            } else {
                boolean limited = !hasOaidPermission(context);
                String oaid = null;
                if (fetchOaid) {
                    // The MSA SDK reads the OAID from the device maker's identifier service; this
                    // stub derives it from ANDROID_ID instead.
                    oaid = limited ? "" : sha256Hex(androidId);
                }
                listener.onSupport(new IdSupplierImpl(oaid, true, limited, limited));
                result = RESULT_SYNC;
            }
        }
        if (logOn) {
            Log.i(TAG, "InitSdk: " + result);
        }
        return result;
    }

    /** Answers onGranted when the app holds OAID_PERMISSION, onDenied otherwise. */
    public static void requestOAIDPermission(Context context, IPermissionCallbackListener listener) {
        if (listener == null) {
            return;
        }
        if (context != null && hasOaidPermission(context)) {
            listener.onGranted(new String[] {OAID_PERMISSION});
        } else {
            listener.onDenied(Collections.singletonList(OAID_PERMISSION));
        }
    }

    private static boolean hasOaidPermission(Context context) {
        return context.checkPermission(OAID_PERMISSION, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isValidCertificate(String cert) {
        if (TextUtils.isEmpty(cert)) {
            return false;
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(
                    new ByteArrayInputStream(cert.getBytes(StandardCharsets.UTF_8)));
            certificate.checkValidity();
            return true;
        } catch (CertificateException | ClassCastException e) {
            return false;
        }
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
