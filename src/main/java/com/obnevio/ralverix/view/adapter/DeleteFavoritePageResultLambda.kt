/*
 * Finishes a favorite-page delete once the database reports back, and dismisses the progress
 * dialog whatever the result.
 */
package com.obnevio.ralverix.view.adapter

import com.evernote.util.FileUtils2
import com.obnevio.ralverix.bean.FavoritePageBean
import com.obnevio.ralverix.util.FavoriteFileStore
import com.obnevio.ralverix.util.ProgressDialogHelper

internal class DeleteFavoritePageResultLambda(
    private val adapter: RalveRixFavoritePageAdapter,
    private val position: Int,
    private val pageBean: FavoritePageBean
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            // On success, the page leaves the adapter's list and its directory is deleted. The
            // adapter is told about the removed row and the rows after it, and the owner's
            // callback receives the page guid. On failure, the list and files are left as they
            // are.
            adapter.pages?.removeAt(position)
            FileUtils2.deletePath(
                FavoriteFileStore.getPageDir(
                    pageBean.favoriteGuid,
                    pageBean.pageGuid
                )
            )
            adapter.notifyItemRemoved(position)
            adapter.notifyItemRangeChanged(position, adapter.itemCount - position)
            adapter.callback?.invoke(pageBean.pageGuid)
        }
        ProgressDialogHelper.dismissProgressDialog()
    }
}
