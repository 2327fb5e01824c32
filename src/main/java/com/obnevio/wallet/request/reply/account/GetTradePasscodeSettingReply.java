package com.obnevio.wallet.request.reply.account;

/**
 * Reply of /third/wallet/accounts/v1/password: whether a trade passcode is asked before paying.
 */
public class GetTradePasscodeSettingReply {
    public boolean enableTradePasscode;
}
