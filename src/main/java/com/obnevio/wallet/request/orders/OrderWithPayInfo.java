package com.obnevio.wallet.request.orders;

import com.obnevio.wallet.request.reply.model.Order;

/**
 * Reply to a third-party order request: the order and the payment channel's pay info as JSON text.
 */
public class OrderWithPayInfo {
    public Order order;
    public String payInfo;
}
