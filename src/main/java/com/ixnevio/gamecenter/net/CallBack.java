/*
 * Single-method listener through which HttpConnect hands back a response as one string.
 */
package com.ixnevio.gamecenter.net;

/**
 * Receives the response text of an HttpConnect request, on the request's own thread.
 */
public interface CallBack {

	void callBack(String result);
}
