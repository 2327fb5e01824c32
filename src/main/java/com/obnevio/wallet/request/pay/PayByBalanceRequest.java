package com.obnevio.wallet.request.pay;

/**
 * Body of /third/wallet/balances/v1/pay: the order to pay from the balance and the client's
 * ClientType ordinal.
 */
public class PayByBalanceRequest {
    public String orderNumber;
    public int clientType;
}
