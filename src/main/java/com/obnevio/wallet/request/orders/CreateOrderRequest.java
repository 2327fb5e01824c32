package com.obnevio.wallet.request.orders;

/**
 * Body of /third/wallet/orders/v1/create. Codes left null are left out of the JSON.
 */
public class CreateOrderRequest {
    public String productCode;
    public String redemptionCode;
    public String offerCode;
}
