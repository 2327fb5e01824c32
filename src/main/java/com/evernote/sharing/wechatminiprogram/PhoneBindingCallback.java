/*
 * Receives the result of checkPhoneBinding: bound when a phone identity exists, not bound
 * otherwise.
 */
package com.evernote.sharing.wechatminiprogram;

public interface PhoneBindingCallback {

    void onPhoneBound();

    void onPhoneNotBound();
}
