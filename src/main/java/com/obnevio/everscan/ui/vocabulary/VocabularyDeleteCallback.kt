/*
 * Retrofit callback for the server-side word delete. Once a response arrives, it removes the same
 * entry from the local database on an io thread. It then logs success on the main thread. Network
 * failures are ignored.
 */
package com.obnevio.everscan.ui.vocabulary

import com.obnevio.velvitra.dbhelper.DbSubscriber
import com.obnevio.everscan.bean.VocabularyPro
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VocabularyDeleteCallback(private val vocabularyPro: VocabularyPro) : Callback<ResponseBody> {
    /**
     * Runs for any HTTP response, whatever its status code; vocabularyPro.id must be non-null, or
     * the !! throws before the database work starts.
     */
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // 异步删除数据库
        Observable
                .create(DbSubscriber(listOf(vocabularyPro.id!!), 2))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - delete vocabulary success")
                    }
                }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}

}
