package com.evernote.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.widget.CustomFontSpan;

import logging2.Logger2;

/**
 * Null-safe string checks, and text with a highlighted part.
 */
public final class StringUtils2 {

    public static final Logger2 LOG = Logger2.forClass(StringUtils2.class);

    private StringUtils2() {
    }

    /** True for null and for "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** True for null, "" and text of blanks only. */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /** Equal text, or both null. */
    public static boolean isEqual(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    /** True when text holds part; false when either is null. */
    public static boolean contains(CharSequence text, CharSequence part) {
        return text != null && part != null && text.toString().contains(part);
    }

    public static boolean isValidEmail(CharSequence email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The text with style over all of it and highlightStyle over the first occurrence of
     * highlight, if there is one.
     */
    public static CharSequence highlightText(String text, String highlight, CharacterStyle style,
                                             CharacterStyle highlightStyle) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(style, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = isEmpty(highlight) ? -1 : text.indexOf(highlight);
        if (start >= 0) {
            spannable.setSpan(highlightStyle, start, start + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Shows text in textView with primaryStyle over all of it and secondaryStyle over highlight. Attempt 0 sets
     * it as it is; each further attempt first shrinks both styles by reducePercent. While the text wraps after
     * layout (TextScaleRunnable), the view stays invisible and the next attempt runs, up to maxAttempts.
     */
    public static void setTextAndScaleToSingleLineImpl(TextView textView, String text, String highlight,
                                                       CustomFontSpan primaryStyle, CustomFontSpan secondaryStyle,
                                                       float reducePercent, int attempt, int maxAttempts) {
        if (attempt > 0) {
            primaryStyle.reduceSize(reducePercent);
            secondaryStyle.reduceSize(reducePercent);
        }
        textView.setText(highlightText(text, highlight, primaryStyle, secondaryStyle));
        if (attempt >= maxAttempts) {
            textView.setVisibility(View.VISIBLE);
            return;
        }
        textView.setVisibility(View.INVISIBLE);
        textView.post(new TextScaleRunnable(textView, text, highlight, primaryStyle, secondaryStyle, reducePercent,
                attempt, maxAttempts));
    }
}
