package com.obnevio.wallet.request.param.account;

/**
 * Body of the trade passcode check: the order and the RSA-encrypted passcode.
 */
public class VerifyTradePasscodeRequest {
    public String orderNo;
    public String encryptedCurrentTradePasscode;
}
