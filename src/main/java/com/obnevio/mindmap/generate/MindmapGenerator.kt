/*
 * Builds a mind-map note from existing notes and opens it once it is saved. Unless the default
 * account's type is PREMIUM or PRO, it opens the paywall instead. On an IO coroutine it queries
 * either the selected notes or every active note (only those in the given notebook when one is
 * passed). Each note becomes a child of one root node, and the tree is serialized to JSON. The
 * JSON is hidden inside an ENML file written to the notebook's note directory. NoteCreator saves
 * that file as a note; its save callback logs analytics and, on the main thread, starts the note
 * view.
 */
package com.obnevio.mindmap.generate

import account.AccountType
import android.app.Activity
import android.content.Intent
import android.net.Uri
import analytics.AnalyticsDimension
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import broadcast.ContentClass
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.publicinterface.ProviderContract
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.mindmap.analytics.MindMapAnalyticsEvent
import com.obnevio.mindmap.export.MindMapUtils
import com.obnevio.mindmap.paywall.PayWallRouter
import com.evernote.note.composer.draft.DraftCallback as DraftSaveBase
import flags.FeatureFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.image.Note
import dalrirex.DalriRexController
import pricing.permission.PermissionFlag
import app.longimage.paint.StringHelper
import java.io.File

object MindmapGenerator {
    /**
     * Returns at once for any other Activity type, because the paywall needs
     * supportFragmentManager and the work runs in lifecycleScope.
     */
    fun generateMindmap(activity: Activity, notebookId: String?, noteMap:HashMap<Int, String>?, from:String?) {
        if (activity !is AppCompatActivity) {
            return
        }
        // Only the map's values are used, as note guids. The child order therefore follows HashMap
        // iteration, not the Int keys.
        val selectIds = noteMap?.map { it.value }
        val account: Account2 = AccountUtils.defaultAccount()
        val featureFlag = PermissionFlag.PERMISSION_NOTEBOOK_DIR
        val accountLevel= AccountUtils.accountManager().account.accountType
        // OUTLINE is always set. PREMIUM and PRO add EXPORT_IMG and NOTEBOOK_DIR, so for other
        // account types this code never adds the NOTEBOOK_DIR bits.
        var feature = 0
        feature = feature or PermissionFlag.PERMISSION_OUTLINE.value
        if (accountLevel == AccountType.PREMIUM || accountLevel == AccountType.PRO) {
            feature = feature or PermissionFlag.PERMISSION_EXPORT_IMG.value
            feature = feature or featureFlag.value
        }

        // Infix `and` binds tighter than `!=`, so this tests whether every bit of NOTEBOOK_DIR is
        // present in feature.
        if (feature and featureFlag.value != featureFlag.value) {
            // 权限不足时打开升级页
            val accountInfo = account.info()
            DalriRexController.runMindMapPlanA(activity,activity.supportFragmentManager, accountInfo,PayWallRouter(), "", 4,"ctxt_mindmap_create_mindmap_table",121,false)
            return
        }


        activity.lifecycleScope.launch(Dispatchers.IO){
            // The save target falls back to the default notebook. The query below still filters on
            // notebookId, so a null notebookId gathers active notes from all notebooks.
            val notebookGuid = notebookId ?: account.info().defaultNotebookGuid()
            var title = activity.resources.getString(R.string.mindmap_node_mindmap_table)
            var nodeList = ArrayList<Node>()
            // The root has id "1" and holds nodeList by reference. Children added later are still
            // included when Gson serializes the root.
            var childModel = Node("1",title,children = nodeList)

            // 未选择笔记时插入有效笔记（指定笔记本时仅限该笔记本），否则插入所选笔记
            if(selectIds.isNullOrEmpty()){
                val selection = if (notebookId == null) {
                    Pair("is_active=?", arrayOf("1"))
                } else {
                    Pair("is_active=? AND notebook_guid=?", arrayOf("1", notebookId))
                }
                // "updated DESC" puts the most recently updated notes first under the root.
                var cursor = account.notesProvider.query(
                        Uri.withAppendedPath(ProviderContract.baseUri, "allnotes"),
                        arrayOf("guid", "title"),
                        selection.first,
                        selection.second,
                        "updated DESC"
                )
                // use closes the cursor even if reading a row throws. A null cursor simply adds no
                // children.
                cursor?.use {
                    if (cursor.moveToFirst()) {
                        do {
                            val noteGuid = cursor.getString(cursor.getColumnIndex("guid"))
                            val title = cursor.getString(cursor.getColumnIndex("title"))
                            val relateUrl = EvernoteLinks.buildNoteViewUriForAccount(AccountUtils.accountManager().account, noteGuid, "").toString()
                            val noteRelatedUrl = RelatedUrl("note",relateUrl,title)
                            // Each child names "1" as its parent and carries a "note" link back to
                            // the source note.
                            nodeList.add(Node(noteGuid,title,"1",noteRelatedUrl))
                        } while (cursor.moveToNext())
                    }
                }
            } else {
                // One query per guid. A guid with no row adds nothing, and a guid appearing twice
                // among the values adds two children.
                for(id in selectIds){
                    var cursor = account.notesProvider.query(
                            Uri.withAppendedPath(ProviderContract.baseUri, "allnotes"),
                            arrayOf("guid", "title"),
                            "guid=?",
                            arrayOf(id),
                            "updated DESC"
                    )
                    cursor?.use {
                        if (cursor.moveToFirst()) {
                            do {
                                val noteGuid = cursor.getString(cursor.getColumnIndex("guid"))
                                val title = cursor.getString(cursor.getColumnIndex("title"))
                                val relateUrl = EvernoteLinks.buildNoteViewUriForAccount(AccountUtils.accountManager().account, noteGuid, "").toString()
                                val noteRelatedUrl = RelatedUrl("note",relateUrl,title)
                                nodeList.add(Node(noteGuid,title,"1",noteRelatedUrl))
                            } while (cursor.moveToNext())
                        }
                    }
                }
            }


            val build = Gson()
            // The whole tree, root title plus all children, becomes one JSON string.
            var json = build.toJson(childModel)

            // The JSON goes into a hidden center element, so the note's body carries the mind-map
            // data without displaying it. trimIndent drops the blank first and last lines and the
            // shared indentation.
            val content = """ 
             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>$json</center>
             </en-note>
            """.trimIndent()

           var noteNotebookDir = account.linkedNotebookProvider.getNoteDirPath(notebookGuid,false,true)


            // mkdirs creates any missing parent directories before the file is written there.
            val file = File(noteNotebookDir )
            if (!file.exists()) {
                file.mkdirs()
            }
            // The file name is the current time in milliseconds plus ".enml", placed under the
            // note directory after a separator.
            val longTermDir = StringHelper.appendCharToBuilder(noteNotebookDir, File.separatorChar)
            longTermDir.append(System.currentTimeMillis()).append(".enml")
            val enmlPath: String = longTermDir.toString()
            val outlineFile = File(enmlPath)
            outlineFile.createNewFile()
            // writeText replaces whatever the file holds with the ENML content.
            outlineFile.writeText(content)

            val evernote = Evernote.getInstance()
            // The callback object supplies the source file, metadata and result handling. start()
            // begins the save.
            NoteCreator(evernote, notebookGuid, false, true, object : DraftSaveBase() {
                // NoteCreator reads the note body from the temporary ENML file written above.
                override fun getSourceENMLUri(): Uri {
                    return Uri.fromFile(outlineFile)
                }

                override fun onConflictDetection(note: Note?): Int {
                    return 1
                }

                fun isSyncDisabled(): Boolean {
                    return false
                }

                // Null tags and null resources mean the new note gets neither.
                override fun getTags(): List<String>? {
                    return null
                }

                // A non-null errCode ends here, with no analytics event and no navigation.
                override fun onSaveFinish(errCode: String?, noteGuid: String?, noteLarge: Boolean) {
                    if (errCode != null) {
                        return
                    }
                    val event = MindMapAnalyticsEvent()
                    event.category = "mindmap_editor"
                    // A null from becomes an empty label.
                    event.label = from.orEmpty()
                    // The note id dimension is added only when the save returned a guid.
                    if (noteGuid != null) {
                        event.addParam(Pair(AnalyticsDimension.NOTE_ID, noteGuid))
                    }
                    event.addParam(Pair(AnalyticsDimension.USER_ID, com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId().toString()))
                    Tracker.trackEvent(event.category, "click_create_mindmap_table", event.label, event.params, null)

                    // Skips navigation when the activity is already gone, since its lifecycleScope
                    // could not start the view.
                    if (!(activity as AppCompatActivity).isDestroyed) {
                        try {
                            activity.lifecycleScope.launch(Dispatchers.Main) {
                                // Returns early if the coroutine's scope is no longer active by
                                // the time the main-thread block runs.
                                if (!MindMapUtils.isScopeActive(this)) {
                                    return@launch
                                }
                                run {
                                    if (noteGuid != null) {
                                        // Uses the account's view-note intent first. Only when
                                        // that is null does it build an explicit intent to the
                                        // provided note activity, carrying the guid and clearing
                                        // the task above it.
                                        var intent: Intent? = AccountUtils.accountManager().account.uiHelper.getViewNoteIntent(noteGuid, true)
                                        if (intent == null) {
                                            intent = Intent("com.obnevio.action.VIEW_NOTE")
                                            intent.setClass(activity, FeatureFlags.NoteActivityProvider.getActivityClass())
                                            intent.putExtra("note_guid", noteGuid)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        }
                                        activity.startActivity(intent)
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                        }
                    }
                }

                override fun getResources(): List<com.evernote.note.composer.draft.DraftResource>? = null

                // The note title matches the root node's title, and the content class marks the
                // note as a mind map.
                override fun getMetaInfo(metaInfo: MetaInfo) {
                    metaInfo.setTitle(activity.resources.getString(R.string.mindmap_node_mindmap_table))
                    metaInfo.setContentClass(ContentClass.RICH_EVERMIND)
                }

            }, AccountUtils.defaultAccount()).start()
        }
    }
}
