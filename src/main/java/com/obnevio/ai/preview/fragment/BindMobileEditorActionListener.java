/*
 * Forwards each editor action from a text field to the bind-mobile guide fragment's static
 * handler, passing the fragment it was built with.
 */
package com.obnevio.ai.preview.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

public final class BindMobileEditorActionListener implements TextView.OnEditorActionListener {
    public final BindMobileAIPreviewGuideFragment fragment;

    public BindMobileEditorActionListener(BindMobileAIPreviewGuideFragment bindMobileAIPreviewGuideFragment) {
        this.fragment = bindMobileAIPreviewGuideFragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        BindMobileAIPreviewGuideFragment.handleEditorAction(this.fragment, textView, actionId, keyEvent);
        // Returning true consumes every action whatever the handler did, so TextView skips its
        // default IME handling such as moving focus.
        return true;
    }
}
