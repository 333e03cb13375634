/*
 * Single-method listener that receives a result string, such as a server reply.
 */
package com.ixnevio.gamecenter.web;

public interface WebCallBack {

    public void callBack(String result);
}
