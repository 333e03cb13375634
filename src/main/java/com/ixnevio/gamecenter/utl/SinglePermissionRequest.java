/*
 * Walks a single runtime permission through an optional explanation, the system prompt and the app
 * settings screen, reporting the outcome through PermissionCallBack. A shared instance remembers
 * the pending permission and request code, so the hosting activity must call request first and
 * then forward its onRequestPermissionsResult and onActivityResult calls here; results with any
 * other code are ignored. A grant is reported as accept, with true only when the system prompt
 * itself granted it. Refusing at the explanation gives reject with FIRST_STEP, and refusing at the
 * settings step gives reject with SECOND_STEP.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.Arrays;
import java.util.Objects;

/*
 * 单权限申请回调
 * */
public class SinglePermissionRequest {

    public static boolean SettingsOpen = false;//是否需要去设置界面，申请权限
    /**
     * Only one request can be pending at a time; a new request overwrites the stored code and
     * permission of the previous one.
     */
    private static SinglePermissionRequest singleInstance;
    private int pendingRequestCode = 0;
    private String pendingPermission = "";
    private Activity context;
    private PermissionCallBack callBack;

    public static final int FIRST_STEP = 1001;
    public static final int SECOND_STEP = 1002;

    /**
     * The instance is created at most once and only rebound after that; a null callback throws
     * NullPointerException with the given message.
     */
    public static SinglePermissionRequest getInstance(Activity activity, PermissionCallBack callBack) {

        if (singleInstance == null) {

            synchronized (SinglePermissionRequest.class) {

                if (singleInstance == null) {

                    singleInstance = new SinglePermissionRequest(activity, callBack);

                }

            }
        }
        // A later caller (another or a recreated activity) gets the answers on its own screen.
        singleInstance.context = activity;
        singleInstance.callBack = Objects.requireNonNull(callBack, "PermissionCallBack can not be null !");
        return singleInstance;
    }

    private SinglePermissionRequest(Activity con, PermissionCallBack back) {


        if (!(con instanceof Activity)) {
            try {
                throw new Exception("context must be Activity child");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Objects.requireNonNull(back, "PermissionCallBack can not be null !");

        this.context = con;
        this.callBack = back;

    }

    /*判断时候需要解释用时权限*/
    private boolean IsNeedNotice(String permission) {
        System.out.println("isNeedNotice...p:" + permission);
        // True when the user has denied the permission before without choosing not to be asked
        // again, which is when the explanation dialog is shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
            return true;
        }
        return false;
    }

    /*判断是否有权限*/
    private boolean IsHasPermission(String permission_id) {
        return ActivityCompat.checkSelfPermission(context, permission_id) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The dialog cannot be cancelled, so the user always ends at either the system prompt or a
     * FIRST_STEP reject; the negative button is the one that asks for the permission, and the
     * positive one rejects.
     */
    private void showDialog(final int requestcode, final String permission) {

        new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("游戏的语音聊天功能需要使用你的麦克风，请同意权限")
                .setNegativeButton("同意申请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        ActivityCompat.requestPermissions(context, new String[]{permission}, requestcode);

                    }
                })// 设置确定按钮
                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.reject(FIRST_STEP/*1001*/, requestcode);/*拒绝权限回调*/
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Shown after the system prompt denies; the positive button opens the app settings, with the
     * final answer then coming from onActivityResult, while the negative button rejects with
     * SECOND_STEP at once.
     */
    private void openSettingDialog(final int requestcode) {

        new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("拒絕【錄音】權限將無法使用語音聊天功能。")
                .setNegativeButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callBack.reject(SECOND_STEP/*1002*/, requestcode);
                    }
                })// 設置確認按鈕
                .setPositiveButton("設置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        detailSetting(requestcode);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Opens this app's details page in system settings; the result comes back through the
     * activity's onActivityResult with rqCode, which only counts here when it equals the pending
     * code.
     */
    public void detailSetting(int rqCode) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));

        context.startActivityForResult(intent, rqCode);
    }

    /*申明权限（需要申请时）*/
    public void request(int requestCode, String permission) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            //是 安卓6.0 且 targetSdkVersion >= 23 才需要申请运行时权限

            if (IsHasPermission(permission)) {//已经有权限了
                System.out.println("已經具備 不需要申请权限");
                callBack.accept(false);
                return;
            } else {//没权限

                // Stored before asking, because onRequestPermissionsResult and onActivityResult
                // match their answers against these fields.
                pendingPermission = permission;
                pendingRequestCode = requestCode;

                if (IsNeedNotice(permission)) {//需要解释用途
                    showDialog(requestCode, permission);

                } else {//无需解释 直接申请
                    System.out.println("开始申请");
                    System.out.println("code= " + requestCode + " p=" + permission);
                    ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
                }
            }
        } else {
            System.out.println("低于6.0 不需要申请权限");
            callBack.accept(false);//低于6.0 直接同意
        }
    }

    /*权限申请后回调*/
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        System.out.println("onRequestPermissionsResult....code ="
                + requestCode + " permissions:" +
                Arrays.toString(permissions) +
                " grantResults:" +
                Arrays.toString(grantResults) + "" +
                "  PackageManager.PERMISSION_GRANTED=" + PackageManager.PERMISSION_GRANTED);

        if (pendingRequestCode == requestCode) {//匹配请求码

            // An empty grantResults array, which arrives when the request is interrupted, counts
            // as a denial and leads to the settings dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//回调的授权状态 同意

                System.out.println("同意了这个权限。。。。");
                callBack.accept(true);/*允许权限回调*/
            } else {//拒绝了 引导去设置界面
                openSettingDialog(requestCode);
            }
        }
    }

    /*设置界面返回*/
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The return from settings carries no grant result, so the permission is checked again;
        // accept passes false here because this path only follows a denial.
        if (requestCode == pendingRequestCode) {//匹配请求码
            /*检查该权限是否已经获取*/
            if (IsHasPermission(pendingPermission)) {
                callBack.accept(false);/*允许权限回调*/
            } else {
                callBack.reject(SECOND_STEP/*1002*/, requestCode);/*拒绝权限回调*/
            }
        }
    }

    /*回调*/
    public interface PermissionCallBack {

        /**
         * @param state FIRST_STEP 或 SECOND_STEP
         * @param code  请求码
         */
        void reject(int state, int code);

        void accept(boolean isAfterReject);//true：经申请弹窗授予
    }
}
