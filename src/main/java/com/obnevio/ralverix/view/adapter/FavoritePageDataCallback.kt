/*
 * Receives a favorite page's dot data from the server and saves it as a zip in the favorite file
 * store. It then reads the dots back for the same page and hands them to FavoritePagesLambda for
 * drawing. A failure, a non-zero code, missing data or any exception only hides the holder's
 * loading text.
 */
package com.obnevio.ralverix.view.adapter

import android.view.View
import com.google.gson.Gson
import com.obnevio.ralverix.bean.FavoritePageBean
import com.obnevio.ralverix.bean.GetFavoritePageDataResponse
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.util.FavoriteFileStore
import app.net.callback.ResponseHandler as Callback

class FavoritePageDataCallback(
    private val page: FavoritePageBean,
    private val adapter: RalveRixFavoritePageAdapter,
    private val holder: RalveRixFavoritePageViewHolder,
    private val drawView: DrawView
) : Callback() {

    private fun hideLoading() {
        holder.drawView.tvProgress.visibility = View.GONE
    }

    override fun onFailure(code: Int, errorInfo: String?) {
        hideLoading()
    }

    override fun onSuccess(code: Int, result: String) {
        try {
            val resp = Gson().fromJson(
                result,
                GetFavoritePageDataResponse::class.java
            )
            if (resp.commonResponse.code == 0 && resp.data != null) {
                // The zip is written before the read, and both use the same favorite and page
                // guids.
                FavoriteFileStore.writeDotsZip(page.favoriteGuid, page.pageGuid, resp.data)
                // The loading text stays visible on this path until the bind that
                // FavoritePagesLambda triggers.
                FavoriteFileStore.readPageDots(
                    page.favoriteGuid,
                    page.pageGuid,
                    FavoritePagesLambda(
                        page,
                        adapter,
                        drawView,
                        holder
                    )
                )
            } else {
                hideLoading()
            }
        } catch (e: Exception) {
            hideLoading()
            e.printStackTrace()
        }
    }
}
