/*
 * Supplies Glide request headers with the current account's auth token, built the same way as
 * AuthHeaderProvider, through a single shared instance.
 */
package com.evernote.ui.long_image.theme;

import com.evernote.util.AccountUtils;

import java.util.Map;

import com.bumptech.glide.load.model.Headers;
import kotlin.collections.MapsKt;
import kotlin.Pair;

public final class ThemedAuthHeaderProvider implements Headers {

    public static final ThemedAuthHeaderProvider INSTANCE = new ThemedAuthHeaderProvider();

    private ThemedAuthHeaderProvider() {
    }

    @Override
    public final Map getHeaders() {
        int flag = ThemeItemView.INITIAL_FLAG;
        // The token is fetched again on each getHeaders call and returned as a one-entry map.
        String token = AccountUtils.accountManager().getAccount().info().authToken();
        return MapsKt.mapOf(new Pair<>("yxbj-auth-token", token));
    }
}
