package com.obnevio.wallet.request.orders;

import com.obnevio.wallet.request.reply.model.Order;

/**
 * Reply to an order request: the result code (e.g. "PAY_FAILED") and the order.
 */
public class OrderResult {
    public String code;
    public Order order;
}
