/*
 * Holds cover-detail screen state in LiveData. Selecting a cover posts it together with the active
 * covers that share its coverCode. Creating a notebook reads the selected cover, builds a numbered
 * name and a random guid, and posts a CreateNoteBookResponse from the success or failure callback.
 * postValue applies on the main thread later, so createNotebook and indexOfSelectedCover see a
 * newly chosen cover only after that post has run.
 */
package com.obnevio.ralverix.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.Evernote
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.bean.CoverDetailInfo
import com.obnevio.ralverix.notebook.NotebookNameNumbering
import com.obnevio.ralverix.request.RalveRixCreateBookExecutor

class RalveRixCoverDetailViewModel(app : Application) : AndroidViewModel(app) {

    val coverList = MutableLiveData<ArrayList<CoverDetailInfo>>()

    val selectedCover = MutableLiveData<CoverDetailInfo>()

    val createResult = MutableLiveData<CreateNoteBookResponse>()

    fun selectCover(coverInfo: CoverDetailInfo?) {
        coverInfo ?: return

        selectedCover.postValue(coverInfo)

        // Keeps only entries whose isActive equals 1. For example, three covers with isActive 1, 0
        // and 1 give a list of two.
        val coverList = CoverManager.getCoversByType(coverInfo.coverCode)
                .filterTo(ArrayList<CoverDetailInfo>()) {
                    it.isActive == 1
                }

        this.coverList.postValue(coverList)
    }

    fun createNotebook() {
        // With no cover selected, nothing is created and createResult is not posted.
        val coverInfo = selectedCover.value ?: return
        val ralveRixType = coverInfo.coverCode
        val name = NotebookNameNumbering.generateAvailableName(ralveRixType)
        val guid = Evernote.randomUuid()
        val executor = RalveRixCreateBookExecutor
        executor.createBook(name, ralveRixType,
                guid, {
            // Both callbacks post the same name, guid and cover code, so observers can tell them
            // apart only by status.
            createResult.postValue(CreateNoteBookResponse(true, name, guid, ralveRixType))
        }) {
            createResult.postValue(CreateNoteBookResponse(false, name, guid, ralveRixType))
        }
    }

    /**
     * Matches by coverCode rather than identity and returns the first such index. It returns -1
     * when no entry matches or no cover is selected.
     */
    fun indexOfSelectedCover(coverList: ArrayList<CoverDetailInfo>): Int {
        coverList.forEachIndexed { i: Int, coverGroupInfo: CoverDetailInfo ->
            val coverInfo = selectedCover.value
            if (coverInfo != null && coverGroupInfo.coverCode == coverInfo.coverCode) {
                return i
            }
        }
        return -1
    }
}
