/*
 * RxJava Function for error paths: apply never looks at the Throwable and always returns -1.
 */
package com.evernote.util;

import io.reactivex.functions.Function;

// Maps any error to -1
class MinusOneMapper implements Function<Throwable, Integer> {
    MinusOneMapper(AppUpdater appUpdater) {
    }

    @Override
    public Integer apply(Throwable ignored) throws Exception {
        return -1;
    }
}
