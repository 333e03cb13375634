/*
 * Receives one result code per WeChat response, with a credential/message Intent or null.
 */
package com.bellefen.wechat.sdk;

import android.content.Intent;

public interface WechatReqCallback {
	void onWechatReqResult(int errCode, Intent data);
}
