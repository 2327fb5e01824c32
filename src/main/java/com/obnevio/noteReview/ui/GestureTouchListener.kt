/*
 * Passes each touch event to the gesture detector and returns true, so the view receives the rest
 * of every gesture stream.
 */
package com.obnevio.noteReview.ui

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class GestureTouchListener(val gestureDetector: GestureDetector) :
            View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                gestureDetector.onTouchEvent(event)
                return true
            }
        }
