package com.selmetix.pnote.service;

/**
 * Ignores every byte array it receives; no state changes.
 */
class IgnoredBytesConsumer implements js.f_2<byte[]> {
    @Override
    public void accept(byte[] bytes) throws Exception {
    }

    IgnoredBytesConsumer(WindBluetoothService service) {
    }
}
