/*
 * Appends each byte array it receives to the service's pendingQueue; the array itself is stored,
 * not a copy.
 */
package com.selmetix.pnote.service;

class PendingBytesAppender implements io.reactivex.functions.Consumer<byte[]> {
    final WindBluetoothService service;

    PendingBytesAppender(WindBluetoothService service) {
        this.service = service;
    }

    @Override
    public void accept(byte[] bytes) throws Exception {
        service.pendingQueue.add(bytes);
    }
}
