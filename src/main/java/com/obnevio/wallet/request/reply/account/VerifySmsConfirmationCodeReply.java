package com.obnevio.wallet.request.reply.account;

/**
 * Reply of the SMS code check: sign is empty when the code was wrong, else it authorises the
 * trade code change.
 */
public class VerifySmsConfirmationCodeReply {
    public String sign;
}
