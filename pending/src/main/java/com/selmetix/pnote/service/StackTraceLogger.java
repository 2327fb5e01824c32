package com.selmetix.pnote.service;

/**
 * Prints the stack trace only, unlike ErrorReporter, which also notifies the listener.
 */
class StackTraceLogger implements js.f_2<java.lang.Throwable> {
    @Override
    public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    StackTraceLogger(WindBluetoothService service) {
    }
}
