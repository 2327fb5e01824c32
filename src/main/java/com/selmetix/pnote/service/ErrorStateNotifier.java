/*
 * Prints the stack trace, then, only if a listener is set, reports the text h_2.c returns for the
 * device name, address and connected flag.
 */
package com.selmetix.pnote.service;

class ErrorStateNotifier implements io.reactivex.functions.Consumer<java.lang.Throwable> {
    final WindBluetoothService service;

    ErrorStateNotifier(WindBluetoothService service) {
        this.service = service;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        if (service.listener != null) {
            service.listener.onTextReceived(com.bumptech.glide.h_2.c(service.deviceState.deviceName, service.deviceState.address, service.deviceState.connected));
        }
    }
}
