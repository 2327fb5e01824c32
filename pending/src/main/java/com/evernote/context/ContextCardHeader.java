package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import logging2.Logger2;

/**
 * Header view for the context cards.
 */
public class ContextCardHeader extends RelativeLayout {

    static {
        Logger2.forTag(AccessibilityHelper.class.getSimpleName());
    }

    /**
     * Super constructor.
     *
     * @param context application context.
     */
    public ContextCardHeader(Context context) {
        super(context);
    }


    /**
     * Super constructor.
     *
     * @param context application context.
     * @param attrs   custom view attributes.
     */
    public ContextCardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Super constructor.
     *
     * @param context application context.
     * @param attrs   custom view attributes.
     */
    public ContextCardHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
