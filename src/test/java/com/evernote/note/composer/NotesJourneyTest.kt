package com.evernote.note.composer

import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.image.ServiceLevel
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.client.signInAt
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.offlineSearch.SearchIndexManager
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NoteListFragment
import com.evernote.ui.NotebookPickerActivity
import com.evernote.ui.SearchActivity
import com.evernote.ui.TagEditActivity
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.waitFor
import com.obnevio.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.notebook.activity.NotebookActivity
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowJobScheduler
import servicestandin.NotesServiceStandIn
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * A note taken through the program's own screens: written in the editor, opened again and changed, listed and
 * deleted, each read back from the account's database or the screen.
 */
@RunWith(RobolectricTestRunner::class)
class NotesJourneyTest {

    private lateinit var service: NotesServiceStandIn
    private lateinit var account: Account2
    private lateinit var notebook: String

    @Before
    fun signInWithANotebook() {
        // the device's storage, where the account's database and notes live
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        service = NotesServiceStandIn.start(0)
        account = signInAt(service, "ann")
        notebook = account.notebooks().createNotebook("Home", false).guid
        KeptJobWork.queued.clear()
    }

    @After
    fun stopTheService() {
        service.stop()
    }

    @Test
    fun aNoteWrittenInTheEditorIsSavedInItsNotebook() {
        val guid = write("Groceries", "Pick up milk")

        assertEquals("Groceries", account.uiHelper.getNoteTitle(guid, false))
        assertEquals(notebook, account.uiHelper.getNotebookGuid(guid, false))
        assertTrue(content(guid).contains("Pick up milk"))
    }

    @Test
    fun aSavedNoteOpensByItsGuidWithItsTitleAndTextAndKeepsAChange() {
        val guid = write("Groceries", "Pick up milk")
        val page = EditorPage.open(opening(guid), NoteActivity::class.java)
        page.edit()
        assertEquals("Groceries", page.title())
        assertTrue(page.enml.contains("Pick up milk"))

        page.type("Pick up bread")
        page.leave()
        assertTrue(content(guid).contains("Pick up bread"))
    }

    @Test
    fun theMainScreensNoteListShowsTheNotesNewestFirst() {
        write("Groceries", "Pick up milk")
        write("Trip", "Pack the tent")

        // the home fragment's list of all notes on the main screen
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.findViewById<View>(R.id.fragment_container_home_note_list)
        assertEquals(listOf("Trip", "Groceries"), titles(home.findViewById<ListView>(R.id.note_list_listview)))
    }

    @Test
    fun aNoteDeletedFromTheListLeavesItForTheTrashWhereItIsRestored() {
        val guid = write("Groceries", "Pick up milk")
        write("Trip", "Pack the tent")
        actOnSelected(openList(Intent()), R.id.delete_notes, "Groceries")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !isActive(guid) }
        assertEquals(listOf("Trip"), listed())

        val trash = openList(Intent().putExtra("FILTER_BY", 14))
        assertEquals(listOf("Groceries"), titles(trash))
        actOnSelected(trash, R.id.restore_notes, "Groceries")
        waitFor { isActive(guid) }
        assertEquals(listOf("Trip", "Groceries"), listed())
    }

    @Test
    @Config(shadows = [KeptJobWork::class])
    fun aNotebookMadeFromTheNotebookListHoldsANoteMovedToIt() {
        val guid = write("Groceries", "Pick up milk")
        val notebooks = Robolectric.buildActivity(NotebookActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NotebookActivity::class.java).putExtra("FRAGMENT_ID", 75)).setup().get()
        notebooks.supportFragmentManager.fragments.filterIsInstance<NotebookFragment>().single().getToolbar()!!.menu
            .performIdentifierAction(R.id.new_notebook, 0)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).run {
            findViewById<EditText>(R.id.name)!!.setText("Work")
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        runJobs("com.obnevio.action.SAVE_NOTEBOOK")
        val work = account.database.readableDatabase.query("notebooks", arrayOf("guid"), "name=?", arrayOf("Work"), null, null, null).use {
            it.moveToFirst()
            it.getString(0)
        }

        val list = openList(Intent())
        actOnSelected(list, R.id.move_notes, "Groceries")
        val picking = shadowOf(list).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(NotebookPickerActivity::class.java, picking.intent).setup().get()
        val rows = picker.findViewById<RecyclerView>(R.id.notebook_picker_list)
        waitFor { rows.adapter != null }
        rows.measure(0, 0)
        rows.layout(0, 0, 480, 2000)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.title)?.text == "Work" }.performClick()
        picker.findViewById<View>(R.id.notebook_picker_done).performClick()
        shadowOf(list).receiveResult(picking.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        waitFor { account.uiHelper.getNotebookGuid(guid, false) == work }
    }

    @Test
    @Config(shadows = [KeptJobWork::class])
    fun aTagGivenToANoteFromTheListListsItInTheTagsNotes() {
        write("Groceries", "Pick up milk")
        write("Trip", "Pack the tent")
        val list = openList(Intent())
        actOnSelected(list, R.id.tag_notes, "Groceries")
        val tagging = Robolectric.buildActivity(TagEditActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        ((tagging.supportFragmentManager.findFragmentByTag("TAG_DIALOG_FRAGMENT") as DialogFragment).dialog as AlertDialog).run {
            findViewById<EditText>(R.id.tag_edit_input)!!.setText("Errands,") // a comma ends a tag
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        runJobs("com.obnevio.action.UPDATE_NOTE_TAGS")
        val tag = account.database.readableDatabase.query("tags_table", arrayOf("guid"), "name=?", arrayOf("Errands"), null, null, null).use {
            it.moveToFirst()
            it.getString(0)
        }

        // as the tag list opens a tag's notes
        assertEquals(listOf("Groceries"), titles(openList(Intent().putExtra("FILTER_BY", 1).putExtra("NAME", "Errands").putExtra("KEY", tag))))
    }

    @Test
    fun theSearchScreenFindsANoteByAWordOfItsTextOrTitle() {
        // a Premium account: its results are one list (below Premium, only the service's hits are split from its locked deep hits)
        account.accountInfo.setServiceLevel(ServiceLevel.PREMIUM, true)
        // the account's offline search index, built as after its first sync (no note yet)
        SearchIndexManager.INSTANCE.startSearchIndexThread(RuntimeEnvironment.getApplication())
        waitFor { account.accountInfo.isSearchIndexed() }
        write("Groceries", "Pick up milk")
        val trip = write("Trip", "Pack the tent")
        // the saves reach the index in the background, in turn
        waitFor { account.database.readableDatabase.rawQuery("SELECT 1 FROM search_index WHERE note_guid=?", arrayOf(trip)).use { it.moveToFirst() } }

        assertEquals(listOf("Groceries"), found("milk"))
        assertEquals(listOf("Trip"), found("trip"))
    }

    @Test
    fun aNoteSyncedToTheServiceOpensByItsNewGuidWithItsTextAndIsFoundByAWordOfIt() {
        // a Premium account with its offline search index built, as in the search test
        account.accountInfo.setServiceLevel(ServiceLevel.PREMIUM, true)
        SearchIndexManager.INSTANCE.startSearchIndexThread(RuntimeEnvironment.getApplication())
        waitFor { account.accountInfo.isSearchIndexed() }
        val written = write("Dentist", "Tuesday at nine")
        waitFor { account.database.readableDatabase.rawQuery("SELECT 1 FROM search_index WHERE note_guid=?", arrayOf(written)).use { it.moveToFirst() } }

        // on a worker thread, as the sync service runs it, while the main thread takes the sync's broadcasts
        val sync = thread { SyncService.runSync() }
        waitFor { !sync.isAlive }
        // the upload gives the note the service's guid
        val guid = service.getUser("ann").notes.single().guid
        assertNotEquals(written, guid)

        val page = EditorPage.open(opening(guid), NoteActivity::class.java)
        page.edit()
        assertEquals("Dentist", page.title())
        assertTrue(page.enml.contains("Tuesday at nine"))
        assertEquals(listOf("Dentist"), found("nine"))
    }

    /** A note made in the new-note screen of the notebook, as the user writes it; its guid. */
    private fun write(title: String, text: String): String {
        val page = EditorPage.open(Intent().putExtra("NOTEBOOK_GUID", notebook))
        page.edit()
        page.typeTitle(title)
        page.type(text)
        page.leave()
        return page.fragment.getNoteGuid()
    }

    private fun content(guid: String) = account.fileHelper.openNoteContent(guid, false).reader().readText()


    private fun isActive(guid: String) =
        account.database.readableDatabase.query("notes", arrayOf("is_active"), "guid=?", arrayOf(guid), null, null, null).use {
            it.moveToFirst() && it.getInt(0) == 1
        }

    /** Runs the work of that action, once the program has queued it for EvernoteService, as the platform's job does. */
    private fun runJobs(action: String) {
        waitFor { KeptJobWork.queued.any { it.action == action } }
        val service = Robolectric.buildService(EvernoteService::class.java).create().get()
        val onHandleWork = EvernoteService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        KeptJobWork.queued.filter { it.action == action }.forEach {
            KeptJobWork.queued.remove(it)
            onHandleWork.invoke(service, it)
        }
    }

    /** As the note list opens a note. */
    private fun opening(guid: String) = Intent().putExtra("note_guid", guid).putExtra("NOTE_TYPE", 4)

    /** The note list screen, with the intent's filter (the home drawer's "all notes" opens it with none). */
    private fun openList(intent: Intent): DrawerNoteListActivity = Robolectric.buildActivity(DrawerNoteListActivity::class.java,
        intent.setClass(RuntimeEnvironment.getApplication(), DrawerNoteListActivity::class.java)).setup().get()

    private fun listed() = titles(openList(Intent()))

    /** The list's "select notes", a tap on the note of that title, then the action of the selection. */
    private fun actOnSelected(activity: DrawerNoteListActivity, action: Int, title: String) {
        val fragment = activity.getMainFragment() as NoteListFragment
        val position = titles(activity, withPositions = true).indexOfFirst { it == title }
        fragment.getToolbar()!!.menu.performIdentifierAction(R.id.select_notes, 0)
        val rows = fragment.listView!!
        rows.performItemClick(rows.adapter.getView(position, null, rows), position, rows.adapter.getItemId(position))
        // the selection's action mode, which the list starts on its toolbar and keeps no handle on
        val delegate: AppCompatDelegate = activity.delegate
        val mode = delegate.javaClass.getDeclaredField("mActionMode").apply { isAccessible = true }.get(delegate) as ActionMode
        mode.menu.performIdentifierAction(action, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The search screen as the home header's search button opens it: the words typed and submitted; the results' titles. */
    private fun found(words: String): List<String> {
        val activity = Robolectric.buildActivity(SearchActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            SearchActivity::class.java).putExtra("SEARCH_CONTEXT", -1)).setup().get()
        val box = activity.findViewById<EditText>(R.id.search)
        box.setText(words)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shadowOf(Looper.getMainLooper()).idle()
        return titles(activity)
    }

    private fun titles(activity: EvernoteFragmentActivity, withPositions: Boolean = false) =
        titles((activity.getMainFragment() as NoteListFragment).listView!!, withPositions)

    private fun titles(rows: ListView, withPositions: Boolean = false): List<String> {
        waitFor { (rows.adapter as HeaderViewListAdapter?)?.wrappedAdapter != null }
        shadowOf(Looper.getMainLooper()).idle()
        val texts = (0 until rows.count).map { rows.adapter.getView(it, null, rows).findViewById<TextView>(R.id.title)?.text?.toString().orEmpty() }
        return if (withPositions) texts else texts.filter { it.isNotEmpty() }
    }
}

/**
 * Stands in for the note editor's web page, which does not run under Robolectric: the scripts that the editor's
 * bridge hands the web view are answered as the page's script answers them, through the bridge's JavaScript entry
 * points (onWebViewLoaded, onReady, sendData, commandExecuted, handleJavascriptEvent).
 */
private class EditorPage(private val controller: ActivityController<out NewNoteActivity>) {
    val fragment = controller.get().getMainFragment() as CeNoteFragment
    private val webView = fragment.composer.webView!!
    private val bridge = shadowOf(webView).getJavascriptInterface("noteEditor") as CeJavascriptBridge
    private var answered: String? = null

    /** The ENML the page holds: what the editor put into it, then what is typed. */
    var enml = ""

    fun load() {
        bridge.onWebViewLoaded()
        settle()
        bridge.handleJavascriptEvent("setupDone", """{"module":"rte","version":"1"}""")
        settle { fragment.composer.isContentLoaded }
    }

    /** The edit button over the note. */
    fun edit() {
        fragment.requireView().findViewById<View>(R.id.edit_skittle).performClick()
        settle()
    }

    fun typeTitle(title: String) {
        (fragment.noteDetailTitleView!!.titleView as EditText).setText(title)
    }

    fun title() = fragment.noteDetailTitleView!!.getTitleText().toString()

    fun type(text: String) {
        Thread.sleep(1000) // the editor takes a change reported within a second of loading the note for the load's own
        enml = "<en-note><div>$text</div></en-note>"
        bridge.handleJavascriptEvent("contentChanged", """{"module":"rte","isEmpty":false,"version":"1"}""")
        settle()
    }

    /** The user leaves the screen, which stores what was typed; waits until the save has run. */
    fun leave() {
        controller.pause()
        settle { !fragment.isDirty }
    }

    /** Runs the main looper and answers the scripts the web view gets, until done (or 10 s). */
    fun settle(done: () -> Boolean = { true }) {
        val deadline = System.nanoTime() + 10_000_000_000L
        do {
            shadowOf(Looper.getMainLooper()).idle()
            val script = shadowOf(webView).lastEvaluatedJavascript
            if (script != null && script != answered) {
                answered = script
                answer(script)
                bridge.onReady()
            } else {
                Thread.sleep(20)
            }
        } while (System.nanoTime() < deadline && (!done() || script != answered))
    }

    private fun answer(script: String) {
        if (script.contains("EN.setup(")) {
            val setup = JSONTokener(script.substringAfter("EN.setup(")).nextValue() as JSONObject
            setup.getJSONObject("rte").optString("overrideId").takeIf { it.isNotEmpty() }?.let { enml = it }
        }
        Regex("""EN\.execCommand\('rte\.content', (\{.*\})\);noteEditor""").find(script)?.let {
            JSONObject(it.groupValues[1]).optString("content").takeIf { content -> content.isNotEmpty() }?.let { content -> enml = content }
        }
        Regex("""noteEditor\.commandExecuted\((\d+)\)""").find(script)?.let { bridge.commandExecuted(it.groupValues[1].toInt()) }
        Regex("""noteEditor\.commandEnabled\((\d+),""").find(script)?.let { bridge.commandEnabled(it.groupValues[1].toInt(), true) }
        Regex("""noteEditor\.sendState\((\d+),""").find(script)?.let { bridge.sendState(it.groupValues[1].toInt(), false) }
        Regex("""noteEditor\.sendData\((\d+), EN\.queryCommandValue\('([\w.]+)'""").find(script)?.let {
            val value = when (it.groupValues[2]) {
                "rte.content" -> JSONObject().put("success", true).put("value", enml).toString()
                "resources" -> "[]"
                else -> "{}"
            }
            bridge.sendData(it.groupValues[1].toInt(), value)
        }
    }

    companion object {
        fun open(intent: Intent, type: Class<out NewNoteActivity> = NewNoteActivity::class.java): EditorPage {
            val controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup()
            return EditorPage(controller).apply { load() }
        }
    }
}

/** Robolectric's job scheduler, which drops the work queued with a job: this one keeps EvernoteService's for runJobs. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class KeptJobWork : ShadowJobScheduler.ShadowJobSchedulerImpl() {

    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        if (job.service.className == EvernoteService::class.java.name) {
            queued.add(work.intent)
        }
        return super.enqueue(job, work)
    }

    companion object {
        val queued = CopyOnWriteArrayList<Intent>()
    }
}
