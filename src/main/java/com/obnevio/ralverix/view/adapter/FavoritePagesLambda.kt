/*
 * Stores the dots read for a favorite page on its bean and asks the favorite page adapter to bind
 * them into the draw view and holder.
 */
package com.obnevio.ralverix.view.adapter

import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.FavoritePageBean
import com.obnevio.ralverix.notebook.DrawView

internal class FavoritePagesLambda(
    private val page: FavoritePageBean,
    private val adapter: RalveRixFavoritePageAdapter,
    private val drawView: DrawView,
    private val holder: RalveRixFavoritePageViewHolder
) : (ArrayList<RalveRixDotData>) -> Unit {
    override fun invoke(dots: ArrayList<RalveRixDotData>) {
        page.pages = dots
        adapter.bindDrawView(drawView, holder, page)
    }
}
