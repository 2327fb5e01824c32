/*
 * Interface for objects that are offered a MotionEvent through onTouchIntercept and answer with a
 * boolean.
 */
package com.evernote.ui;

import android.view.MotionEvent;

public interface TouchInterceptor {

    boolean onTouchIntercept(MotionEvent event);
}
