/*
 * Supplies the fallback for the onErrorReturn step in saveBookNote: apply returns null for
 * whatever throwable arrives.
 */
package com.obnevio.discoveryinxiang.exportnote.manager;

import java.util.Map;

import io.reactivex.functions.Function;

class ExportErrorMapper implements Function<Throwable, Map<String, Object>> {

    ExportErrorMapper(ZYBookExportManager exportManager) {
    }

    @Override
    public Map<String, Object> apply(Throwable throwable) throws Exception {
        return null;
    }
}
