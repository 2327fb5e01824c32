/*
 * Finds library materials for a keyword and hands one list to the listener on the main thread.
 * With no network it queries the local database. Otherwise it pages through the online search 300
 * items at a time and appends each page to the shared results list. It falls back to the local
 * query when the first page is empty or any request fails. The same results instance is passed to
 * the listener each time.
 */
package com.obnevio.library.search

import com.obnevio.library.types.AccountType
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.ViewUtils
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.library.database.LibraryQuerySubscriber
import com.obnevio.library.http.LibraryApiProvider
import device.DeviceInfo
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MaterialSearcher(private var listener: SearchResultListener?) : SearchCallback {
    private val results: ArrayList<MaterialInfoBean> = arrayListOf()

    private fun searchLocal(keyword: String) {
        val materials = arrayListOf<MaterialInfoBean>()
        val spo = LibraryQuerySubscriber(
            keyword,
            materials
        )
        val query = ViewUtils.withEmptyList(Observable.create(spo as ObservableOnSubscribe<ArrayList<MaterialInfoBean>>))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // Local results replace whatever results held, including online pages loaded before a
        // failed request.
        query.subscribe {
            results.clear()
            results.addAll(it)
            listener?.onSearchResult(results)
        }
    }

    private fun searchOnline(keyword: String, materialId: String, score: Float) {
        val libApi = LibraryApiProvider.instance
        libApi.searchMaterials(
            token = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: "",
            userAgent = DeviceInfo.getDeviceId(),
            accountType = if (AccountUtils.accountManager().currentAccount().info().isBusinessAccount()) {
                AccountType.BUSINESS.id
            } else {
                AccountType.INDIVIDUAL.id
            },
            keyword = keyword,
            lastId = materialId,
            lastScore = score,
            pageSize = 300
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A page with items extends results, and an empty page ends paging. The local
                // fallback runs only if nothing was loaded: an empty first page goes local, while
                // an empty third page delivers the first two pages.
                if (!it?.materials.isNullOrEmpty()) {
                    results.addAll(it?.materials!!)
                    if (it.hasMore) {
                        // continue paging from the last loaded material
                        val lastMaterial = results.last {
                            return@last it != null
                        }
                        // The next request passes the last non-null material's id and score as
                        // lastId and lastScore, with a missing id sent as an empty string.
                        searchOnline(keyword, lastMaterial.materialId ?: "", lastMaterial.score)
                    } else {
                        listener?.onSearchResult(results)
                    }
                } else {
                    if (results.isEmpty()) {
                        searchLocal(keyword)
                    } else {
                        listener?.onSearchResult(results)
                    }
                }
            }, {
                searchLocal(keyword)
            })
    }

    override fun onSearch(keyword: String) {
        // A blank keyword returns without calling the listener.
        if (keyword.isBlank()) {
            return
        }

        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            searchLocal(keyword)
        } else {
            // results is cleared only before the first online page, because each paging call adds
            // to it.
            results.clear()
            searchOnline(keyword, "", 0f)
        }
    }
}
