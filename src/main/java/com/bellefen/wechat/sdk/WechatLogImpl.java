/*
 * Forwards the WeChat SDK's log calls to FCLog by level so SDK messages join the app's own log;
 * verbose and debug both go to FCLog.d.
 */
package com.bellefen.wechat.sdk;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.tencent.mm.opensdk.utils.ILog;

public class WechatLogImpl implements ILog {
    @Override
    public void v(String tag, String msg) {
        FCLog.d(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        FCLog.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        FCLog.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        FCLog.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        FCLog.e(tag, msg);
    }
}
