/*
 * Holds a target, an argument and a kind. When run, it either passes the first two to a static
 * callback chosen by kind or reports a failure through a response handler.
 */
package com.evernote.ui.note.nativehistory;

import android.view.View;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.obnevio.cyrilin.note.activity.CyriLinShareActivity;

import java.util.Objects;

import interceptor.AppEventBusHolder;
import app.net.callback.ResponseHandler;
import logging2.Logger2;
import okhttp3.Response;

// Runs one of several two-argument callbacks, chosen by kind.
public final class NativeHistoryShareRunnable implements Runnable {

    public final Object arg;
    public final int kind;
    public final Object target;

    public NativeHistoryShareRunnable(Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.arg = obj2;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 need the target and arg types cast below. Any other kind treats target as
        // a ResponseHandler and arg as a Response.
        switch (this.kind) {
            case 0:
                NativeHistoryPreviewDelegate.lockEditorAndCheck((NativeHistoryPreviewDelegate)this.target, (RichTextComposerCe)this.arg);
                return;
            case 1:
                CyriLinShareActivity.captureMarkerView((CyriLinShareActivity)this.target, (View)this.arg);
                return;
            default: {
                ResponseHandler callback = (ResponseHandler)this.target;
                Response response = (Response)this.arg;
                // A null handler throws NullPointerException here, outside the try block, so the
                // catch below does not log that case.
                Objects.requireNonNull(callback);
                try {
                    // A null response throws inside the try, where the catch only logs it, and
                    // onFailure is then not called.
                    int code = response.code();
                    StringBuilder builder = new StringBuilder();
                    Logger2 logger = AppEventBusHolder.LOGGER;
                    // The handler gets the status code plus a message made of the letter b and a
                    // fixed string. The response body is never read here.
                    callback.onFailure(code, builder.append("b").append("\uff1a\u8bfb\u53d6response\u7684body\u5931\u8d25").toString());
                } catch (Exception e) {
                    // Any exception from code() or from onFailure itself is logged with a null
                    // message and swallowed, so run returns normally.
                    AppEventBusHolder.LOGGER.error(e, null);
                }
                return;
            }
        }
    }
}
