/*
 * Logs the MTU value emitted by the MTU request; the constructor argument is not kept.
 */
package com.selmetix.pnote.service;

class MtuLogger implements io.reactivex.functions.Consumer<java.lang.Integer> {
    @Override
    public void accept(Integer mtu) throws Exception {
        debug.DebugLog.log("设置MTU:" + mtu);
    }

    MtuLogger(ServiceDiscoveryHandler serviceDiscoveryHandler) {
    }
}
