package com.obnevio.wallet.request.orders;

/**
 * Body of an order created for a feature: the feature's key and value around the order request.
 */
public class CreateFeatureOrderRequest {
    public String featureKey;
    public String featureValue;
    public CreateOrderRequest orderRequest;

    public CreateFeatureOrderRequest(String featureKey, String featureValue, CreateOrderRequest orderRequest) {
        this.featureKey = featureKey;
        this.featureValue = featureValue;
        this.orderRequest = orderRequest;
    }
}
