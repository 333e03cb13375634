package com.bellefen.fcsdk.sdk.internal;

/**
 * 注销结果
 */
public interface CancelResultListener {
    /**
     * 注销回调
     *
     * @param isCancelled true：继续注销并退出登录，false：未注销，继续登录流程
     */
    void onResult(boolean isCancelled);
}
