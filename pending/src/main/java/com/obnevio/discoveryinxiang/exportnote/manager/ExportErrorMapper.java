package com.obnevio.discoveryinxiang.exportnote.manager;

import java.util.Map;

import r.a.k0.j_2;

/**
 * Every throwable from the load step in saveBookNote maps to null.
 */
class ExportErrorMapper implements j_2<Throwable, Map<String, Object>> {

    ExportErrorMapper(ZYBookExportManager exportManager) {
    }

    @Override
    public Map<String, Object> apply(Throwable throwable) throws Exception {
        return null;
    }
}
