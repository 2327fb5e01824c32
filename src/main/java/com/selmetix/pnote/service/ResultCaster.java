package com.selmetix.pnote.service;

import io.reactivex.Observable;

/**
 * Casts each item to Observable; a non-null item of another type throws ClassCastException.
 */
class ResultCaster implements io.reactivex.functions.Function {
    @Override
    public Object apply(Object source) throws Exception {
        return (Observable) source;
    }

    ResultCaster(WindBluetoothService service) {
    }
}
