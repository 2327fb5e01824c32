package com.clj.fastble.utils

// Left out of the build: markAsViewModel, moved verbatim from EvernoteUtils. It sets Koin 2's
// per-definition property "isViewModel"; Koin 3.1.2 has no per-definition properties, and nothing
// calls it.
public object EvernoteUtilsKoin {
  @JvmStatic
  public fun org.koin.core.definition.a_2.markAsViewModel() {
    this.f().a("isViewModel", true)
  }
}
