/*
 * Shared stateless no-argument callback that does nothing and returns null.
 */
package com.obnevio.ralverix.notebook;

import app.functional.NullaryFunction;

public final class NoOpAction implements NullaryFunction {
  public static final NoOpAction INSTANCE = new NoOpAction();

  private NoOpAction() {}

  @Override
  public final Object invoke() {
    return null;
  }
}
