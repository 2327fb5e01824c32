/*
 * Keeps the cloud-font picker's state: a list of font groups and a list of downloadable fonts,
 * each published through LiveData. The two loaders run RxJava observables, take their results on
 * the main thread, and add each subscription to one CompositeDisposable that is cleared in
 * onCleared. The download list is filtered by status, and fonts named in the external pending list
 * are flagged as downloading, so that list must be set before loadWaitDownloadFonts runs. The
 * tracking methods send analytics events tagged with a note id, which is looked up from the
 * activity's fragments and cached.
 */
package com.obnevio.peltelio

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import analytics.AnalyticsDimension
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.StringUtils2
import com.obnevio.R
import com.obnevio.ralverix.database.QuerySubscriber
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.GroupInfo
import com.obnevio.material.vip.common.bean.MaterialGroupData
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.db.MaterialGroupLoader
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import logging3.Timber as Logger
import material.MaterialStatus
import material.MaterialType

class CloudFontViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * One shared list: each load clears it, refills it and republishes the same ArrayList
     * instance, so observers always receive the same reference.
     */
    private val groupList: ArrayList<GroupInfo> = ArrayList()

    private val groupInfoLiveData: MutableLiveData<ArrayList<GroupInfo>> = MutableLiveData()

    private val waitDownloadLiveData: MutableLiveData<List<MaterialVip<CloudFont>>> = MutableLiveData()

    private val notifyLiveData: MutableLiveData<Any> = MutableLiveData()

    private val selectedFontLiveData: MutableLiveData<MaterialVip<CloudFont>> = MutableLiveData()

    /**
     * Read only when a loadWaitDownloadFonts result arrives, so setting it after a load has no
     * effect until the next load.
     */
    private val externalWaitDownloadFonts: ArrayList<MaterialVip<CloudFont>> = ArrayList()

    /**
     * Cached after the first successful lookup in getNoteId; an empty value makes getNoteId search
     * again.
     */
    private var noteId: String? = null

    private val disposables = CompositeDisposable()

    // Pseudo group that stands for all fonts.
    private fun createAllGroupInfo(): GroupInfo {
        val allFont = GroupInfo()
        allFont.name = Evernote.getAppContext().getString(R.string.font_all)
        // The id -1 marks this pseudo group, which is always the first entry of groupList.
        allFont.id = -1
        return allFont
    }

    fun getGroupInfoLiveData() = groupInfoLiveData

    fun getWaitDownloadLiveData() = waitDownloadLiveData

    fun getNotifyLiveData() = notifyLiveData

    /**
     * Returns a new list taken from the current download value, in that list's order and not the
     * order of materialIds. For example, fonts with ids [3,5,7] and materialIds [7,3] give [3,7].
     * The result is empty when nothing has loaded yet.
     */
    fun getFontsByIds(materialIds: ArrayList<Int>): List<MaterialVip<CloudFont>> {
        val list = waitDownloadLiveData.value ?: return ArrayList()
        if (list.isEmpty()) return ArrayList()
        if (materialIds.isEmpty()) {
            return ArrayList()
        }
        return list.filterTo(ArrayList<MaterialVip<CloudFont>>()) { materialIds.contains(it.id) }
    }

    fun loadGroupInfo() {
        disposables.add(Observable.create<MaterialGroupData>(
            MaterialGroupLoader(
                getApplication(),
                MaterialType.CLOUD_FONT
            )
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                groupList.clear()
                groupList.add(createAllGroupInfo())
                // A null result or an empty group list leaves only the "all" group.
                if (it.result != null && !it.result!!.groupInfo.isEmpty()) {
                    groupList.addAll(it.result!!.groupInfo)
                }
                groupInfoLiveData.value = groupList
            }, {
                // On error the "all" group is still published, so observers always get at least
                // one group.
                groupList.clear()
                groupList.add(createAllGroupInfo())
                groupInfoLiveData.value = groupList
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "$TAG Get cloud font group info error msg:${it.message}!")
                }
            }))
    }

    fun loadWaitDownloadFonts() {
        disposables.add(Observable.create<ArrayList<MaterialVip<CloudFont>>>(
            QuerySubscriber(
                MaterialType.CLOUD_FONT,
                1
            ) as ObservableOnSubscribe<ArrayList<MaterialVip<CloudFont>>>
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only fonts in production or history are offered.
                val filterList = ArrayList<MaterialVip<CloudFont>>()
                for (font in it) {
                    if (font.status == MaterialStatus.PRODUCTION.status || font.status == MaterialStatus.HISTORY.status) {
                        filterList.add(font)
                    }
                }
                // If flagging fails, the error is only logged and the filtered list is still
                // published.
                try {
                    if (externalWaitDownloadFonts.isNotEmpty()) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "$TAG mExternalWaitDownloadFonts size is:${externalWaitDownloadFonts.size}!")
                        }
                        for (w in externalWaitDownloadFonts) {
                            for (f in filterList) {
                                // Fonts are matched by materialCode, and each external entry flags
                                // only the first matching font.
                                if (f.materialCode == w.materialCode) {
                                    f.isDownloading = true
                                    break
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "$TAG filter wait download list error msg is:${e.message}!")
                    }
                }
                waitDownloadLiveData.value = filterList
                // A fresh object is posted after every successful load as a refresh signal.
                notifyLiveData.value = Any()
            }, {
                // On error the list is emptied, and notifyLiveData is not posted.
                waitDownloadLiveData.value = ArrayList()
            }))
    }

    fun selectedFontLiveDataValue() = selectedFontLiveData

    fun setExternalWaitDownloadFonts(list: List<MaterialVip<CloudFont>>) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$TAG set wait download list size:${list.size}")
        }
        externalWaitDownloadFonts.clear()
        externalWaitDownloadFonts.addAll(list)
    }

    fun trackFontLibraryClick(action: String?, fontId: String?, activity: FragmentActivity) {
        val properties = HashMap<AnalyticsDimension, String?>()
        // NOTE_ID is always set, possibly to an empty string. FONT_ID is added only when fontId is
        // not empty.
        properties[AnalyticsDimension.NOTE_ID] = getNoteId(activity)
        if (!StringUtils2.isEmpty(fontId)) {
            properties[AnalyticsDimension.FONT_ID] = fontId
        }
        Tracker.trackEvent(
            "peltelio_font",
            "font_library_page",
            action,
            properties
        )
    }

    fun getNoteId(activity: FragmentActivity): String {
        // The fragment lookup runs only while no id is cached.
        if (StringUtils2.isEmpty(noteId)) {
            // A finishing activity is not searched, so the cached value or "" is returned.
            if (activity.isFinishing) {
                return noteId ?: ""
            }
            // runCatching swallows any failure while reading fragments. If several CeNoteFragments
            // exist, the last one seen sets noteId.
            runCatching {
                activity.supportFragmentManager.fragments.forEach {
                    if (it is CeNoteFragment) {
                        noteId = it?.getNoteGuid2()
                    }
                }
            }
        }
        return noteId ?: ""
    }

    fun trackFontEvent(page: String?, action: String?, fontId: String?, activity: FragmentActivity) {
        val properties = HashMap<AnalyticsDimension, String?>()
        // Same properties as trackFontLibraryClick, but here the caller supplies the page.
        properties[AnalyticsDimension.NOTE_ID] = getNoteId(activity)
        if (!StringUtils2.isEmpty(fontId)) {
            properties[AnalyticsDimension.FONT_ID] = fontId
        }
        Tracker.trackEvent(
            "peltelio_font",
            page,
            action,
            properties
        )
    }
    override fun onCleared() {
        // Disposing the subscriptions stops late results from writing into LiveData after the
        // ViewModel is gone.
        disposables.clear()
        super.onCleared()
    }

    companion object {
        const val TAG = "CloudFontViewModel_"
    }
}
