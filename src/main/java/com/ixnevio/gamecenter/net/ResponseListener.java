/*
 * Callback with one method for a response string and one for a failure message.
 */
package com.ixnevio.gamecenter.net;

public interface ResponseListener {

	void onSuccess(String response);

	void onFailure(String msg);
}
