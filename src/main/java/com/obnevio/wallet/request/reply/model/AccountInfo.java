package com.obnevio.wallet.request.reply.model;

/**
 * The wallet account's security settings: bound phone, trade passcode, WeChat and two-step.
 */
public class AccountInfo {
    public boolean bindCellPhone;
    public String cellPhone;
    public boolean bindTradePasscode;
    public boolean bindWechat;
    public String wechatNickName;
    public boolean enable2Step;
}
