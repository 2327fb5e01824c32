/*
 * Bottom dialog that turns a typed URL into a bookmark in the note. onCreate sets the layout and
 * window, then wires the buttons and the color watcher. The lazy view fields are looked up on
 * first use, so they are valid only after setContentView has run there. Insert fetches the page
 * off the main thread and shows progress and errors in the status view. On success it hands the
 * page details to the dispatcher and closes.
 */
package com.obnevio.peltelio.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import mitano.BookmarkFetcher

class WebBookmarkVideoDialog(
        context: Context?,
        private val dispatcher: CeCommandDispatcher) :
        Dialog(context, R.style.PelteLioFontStyleBottomDialog) {

    private val cancelView: TextView by lazy { findViewById<TextView>(R.id.cancel) }
    internal val insertView: TextView by lazy { findViewById<TextView>(R.id.insert) }
    private val urlEdit: TextView by lazy { findViewById<TextView>(R.id.edt_insert) }
    internal val highlightColor: Int by lazy { Color.parseColor("#00BF66") }

    /**
     * Writes the visibility only when it differs, so repeated calls change nothing.
     */
    private fun setStatusVisibility(visibility: Int) {
        if (findViewById<TextView>(R.id.status).visibility != visibility) {
            findViewById<TextView>(R.id.status).visibility = visibility
        }
    }

    /**
     * Hidden means GONE. When shown with no resource id, the status keeps its previous text.
     */
    private fun showStatus(visible: Boolean = false, resId: Int? = null) {
        if (visible) {
            setStatusVisibility(View.VISIBLE)
            resId?.let {
                findViewById<TextView>(R.id.status).text = context.getString(resId)
            }
        } else {
            setStatusVisibility(View.GONE)
        }
    }

    fun onInsertClick(view: View) {
        if (urlEdit.text.isNotEmpty()) {
            var url = urlEdit.text.toString()
            if (!url.startsWith("http")) {
                url = "https://$url"
            }
            showStatus(true, R.string.ralverix_loading)
            // The fetch runs on the io scheduler with a 30-second limit. Results come back on the
            // main thread, where the views may be touched.
            BookmarkFetcher(context).fetchPage(url)
                    .timeout(30, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ pageInfo ->
                        dispatcher.insertBookmark(url, pageInfo.icon, pageInfo.description, pageInfo.title, pageInfo.image, pageInfo.id)
                        showStatus(false)
                        dismiss()
                    }, {
                        // Each error maps to one of three messages, and the dialog stays open so
                        // the user can edit and retry.
                        if (it is DisplayUtils.NetworkUnavailableException) {
                            showStatus(true, R.string.insert_bookmark_network_unavailable)
                        } else if (it is TimeoutException) {
                            showStatus(true, R.string.timeout)
                        } else {
                            showStatus(true, R.string.insert_bookmark_url_unavailable)
                        }

                    })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_webbookmark_video)
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setWindowAnimations(R.style.BottomDialog_Animation)
            it.setBackgroundDrawableResource(android.R.color.transparent)
            val p = it.attributes
            p.width = ViewGroup.LayoutParams.MATCH_PARENT
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = p
        }
        // Starts INVISIBLE, keeping its space in the layout; showStatus later switches it between
        // VISIBLE and GONE.
        findViewById<TextView>(R.id.status).visibility = View.INVISIBLE
        cancelView.setOnClickListener({dismiss()})
        var defaultTextColor = context.resources.getColor(R.color.super_note_bookmark_insert)
        urlEdit.addTextChangedListener(UrlTextColorWatcher(this, defaultTextColor))
        urlEdit.requestFocus()
        insertView.setOnClickListener { onInsertClick(it) }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Each time focus returns, the keyboard is requested for the URL field 200 ms later.
        if (hasFocus){
            urlEdit?.let { view ->
                view.postDelayed({
                    val imm = view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(view, 0)
                }, 200)
            }
        }
    }

}
