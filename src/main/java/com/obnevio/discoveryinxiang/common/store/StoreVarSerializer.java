package com.obnevio.discoveryinxiang.common.store;

import com.evernote.util.Base64Util;
import com.google.gson.Gson;

/**
 * Writes the ids already exported into a note as a hidden var element holding Base64 JSON.
 * ZYBookExportManager reads it back: a 27-character opening tag, the payload, then "</var>".
 */
public class StoreVarSerializer {
    private static final String OPEN_TAG = "<var style=\"display:none;\">";
    private static final String CLOSE_TAG = "</var>";

    public static String serialize(Object storeVar) {
        return OPEN_TAG + Base64Util.encodeBase64(new Gson().toJson(storeVar)) + CLOSE_TAG;
    }
}
