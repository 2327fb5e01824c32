/*
 * Hook that receives a motion event and returns whether it intercepted it.
 */
package com.evernote.ui;

import android.view.MotionEvent;

public interface TouchEventInterceptor {
    boolean intercept(MotionEvent motionEvent);
}
