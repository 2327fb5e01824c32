package com.evernote.android.ce.formdialogrequest

import io.reactivex.functions.Predicate

public class LambdaPredicate(public val function: (Any?) -> Any?, public val kind: Int) : Predicate<Any?> {
  // Every kind tests with the wrapped function.
  public override fun test(value: Any?): Boolean = function(value) as Boolean
}
