package com.evernote.ui.long_image.theme;

import java.util.Map;

import headers.HeadersProvider;
import kotlin.collections.g0_2;
import ts.Pair2;

public final class ThemedAuthHeaderProvider implements HeadersProvider {

    public static final ThemedAuthHeaderProvider INSTANCE = new ThemedAuthHeaderProvider();

    private ThemedAuthHeaderProvider() {
    }

    /**
     * Builds the same single yxbj-auth-token header as AuthHeaderProvider, reading the token
     * afresh per call.
     */
    @Override
    public final Map getHeaders() {
        int flag = ThemeItemView.INITIAL_FLAG;
        String token = android.support.v4.media.session.e_2.c();
        return g0_2.h(new Pair2<>("yxbj-auth-token", token));
    }
}
