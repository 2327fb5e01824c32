/*
 * Hosts EMExcerptEditFragment and offers three ways to open it, each putting a title, a mode and
 * optional data into the intent extras. The two start functions launch the activity directly with
 * mode 1. One opens a new excerpt flagged as simple or free, and the other carries a book.
 * newIntent builds a mode 2 intent with app data and leaves it to the caller to start.
 */
package com.obnevio.cyrilin.excerpt.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptEditFragment
import com.obnevio.cyrilin.excerpt.model.BookItemModel
import com.obnevio.cyrilin.note.model.CyriLinAppData

class EMExcerptEditActivity : BaseActivity() {
    override fun createFragment(): EvernoteFragment = EMExcerptEditFragment()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
    }

    companion object {
        fun startNewExcerpt(context: Context, isSimple: Boolean) {
            val intent = Intent(context, EMExcerptEditActivity::class.java).apply {
                putExtra("extra_simple", isSimple)
                // The title follows the flag: a simple excerpt gets txt_new_simply, and any other
                // gets txt_new_freely.
                putExtra("extra_title", context.getString(if (isSimple) R.string.txt_new_simply else R.string.txt_new_freely))
                putExtra("extra_mode", 1)
            }
            context.startActivity(intent)
        }

        fun startEditForBook(context: Context, bookInfo: BookItemModel, requestCode: Int) {
            val intent = Intent(context, EMExcerptEditActivity::class.java).apply {
                putExtra("extra_title", context.getString(R.string.txt_info_book))
                // Under the same key, extra_data holds a BookItemModel here but an
                // CyriLinAppData in newIntent.
                putExtra("extra_data", bookInfo)
                putExtra("extra_mode", 1)
                // The request code is stored only as an extra, and because startActivity is used,
                // no activity result is tied to it.
                putExtra("extra_flag", requestCode)
            }
            context.startActivity(intent)
        }

        /**
         * Uses mode 2 with CyriLinAppData, and the caller decides how to start the intent.
         */
        fun newIntent(context: Context, bookInfo: CyriLinAppData): Intent = Intent(context, EMExcerptEditActivity::class.java).apply {
            putExtra("extra_title", context.getString(R.string.txt_info_book))
            putExtra("extra_data", bookInfo)
            putExtra("extra_mode", 2)
        }
    }
}
