package com.obnevio.deviceid

/**
 * The id source for devices older than Android O, where the OAID service does not exist: it has no
 * id to give and answers every query at once with "".
 */
class EmptyIdSupplier {
    fun getOaid(callback: (String) -> Unit) {
        callback("")
    }
}
