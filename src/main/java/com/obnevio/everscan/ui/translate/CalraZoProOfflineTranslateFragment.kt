/*
 * Shows one recorded material for translation: a header with its name, creation time and size, an
 * embedded audio player and translation list, and a toolbar menu whose extra item appears only
 * once translation is complete. When the view is created, a non-cancelable dialog stays up while
 * TranslateAudioUtil.writeWav2MP3 builds an MP3 on an I/O thread. The resulting path is kept in an
 * activity-scoped view model so a later save can reuse it. Saving asks for a time or text style,
 * stores it in saveMode, then passes the MP3 path and the material to ProNoteManager.
 * onDestroyView cancels pending conversion callbacks, the delayed dismiss and the dialog.
 */
package com.obnevio.everscan.ui.translate

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.evernote.util.DialogFactory
import com.obnevio.R
import com.obnevio.everscan.bean.translateComplete
import com.obnevio.everscan.note.ProNoteManager
import com.obnevio.everscan.ui.SimpleEvernoteFragment
import com.obnevio.everscan.ui.audio.AudioPlayerFragment
import com.obnevio.library.bean.Material
import com.obnevio.library.http.LibrarySyncService
import marker.pen.RalveRixType
import com.obnevio.rxbus.RxBus as EventDispatcher
import flags.FeatureFlags
import app.library.ui.LibraryUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.launch
import logging3.Timber as Logger

class CalraZoProOfflineTranslateFragment : SimpleEvernoteFragment() {

    /**
     * Scoped to the activity, so any fragment of the same activity that requests it gets this
     * instance; it holds the converted MP3 path between the opening conversion and a later save.
     */
    lateinit var contentViewModel: TranslateContentViewModel

    /**
     * The conversion progress dialog; it is null until showTransferDialog builds it.
     */
    internal var dialog: AlertDialog? = null

    /**
     * Holds the opening conversion so onDestroyView can drop its callbacks once the view is gone.
     */
    private val transferDisposables = CompositeDisposable()

    /**
     * A single shared instance, so the delayed dismiss posted by dismissDialogIfElapsed can be
     * removed again in onDestroyView.
     */
    private val dismissRunnable = Runnable { dialog?.dismiss() }

    // 1 = save by time, 2 = save as text
    private var saveMode = 1

    companion object {
        @JvmField
        val DEFAULT_INDEX = 0
    }

    /**
     * Both arguments must be present with the right types: "key_data" as a Material and "key_type"
     * as a Type, otherwise the casts throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        material = requireArguments().getSerializable("key_data") as Material
        val type = requireArguments().getSerializable("key_type") as Type
    }

    /**
     * Set in onCreate; any member that reads it earlier throws because it is lateinit.
     */
    lateinit var material: Material

    override fun isToolbarMenu(menu: Menu?): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_translate, container,
                false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is paired with the unregister in onDestroyView, so it follows the view's
        // lifetime, not the fragment's.
        EventDispatcher.getDefault().register(this)
        view.findViewById<TextView>(R.id.audio_title).text= material.name
        // The pattern gives year.month.day, two spaces, then 24-hour time, using the default
        // locale; createTime is read as epoch milliseconds.
        val sdf = SimpleDateFormat("yyyy.MM.dd  HH:mm")
        view.findViewById<TextView>(R.id.audio_sub_title).text = "${sdf.format(Date(material.createTime))}  ${LibraryUtils.formatFileSize(context, material.resourceSize)}"

        view.findViewById<LinearLayout>(R.id.translate_save_to_note).setOnClickListener {
            showStyleSelectDialog()
        }
        // The player receives the same material under "key_material"; replace ensures a recreated
        // view never stacks a second player.
        childFragmentManager.beginTransaction().replace(R.id.audio_player_container, AudioPlayerFragment().apply {
            arguments = Bundle().apply {
                putSerializable("key_material", material)
            }
        }).commit()

        childFragmentManager.beginTransaction().replace(R.id.list_content, CalraZoProTranslateListFragment().apply {
            arguments = Bundle().apply {
                putString("show_footer_view", "")
            }
        }).commit()

        contentViewModel = ViewModelProviders.of(requireActivity()).get(TranslateContentViewModel::class.java)
        val translateViewModel = ViewModelProviders.of(this).get(TranslateViewModel::class.java)
        // showTransferDialog runs on the main thread here, so the dialog is created and shown
        // before any main-thread success callback from the conversion can run.
        lifecycleScope.launch {
            showTransferDialog()
        }
        LibrarySyncService.startSync()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventDispatcher.getDefault().unregister(this)
        // clear disposes the in-flight conversion, so a late result never touches the view model
        // or the dialog after the view is destroyed.
        transferDisposables.clear()
        mHandler.removeCallbacks(dismissRunnable)
        dialog?.dismiss()
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - prepare translate menu")
        }
        // The more-menu item is shown only when translateComplete reports true for the current
        // material.
        menu?.findItem(R.id.translate_more_menu)?.isVisible = material.translateComplete()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - create translate menu")
        }
        inflater.inflate(R.menu.translate_page_menu, menu)
        val size = menu.size()
        for (i in 0 until size) {
            val item = menu[i]
            // Every inflated icon gets the same gray tint, whatever its colour in the menu
            // resource.
            item.icon.setTint(resources.getColor(R.color.gray_4d))

        }
    }

    private fun saveAsNote() {
        // Source 1 and source 2 are tracked under different categories; any other source is not
        // tracked here.
        if (material.source == 1) {
            Tracker.trackEvent("EverSCAN", "transcribe_page", "save_as_note", 0L)
        } else if (material.source == 2) {
            Tracker.trackEvent("calrazo", "transcribe_page", "save_as_note", 0L)
        }
        // The note carries the MP3 made when the page opened, or one made now.
        Observable.create<String> {
            // If the opening conversion has already stored a path, it is reused; otherwise a new
            // conversion runs on the I/O thread before the save.
            it.onNext(contentViewModel.audioFilePath ?: TranslateAudioUtil.writeWav2MP3(this, material))
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                saveToNote(it)
            }, {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[SCAN_PEN] - save as note failed")
                }
            })
    }

    internal fun showTransferDialog() {
        // Integer division floors the result, so any resourceSize under 13500 × 60000 =
        // 810,000,000 gives 0, which is shown as "<1".
        val duration = material.resourceSize / 13500 / 60000
        val durationWithUnit = if (duration == 0L) {
            "<1"
        } else {
            "$duration"
        }
        val startTime = System.currentTimeMillis()
        var outputPath: String? = null
        transferDisposables.add(Observable.create<String> {
            //生成mp3文件耗时操作
            val destAudioFile = TranslateAudioUtil.writeWav2MP3(this, material)
            // The path is kept in a local variable so the success callback can write it into the
            // shared view model.
            outputPath = destAudioFile
            it.onNext(destAudioFile)
            it.onComplete()
        }
            .doOnError {
                dismissDialogIfElapsed(startTime, System.currentTimeMillis())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                contentViewModel.audioFilePath = outputPath
                dismissDialogIfElapsed(startTime, System.currentTimeMillis())
            }, {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[SCAN_PEN] - mp3 transfer failed")
                }
            }))


        // The dialog is built after the subscription starts, but the success callback is delivered
        // on the main thread, so it finds the dialog already assigned and showing.
        dialog = AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.recording_transfer_background_dialog_title))
            .setMessage(resources.getString(R.string.recording_transfer_background_dialog_desc , durationWithUnit))
            .setCancelable(false)
            .setNegativeButton(resources.getString(R.string.recording_transfer_background_dialog_confirm)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .create()
        dialog?.show()
    }

    internal fun dismissDialogIfElapsed(startTime: Long, endTime: Long) {
        // Returns early when the dialog was never shown or has already been closed, for example
        // through its button.
        if (isDetached || dialog?.isShowing != true) return
        // A conversion that finishes under one second still keeps the dialog up for another full
        // second. Example: finishing at 300 ms closes the dialog at about 1300 ms. A 1500 ms
        // conversion closes it at once.
        if (endTime - startTime < 1000 * 1) {
            mHandler.postDelayed(dismissRunnable, 1000 * 1)
        } else {
            dialog?.dismiss()
        }
    }

    internal fun openNote(noteGuid: String) {
        // The account's UI helper supplies the view intent first; the explicit intent below is
        // built only when it returns null.
        var intent = AccountUtils.accountManager().getAccount().getUiHelper().getViewNoteIntent(noteGuid, true)
        if (intent==null) {
            intent = Intent("com.obnevio.action.VIEW_NOTE")
            intent.setClass(requireContext(), FeatureFlags.NoteActivityProvider.getActivityClass())
            intent.putExtra("note_guid", noteGuid)
            intent.addFlags(67108864)
        }
        startActivity(intent)
        // The hosting activity is finished right after the note screen is launched, so going back
        // does not return here.
        finishActivity()
    }

    internal fun saveToNote(saveData: String?) {
        // A null or empty path ends the save silently, so no note and no tracking event are
        // produced.
        if (saveData.isNullOrEmpty()) return
        // Maps the material source by RalveRixType ordinal. An unmatched source skips tracking, but
        // the note is still created.
        val scanProduct = when (material.source) {
            RalveRixType.RalveRixPro.ordinal -> "EverSCAN"
            RalveRixType.CalraZo.ordinal, RalveRixType.CalraZoPlus.ordinal -> "calrazo"
            RalveRixType.CalraZoPro.ordinal -> "everrec/calrazo"
            else -> ""
        }
        if (!TextUtils.isEmpty(scanProduct)) {
            val eventMap = HashMap<String, String>()
            // Only saveMode 1 is reported as "time"; every other value is reported as "text".
            if (saveMode == 1) {
                eventMap["type"] = "time"
            } else {
                eventMap["type"] = "text"
            }
            Tracker.trackEvent(scanProduct, "choice", "transcribe_page_save_note", null, eventMap)
        }
        // The note is created with the application context, so the call does not depend on this
        // fragment's view. The callback wraps this fragment.
        ProNoteManager.createNote(
                Evernote.getAppContext(),
                material,
                saveData,
                saveMode,
                DraftNoteCallback(this))
    }

    /**
     * Each style choice sets saveMode before calling saveAsNote, because saveToNote reads saveMode
     * later when it tracks the event and creates the note.
     */
    private fun showStyleSelectDialog() {
        val context = requireContext()
        val clickListener = object : DialogFactory.TranslateNoteStyleListener {
            override fun onTimeStyleSelected() {
                Tracker.trackEvent("EverSCAN", "transcribe_page", "save_as_note_time", 0L)
                saveMode = 1
                saveAsNote()
            }

            override fun onTextStyleSelected() {
                Tracker.trackEvent("EverSCAN", "transcribe_page", "save_as_note_text", 0L)
                saveMode = 2
                saveAsNote()
            }
        }


        val customView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.translate_ever_pin_pro_note_style_select_dialog, null)

        val themeDialog = Dialog(context)
        with(themeDialog) {
            // The window is made full-screen, with a half-transparent background and no dimming,
            // so the custom layout draws its own overlay.
            window!!.setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(customView)
            window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }

        // The listener runs before dismiss, so saveMode is already set and the save has started
        // when the dialog closes.
        customView.findViewById<View>(R.id.timeStyle).setOnClickListener {
            clickListener.onTimeStyleSelected()
            themeDialog.dismiss()
        }

        customView.findViewById<View>(R.id.textStyle).setOnClickListener {
            clickListener.onTextStyleSelected()
            themeDialog.dismiss()
        }

        // Cancel only closes the dialog; saveMode keeps its previous value.
        customView.findViewById<View>(R.id.cancelStyle).setOnClickListener {
            themeDialog.dismiss()
        }

        themeDialog.show()
    }

    /**
     * The value is read from the "key_type" argument in onCreate.
     */
    enum class Type {
        PREVIEW,
        REAL,
        OFFLINE
    }
}
