package com.selmetix.pnote.service;

import fs.t_2;

/**
 * Casts each item to t_2; a non-null item of another type throws ClassCastException.
 */
class ResultCaster implements js.i_2 {
    @Override
    public Object apply(Object source) throws Exception {
        return (t_2) source;
    }

    ResultCaster(WindBluetoothService service) {
    }
}
