package com.obnevio.wallet.request.param;

/**
 * Body of /third/wallet/orders/v1/list: the page asked for, in commonParams.
 */
public class ListOrdersRequest {
    public CommonParams commonParams = new CommonParams();

    public static class CommonParams {
        public int pageNumber;
        public int pageSize;
    }
}
