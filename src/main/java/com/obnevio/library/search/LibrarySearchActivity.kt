/*
 * Hosts LibrarySearchFragment for searching library materials. createIntent packs the query and
 * two flags into extras under the keys the fragment reads from its arguments. The activity reports
 * itself pin lockable, builds the searching dialog on request and locks to portrait.
 */
package com.obnevio.library.search

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R

class LibrarySearchActivity : EvernoteFragmentActivity() {
    companion object {
        fun createIntent(context: Context, content: String?, fromNewNote: Boolean, doSearch: Boolean): Intent {
            val intent = Intent(context, LibrarySearchActivity::class.java)
            // A null or blank query adds no search_content extra at all.
            if (!content.isNullOrBlank()) {
                intent.putExtra("search_content", content)
            }
            intent.putExtra("from_new_note", fromNewNote) // 是否是从新建笔记的界面进入搜索页
            intent.putExtra("do_search", doSearch) // 是否直接搜索
            return intent
        }
    }

    override fun buildDialog(id: Int): Dialog? {
        // Id 452 is the one LibrarySearchFragment shows before a search and removes when results
        // arrive; other ids go to the base class.
        return when (id) {
            // progress dialog shown while searching
            452 -> buildProgressDialog(
                getString(R.string.library_searching_tips),
                false
            )
            else -> super.buildDialog(id)
        }
    }

    override fun isPinLockable() = true

    override fun getGAName() = "LibrarySearchActivity"

    override fun createFragment(): EvernoteFragment = LibrarySearchFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is requested on every SDK level except API 26, where the orientation is left
        // unset.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
