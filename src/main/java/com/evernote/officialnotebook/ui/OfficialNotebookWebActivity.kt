package com.evernote.officialnotebook.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import app.publicnote.PublicNoteExporter
import app.webbridge.NotebookJsBridge
import com.evernote.officialnotebook.model.NoteInfo
import com.evernote.officialnotebook.model.Resource
import com.evernote.share.model.ShareInfo
import com.evernote.ui.EvernoteActivity
import com.obnevio.R

/**
 * A page of an official notebook (a banner of the discovery feed opens it with the page's URL as
 * the intent's data). The page talks to the app through NotebookJsBridge: it can save the note it
 * shows into the user's notebook (title and body, then each resource; the note is saved once the
 * announced number of resources has arrived) and offer a share of itself.
 */
class OfficialNotebookWebActivity : EvernoteActivity(), PublicNoteExporter.ExportHost {

    private var webView: WebView? = null
    private var exporter: PublicNoteExporter? = null
    private var shareInfo: ShareInfo? = null
    private var shareIconVisible = false

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.official_notebook_web_activity)
        val web = findViewById<WebView>(R.id.official_notebook_web_view)
        webView = web
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = WebViewClient()
        web.addJavascriptInterface(NotebookJsBridge(this), "notebookJsBridge")
        intent?.data?.let { web.loadUrl(it.toString()) }
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        val web = webView
        if (web != null && web.canGoBack()) {
            web.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /** The page asks to save its note: a new export starts with the note's title and body. */
    fun onSaveNote(noteInfo: NoteInfo) {
        runOnUiThread {
            exporter?.cancel()
            exporter = PublicNoteExporter().also {
                it.startExport(noteInfo.title, noteInfo.notebookGuid, noteInfo.content, this)
            }
        }
    }

    /** How many resources the note has; with none, the note is saved at once. */
    fun setResourceAmount(amount: Int) {
        runOnUiThread { exporter?.setTotalResources(amount) }
    }

    /** One resource of the note, as Base64 data. */
    fun setNoteResource(resource: Resource) {
        runOnUiThread { exporter?.importResource(resource) }
    }

    /** The export ended: 1 when the note is being saved, 0 when it failed or was cancelled. */
    fun onExportFinished(result: Int) {
        runOnUiThread {
            betterRemoveDialog(SAVING_DIALOG)
            Toast.makeText(
                this,
                if (result == 1) R.string.official_notebook_note_saved else R.string.official_notebook_note_not_saved,
                Toast.LENGTH_SHORT
            ).show()
            exporter = null
        }
    }

    /** The page changed its navigation icon: the action bar is redrawn. */
    fun updateNavigationIcon() {
        runOnUiThread { invalidateOptionsMenu() }
    }

    fun setShareIconVisibility(visible: Boolean) {
        runOnUiThread {
            shareIconVisible = visible
            invalidateOptionsMenu()
        }
    }

    fun setShareInfo(info: ShareInfo) {
        runOnUiThread {
            shareInfo = info
            invalidateOptionsMenu()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.official_notebook_share, Menu.NONE, R.string.official_notebook_share)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.official_notebook_share)?.isVisible = shareIconVisible && shareInfo != null
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val info = shareInfo
        if (item.itemId == R.id.official_notebook_share && info != null) {
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, info.title)
                .putExtra(Intent.EXTRA_TEXT, listOfNotNull(info.title, info.targetUrl).joinToString("\n"))
            startActivity(Intent.createChooser(send, getString(R.string.official_notebook_share)))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun buildDialog(id: Int): Dialog? {
        if (id == SAVING_DIALOG) {
            return ProgressDialog(this).apply {
                setMessage(getString(R.string.official_notebook_saving_note))
                isIndeterminate = true
                setCancelable(true)
                setOnCancelListener { exporter?.cancel() }
            }
        }
        return super.buildDialog(id)
    }

    companion object {
        /** The dialog PublicNoteExporter shows while the note's resources arrive. */
        const val SAVING_DIALOG = 830
    }
}
