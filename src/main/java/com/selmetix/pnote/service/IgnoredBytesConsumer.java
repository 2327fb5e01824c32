/*
 * Byte consumer that ignores each array it receives; the service argument is not stored.
 */
package com.selmetix.pnote.service;

class IgnoredBytesConsumer implements io.reactivex.functions.Consumer<byte[]> {
    @Override
    public void accept(byte[] bytes) throws Exception {
    }

    IgnoredBytesConsumer(WindBluetoothService service) {
    }
}
