package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.BalanceDeposite;

import java.util.List;

/**
 * Reply with the recharge options and the redemption code to send with the order.
 */
public class LoadBalanceDepositeDataReply {
    public List<BalanceDeposite> balanceDeposites;
    public String redemptionCode;
}
