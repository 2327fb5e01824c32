/*
 * Reacts to each connection state change: every state is reposted on the default EventBus, and a
 * DISCONNECTED state also tears down the service's connection work. Teardown disposes six
 * subscriptions held on WindBluetoothService and then clears its three byte queues, so nothing
 * from the dropped link stays queued.
 */
package com.selmetix.pnote.service;

import com.polidea.rxandroidble2.RxBleConnection;

class ConnectionStateHandler implements io.reactivex.functions.Consumer<RxBleConnection.RxBleConnectionState> {
    final WindBluetoothService service;

    ConnectionStateHandler(WindBluetoothService service) {
        this.service = service;
    }

    @Override
    public void accept(RxBleConnection.RxBleConnectionState state) throws Exception {
        org.greenrobot.eventbus.EventBus.getDefault().post(state);

        // Each disposable is checked for null, as a field never assigned stays null, and for being
        // already disposed, so dispose runs only on a live subscription; no other state triggers
        // teardown.
        if (state == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
            if (service.notifyMDisposable != null && !service.notifyMDisposable.isDisposed()) {
                service.notifyMDisposable.dispose();
            }
            if (service.notifyNDisposable != null && !service.notifyNDisposable.isDisposed()) {
                service.notifyNDisposable.dispose();
            }
            if (service.connectDisposable != null && !service.connectDisposable.isDisposed()) {
                service.connectDisposable.dispose();
            }
            if (service.stateDisposable != null && !service.stateDisposable.isDisposed()) {
                service.stateDisposable.dispose();
            }

            if (service.sendTimerDisposable != null && !service.sendTimerDisposable.isDisposed()) {
                service.sendTimerDisposable.dispose();
            }
            if (service.drainDisposable != null && !service.drainDisposable.isDisposed()) {
                service.drainDisposable.dispose();
            }
            service.spareQueue.clear();
            service.pendingQueue.clear();
            service.commandQueue.clear();
        }
    }
}
