package com.obnevio.wallet.request.reply.account;

/**
 * Reply of the trade passcode check: result is true when the passcode was right.
 */
public class VerifyTradePasscodeReply {
    public boolean result;
}
