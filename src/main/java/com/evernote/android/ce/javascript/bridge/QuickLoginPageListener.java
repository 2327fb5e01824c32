package com.evernote.android.ce.javascript.bridge;

import android.view.View;

import com.cmic.gen.sdk.view.GenLoginPageInListener;
import com.obnevio.cmicsso.QuickLoginActivity;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

// Serves two callbacks: the fields hold either the bridge executor and a command, or the activity and a view.
public final class QuickLoginPageListener implements CompletableOnSubscribe,
    GenLoginPageInListener {
    public final Object activity;

    public final Object view;

    public QuickLoginPageListener(Object activity, Object view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void subscribe(CompletableEmitter callback) {
        // The casts throw ClassCastException unless this instance holds a JsBridgeExecutor and a
        // String. Only the callback matching how it was built may be invoked.
        JsBridgeExecutor.evaluateCommand((JsBridgeExecutor) this.activity, (String) this.view, callback);
    }

    @Override
    public void onLoginPageInComplete(String str) {
        // Requires a QuickLoginActivity and a View in the fields.
        QuickLoginActivity.handleLoginPageInComplete((QuickLoginActivity) this.activity, (View) this.view, str);
    }
}
