/*
 * Supplies the work behind an Observable, chosen by kind: 0 and 1 pass the emitter to helpers for
 * their payload types, and any other kind loads library rows matching a guid, emitting one list
 * and then completing.
 */
package com.evernote.task.ui.presenter

import com.evernote.util.AccountUtils
import com.obnevio.library.MyLibraryFragment
import com.obnevio.library.database.queryMaterials
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class PresenterSubscriber(val payload: Any, val kind: Int) : ObservableOnSubscribe<Any> {
  override fun subscribe(emitter: ObservableEmitter<Any>) {
    when (kind) {
      0 -> {
        TaskCompletePresenter.emitNewRuleId(payload as TaskCompletePresenter, emitter)
      }

      1 -> {
        MyLibraryFragment.emitRecordedFileUri(payload as MyLibraryFragment, emitter)
      }

      else -> {
        // Other kinds need a String payload, and this cast sits outside the try, so a wrong type
        // is not caught below.
        val materialId = payload as String
        try {
          val databaseManager = AccountUtils.accountManager().getAccount()
          val libraryDBO = databaseManager.getDatabaseHelper().getReadableDatabase()
          // The guid is bound as a query argument, not spliced into the SQL text.
          val cursor = libraryDBO.rawQuery("SELECT * FROM library_data WHERE `guid` = ?", arrayOf(materialId))
          val materialList = queryMaterials(cursor)
          if (logging3.Timber.isLoggable(4, null)) {
            logging3.Timber.log(4, null, null, "loadMaterial materialList.size ${materialList.size}")
          }
          emitter.onNext(materialList)
          emitter.onComplete()
        } catch (ex: Exception) {
          if (logging3.Timber.isLoggable(4, null)) {
            logging3.Timber.log(4, null, null, "loadMaterial catch ex = $ex")
          }
          emitter.onNext(arrayListOf<Any>())
          emitter.onComplete()
        }
      }
    }
  }
}
