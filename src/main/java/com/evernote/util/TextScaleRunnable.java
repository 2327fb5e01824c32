/*
 * Checks, once posted to a Handler, whether a TextView still wraps onto several lines. If it does,
 * the runnable calls StringUtils2.setTextAndScaleToSingleLineImpl again with the next attempt
 * number; otherwise it makes the view visible.
 */
package com.evernote.util;

import android.view.View;
import android.widget.TextView;

import com.evernote.ui.widget.CustomFontSpan;

class TextScaleRunnable implements Runnable {
    final TextView textView;
    final String text;
    final String fallbackText;
    final CustomFontSpan primaryStyle;
    final CustomFontSpan secondaryStyle;
    final float minScale;
    final int attempt;
    final int maxAttempts;
    TextScaleRunnable(TextView textView, String text, String fallbackText,
                        CustomFontSpan primaryStyle,
                        CustomFontSpan secondaryStyle,
                        float minSize,
                        int attempt,
                        int maxAttempts){
        this.textView = textView;
        this.text = text;
        this.fallbackText = fallbackText;
        this.primaryStyle = primaryStyle;
        this.secondaryStyle = secondaryStyle;
        this.minScale = minSize;
        this.attempt = attempt;
        this.maxAttempts = maxAttempts;
    }
    @Override
    public void run() {
        if (textView == null) {
            StringUtils2.LOG.warn("setTextAndScaleToSingleLineImpl - textView is null after post to Handler; aborting", null);
        } else {
            // getLineCount is 0 before the text is laid out, which counts as fitting here; the
            // retry leaves visibility to setTextAndScaleToSingleLineImpl and passes maxAttempts on
            // unchanged.
            if(textView.getLineCount() > 1){
                StringUtils2.setTextAndScaleToSingleLineImpl(textView, text, fallbackText, primaryStyle, secondaryStyle, minScale, attempt + 1, maxAttempts);
            } else {
                //view is normal: set
                textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
