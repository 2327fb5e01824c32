/*
 * Same as PendingBytesAppender: each byte array goes onto the service's pendingQueue by reference.
 */
package com.selmetix.pnote.service;

class ReceivedBytesAppender implements io.reactivex.functions.Consumer<byte[]> {
    final WindBluetoothService service;

    ReceivedBytesAppender(WindBluetoothService service) {
        this.service = service;
    }

    @Override
    public void accept(byte[] bytes) throws Exception {
        service.pendingQueue.add(bytes);
    }
}
