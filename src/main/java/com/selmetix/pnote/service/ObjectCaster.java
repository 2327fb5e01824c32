package com.selmetix.pnote.service;

import io.reactivex.Observable;

/**
 * Same cast as ResultCaster; a non-null non-Observable item throws ClassCastException.
 */
class ObjectCaster implements io.reactivex.functions.Function {
    @Override
    public Object apply(Object source) throws Exception {
        return (Observable) source;
    }

    ObjectCaster(WindBluetoothService service) {
    }
}
