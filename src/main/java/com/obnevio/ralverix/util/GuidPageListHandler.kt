package com.obnevio.ralverix.util

import com.obnevio.ralverix.bean.FavoriteMetaPageBean
import com.obnevio.ralverix.request.uploadFavoriteMeta

internal class GuidPageListHandler(private val guid: String) : (ArrayList<FavoriteMetaPageBean>) -> Unit {
    override fun invoke(list: ArrayList<FavoriteMetaPageBean>) {
        // The list contents are not read; each call zips the meta for guid and, once zipped,
        // uploads it with empty callbacks.
        FavoriteFileStore.zipBookMeta(guid)
            .subscribe { _, error ->
                if (error != null) {
                    error.printStackTrace()
                } else {
                    uploadFavoriteMeta(guid, {}, {}, {})
                }
            }
    }
}
