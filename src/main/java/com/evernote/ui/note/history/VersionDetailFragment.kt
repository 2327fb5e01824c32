/*
 * Shows one past version of a note, read from the fragment arguments, with a header giving its
 * timestamp and contributors. The menu opens a bottom dialog with two actions, and neither runs
 * while offline. One action reads the composer's ENML and inline resources on an io thread,
 * resolves each resource through the content provider under a fresh temporary id, and hands
 * everything to SaveNoteCallback. The other asks for confirmation and reads the same content. It
 * then runs the quota check and the single-note size check, and only if both pass does it return
 * the content and a tagged NoteVersion to the calling activity and finish it.
 */
package com.evernote.ui.note.history

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.evernote.Evernote
import com.evernote.android.edam.EdamEncoder
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryEvent
import com.evernote.ui.note.noteversion.ItemHistoryPortraitAdapter
import com.evernote.ui.note.RtePortraitLayoutManager as PortraitLayoutManager
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.FileUtils2
import com.evernote.util.ToastUtils
import com.evernote.widget.PortraitPopupWindowUtil
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.peltelio.note.PelteLioFragment
import io.reactivex.Completable
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.ce_new_note_layout.*

/**
 * Version History detail version
 */
class VersionDetailFragment : PelteLioFragment() {

    companion object {
        /**
         * Returned by getDialogId for this fragment.
         */
        const val DEFAULT_FLAG2 = 0
    }

    // Set in onViewCreated from the arguments; confirmRestore and getSnapshot read it, so neither
    // may run before the view has been created.
    private lateinit var noteVersion: NoteVersion
    internal var progressDialog3: Dialog? = null
    // Size of the version to restore (ENML characters plus resource bytes), set by the restore checks.
    private var uploadSize = 0L


    // This method never dismisses the progress dialog; it is stored in progressDialog3 so it can
    // be closed after this method returns.
    private fun saveAsNote() {
        val dialog = ProgressDialog(mActivity)
        dialog.isIndeterminate = true
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage(mActivity.getString(R.string.saving_note))
        dialog.show()
        progressDialog3 = dialog
        // The Ref holders let the background block fill in values that SaveNoteCallback reads
        // later on the main thread; resources starts as an empty list so it is never unset.
        val content = Ref.ObjectRef<String>()
        val resources = Ref.ObjectRef<List<DraftResource>>()
        resources.element = ArrayList()
        // One id per save, shared as the last path segment of every resource URI built below.
        val tempGuid = Evernote.randomUuid()
        // Runs on an io thread; an exception thrown here, such as a failed cast of composer,
        // reaches the observer as an error instead of onNext.
        Observable.create<Boolean> { emitter ->
            content.element = composer.getEnml(false)?.enml
            resources.element = (composer as RichTextComposerCe).inlineResources
            if (Logger.isLoggable(3, null)) {
                Logger.logWithoutTag(3, null, null, "##### VersionDetailFragment saveNote start")
            }
            for (resource in resources.element) {
                val userId = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId()
                val hash = EdamEncoder.bytesToHex(resource.mResourceHash)
                // Example: a resource whose hash hex is ab12 gets a path ending notes/<note
                // guid>/hash/ab12/resources/<tempGuid>, under the current user's provider root.
                val uri = ProviderContract.uriBuilderForUser(userId)
                    .appendPath("notes").appendPath(getNoteGuid())
                    .appendPath("hash").appendPath(hash)
                    .appendPath("resources").appendPath(tempGuid)
                    .build()
                // opened only for its effect on the content provider, the stream is not read
                Evernote.getAppContext().contentResolver.openInputStream(uri)?.close()
                if (Logger.isLoggable(3, null)) {
                    Logger.logWithoutTag(3, null, null, "##### VersionDetailFragment downloadResource resourceUri: ${uri.path}")
                }
                // Each resource is given its provider URI; the callback sees this change because
                // it holds the same list through the reference.
                resource.setUri(uri)
            }
            // Emits exactly once and never completes, so the callback gets a single true after
            // every resource has been resolved.
            emitter.onNext(true)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SaveNoteCallback(this, content, resources, tempGuid))
    }

    // The confirmation message embeds the header text, which onViewCreated set to this version's
    // formatted timestamp.
    private fun confirmRestore() {
        val message = getString(R.string.note_history_restore_confirm_desc, tvVersionHistoryHeader.text)
        ENAlertDialogBuilder(mActivity)
            .setTitle(R.string.note_history_restore_confirm_title)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ ->
                var content: String? = null
                var resources: List<DraftResource> = ArrayList()
                // The composer is read off the main thread; the captured locals are then read
                // again in the main-thread subscriber.
                Completable.fromAction {
                    content = composer.getEnml(false)?.enml
                    // This fails unless inlineResources is an ArrayList at runtime.
                    resources = (composer as RichTextComposerCe).inlineResources as ArrayList<DraftResource>
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        hideProgressDialog()
                        if (Logger.isLoggable(3, null)) {
                            Logger.logWithoutTag(3, null, null, "#######! restoreVersion subscribe")
                        }
                        // A null ENML only shows a failure toast; the check below then skips the
                        // restore, so the page stays open.
                        if (content == null) {
                            ToastUtils.makeText(R.string.event_save_fail, 1).show()
                        }
                        val enml = content
                        // verifyPayWall runs first and short-circuits: when the quota is exceeded,
                        // the single-note size check and its banner are skipped. Both checks
                        // recompute uploadSize from the same content and resources.
                        if (enml != null && !verifyPayWall(enml, resources)
                            && !isArriveMaxWithSingleNote(enml, resources)
                        ) {
                            // Started before finish and not waited on; the uploaded total it
                            // produces is written to the account on the main thread when it
                            // arrives.
                            changeUploadedSize()
                            val desc = NoteVersion.Desc()
                            desc.ts = noteVersion.ts
                            desc.type = "RevertFrom"
                            // The version's description is replaced with JSON holding the original
                            // timestamp and a RevertFrom type, and it travels back with the
                            // result.
                            noteVersion.desc = Gson().toJson(desc)
                            val intent = Intent()
                            intent.putExtra("ENML_CONTENT", content)
                            intent.putExtra("NOTE_VERSION", noteVersion)
                            // The list passed the ArrayList cast above, and ArrayList is
                            // Serializable, so this cast holds.
                            intent.putExtra("RESOURCES_LIST", resources as Serializable)
                            // The caller receives the ENML, the tagged version and the resource
                            // list under these three keys.
                            mActivity.setResult(Activity.RESULT_OK, intent)
                            mActivity.finish()
                        }
                    }
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setOnCancelListener { it.dismiss() }
            .create()
            .show()
    }

    // Subscribes VersionSyncSubscriber on an io thread and writes each uploaded total it emits
    // into the account info on the main thread. The catch covers only exceptions raised while the
    // chain is assembled and subscribed.
    private fun changeUploadedSize() {
        try {
            Observable.create(VersionSyncSubscriber(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { uploaded: Long ->
                    if (Logger.isLoggable(3, null)) {
                        Logger.logWithoutTag(3, null, null, "###### changeUploadedSize uploaded: $uploaded")
                    }
                    val accountInfo = account.accountInfo
                    accountInfo.setUploaded(uploaded)
                }
        } catch (e: Exception) {
            if (Logger.isLoggable(3, null)) {
                Logger.logWithoutTag(3, null, null, "###### changeUploadedSize error：${e.message}")
            }
        }
    }

    // The contributor portraits scroll horizontally; tapping any item ignores its index and opens
    // one popup listing all users, anchored to the list.
    private fun setupUserHeader(version: NoteVersion) {
        val layoutManager = PortraitLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvVersionHistoryHeader.layoutManager = layoutManager
        val adapter = ItemHistoryPortraitAdapter(requireContext())
        rvVersionHistoryHeader.adapter = adapter
        adapter.setUsers(version.userInfos)
        adapter.setListener(object : ItemHistoryPortraitAdapter.OnItemClickListener{
            override fun onClick(index: Int) {
                PortraitPopupWindowUtil.showPortraitPopup(
                    requireContext(),
                    rvVersionHistoryHeader,
                    adapter.getUsers()
                )
            }
        })
    }

    /**
     * check the total size of note and resources
     */
    private fun isArriveMaxWithSingleNote(content: String, resources: List<DraftResource>): Boolean {
        // The total is the ENML character count plus each resource's mLength; for 1,000 characters
        // and resources of 2,000 and 500 bytes, it comes to 3,500.
        uploadSize = content.length.toLong()
        for (resource in resources) {
            uploadSize += resource.mLength.toLong()
        }
        if (Logger.isLoggable(3, null)) {
            Logger.logWithoutTag(3, null, null, "###### isArriveMaxWithSingeNote total size: $uploadSize")
        }
        // check if arrive max size with a single note
        if (FileUtils2.canFitSizeLimit(account.accountInfo, uploadSize, isLinkedNote())) {
            // When canFitSizeLimit returns true, the note-size banner is shown in bannerContainer
            // and true is returned, which stops the restore.
            EvernoteBanner.showNoteSizeBanner(mActivity, this, bannerContainer, false)
            return true
        }
        return false
    }


    // shows the paywall when the uploaded size would go over the limit
    private fun verifyPayWall(content: String, resources: List<DraftResource>): Boolean {
        // Same total as in isArriveMaxWithSingleNote, computed here because this check runs first.
        uploadSize = content.length.toLong()
        for (resource in resources) {
            uploadSize += resource.mLength.toLong()
        }
        val entry = account.accountInfo
        val uploadedSize = entry.getUploaded()
        val uploadedLimit = entry.getUploadLimit()
        if (Logger.isLoggable(3, null)) {
            Logger.logWithoutTag(3, null, null, "###### verifyPayWall uploadedSize: $uploadedSize ----uploadSize: $uploadSize ---uploadedLimit: $uploadedLimit")
        }

        // Example: 9,000 already uploaded plus the 3,500 above gives 12,500, which is over a
        // 12,000 limit, so the quota notice is shown and the restore stops; a sum exactly at the
        // limit passes.
        if (uploadedSize + uploadSize > uploadedLimit) {
            if (Logger.isLoggable(3, null)) {
                Logger.logWithoutTag(3, null, null, "###### verifyPayWall off limit size")
            }
            this.showQuotaNotice(entry)
            return true
        }
        return false
    }

    fun getSnapshot(): String {
        return noteVersion.snapshot
    }

    // Finishing the activity takes the place of showing the real-time note dialog on this page.
    override fun showRealTimeNoteDialog() {
        mActivity.finish()
    }

    override fun getFragmentName(): String {
        return VersionDetailFragment::class.java.name
    }

    override fun getDialogId(): Int {
        return DEFAULT_FLAG2
    }

    // Back returns false so it stays unconsumed for the host to handle; every other key is
    // reported as handled.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Every menu item opens the same bottom dialog. Its restore callback calls saveAsNote and its
    // save callback calls confirmRestore, each only when the network is reachable.
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        VersionDetailBottomDialog(object : VersionDetailBottomDialog.Listener {
            override fun onRestoreClicked() {
                if (DisplayUtils.isNetworkUnreachable(context)) {
                    ToastUtils.makeText(R.string.offline_check_your_connection, 1).show()
                    return
                }

                saveAsNote()
                Tracker.trackEvent(
                    "RTE",
                    "click_save_as_note",
                    "",
                    "note_id=${getNoteGuid2()},user_id=${account.userId}")
            }

            override fun onSaveClicked() {
                if (DisplayUtils.isNetworkUnreachable(context)) {
                    ToastUtils.makeText(R.string.offline_check_your_connection, 1).show()
                    return
                }

                confirmRestore()
                Tracker.trackEvent(
                    "RTE",
                    "click_restore_this_version",
                    "",
                    "note_id=${getNoteGuid2()},user_id=${account.userId}")
            }
        }).show(requireActivity().supportFragmentManager, "")

        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        headerLayout.visibility = View.VISIBLE
        tvVersionHistoryHeader.visibility = View.VISIBLE
        rvVersionHistoryHeader.visibility = View.VISIBLE
        // The composer layout's bottom sheet is hidden, so this page only displays the version.
        requireView().findViewById<RelativeLayout>(R.id.bottom_sheet).visibility = View.GONE
        // The argument must be a NoteVersion; a missing value or a value of another type makes the
        // cast below throw.
        val version = requireArguments().getSerializable("RTE_HISTORY_CONTENT")
        this.noteVersion = version as NoteVersion
        // Formatted to the minute in the device locale; confirmRestore reuses this text in its
        // message.
        tvVersionHistoryHeader.text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            .format(noteVersion.ts)

        if (Logger.isLoggable(3, null)) {
            Logger.logWithoutTag(3, null, null, "###### snapShot = ${noteVersion.snapshot},,,,,${noteVersion.ts}")
        }
        setupUserHeader(noteVersion)
        // Being offline only triggers a warning here; the page still loads, and both actions check
        // the network again.
        if (DisplayUtils.isNetworkUnreachable(context)) {
            ToastUtils.makeText(R.string.offline_check_your_connection, 1).show()
        }
        Tracker.trackEvent(
            "RTE",
            "show_version_detail_page",
            "",
            "note_id=${getNoteGuid2()},user_id=${account.userId}"
        )
    }

    // Recovery events are ignored on this page apart from a log line.
    override fun recoveryHistory(recoveryEvent: RecoveryEvent) {
        if (Logger.isLoggable(3, null)) {
            Logger.logWithoutTag(3, null, null, "do nothing here")
        }
    }

    override fun setupToolbar() {
        // Hide the toolbar views on this page
        getContainerView()?.visibility = View.GONE
        // The bottom layout is hidden along with the container, leaving the menu as the only way
        // to act on the version.
        bottomLayout?.visibility = View.GONE
    }

    override fun getMenuResId(): Int {
        return R.menu.version_history_detail_menu
    }
}
