/*
 * Fetches the pen list and notebook list from the server and syncs the notebooks into the local
 * ralverix_notebook table. fetchPenNoteBooks parses the body with Gson, and a response with code 0
 * goes to saveNoteBooksToDb. saveNoteBooksToDb upserts each server notebook and settles which
 * notebook holds the active binding for a cover's bookId through NotebookBindingManager. It then
 * deletes rows the server no longer lists, unless they were created locally. The pen count and the
 * resulting notebook list go back to the caller. Parse errors, non-zero codes and transport
 * failures end in onFailure.
 */
package com.obnevio.ralverix.request

import android.content.ContentValues
import androidx.annotation.Keep
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.bean.CommonResponseBean
import com.obnevio.ralverix.bean.RalveRixNoteBookBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.util.NotebookBindingManager
import java.io.IOException
import app.net.callback.ResponseHandler as Callback

class RalveRixQueryNoteBooksExecutor {

  companion object {
    /**
     * 获取笔记本列表和 ever笔
     */
    @JvmStatic
    fun fetchPenNoteBooks(
      onSuccess: (Pair<Int, ArrayList<RalveRixNoteBookBean>>) -> Unit,
      onFailure: () -> Unit
    ) {
      PenApi.getPenListAndNotebookList(object : Callback() {
        override fun onSuccess(code: Int, content: String?) {
          // Everything here runs under runCatching, including saveNoteBooksToDb and the caller's
          // onSuccess, so an exception from any of them also ends in onFailure. A null body calls
          // neither callback.
          runCatching {
            if (content != null) {
              val response = Gson().fromJson<PenListAndPenNotebookList>(
                content, PenListAndPenNotebookList::class.java
              )

              if (response.commonResponse.code == 0) {
                saveNoteBooksToDb(response.notebookInfos, response.penInfos, onSuccess)
              } else {
                onFailure.invoke()
              }
            }
          }.onFailure {
            onFailure.invoke()
          }
        }

        override fun onFailure(code: Int, content: String?) {
          onFailure.invoke()
        }
      })
    }

    @JvmStatic
    @Throws(IOException::class)
    fun saveNoteBooksToDb(
      notebookInfos: ArrayList<RalveRixNoteBookBean>?,
      penInfos: ArrayList<PenInfo>?,
      l_: ((Pair<Int, ArrayList<RalveRixNoteBookBean>>) -> Unit)?
    ) {
      // With no server notebooks, the table is left untouched and the callback receives every
      // stored row.
      if (notebookInfos == null || notebookInfos.isEmpty()) {
        l_?.invoke(
          Pair(
            penInfos?.size ?: 0,
            RalveRixNotebookDatabase.queryNoteBooks("SELECT * from ralverix_notebook")
          )
        )
        return
      }

      val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase

      // One ContentValues is reused for every bean. Clearing it first keeps the notebookGuid and
      // is_local_new_book keys, which are added only for inserts, out of the next bean's update.
      val values = ContentValues()
      notebookInfos.forEach { bean ->
        values.clear()
        values.put("name", bean.name)
        values.put("cover", bean.cover)

        val coverDetailInfo = CoverManager.getCoverDetail(bean.cover)
        // -1 is used when CoverManager has no detail for the cover.
        val bookId = coverDetailInfo?.bookId ?: -1
        var isActive = bean.isActive
        if (isActive) {
          if (NotebookBindingManager.hasBindNoteBook(bookId)) {
            // This branch runs only when the cover's bookId is already bound to a different guid.
            // If that bound guid is still in the server list, nothing changes here and the bean
            // stays active.
            if (!NotebookBindingManager.isBindNoteBook(bookId, bean.notebookGuid)) {
              // 已经绑定过
              val bindNoteBookGuid = NotebookBindingManager.getBindNoteBookGuid(bookId)
              if (notebookInfos.none { it.notebookGuid == bindNoteBookGuid }) {
                // 已经绑定的笔记本丢失了， 查询本地绑定的笔记本， 如果本地的笔记本更新更新，就让他激活
                val localActiveBook =
                  RalveRixNotebookDatabase.queryNoteBooks("SELECT * from ralverix_notebook WHERE is_active=1")
                    .firstOrNull { it.notebookGuid == bindNoteBookGuid && it.isNewLocalBook }
                // When the bound notebook is missing from the server but still active as a local
                // new book, the newer timestamp wins. For example, local 200 against server 150
                // makes this bean inactive. Server 250 against local 200 moves the binding to this
                // bean and deactivates the local book.
                if (localActiveBook != null) {
                  if (localActiveBook.updateTimestamp >= bean.updateTimestamp) {
                    isActive = false
                  } else {
                    NotebookBindingManager.replaceBindNoteBook(
                      bookId,
                      bean.notebookGuid
                    )
                    // 更新激活状态
                    RalveRixNotebookDatabase.setNoteBookActive(
                      localActiveBook.notebookGuid,
                      false
                    )
                  }
                }
              }
            }
          }
          // A bean that is still active after that check is bound under its cover.
          if (isActive) {
            NotebookBindingManager.addBindNoteBook(bean.cover, bean.notebookGuid)
          }
        }
        // The bean is updated too, so the list passed to the callback carries the reconciled
        // active flag.
        bean.isActive = isActive
        values.put("is_active", isActive)
        values.put("createTimestamp", bean.createTimestamp)
        values.put("updateTimestamp", bean.updateTimestamp)
        // Upsert keyed on notebookGuid: if no row is updated, a new row is inserted and marked as
        // not locally created.
        val effect =
          db.update("ralverix_notebook", values, "notebookGuid=? ", arrayOf(bean.notebookGuid))
        if (effect <= 0) {
          values.put("notebookGuid", bean.notebookGuid)
          values.put("is_local_new_book", false)
          db.insert("ralverix_notebook", null, values)
        }
      }

      // 保存完之后，获取笔记本列表，把服务端不存在的笔记本删除
      val noteBooks = RalveRixNotebookDatabase.queryNoteBooks("SELECT * from ralverix_notebook")
      val localAddNoteBooks = noteBooks.filter { it.isNewLocalBook }
      // Rows absent from the server list are deleted with their data, but locally created rows are
      // kept.
      val deletedNoteBooks = noteBooks.filter {
        !notebookInfos.any { networkNoteBook ->
          networkNoteBook.notebookGuid == it.notebookGuid
        }
      }.filter {
        !it.isNewLocalBook
      }
      deletedNoteBooks.forEach {
        RalveRixNotebookDatabase.deleteNoteBookData(it.notebookGuid, it.cover)
      }
      // The list holds the server notebooks in server order, followed by locally created rows.
      l_?.invoke(
        Pair(
          penInfos?.size ?: 0,
          (notebookInfos + localAddNoteBooks) as ArrayList<RalveRixNoteBookBean>
        )
      )
    }
  }

  @Keep
  data class PenListAndPenNotebookList(
    val notebookInfos: ArrayList<RalveRixNoteBookBean>?, val penInfos: ArrayList<PenInfo>?
  ) : CommonResponseBean()

  @Keep
  data class PenInfo(val name: String, val penId: String)
}
