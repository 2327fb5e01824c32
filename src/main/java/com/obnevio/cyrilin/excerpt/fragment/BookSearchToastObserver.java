/*
 * Singleton LiveData observer that shows each non-empty string value as a toast through
 * ToastUtils, with 1 as the second argument.
 */
package com.obnevio.cyrilin.excerpt.fragment;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.evernote.util.ToastUtils;

public final class BookSearchToastObserver implements Observer {
    public static final BookSearchToastObserver INSTANCE = new BookSearchToastObserver();

    private BookSearchToastObserver(){}

    @Override
    public final void onChanged(Object object) {
        // Null and empty strings are skipped; a value that is not a String throws
        // ClassCastException at the cast.
        if (TextUtils.isEmpty(((String)object))) {
            return;
        }

        ToastUtils.show(((String)object), 1);
    }
}
