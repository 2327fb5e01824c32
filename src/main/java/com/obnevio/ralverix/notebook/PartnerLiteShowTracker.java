/*
 * Fills a tracking builder by setting its action to partner_lite_show and returns null; the shared
 * stateless INSTANCE serves every call.
 */
package com.obnevio.ralverix.notebook;

import app.functional.UnaryFunction;
import com.obnevio.ralverix.RalveRixTracker;

public final class PartnerLiteShowTracker implements UnaryFunction {
  public static final PartnerLiteShowTracker INSTANCE = new PartnerLiteShowTracker();

  @Override
  public final Object invoke(Object value) {
    ((RalveRixTracker.RalveRixTrackParam.TrackParamBuilder) value).setAction("partner_lite_show");
    return null;
  }

  private PartnerLiteShowTracker() {}
}
