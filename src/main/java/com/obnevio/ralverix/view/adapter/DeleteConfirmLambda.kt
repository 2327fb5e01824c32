/*
 * Runs when the user confirms deleting a favorite page. It tracks the confirm, shows a progress
 * dialog and posts a delete request naming the favorite and its page to the default account's
 * service. The server answer goes to DeleteFavoritePageCallback, which finishes the local removal
 * and closes the progress dialog. When the network is unreachable, that callback instead receives
 * a synthetic failure.
 */
package com.obnevio.ralverix.view.adapter

import android.content.DialogInterface
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.bean.FavoritePageBean
import com.obnevio.ralverix.util.FavoriteActions
import com.obnevio.ralverix.util.ProgressDialogHelper
import interceptor.AppEventBusHolder as HttpClient
import org.json.JSONArray
import org.json.JSONObject

internal class DeleteConfirmLambda(
    private val page: FavoritePageBean,
    private val adapter: RalveRixFavoritePageAdapter,
    private val position: Int
) : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        FavoriteActions.trackFavoriteList("page_delete_confirm", page.favoriteGuid)
        if (page != null) {
            ProgressDialogHelper.showProgressDialog()
            val favoriteGuid = page.favoriteGuid
            val pageGuids = arrayListOf(page.pageGuid)
            val callback = DeleteFavoritePageCallback(page, adapter, position)
            if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                // When offline, no request is sent; the callback gets code 404, which makes it
                // show the network-error toast and close the dialog.
                callback.onFailure(404, "")
            } else {
                // The body has the form {"favoriteGuid": ..., "pages": [...]}, and the pages array
                // always holds just this one page guid.
                val params = JSONObject().put("favoriteGuid", favoriteGuid)
                val pages = JSONArray()
                for (pageGuid in pageGuids) {
                    pages.put(pageGuid)
                }
                params.put("pages", pages)
                val request = HttpClient.getInstance().newRequest()
                val url = StringBuilder()
                // If reading the default account throws, host stays empty and the URL is only the
                // relative path.
                val host = if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                    try {
                        AccountUtils.defaultAccount().info().serviceUrl()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                } else {
                    ""
                }
                var authToken = ""
                url.append(host).append("/third/pen/deleteFavoritePageData")
                request.url(url.toString())
                // If the network is unreachable or the account lookup throws, the auth header is
                // sent with an empty value.
                if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                    try {
                        authToken = AccountUtils.defaultAccount().info().authToken()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                request.addHeader("auth", authToken)
                request.body(params.toString())
                // The result arrives through the callback's onSuccess or onFailure.
                request.execute(callback)
            }
        }
    }
}
