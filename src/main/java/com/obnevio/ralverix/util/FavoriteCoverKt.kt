/*
 * Supplies favorite cover ids and loads cover images into ImageViews. FavoriteCoverCallback fills
 * a process-wide cover cache. getFavoriteCovers reads that cache or triggers a fetch, then answers
 * with one id, or with an empty string on failure. loadCover builds a service URL from a cover id
 * and hands it to Glide.
 */
@file:JvmName("FavoriteCoverKt")
package com.obnevio.ralverix.util

import android.util.Log
import android.widget.ImageView
import codec.Base64Codec
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.ralverix.request.EverFavoriteRequestHelper
import logging3.Timber as Logger
import java.net.URL

private var cachedCovers: ArrayList<FavoriteCoverImage>? = null

fun getFavoriteCovers(coverBlock: (String) -> Unit) {
    val successBlock: (ArrayList<FavoriteCoverImage>) -> Unit = { covers ->
        coverBlock.invoke(covers.random().id)
    }
    val fallbackBlock: () -> Unit = {
        coverBlock.invoke("")
    }
    if (cachedCovers.isNullOrEmpty()) {
        requestFavoriteCovers(successBlock, fallbackBlock)
    } else {
        successBlock.invoke(cachedCovers ?: ArrayList())
    }
}

fun requestFavoriteCovers(
    successBlock: (ArrayList<FavoriteCoverImage>) -> Unit,
    failedBlock: () -> Unit
) {
    EverFavoriteRequestHelper.fetchFavoriteCoverImageList(
        FavoriteCoverCallback(
            successBlock,
            failedBlock
        )
    )
}

fun setCachedCovers(covers: ArrayList<FavoriteCoverImage>) {
    cachedCovers = covers
}

fun ImageView.loadOriginCover(coverId: String?) {
    loadCover(this, coverId, "origin")
}

fun ImageView.loadThumbCover(coverId: String?) {
    loadCover(this, coverId, "thumb")
}

private fun loadCover(imageView: ImageView, coverId: String?, type: String) {
    // A null or empty id leaves the view untouched, with no placeholder set.
    if (coverId.isNullOrEmpty()) return
    val serviceUrl = AccountUtils.defaultAccount().info().serviceUrl
    // The id and size type are packed as JSON, Base64 encoded and sent as the serviceData value.
    // Newlines are stripped to keep the URL on one line.
    val coverData = Base64Codec.encode("{\"id\":\"$coverId\",\"type\":\"$type\"}".toByteArray())
    val coverUrl =
        "$serviceUrl/files/common-services/binary-datas?serviceType=11&serviceData=$coverData".replace(
            "\n",
            ""
        )
    if (Logger.isLoggable(Log.INFO, null)) {
        Logger.log(Log.INFO, null, null, "RALVERIX FAVORITE $coverUrl")
    }
    val glideUrl = GlideUrl(URL(coverUrl), CoverRequestHeaders)
    Glide.with(imageView)
        .load(glideUrl)
        .placeholder(R.mipmap.ever_favorite_cover_place_holder)
        .error(R.mipmap.ever_favorite_default_cover)
        .into(imageView)
}
