/*
 * Fills a tracking builder by setting its action to partner_neo_show and returns null; the shared
 * stateless INSTANCE serves every call.
 */
package com.obnevio.ralverix.notebook;

import app.functional.UnaryFunction;
import com.obnevio.ralverix.RalveRixTracker;

public final class PartnerNeoShowTracker implements UnaryFunction {
  public static final PartnerNeoShowTracker INSTANCE = new PartnerNeoShowTracker();

  @Override
  public final Object invoke(Object value) {
    ((RalveRixTracker.RalveRixTrackParam.TrackParamBuilder) value).setAction("partner_neo_show");
    return null;
  }

  private PartnerNeoShowTracker() {}
}
