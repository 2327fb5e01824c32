package com.evernote.task.ui.fragment;

import android.view.View;

/**
 * The task home's MAU tip: a tap on the tip dismisses it (the guide's own action also hides it).
 */
public final class MauTipClickListener implements View.OnClickListener {

    public static final MauTipClickListener INSTANCE = new MauTipClickListener();

    private MauTipClickListener() {
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
    }
}
