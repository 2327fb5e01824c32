package com.selmetix.pnote.service;

import fs.t_2;

/**
 * Same cast as ResultCaster; a non-null non-t_2 item throws ClassCastException.
 */
class ObjectCaster implements js.i_2 {
    @Override
    public Object apply(Object source) throws Exception {
        return (t_2) source;
    }

    ObjectCaster(WindBluetoothService service) {
    }
}
