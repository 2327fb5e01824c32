package com.evernote.android.ce.formdialogrequest

import js.j_2

public class LambdaPredicate(public val function: (Any?) -> Any?, public val kind: Int) : j_2<Any?> {
  // Every kind tests with the wrapped function.
  public override fun test(value: Any?): Boolean = function(value) as Boolean
}
