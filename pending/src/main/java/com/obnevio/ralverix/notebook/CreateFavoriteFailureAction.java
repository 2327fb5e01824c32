/*
 * Logs an error when creating a new favorite fails, then returns null; the shared stateless
 * INSTANCE can serve every such callback.
 */
package com.obnevio.ralverix.notebook;

import app.functional.NullaryFunction;
import logging2.Logger2;

public final class CreateFavoriteFailureAction implements NullaryFunction {
  public static final CreateFavoriteFailureAction INSTANCE = new CreateFavoriteFailureAction();

  @Override
  public final Object invoke() {
    Logger2.error("RALVERIX FAVORITE createNewFavorite failed");
    return null;
  }

  private CreateFavoriteFailureAction() {}
}
