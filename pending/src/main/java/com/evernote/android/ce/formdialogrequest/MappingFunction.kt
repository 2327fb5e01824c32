package com.evernote.android.ce.formdialogrequest

import js.i_2

/**
 * Adapts a Kotlin function to i_2; results pass through unchanged.
 */
public class MappingFunction(public val function: (Any?) -> Any?, public val kind: Int) : i_2<Any?, Any?> {
  // Every kind maps through the wrapped function.
  public override fun apply(value: Any?): Any? = function(value)
}
