/*
 * The favorites list is nullable, so readers must check it before iterating.
 */
package com.obnevio.ralverix.bean

data class FavoriteInfoResponse(var favoriteInfos: ArrayList<FavoriteInfo>?): CommonResponseBean()
