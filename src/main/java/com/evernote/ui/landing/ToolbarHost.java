package com.evernote.ui.landing;

/**
 * The page switches of the landing screen that the auth fragments ask for.
 */
public interface ToolbarHost {

    void showLoginPage(boolean isDoingWechatLogin, boolean isDoingAutoLogin, boolean isDoingMobileLogin,
                       boolean isDoingRegister, boolean isDoingCTDIDLogin);

    void showMobilePage();

    void showRegistrationPage(boolean isDoingWechatLogin);

    void showWechatCreateWithMobilePage();
}
