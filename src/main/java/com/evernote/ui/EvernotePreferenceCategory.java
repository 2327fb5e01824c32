package com.evernote.ui;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preference category of the app's settings screens. A category given no title (as the business
 * cards screen builds it) only groups its entries: its header row is not shown.
 */
public class EvernotePreferenceCategory extends PreferenceCategory {

    public EvernotePreferenceCategory(Context context) {
        super(context);
    }

    public EvernotePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernotePreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setVisibility(TextUtils.isEmpty(getTitle()) ? View.GONE : View.VISIBLE);
    }
}
