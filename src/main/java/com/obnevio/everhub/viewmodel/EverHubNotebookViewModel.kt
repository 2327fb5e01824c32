/*
 * Loads the account's notebooks, notes and clipped notes from local cursors on the IO dispatcher,
 * then asks the repository for each note's published status before posting results to LiveData for
 * the UI. loadNotebooks caches every notebook's note list, and loadNotes reads that cache, so
 * loadNotebooks must finish first. Failed status lookups are reported through errorMessage rather
 * than thrown. A separate RxJava subscription drives the loading flag from full-sync events and is
 * disposed when the ViewModel is cleared.
 */
package com.obnevio.everhub.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.notebook.NotebookQueries
import com.evernote.util.AccountUtils
import com.obnevio.everhub.bean.EverHubNote
import com.obnevio.everhub.bean.EverHubNotebook
import com.obnevio.everhub.repository.EverHubNoteRepository
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

class EverHubNotebookViewModel : ViewModel() {
	/**
	 * Created lazily, only when a status lookup first needs it.
	 */
	private val repository by lazy { EverHubNoteRepository() }
	val loading = MutableLiveData<Boolean>()
	val notebooks = MutableLiveData<List<EverHubNotebook>>()
	val notes = MutableLiveData<List<EverHubNote>>()
	val clipNotes = MutableLiveData<List<EverHubNote>>()
	val selectedNotebook = MutableLiveData<EverHubNotebook>()
	val refreshing = MutableLiveData<Boolean>()
	val errorMessage = MutableLiveData<String>()

	/**
	 * Kept so onCleared can dispose the sync subscription.
	 */
	private var syncSubscription: Disposable? = null

	/**
	 * Each cursor row becomes a note, with its section name as the guid and its subtitle as the
	 * title. A null cursor yields an empty list.
	 */
	suspend fun fetchNotes(notebookGuid: String): List<EverHubNote> {
		val account = AccountUtils.accountManager().account
		val models = arrayListOf<EverHubNote>()
		withContext(Dispatchers.IO) {
			NoteListCursor.openForNotebook(account, notebookGuid, false)?.run {
				// The finally block closes the cursor even if refresh or a row read throws.
				try {
				refresh()
				(0 until count).forEach {
					models.add(EverHubNote(getSectionName(it), getSubtitle(it)))
				}
				} finally { close() }
			}
		}
		return models
	}

	/**
	 * Holds the latest loadNotes run, so a newer call can cancel it and a stale result can't
	 * overwrite a newer one.
	 */
	private var notesJob: Job? = null

	/**
	 * Scans every note of the account and keeps only those whose source URL starts with a fixed
	 * prefix, then tags them with their published status.
	 */
	fun loadClipNotes() {
		val account = AccountUtils.accountManager().account
		viewModelScope.launch {
			val tempNotes = arrayListOf<EverHubNote>()
			val noteGuidList = arrayListOf<String>()
			withContext(Dispatchers.IO) {
				NoteListCursor(account).run {
					try {
					refresh()
					(0 until count).forEach {
						val sourceUrl = getSourceUrl(it)
						// Rows with no source URL are skipped.
						if (sourceUrl.isNullOrEmpty()) return@forEach
						if (sourceUrl.startsWith("https://mp.weixin.qq.com")) {
							val noteGuid = getSectionName(it)
							val noteTitle = getSubtitle(it)
							noteGuidList.add(noteGuid)
							tempNotes.add(EverHubNote(noteGuid, noteTitle))
						}
					}
					} finally { close() }
				}
			}

			// A single status request covers all the collected guids, and it runs after the cursor
			// is closed.
			val noteStatusReply = repository.getNoteStatus(noteGuidList)
			val noteStatusMap = noteStatusReply?.noteStatusMap
			// On a missing map clipNotes keeps its old value and only the error is posted.
			if (noteStatusMap == null) {
				errorMessage.postValue("FETCH_STATUS_ERROR")
				return@launch
			}

			// Notes absent from the map keep their default isPublished.
			tempNotes.forEach {
				if (noteStatusMap.containsKey(it.guid)) {
					it.isPublished = noteStatusMap[it.guid]!!.isPublished()
				}
			}
			clipNotes.postValue(tempNotes)
		}
	}

	fun loadNotebooks() {
		val account = AccountUtils.accountManager().account
		viewModelScope.launch {
			val mutableList = arrayListOf<EverHubNotebook>()
			withContext(Dispatchers.IO) {
				try {
					var queryResult: NotebookQueries.NotebookQueryResult? = null
					// The account's own notebooks by name (personal only: their notes open with linked = false).
					queryResult = NotebookQueries(account).loadAllNotebooks(1, false, false, true, false)
					// A null result still posts an empty list at the end.
					queryResult ?: return@withContext

					val cursor = queryResult.cursor
					val count = queryResult.count
					try {
					(0 until count).forEach { position ->
						if (cursor != null && !cursor.isClosed && cursor.moveToPosition(position)) {
							val lockedIndex = cursor.getColumnIndex("locked")
							EverHubNotebook().run {
								notebookGuid = cursor.getString(cursor.getColumnIndexOrThrow("guid"))
								notebookName = cursor.getString(cursor.getColumnIndexOrThrow("nbname"))
								// Notes are fetched for each notebook here, so loadNotes can later
								// work from this cache without a query.
								notes = fetchNotes(notebookGuid)
								// The locked column is optional, and 0 is used when it is absent.
								lockStatus = if (lockedIndex >= 0) cursor.getInt(lockedIndex) else 0
								mutableList.add(this)
							}
						}
					}
					} finally { cursor.close() }
				} catch (e: Exception) {
					// ignore
				}
			}
			notebooks.postValue(mutableList)
		}
	}

	fun loadNotes(notebookGuid: String?) {
		notesJob?.cancel()
		// A null or empty guid clears the list, after any earlier job is cancelled.
		if (notebookGuid.isNullOrEmpty()) {
			notes.postValue(arrayListOf())
			return
		}
		notesJob = viewModelScope.launch {
			val noteGuidList = arrayListOf<String>()
			// The notebook is looked up in the cached notebooks value, which is null before
			// loadNotebooks posts.
			val notebook = notebooks.value?.firstOrNull { it.notebookGuid == notebookGuid }
			val mutableList = arrayListOf<EverHubNote>()
			notebook?.notes?.run { mutableList.addAll(this) }
			if (notebook == null || mutableList.isEmpty()) {
				notes.postValue(arrayListOf())
				return@launch
			}
			mutableList.forEach {
				noteGuidList.add(it.guid)
			}

			val noteStatusReply = repository.getNoteStatus(noteGuidList)
			val noteStatusMap = noteStatusReply?.noteStatusMap
			if (noteStatusMap == null) {
				errorMessage.postValue("FETCH_STATUS_ERROR")
				return@launch
			}

			mutableList.forEach {
				if (noteStatusMap.containsKey(it.guid)) {
					it.isPublished = noteStatusMap[it.guid]!!.isPublished()
				}
			}
			notes.postValue(mutableList)
		}
	}

	fun observeSyncEvents() {
		syncSubscription = AccountUtils.syncEventSender().observeFullSync()
				.timeout(15L, TimeUnit.SECONDS)
				.doOnError {
					loading.postValue(false)
				}
				.subscribe { b, t ->
					loading.postValue(b)
				}
	}

	override fun onCleared() {
		super.onCleared()
		// Disposing stops loading updates after the ViewModel is gone.
		syncSubscription?.dispose()
	}
}
