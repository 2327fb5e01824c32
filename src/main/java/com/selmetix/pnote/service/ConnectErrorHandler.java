/*
 * Handles a failed service discovery by printing the stack trace and, when a listener is set,
 * sending it the text h_2.c returns for the device name, address and connected flag, leaving that
 * flag unchanged.
 */
package com.selmetix.pnote.service;

class ConnectErrorHandler implements io.reactivex.functions.Consumer<java.lang.Throwable> {
    final DeviceReadyHandler parent;

    ConnectErrorHandler(DeviceReadyHandler deviceReadyHandler) {
        parent = deviceReadyHandler;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        if (parent.service.listener != null) {
            parent.service.listener.onTextReceived(com.bumptech.glide.h_2.c(parent.service.deviceState.deviceName, parent.service.deviceState.address, parent.service.deviceState.connected));
        }
    }
}
