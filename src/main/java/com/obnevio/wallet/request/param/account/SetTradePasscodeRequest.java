package com.obnevio.wallet.request.param.account;

/**
 * Body of setting the trade passcode: the sign from the SMS code check and the RSA-encrypted new
 * passcode.
 */
public class SetTradePasscodeRequest {
    public String sign;
    public String encryptedNewTradePasscode;
}
