/*
 * Supplies Glide request headers that hold the current account's auth token under one header name,
 * through a single shared instance.
 */
package com.evernote.ui.long_image.theme;

import com.evernote.util.AccountUtils;

import java.util.Map;

import com.bumptech.glide.load.model.Headers;
import kotlin.collections.MapsKt;
import kotlin.Pair;

public final class AuthHeaderProvider implements Headers {

    public static final AuthHeaderProvider INSTANCE = new AuthHeaderProvider();

    private AuthHeaderProvider() {
    }

    @Override
    public final Map getHeaders() {
        // The token is read on every call rather than cached, so each request gets the account's
        // current token.
        String token = AccountUtils.accountManager().getAccount().info().authToken();
        return MapsKt.mapOf(new Pair<>("yxbj-auth-token", token));
    }
}
