/*
 * Table that submit() indexes with state minus one: READY gives 1, STOPPED gives 2, and the other
 * states give 0.
 */
package com.evernote.note.composer.richtext.ce;



class JsExecutorStateMap  {
  static final int[] stateMap = new int[4];

  static {
    try {
      stateMap[1] = 1;
    } catch (NoSuchFieldError ignore) { }
    try {
      stateMap[3] = 2;
    } catch (NoSuchFieldError ignore) { }
  }
}
