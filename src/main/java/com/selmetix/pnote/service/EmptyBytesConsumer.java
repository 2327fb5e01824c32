/*
 * Byte consumer that discards every array; the service argument is not kept.
 */
package com.selmetix.pnote.service;

class EmptyBytesConsumer implements io.reactivex.functions.Consumer<byte[]> {
    @Override
    public void accept(byte[] bytes) throws Exception {
    }

    EmptyBytesConsumer(WindBluetoothService service) {
    }
}
