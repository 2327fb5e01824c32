package com.evernote.note.composer.richtext.ce;

import androidx.constraintlayout.motion.widget.a_2;

import com.airbnb.lottie.h0;

/**
 * Switch table for submit(): 1 for state 2 (READY), 2 for state 4 (STOPPED), default 0 elsewhere.
 */
class JsExecutorStateMap  {
  static final int[] stateMap = new int[a_2.a().length];

  static {
    try {
      stateMap[h0.d(2)] = 1;
    } catch (NoSuchFieldError ignore) { }
    try {
      stateMap[h0.d(4)] = 2;
    } catch (NoSuchFieldError ignore) { }
  }
}
