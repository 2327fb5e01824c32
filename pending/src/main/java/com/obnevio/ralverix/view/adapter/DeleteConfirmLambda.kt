package com.obnevio.ralverix.view.adapter

import android.content.DialogInterface
import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtil
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.bean.FavoritePageBean
import com.obnevio.ralverix.util.FavoriteActions
import com.obnevio.ralverix.util.ProgressDialogHelper
import interceptor.AppEventBusHolder as HttpClient
import org.json.JSONArray

internal class DeleteConfirmLambda(
    private val page: FavoritePageBean,
    private val adapter: RalveRixFavoritePageAdapter,
    private val position: Int
) : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        FavoriteActions.trackFavoriteList("page_delete_confirm", page.favoriteGuid)
        if (page != null) {
            // DeleteFavoritePageCallback dismisses this dialog on every outcome: failure, non-zero
            // code, parse error, or after the local delete.
            ProgressDialogHelper.showProgressDialog()
            val favoriteGuid = page.favoriteGuid
            // The request takes a list of page guids, but here it always holds exactly one.
            val pageGuids = arrayListOf(page.pageGuid)
            val callback = DeleteFavoritePageCallback(page, adapter, position)
            // When this returns true, no request is sent. The callback gets a 404, which shows the
            // network-error toast.
            if (androidx.constraintlayout.motion.widget.b_2.h(favoriteGuid, "favoriteGuid")) {
                callback.onFailure(404, "")
            } else {
                val params = androidx.core.content.a_2.e("favoriteGuid", favoriteGuid)
                val pages = JSONArray()
                for (pageGuid in pageGuids) {
                    pages.put(pageGuid)
                }
                params.put("pages", pages)
                val request = HttpClient.getInstance().newRequest()
                val url = StringBuilder()
                // With no network the host is empty. An exception while reading the account also
                // falls back to an empty host.
                val host = if (!NetworkUtil.isNetworkUnreachable(Evernote.getAppContext())) {
                    try {
                        AccountUtils.defaultAccount().info().getServiceHost()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                } else {
                    ""
                }
                // The auth header is always added. It stays empty when the token lookup is skipped
                // or throws.
                var authToken = ""
                if (!android.support.v4.media.b_2.k(url, host, "/third/pen/deleteFavoritePageData", request)) {
                    try {
                        authToken = AccountUtils.defaultAccount().info().getAuthToken()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                request.addHeader("auth", authToken)
                request.body(params.toString())
                request.execute(callback)
            }
        }
    }
}
