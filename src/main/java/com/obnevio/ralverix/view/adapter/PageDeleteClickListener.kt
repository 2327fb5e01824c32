/*
 * Click handler on a favorite page's delete icon. It tracks the click and shows the confirmation
 * dialog built by DeletePageAlertLambda, using the icon's context.
 */
package com.obnevio.ralverix.view.adapter

import android.view.View
import android.widget.ImageView
import com.obnevio.ralverix.bean.FavoritePageBean
import com.obnevio.ralverix.util.FavoriteActions
import org.jetbrains.anko.alert

class PageDeleteClickListener(
    val page: FavoritePageBean,
    val imageView: ImageView,
    val adapter: RalveRixFavoritePageAdapter,
    val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        FavoriteActions.trackFavoriteList("page_delete_click", page.favoriteGuid)
        imageView.context.alert(
            DeletePageAlertLambda(page, adapter, position)
        ).show()
    }
}
