/*
 * Error consumer that only prints the stack trace; the service argument is ignored.
 */
package com.selmetix.pnote.service;

class ErrorLogger implements io.reactivex.functions.Consumer<java.lang.Throwable> {
    @Override
    public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    ErrorLogger(WindBluetoothService service) {
    }
}
