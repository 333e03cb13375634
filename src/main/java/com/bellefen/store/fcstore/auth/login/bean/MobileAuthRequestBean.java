/*
 * Read-only holder of a phone string and a type string, exposed through getters alone; nothing
 * here assigns either field.
 */
package com.bellefen.store.fcstore.auth.login.bean;

/**
 * The credential of a mobile-auth login: the phone number and the kind of auth.
 */
public class MobileAuthRequestBean {
    private String phone;
    private String type;

    public String getPhone() {
        return phone;
    }

    public String getType() {
        return type;
    }
}
