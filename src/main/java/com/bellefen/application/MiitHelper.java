/*
 * Obtains the device OAID through the MSA identifier SDK and reports it to an AppIdsUpdater
 * callback. getDeviceIds drives the flow. It loads a ".pem" certificate once per process, trying
 * files/oaidcert first and then the "oaidcert" asset folder. It then sets a timeout, starts the
 * SDK with this object as listener and maps the returned code. onSupport, called by the SDK or
 * directly on failure codes, records the support, limit and permission-capability flags and passes
 * the OAID on. The consent prompt is requested last, and only when those flags allow it.
 */
package com.bellefen.application;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class MiitHelper implements IIdentifierListener {
    private static final String TAG = "MiitHelper";
    private final AppIdsUpdater appIdsUpdater;
    /**
     * Static, so one successful certificate load is shared by every instance until onCertUpdated
     * clears it.
     */
    private static boolean isCertInit = false; // 证书是否已经初始化
    private static final int HELPER_VERSION_CODE = 20230919;//SDK版本号
    
    private final boolean isSDKLogOn = true;//控制台日志输出开关
    /**
     * Set by any of the three permission callbacks, so the consent prompt is requested at most
     * once per instance.
     */
    private boolean hasRequestOAIDPermission = false;//是否已请求系统弹窗请求用户给予权限
    private boolean isSupportRequestOAIDPermission = false;//是否支持弹窗请求OAID限制的权限
    private boolean isSupported = false;//是否支持SDK
    private boolean isLimited = false;//是否启用了OAID限制

    /**
     * @param callbackListener 获取OAID
     */
    public MiitHelper(AppIdsUpdater callbackListener) {
        // A version mismatch only logs a warning; construction still succeeds.
        if (MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {//如果版本号不对，打印警告
            Log.w(TAG, "SDK version not match.");
        }

        appIdsUpdater = callbackListener;//用户自定义的回调函数
    }

    /**
     * 尝试加载lib库文件
     *
     * @param context 上下文（安卓里就是Activity）
     */
    public static void initSdk(Context context) {
        // The library is loaded only when sdkAvailable reports no x86 ABI; a load failure is
        // logged and swallowed, so callers continue without the native library.
        if (sdkAvailable()) {
            try {
                System.loadLibrary("msaoaidsec");
            } catch (RuntimeException | UnsatisfiedLinkError loadError) {
                // A missing or unlinkable library throws UnsatisfiedLinkError, an Error.
                Log.e(TAG, loadError.getMessage(), loadError);
            }
        }
    }

    /**
     * 获取本地证书地址
     *
     * @param context 上下文（安卓里就是Activity）
     * @return 证书本地地址
     */
    public static String getCertLocalPath(Context context) {
        //证书存放在files/oaidcert目录下面，以".pem"结尾
        return context.getFilesDir() + File.separator + "oaidcert" + File.separator;
    }

    /**
     * 获取Asset的OAID证书的目录
     *
     * @param context 上下文
     * @return Asset的OAID证书的目录
     */
    private static String getCertAssetPath(Context context) {
        return "oaidcert";
    }

    /**
     * 获取OAID证书文件名字
     *
     * @param context 上下文（安卓里就是Activity）
     * @return 证书的文件名，找不到时为null
     */
    public static String getCertFileName(Context context) {
        // The directory comes from getCertLocalPath, which already ends with a separator.
        String certLocalPath = getCertLocalPath(context);//获取pem文件的本地地址
        File certFileFolder = new File(certLocalPath);//实例化父级目录
        if (!certFileFolder.exists()) {//证书目录不存在
            return null;
        }
        // Returns the first regular ".pem" file that listFiles yields, or null if there is none;
        // File.listFiles gives no guaranteed order.
        return getCertFileName(certFileFolder);//获取pem文件名
    }

    /**
     * 获取Asset的OAID证书的文件名
     *
     * @param context 上下文
     * @return 证书的文件名，找不到时为null
     */
    public static String getCertAssetName(Context context) {
        String certAssetPath = getCertAssetPath(context);
        String certAssetName = null;
        try {
            // AssetManager.list may return an empty array for a missing folder, which leads to
            // null; an IOException also leaves the result null.
            certAssetName = getCertAssetName(context.getAssets().list(certAssetPath));
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return certAssetName;
    }

    /**
     * 如果证书文件通过服务器更新，服务器端证书更新之后需要调用该方法重置
     */
    public static void onCertUpdated() {
        // Clearing the flag makes the next getDeviceIds reload the certificate, checking the local
        // file before the asset, so a newly written local file takes precedence.
        isCertInit = false;
    }

    /**
     * 通过返回CPU支持的ABI列表来判断是否支持
     *
     * @return 是否支持OAID
     */
    public static boolean sdkAvailable() {
        String[] supportedABIs = Build.SUPPORTED_ABIS;
        Log.d(TAG, "Supported ABIs: " + Arrays.toString(supportedABIs));

        // Any ABI containing "x86" disqualifies the device, e.g. ["x86_64", "arm64-v8a"] gives
        // false; an empty list gives true.
        for (String supportedABI : supportedABIs) {
            if (supportedABI.contains("x86")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取匿名设备标识符
     * SDK返回码：
     * 1008611 不支持的设备厂商
     * 1008612 不支持的设备
     * 1008613 加载配置文件出错
     * 1008614 获取接口是异步的
     * 1008615 SDK调用出错
     *
     * @param context 上下文（安卓里就是Activity）
     */
    public void getDeviceIds(Context context) {
        // Loading happens only while the static flag is false, so later calls skip disk and asset
        // reads.
        if (!isCertInit) {//如果证书没有初始化
            isCertInit = initCertFromLocalFile(context);//加载本地证书
            if (!isCertInit) {//如果还是没有初始化
                isCertInit = initCertFromAssetFile(context);//加载Asset里面的证书
            }
            if (!isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }

        try {
            // Errors thrown by the SDK helper, such as a failed native link, are caught so the
            // identifier request still goes ahead.
            MdidSdkHelper.setGlobalTimeout(5 * 1000L);//设置超时时间
        } catch (Error ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        // Stays 0 if InitSdk throws, which falls through to the unknown-code branch and leaves the
        // listener uncalled.
        int errCode = 0;
        try {
            // 调用入驻SDK，返回值为错误码
            errCode = MdidSdkHelper.InitSdk(context, isSDKLogOn, true, false, false, this);
        } catch (Error ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        // Failure codes call onSupport directly with this fresh supplier, so the callback still
        // fires even though the SDK will not call back.
        IdSupplierImpl idSupplier = new IdSupplierImpl();

        if (errCode == 1008616) {//证书未初始化或证书无效
            Log.w(TAG, "cert not init or check not pass");
            onSupport(idSupplier);
        } else if (errCode == 1008612) {//不支持的设备
            Log.w(TAG, "device not supported");
            onSupport(idSupplier);
        } else if (errCode == 1008613) {//加载配置文件出错
            Log.w(TAG, "failed to load config file");
            onSupport(idSupplier);
        } else if (errCode == 1008611) {//不支持的设备厂商
            Log.w(TAG, "manufacturer not supported");
            onSupport(idSupplier);
        } else if (errCode == 1008615) {//调用失败
            Log.w(TAG, "sdk call error");
            onSupport(idSupplier);
        } else if (errCode == 1008614) {//获取接口是异步的，结果会在回调中返回
            Log.i(TAG, "result delay (async)");
        } else if (errCode == 1008610) {//获取到的是同步的结果
            Log.i(TAG, "result ok (sync)");
        } else {
            Log.w(TAG, "getDeviceIds: unknown code: " + errCode);
        }

        // Issued immediately, so it acts only if onSupport has already set the flags on this
        // instance; in the asynchronous case they may still be false and nothing is requested.
        requestOAIDPermission(context);
    }

    /**
     * 获取OAID所需的回调函数
     *
     * @param idSupplier 式SDK发起，开发者获取到delegate，通过该delegate获取OAID
     */
    @Override
    public void onSupport(IdSupplier idSupplier) {
        // Without a listener the flags are not updated either.
        if (appIdsUpdater == null) {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }

        // A null supplier still notifies the listener, with a null OAID.
        if (idSupplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            appIdsUpdater.OnIdsValid(null);
            return;
        }

        //从supplier中获取oaid
        String oaid = idSupplier.getOAID();

        // The flags are stored before the listener runs, so the listener can read getIsSupported
        // and getIsLimited from inside OnIdsValid.
        setIsSupported(idSupplier.isSupported());
        setIsLimited(idSupplier.isLimited());
        setSupportRequestOAIDPermission(idSupplier.isSupportRequestOAIDPermission());

        appIdsUpdater.OnIdsValid(oaid);
    }

    /**
     * 从asset中加载OAID证书
     *
     * @param context 上下文（安卓里就是Activity）
     * @return OAID证书是否加载成功
     */
    private boolean initCertFromAssetFile(Context context) {
        String strCert = null;
        String certAssetName = getCertAssetName(context);//获取证书名字
        if (!TextUtils.isEmpty(certAssetName)) {//如果证书名字不为空
            try {
                // Opening a missing asset throws IOException, which leaves strCert null and the
                // method returning false.
                strCert = getCertContent(context.getAssets()//获取Asset管理
                        .open(getCertAssetPath(context) + File.separator + certAssetName));//读取证书的字符串信息
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(strCert)) {//如果证书字符串不为空
            try {
                // An Error from InitCert is logged and the method returns false, so the caller
                // falls back or logs the failure.
                return MdidSdkHelper.InitCert(context, strCert);//挂载证书进SDK
            } catch (Error ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
        return false;
    }

    /**
     * 从本地文件中加载OAID证书
     *
     * @param context 上下文（安卓里就是Activity）
     * @return 是否成功
     */
    private boolean initCertFromLocalFile(Context context) {
        String strCert = null;
        String certFileName = getCertFileName(context);
        if (!TextUtils.isEmpty(certFileName)) {
            String certLocalPath = getCertLocalPath(context);
            // certLocalPath already ends with a separator (see getCertLocalPath).
            String certPath = certLocalPath + certFileName;

            try {
                // A missing file throws FileNotFoundException, which leaves strCert null;
                // getCertContent closes the stream it is given.
                strCert = getCertContent(new FileInputStream(certPath));
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(strCert)) {
            try {
                return MdidSdkHelper.InitCert(context, strCert);//挂载证书进SDK
            } catch (Error ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
        return false;
    }

    /**
     * 读取证书内容
     *
     * @param inputStream 文件的输入流
     * @return 文件的内容（字符串格式）
     */
    private String getCertContent(InputStream inputStream) {
        // A null stream returns null, which the callers treat as "no certificate".
        if (inputStream == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            // Each line gets a trailing '\n', so a file holding "A" and "B" without a final
            // newline yields "A\nB\n".
            while((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // The raw stream is closed before the reader, and each close has its own try, so
                // one failure does not skip the other.
                inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // On a read exception the text read so far is returned rather than null.
        return builder.toString();
    }

    /**
     * 获取匹配到的ASSET文件
     *
     * @param names ASSET文件的地址
     * @return 匹配的结果
     */
    private static String getCertAssetName(String[] names) {
        if (names != null) {
            for (String name : names) {
                // Returns the first ".pem" name in the listed order; a null array gives null.
                if (name.endsWith(".pem")) {
                    return name;
                }
            }
        }
        return null;
    }

    /**
     * 获取匹配到的本地文件
     *
     * @param file 文件夹地址
     * @return 文件名
     */
    private static String getCertFileName(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File subFile : files) {
                // Directories are skipped even if their names end in ".pem".
                if (subFile.isFile()) {
                    String fileName = subFile.getName();
                    if (fileName.endsWith(".pem")) {
                        return fileName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取当前设备是否支持OAID
     *
     * @return 是否支持OAID
     */
    public boolean getIsSupported() {
        return isSupported;
    }

    /**
     * 设置是否支持OAID
     *
     * @param isSupported 是否支持OAID
     * @return 是否支持OAID
     */
    public boolean setIsSupported(boolean isSupported) {
        // Returns the value just stored, not the previous one.
        this.isSupported = isSupported;
        return isSupported;
    }

    /**
     * 获取当前设备是否启用了OAID限制
     *
     * @return 是否启用了OAID限制
     */
    public boolean getIsLimited() {
        return isLimited;
    }

    /**
     * 设置是否启用了OAID限制
     *
     * @param isLimited 是否启用了OAID限制
     * @return 是否启用了OAID限制
     */
    public boolean setIsLimited(boolean isLimited) {
        this.isLimited = isLimited;
        return isLimited;
    }

    /**
     * 返回是否应该发起向用户请求OAID的权限
     *
     * @return 是否应该发起向用户请求OAID的权限
     */
    public boolean supportRequestOAIDPermission() {
        // All four must hold: supported, limited, the prompt supported, and no earlier prompt from
        // this instance.
        return isSupported && isLimited && isSupportRequestOAIDPermission && !hasRequestOAIDPermission;
    }

    /**
     * 设置是否支持OAID权限请求
     */
    public void setSupportRequestOAIDPermission(boolean isSupport) {
        isSupportRequestOAIDPermission = isSupport;
    }

    /**
     * 请求OAID权限
     *
     * @param context 上下文（安卓里就是Activity）
     */
    public void requestOAIDPermission(Context context) {
        if (supportRequestOAIDPermission()) {
            MdidSdkHelper.requestOAIDPermission(context, new IPermissionCallbackListener() {
                @Override
                public void onGranted(String[] permissions) {
                    // Granted, denied and ask-again each mark the request as made, so no outcome
                    // triggers a second prompt.
                    hasRequestOAIDPermission = true;
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    hasRequestOAIDPermission = true;
                }

                @Override
                public void onAskAgain(List<String> askAgainPermission) {
                    hasRequestOAIDPermission = true;
                }
            });
        }
    }

    /**
     * 回调函数的接口
     */
    public interface AppIdsUpdater {
        /**
         * 获取OAID结束时调用
         *
         * @param oaid OAID，可能为null
         */
        void OnIdsValid(String oaid);
    }
}
