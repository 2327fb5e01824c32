package com.obnevio.wallet.request.reply.model;

/**
 * The user's wallet balance: the total and the non-iTunes balance in cents, the unit shown after
 * it and the client of the previous payment.
 */
public class BalanceInfo {
    public long totalBalanceInCents;
    public long nonITunesBalanceInCents;
    public String balanceUnit;
    public ClientType previousPayClient;
}
