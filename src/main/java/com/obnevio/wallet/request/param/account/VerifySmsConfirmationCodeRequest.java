package com.obnevio.wallet.request.param.account;

/**
 * Body of the SMS code check before the trade passcode is set or reset: the code the user typed.
 */
public class VerifySmsConfirmationCodeRequest {
    public String confirmationCode;
}
