/*
 * Kotlin no-argument function whose invoke returns null on every call.
 */
package com.obnevio.discoveryinxiang;

import app.functional.NullaryFunction;

class NullSupplier implements kotlin.jvm.functions.Function0 {
    NullSupplier(PayWallConfigurer configurer) {
    }

    @Override
    public Object invoke() {
        return null;
    }
}
