package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.BalanceInfo;

/**
 * Reply of /third/wallet/balances/v1.
 */
public class GetBalanceReply {
    public BalanceInfo balanceInfo;
}
