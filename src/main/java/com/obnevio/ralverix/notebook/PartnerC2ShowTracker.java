/*
 * Fills a tracking builder by setting its action to partner_c2_show and returns null; the shared
 * stateless INSTANCE serves every call.
 */
package com.obnevio.ralverix.notebook;

import app.functional.UnaryFunction;
import com.obnevio.ralverix.RalveRixTracker;

public final class PartnerC2ShowTracker implements UnaryFunction {
  public static final PartnerC2ShowTracker INSTANCE = new PartnerC2ShowTracker();

  @Override
  public final Object invoke(Object value) {
    ((RalveRixTracker.RalveRixTrackParam.TrackParamBuilder) value).setAction("partner_c2_show");
    return null;
  }

  private PartnerC2ShowTracker() {}
}
