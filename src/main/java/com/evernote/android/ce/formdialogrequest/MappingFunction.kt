package com.evernote.android.ce.formdialogrequest

import io.reactivex.functions.Function

/**
 * Adapts a Kotlin function to Function; results pass through unchanged.
 */
public class MappingFunction(public val function: (Any?) -> Any?, public val kind: Int) : Function<Any?, Any?> {
  // Every kind maps through the wrapped function.
  public override fun apply(value: Any?): Any? = function(value)
}
