/*
 * Hands each cover detail it receives to the activity's view model, posting it into
 * coverDetailLiveData.
 */
package com.obnevio.ralverix.activity

import com.obnevio.ralverix.bean.CoverDetailInfo

internal class CoverDetailPoster(
    private val realtimeActivity: RalveRixCoverDetailActivity,
) : (CoverDetailInfo) -> Unit {
  override fun invoke(coverDetail: CoverDetailInfo) {
    // LiveData postValue may be called from a background thread.
    realtimeActivity.viewModelOf().coverDetailLiveData.postValue(coverDetail)
  }
}
