/*
 * Error consumer whose only action is printing the stack trace; the service argument is not kept.
 */
package com.selmetix.pnote.service;

class StackTraceLogger implements io.reactivex.functions.Consumer<java.lang.Throwable> {
    @Override
    public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    StackTraceLogger(WindBluetoothService service) {
    }
}
