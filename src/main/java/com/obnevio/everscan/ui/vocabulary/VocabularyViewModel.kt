/*
 * Holds the vocabulary screen's state in two LiveData fields: the deduplicated list loaded from
 * the local database, and a separately filtered and ordered copy. Each method starts an RxJava
 * chain that works on an io thread and writes results on the main thread. The subscriptions are
 * not stored, so clearing the ViewModel does not dispose them. Deleting updates the loaded list,
 * but sortedVocabularyList changes only when sortVocabularies is called again.
 */
package com.obnevio.everscan.ui.vocabulary

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evernote.ViewUtils
import com.evernote.client.Account2
import com.evernote.util.AccountUtils
import com.obnevio.clipper.TaskEmitter
import com.obnevio.velvitra.dbhelper.KeywordSearchSubscriber
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.ui.card.distinctByDictionary
import com.obnevio.vocabulary.bean.VocabularyDeleteRequest
import com.obnevio.vocabulary.http.VocabularyServiceFactory
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.jetbrains.anko.AnkoLogger
import retrofit2.Callback

class VocabularyViewModel(account: Account2) : ViewModel(), AnkoLogger {

    val vocabularyList = MutableLiveData<MutableList<VocabularyPro>>()
    val sortedVocabularyList = MutableLiveData<MutableList<VocabularyPro>>()

    @SuppressLint("CheckResult")
    fun loadVocabularies(uid: String?) {
        // uid.orEmpty() turns a null uid into an empty id instead of skipping the query.
        ViewUtils.withEmptyList(
                Observable.create(KeywordSearchSubscriber(uid.orEmpty(), mutableListOf<VocabularyPro>(), 2))
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The loaded entries pass through distinctByDictionary before publishing; the
                    // cast requires that call to return a mutable list.
                    vocabularyList.value = distinctByDictionary(it as List<VocabularyPro>) as MutableList<VocabularyPro>
                }
    }

    @SuppressLint("CheckResult")
    fun sortVocabularies(dataList: MutableList<VocabularyPro>?,sortByAll: VocabularySortManager.SortByAll,sortByAsc: VocabularySortManager.SortByASC) {
        // A null list returns early, leaving sortedVocabularyList at its previous value.
        if (dataList == null) return
        Observable.create<MutableList<VocabularyPro>> { emitter ->
            VocabularySortManager.sortAndEmit(dataList, sortByAll, sortByAsc, emitter)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    sortedVocabularyList.value = it
                }
    }

    @Suppress("UNCHECKED_CAST")
    @SuppressLint("CheckResult")
    fun deleteVocabulary(vocabularyPro: VocabularyPro?) {
        // onErrorReturnItem turns a failed local delete into false. The subscriber ignores that
        // value, so the in-memory removal and the server request still happen. A null
        // vocabularyPro throws at the !! before the chain is built.
        Observable
                .create(TaskEmitter<Boolean>(vocabularyPro!!, 2))
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // 删除内存
                    val curList = vocabularyList.value
                    // remove matches with equals. Reassigning the same list object still makes
                    // LiveData notify its observers.
                    curList?.remove(vocabularyPro)
                    vocabularyList.value = curList
                    // Sends the server delete with the account's auth token, or an empty string if
                    // there is none. VocabularyDeleteCallback then deletes the row by id from the
                    // local database as well.
                    VocabularyServiceFactory.getService().deleteWords(
                            AccountUtils.accountManager().account.info().authToken()
                                    ?: "", VocabularyDeleteRequest(listOf(vocabularyPro!!.id!!))
                    )?.enqueue(VocabularyDeleteCallback(vocabularyPro) as Callback<ResponseBody?>)
                }
    }
}
