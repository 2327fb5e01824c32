package com.evernote.ui.cooperation;

import com.caverock.androidsvg.g;
import com.obnevio.retrofit.error.ApiErrors;

import app.errors.ErrorListener;

/**
 * Handles the follow-permission lookup for the space detail screen. Both success and error end by
 * refreshing the follow state.
 */
class CooperationDetailCallback implements ErrorListener {

  private final CooperationSpaceDetailFragment detailFragment;

  CooperationDetailCallback(CooperationSpaceDetailFragment detailFragment) {
    this.detailFragment = detailFragment;
  }

  @Override
  public void onError(ApiErrors.ApiError apiError) {
    // The follow state is still refreshed after the error, using whatever canFollow already held.
    // The presenter reports a failed lookup as onError(null): nothing to show for it then.
    if (apiError != null) {
      g.d(apiError.getCode());
    }
    CooperationSpaceDetailFragment.updateFollowState(detailFragment);
  }

  @Override
  public void dispatch(Object... obj) {
    // obj[0] must be a Boolean; it is stored before the refresh so the view reflects it.
    Boolean canIFollow = (Boolean) obj[0];
    detailFragment.canFollow = canIFollow;
    CooperationSpaceDetailFragment.updateFollowState(detailFragment);
  }
}
