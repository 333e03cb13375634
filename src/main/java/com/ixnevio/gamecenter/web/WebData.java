/*
 * Plain mutable holder for the values a web dialog needs, with one getter and one setter per
 * field. Every field starts as null, and nothing is checked or encoded here.
 */
package com.ixnevio.gamecenter.web;

public class WebData {

    /**
     * Base address of the page to show; WebViewDialog appends tid, lid, zone, uid, a timestamp and
     * params to it as a query.
     */
    private String getWebUrl;
    /**
     * Address posted to when the dialog's close button is pressed; only lid, zone and uid are sent
     * there.
     */
    private String postUrl;
    private String m_tid;
    private String m_lid;
    private String m_params;
    private String m_zone;
    private String m_uid;

    public String getGetWebUrl() {
        return getWebUrl;
    }

    public void setGetWebUrl(String getWebUrl) {
        this.getWebUrl = getWebUrl;
    }


    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getM_tid() {
        return m_tid;
    }

    public void setM_tid(String m_tid) {
        this.m_tid = m_tid;
    }

    public String getM_lid() {
        return m_lid;
    }

    public void setM_lid(String m_lid) {
        this.m_lid = m_lid;
    }

    public String getM_params() {
        return m_params;
    }

    public void setM_params(String m_params) {
        this.m_params = m_params;
    }

    public String getM_zone() {
        return m_zone;
    }

    public void setM_zone(String m_zone) {
        this.m_zone = m_zone;
    }

    public String getM_uid() {
        return m_uid;
    }

    public void setM_uid(String m_uid) {
        this.m_uid = m_uid;
    }
}
