/*
 * Builds the list of excerpt notes from the local note database and checks it against the book ids
 * reported by the bound marker device, flagging the excerpts found there. loadExcerpts runs
 * queryLocalExcerptNotes and handleQueryExcerptsResult on the IO dispatcher and posts the result
 * to excerpts. checkExcerptInMarker later reads that same list, fetches ids through
 * requestMarkerBookList and marks matching items in place. Each changed index is published on
 * notifyPosition after a delay. prepareSync and doOnSyncEnd switch the device's sync status on and
 * off around a sync, and subclasses adjust behaviour through the open handlers and tag.
 */
package com.obnevio.cyrilin.excerpt.vm

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import broadcast.ContentClass
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.util.AccountUtils.accountManager
import com.evernote.util.StringUtils2
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.ble.MarkerCommandApi
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import app.cyrilin.CyriLinRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as AppLogger
import app.ble.request.GetAllBookIdListReq
import app.ble.request.SetMarkerSyncStatusReq

/**
 * Shared state is excerptItems, which holds the current list, and positionData, which holds the
 * last changed index; items are mutated in place, so observers learn about changes only through
 * positionData.
 */
open class EMExcerptBaseViewModel(private val markerApi: MarkerCommandApi) : ViewModel() {
    protected open  val tag="EMExcerptBaseViewModel"
    private val excerptItems = MutableLiveData<List<EMExcerptItemModel>>()
    private val positionData = MutableLiveData<Int>()

    val excerpts: MutableLiveData<List<EMExcerptItemModel>>
        get() = excerptItems
    val notifyPosition: MutableLiveData<Int>
        get() = positionData

    protected fun getApi() = markerApi

    /**
     * Keeps checkExcerptInMarker runs from overlapping; it is set before the coroutine starts and
     * cleared on each return path inside it.
     */
    private var checking = false

    open fun loadExcerpts() {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag loadExcerpts")
        }
        viewModelScope.launch(Dispatchers.IO) {
            // The cursor is fully read by handleQueryExcerptsResult before reset is called on it
            // below.
            val cursor = queryLocalExcerptNotes()
            excerptItems.postValue(
                handleQueryExcerptsResult(cursor)
            )

            cursor.reset()
        }
    }

    /**
     * Each cursor row becomes an item, with column 0 read as the note guid and the source choosing
     * the branch. For example, rows A (cover), S1 (ssc), B (empty cover), S2 (ssc) give [S1, A]:
     * S1 goes to index 0, B is logged and dropped, and S2 is skipped because an SSC note was
     * already kept.
     */
    protected open fun handleQueryExcerptsResult(cursor: NoteListCursor): List<EMExcerptItemModel> {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag handleQueryExcerptsResult")
        }

        val result = mutableListOf<EMExcerptItemModel>()
        val count = cursor.count
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag handleQueryExcerptsResult excerpt count =${count}")
        }
        val accountManager = accountManager()
        val account = accountManager.account
        var hasSSC = false
        for (i in 0 until count) {
            val noteId = cursor.getString(i, 0)
            val source = cursor.getSource(i)
            // The cover checked below comes from this per-note app data; SSC notes are kept
            // whether or not they have one.
            val appData = with(CyriLinRepository) { account.getNoteAppData(noteId, false) }

            if(TextUtils.equals("obnevio.marker.ssc", source)){
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag handleQueryExcerptsResult found note ssc pos=$i, guid=$noteId")
                }
                // only the first SSC note is kept, at the top of the list
                if(!hasSSC){
                    result.add(0, EMExcerptItemModel(noteId, appData,source))
                    hasSSC = true
                }
            }else{
                if(TextUtils.isEmpty(appData.cover)){
                    if (AppLogger.isLoggable(Log.INFO, null)) {
                        AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag handleQueryExcerptsResult empty cover, pos=$i, guid=$noteId")
                    }
                }else{
                    result.add(EMExcerptItemModel(noteId, appData,source))
                }
            }
        }

        return result
    }

    protected open fun handleExcerptInMarker(model: EMExcerptItemModel,pos:Int) {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag handleExcerptInMarker item=${model.guid}, pos=$pos")
        }
        // The flag lives on the shared item itself, so the position event is what tells observers
        // to redraw that row.
        model.inMarker = true
        notifyInMarkerDataEvent(pos)
    }

    protected open fun handleExcerptNotInMarker(model: EMExcerptItemModel,pos:Int) {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag handleExcerptNotInMarker item=${model.guid}, pos=$pos")
        }

    }

    protected open fun notifyInMarkerDataEvent(dataPos:Int) {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag notifyInMarkerDataEvent  pos=$dataPos")
        }

        // Each call starts its own coroutine, so a loop over several items schedules one delayed
        // update per item; the Main switch is required because value may only be set on the main
        // thread.
        viewModelScope.launch(Dispatchers.IO) {
            // wait 500 ms, then publish the position on the main thread
            delay(500)
            withContext(Dispatchers.Main) {
                positionData.value = dataPos
            }
        }
    }

    fun checkExcerptInMarker() {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag checkExcerptInMarker checking=$checking")
        }
        if (checking) {
            return
        }
        checking = true
        viewModelScope.launch(Dispatchers.IO) {
            // With no bound device MAC the check stops before any device request is made.
            if (TextUtils.isEmpty(BleDeviceCache.getBindedMac())) {
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag checkExcerptInMarker, no marker info, abort")
                }
                checking = false
                return@launch
            }
        val bookIdList = requestMarkerBookList()
        // A null list (failed or throwing request) and an empty list both end the check without
        // touching any item.
        if(bookIdList.isNullOrEmpty()){
            checking = false
            return@launch
        }
            // SSC items match on the fixed id instead of their guid and additionally get
            // actionState 1; other items match when their guid appears in the list; unmatched
            // items go to handleExcerptNotInMarker, which in this class only logs.
            excerpts.value?.also {
                it.forEachIndexed { pos, item ->
                    if(TextUtils.equals(item.noteSource, "obnevio.marker.ssc")&& bookIdList.indexOf("1111-1111-1111-1111")!=-1){
                        if (AppLogger.isLoggable(Log.INFO, null)) {
                            AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag checkExcerptInMarker find ssc in marker item=${item.guid}, pos=$pos")
                        }
                        item.actionState=1
                        handleExcerptInMarker(item,pos)
                    }else if(bookIdList.indexOf(item.guid)!=-1){
                        handleExcerptInMarker(item,pos)
                    }else{
                        if (AppLogger.isLoggable(Log.INFO, null)) {
                            AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag checkExcerptInMarker can't find in marker item=${item.guid}, pos=$pos")
                        }
                        handleExcerptNotInMarker(item,pos)
                    }
                }

            }
            checking = false
        }
    }

    /**
     * The scan keeps overwriting localPos, so with duplicate guids the last matching index wins;
     * -1 is returned when the guid is absent or no list is loaded.
     */
    fun findInLocalExcerpts(guid: String):Int {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag findInLocalExcerpts guid=$guid")
        }

        var localPos=-1
        excerptItems.value?.forEachIndexed { index, item ->
            if(StringUtils2.isEqual(guid,item.guid)){
                localPos=index
            }
        }
        return localPos
    }

    /**
     * Every flagged item is reset and sends its own delayed position event, just as when it was
     * flagged.
     */
    fun clearInMarkerState(){
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag clearInMarkerState")
        }

        excerpts.value?.forEachIndexed { index, item ->
            if(item.inMarker){
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag clearInMarkerState find in marker state pos=$index")
                }
                item.inMarker = false
                notifyInMarkerDataEvent(index)
            }
        }
    }

    /**
     * Sends the 'not syncing' status and retries only while the response reports failure: if every
     * attempt fails, retryCount climbs to 3 and the call is made 4 times in total. A null response
     * ends the loop immediately.
     */
    suspend fun doOnSyncEnd() {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag doOnSyncEnd")
        }
        var retryCount=0
        var response = markerApi.setMarkerSyncStatus(SetMarkerSyncStatusReq(false))
        while (response?.success == false && retryCount< 3) {
            retryCount++
            response = markerApi.setMarkerSyncStatus(SetMarkerSyncStatusReq(false))
        }
    }

    /**
     * Returns false only when the device answers with success == false; a null response lets the
     * sync go ahead.
     */
    suspend fun prepareSync(): Boolean {
        val response = markerApi.setMarkerSyncStatus(SetMarkerSyncStatusReq(true))
        if (response?.success == false) {
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag prepareSync set sync status failed, abort sync")
            }
            return false
        }
        return true
    }


    /**
     * Limits rows to marker-class notes that are active, not conflict copies, not deleted and
     * unrestricted, sorted by creation date; refresh loads the rows before the cursor is handed
     * back.
     */
    fun queryLocalExcerptNotes(): NoteListCursor {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag queryLocalExcerptNotes")
        }
        val query = NoteQueryBuilder(accountManager().currentAccount())
        query.setContentClasses(ContentClass.MARKER)
        query.addSelection("is_active=1")
        query.addSelection("conflict_guid is NULL")
        query.addSelection("deleted=0")
        query.addSelection("note_restrictions=0")
        val nc = NoteListCursor(accountManager().currentAccount(), 1, NoteListCursor.SortOrder.BY_DATE_CREATED_91, query)
        nc.refresh()
        return nc
    }

    /**
     * Returns null when the response is null or the call throws; on a failed response the list is
     * returned as sent, without the fixed id being added.
     */
    suspend fun requestMarkerBookList(): List<String>? {
        var bookIdList: List<String>? = null
        try {
            val response = markerApi.getAllBookIdList(GetAllBookIdListReq())
            bookIdList = response?.bookIdList
            // on success the default book id is always part of the list
            if (response?.success == true) {
                if (bookIdList.isNullOrEmpty()) {
                    bookIdList = listOf("1111-1111-1111-1111")
                } else if (bookIdList.indexOf("1111-1111-1111-1111") == -1 && bookIdList is ArrayList<*>) {
                    (bookIdList as ArrayList<String>).add("1111-1111-1111-1111")
                }

            }
            if (AppLogger.isLoggable(Log.INFO, null)) {

                AppLogger.log(Log.INFO, null, null, "EVER_MARKER: $tag requestMarkerBookList marker excerpts count=${bookIdList?.size}")
            }
        } catch (e: Exception) {
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, e, "EVER_MARKER: $tag requestMarkerBookList exception")

            }
        }
        return bookIdList
    }
}
