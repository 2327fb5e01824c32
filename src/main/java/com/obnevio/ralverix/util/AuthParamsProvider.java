/*
 * Supplies request parameters holding a single "auth" entry. Each getParams call reads the value
 * from the default account's current auth token and builds a new one-entry map.
 */
package com.obnevio.ralverix.util;

import com.evernote.util.AccountUtils;

import java.util.Map;

import params.ParamsProvider;

/**
 * EverPen请求的auth参数
 */
public final class AuthParamsProvider implements ParamsProvider {

    public static final AuthParamsProvider INSTANCE = new AuthParamsProvider();

    private AuthParamsProvider() {
    }


    @Override
    public final Map getParams() {

        return kotlin.collections.MapsKt.mapOf(
                new kotlin.Pair("auth", AccountUtils.defaultAccount().getInfo().getAuthToken())
        );
    }
}
