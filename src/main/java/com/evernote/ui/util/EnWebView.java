package com.evernote.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

/**
 * Base of the app's web views (the note editor, the clipper, templates, graphs, LaTeX): a WebView
 * that can run work once its page has loaded or its content has been drawn, hide the keyboard it
 * brought up, and be released when its screen is done with it.
 */
public class EnWebView extends WebView {

    /** How often runWhenReady looks again while the page is still loading. */
    private static final long READY_POLL_MS = 50L;

    private boolean released;

    public EnWebView(Context context) {
        super(context);
    }

    public EnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Runs the runnable on the UI thread once the page has loaded; never after release(). */
    public void runWhenReady(final Runnable runnable) {
        post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (getProgress() >= 100) {
                    runnable.run();
                } else {
                    postDelayed(this, READY_POLL_MS);
                }
            }
        });
    }

    /** Runs the runnable once the content as it stands now has been drawn. */
    public void runAfterRender(final Runnable runnable) {
        postVisualStateCallback(0, new VisualStateCallback() {
            @Override
            public void onComplete(long requestId) {
                if (!released) {
                    runnable.run();
                }
            }
        });
    }

    /** Hides the soft keyboard shown for this view. */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /** The screen is done with the view: loading stops and the view is destroyed (on the UI thread). */
    public void release() {
        released = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stopLoading();
                destroy();
            }
        });
    }
}
