package com.evernote.ui.long_image.theme;

import java.util.Map;

import headers.HeadersProvider;
import kotlin.collections.g0_2;
import ts.Pair2;

public final class AuthHeaderProvider implements HeadersProvider {

    public static final AuthHeaderProvider INSTANCE = new AuthHeaderProvider();

    private AuthHeaderProvider() {
    }

    @Override
    public final Map getHeaders() {
        String token = android.support.v4.media.session.e_2.c();
        return g0_2.h(new Pair2<>("yxbj-auth-token", token));
    }
}
