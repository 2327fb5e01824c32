/*
 * Handles a connection failure by printing the stack trace, marking the device disconnected, and
 * reporting the state to the listener when one is set.
 */
package com.selmetix.pnote.service;

/**
 * onFailure
 */
class ConnectFailureHandler implements io.reactivex.functions.Consumer<java.lang.Throwable> {
    final WindBluetoothService service;

    ConnectFailureHandler(WindBluetoothService windBluetoothService) {
        service = windBluetoothService;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        // Cleared before the report is built, so the text from h_2.c carries connected as false.
        service.deviceState.connected = false;
        if (service.listener != null) {
            service.listener.onTextReceived(com.bumptech.glide.h_2.c(service.deviceState.deviceName, service.deviceState.address, service.deviceState.connected));
        }
    }
}
