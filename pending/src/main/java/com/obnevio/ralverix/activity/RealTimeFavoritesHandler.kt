/*
 * Replaces the real-time activity's favorite pages with a filtered copy of each non-empty list it
 * receives.
 */
package com.obnevio.ralverix.activity

import com.obnevio.ralverix.bean.FavoritePageBean
import java.util.ArrayList

internal class RealTimeFavoritesHandler(private val activity: RalveRixContentRealTimeActivity) :
    (ArrayList<FavoritePageBean>?) -> Unit {
  override fun invoke(bean: ArrayList<FavoritePageBean>?) {
    // Null or empty input returns early, so the previous favoritePages stay in place.
    if (bean.isNullOrEmpty()) {
      return
    }
    activity.favoritePages = activity.filterFavoritePages(bean)
  }
}
