/*
 * Shows audio recordings in a RecyclerView, grouped under date header rows. setItems takes a mixed
 * list: each Material becomes an audio row (ChildHolder), and every other element is cast to
 * String and shown as a date row (GroupHolder). ChildHolder attaches its card, delete, transcribe
 * and download listeners and reads the material field at click time, so a holder must be bound
 * before any of them fire. Row icons come from hasLocalFile, syncState, translateState and source.
 * Taps open a translate screen for the source, show a size or paywall prompt, or hand the work to
 * AudioModel (download, remove, reload, translate). Download progress arrives as an Int payload
 * for a partial rebind.
 */
package com.obnevio.everscan.audiolist

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.everheadset.bean.CheckItem
import com.obnevio.everheadset.ui.SoldeLioOfflineTranslateActivity
import com.obnevio.everheadset.ui.dialog.CheckDialog
import com.obnevio.everheadset.ui.dialog.DistinguishInfo
import com.obnevio.everheadset.ui.dialog.DistinguishSpeakerDialog
import com.obnevio.ralverix.RalveRixSubscriber as MaterialUpdateSource
import com.obnevio.calrazo.ui.pro.CalraZoProOfflineTranslateActivity
import com.obnevio.everscan.ui.swipe.SwipeRevealLayout
import com.obnevio.everscan.ui.translate.OfflineTranslateActivity
import com.obnevio.library.MaterialLibraryManager
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.RecordType
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.view.SectorProgressBar
import analytics.AnalyticsDimension
import com.obnevio.library.types.SyncState
import marker.pen.ContentType
import marker.pen.RalveRixType
import logging3.Timber as Logger
import views.ViewProvider
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoLogger

/**
 * The adapter holds no download or translate logic itself; it passes account, audioModel and
 * fragmentManager to every audio row holder it creates.
 */
class AudioListAdapter(
    private val account: Account2,
    private val audioModel: AudioModel,
    private val fragmentManager: FragmentManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AnkoLogger {

    /**
     * Mixed list of Material values (audio rows) and values bound as date strings; list order is
     * display order.
     */
    private val items = arrayListOf<Any>()

    /**
     * Replaces the whole list and rebinds every visible row without computing a diff; the full
     * bind closes any open swipe row.
     */
    fun setItems(newItems: List<Any>) {
        items.clear()
        items.addAll(newItems)

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The view type is the enum ordinal, not its value field: a Material gives AUDIO (1) and
     * anything else gives DATE (0). onCreateViewHolder and onBindViewHolder compare against the
     * same ordinals.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is Material) {
            ItemType.AUDIO.ordinal
        } else {
            ItemType.DATE.ordinal
        }
    }

    /**
     * Partial rebind for download progress. An empty payload list falls back to a full bind;
     * otherwise only the first payload is read, and it is cast to Int.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            // there is no payload, do full bind
            onBindViewHolder(holder, position)
        } else {
            val payload = payloads[0] as Int
            if (holder is ChildHolder) {
                val processView = holder.itemView.findViewById<SectorProgressBar>(R.id.material_item_progressbar)
                processView.setProgress(payload)
                // Example: payload 1 swaps the download icon for the sector bar; payload 40 only
                // moves the bar, because the swap has already happened. Date rows ignore payloads.
                if (payload <= 1) {
                    holder.itemView.findViewById<ImageView>(R.id.material_item_download).visibility = View.GONE
                    holder.itemView.findViewById<SectorProgressBar>(R.id.material_item_progressbar).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * Rows are inflated with a null parent, so the XML root's layout params are not applied;
     * ChildHolder sets its own MATCH_PARENT width in init.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return if (i == ItemType.DATE.ordinal) {
            GroupHolder(
                View.inflate(parent.context, R.layout.layout_item_date_audio_list, null),
            )
        } else if (i == ItemType.AUDIO.ordinal) {
            ChildHolder(
                account,
                audioModel,
                View.inflate(parent.context, R.layout.layout_item_content_audio_list, null) as ViewGroup,
                fragmentManager
            )
        } else {
            // Only the two ordinals from getItemViewType reach here; any other view type throws.
            throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Full bind: the same ordinal test picks the holder, and the casts rely on onCreateViewHolder
     * having built the matching holder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type: Int = getItemViewType(position)
        if (type == ItemType.DATE.ordinal) {
            (holder as GroupHolder).bindDate(items[position] as String)
        } else if (type == ItemType.AUDIO.ordinal) {
            (holder as ChildHolder).bindData(items[position] as Material)
        }
    }

    /**
     * Only the ordinal of these constants is used as the RecyclerView view type.
     */
    enum class ItemType(val value: Int) {
        DATE(1),
        AUDIO(2)
    }

    /**
     * One audio row. Its listeners are set once in init and read the material field when clicked,
     * so a recycled holder acts on whichever Material was bound last.
     */
    class ChildHolder(
        private val account: Account2,
        val audioModel: AudioModel,
        private val container: ViewGroup,
        private val fragmentManager: FragmentManager
    ) : RecyclerView.ViewHolder(container), ViewProvider {

        override val view: View get() = container

        /**
         * Set by bindData; a listener that fires before the first bind throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var material: Material

        /**
         * 300 MiB, which is 314,572,800 bytes. A WAV file whose transferType is not 2 and whose
         * size is above this gets a confirmation before download.
         */
        private val sizeLimit: Int = 300 * 1024 * 1024

        init {
            // Deleting always asks first. CalraZoPro uses its own message, and the tracking
            // category follows the source. Sources with no branch below delete without an event.
            val remove: (View) -> Unit = { view: View ->
                if (Logger.isLoggable(5, null)) {
                    // Each isLoggable check keeps the message from being built when that level is
                    // off.
                    Logger.log(5, null, null, "[SCAN_PEN] - " + view.toString())
                }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - " + "audio delete - ${material.name} -${material.source} ")
                }
                if (material.source == RalveRixType.CalraZoPro.type) {
                    // CalraZoPro materials: confirm tracks under the EverSCAN category, then
                    // removes the material through audioModel.
                    ENAlertDialogBuilder(view.context).run {
                        setMessage(R.string.library_delete_ever_pin_pro)
                        setPositiveButton(R.string.confirm) { dialog, _ ->
                            dialog.dismiss()
                            Tracker.trackEvent("EverSCAN", "audio_list_pro", "delete", 0L)
                            // Removal happens only on confirm; cancel and the back press just
                            // dismiss the dialog.
                            audioModel.removeSource(material)
                        }
                        setNegativeButton(R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                        setOnCancelListener {
                            it.dismiss()
                        }
                        val alertDialog = create()
                        alertDialog.show()
                    }
                } else {
                    ENAlertDialogBuilder(view.context).run {
                        setMessage(R.string.audio_list_delete_title)
                        setPositiveButton(R.string.confirm) { dialog, _ ->
                            dialog.dismiss()
                            // Source ids 1 and 2 are compared as literals, while SoldeLio is read
                            // from its enum type.
                            if (material.source == 1)
                                Tracker.trackEvent("EverSCAN", "audio_list_pro", "delete", 0L)
                            else if (material.source == 2)
                                Tracker.trackEvent("calrazo", "details_page", "delete", 0L)
                            else if (material.source == RalveRixType.SoldeLio.type)
                                Tracker.trackEvent("soldelio", "details_page", "delete", 0L)
                            audioModel.removeSource(material)
                        }
                        setNegativeButton(R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                        setOnCancelListener {
                            it.dismiss()
                        }
                        val alertDialog = create()
                        alertDialog.show()
                    }
                }
            }

            // Every source except SoldeLio gets the speaker dialog, pre-filled from the choice
            // saved for this material. SoldeLio gets a language picker instead.
            val translate: (View) -> Unit = { view: View ->
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, null, "Action click !!!")
                }
                val context = view.context
                if (material.source == 1)
                    Tracker.trackEvent("EverSCAN", "audio_list_pro", "transcribe", 0L)
                else if (material.source == 2)
                    Tracker.trackEvent("calrazo", "details_page", "transcribe", 0L)
                else if (material.source == RalveRixType.SoldeLio.type)
                    Tracker.trackEvent("soldelio", "details_page", "transcribe", 0L)
                if (material.source == RalveRixType.SoldeLio.type) {
                    // All five choices start unchecked. The picked CheckItem's language and label
                    // fields feed the translate job and the tracking event.
                    val list: ArrayList<CheckItem> = arrayListOf(
                        CheckItem(context.getString(R.string.language_zh_text), false, "cn", "chinese"),
                        CheckItem(context.getString(R.string.language_en_text), false, "en", "english"),
                        CheckItem(
                            context.getString(R.string.language_ce_text),
                            false,
                            "ce",
                            "mix_chinese_english"
                        ),
                        CheckItem(
                            context.getString(R.string.language_yy_text),
                            false,
                            "cantonese-mix",
                            "cantonese"
                        ),
                        CheckItem(
                            context.getString(R.string.language_sc_text),
                            false,
                            "sichuantone-mix",
                            "sichuan"
                        )
                    )
                    CheckDialog.showDialog(fragmentManager, context.getString(R.string.language_text), list,
                        object : CheckDialog.SelectionListener {
                            override fun onItemSelected(info: CheckItem) {
                                // The transcribe icon is swapped for the spinner frame right away,
                                // so the row shows progress before any rebind.
                                itemView.findViewById<AppCompatImageView>(R.id.material_item_translate)
                                    .setVisibility(View.GONE)
                                itemView.findViewById<FrameLayout>(R.id.material_item_translate_progress_frame)
                                    .setVisibility(View.VISIBLE)
                                // Launched in the view model's scope, so the job keeps going after
                                // this holder is recycled and stops only when the view model is
                                // cleared.
                                audioModel.viewModelScope.launch { TranslateAudioCoroutine.translate(material, info.language, audioModel) }
                                // The label, not the language code, is what gets tracked as the
                                // language dimension.
                                trackLanguageSelected(material.source, info.label)
                            }
                        })
                } else {
                    val distinguishInfo = SoldeLioUtils.getDistinguishInfo(context, material.materialId.orEmpty())
                    DistinguishSpeakerDialog.showDialog(
                        fragmentManager,
                        distinguishInfo,
                        object : DistinguishSpeakerDialog.ResultListener {
                            override fun onResult(info: DistinguishInfo) {
                                // The choice is saved as JSON under the material id before the job
                                // starts, so the next dialog for this material opens with it.
                                SoldeLioUtils.setDistinguishConfig(material.materialId.orEmpty(), Gson().toJson(info))
                                // The speaker count is 0 when speaker separation is off, and
                                // otherwise the count picked in the dialog. Example: separation on
                                // with 3 speakers passes 3.
                                runDistinguish(
                                    info.language,
                                    info.label,
                                    if (info.isDistinguishSpeaker) info.speakerCount else 0
                                )
                            }

                            // Cancelling leaves the saved choice and the row as they were.
                            override fun onCancel() {

                            }
                        })
                }
            }

            // Needed because the row was inflated without a parent; this makes the card span the
            // full list width.
            container.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Card tap: without a local file it downloads, after the size check. With a local file
            // it opens the screen for the material's source, passing transferType == 2 as each
            // screen's preview flag.
            container.findViewById<CardView>(R.id.card).setOnClickListener { view: View ->
                if (!material.hasLocalFile) {
                    // The same three-part test as the download icon and onDownloadClick. Example:
                    // a 400 MiB WAV with transferType 1 shows the dialog, while the same file with
                    // transferType 2 goes straight to handleSyncState.
                    if (material.transferType != 2 && material.mime == "audio/wav" && material.resourceSize > sizeLimit) {
                        val context = container.context
                        showSizeLimitDialog(context, material)
                    } else {
                        handleSyncState()
                    }
                } else {
                    if (material.source == RalveRixType.SoldeLio.type) {
                        SoldeLioOfflineTranslateActivity.launch(
                            view.context,
                            material,
                            material.transferType == 2,
                            false
                        )
                    } else if (material.source == RalveRixType.CalraZoPro.type) {
                        // CalraZoPro splits on record type: simultaneous recordings go to their
                        // own screen through an explicit Intent, and the rest use the shared
                        // screen.
                        if (material.recordType == RecordType.RECORD_SIMULTANEOUS.type) {
                            // open the simultaneous translation screen
                            val context = view.context
                            val preview = material.transferType == 2
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(
                                    3, null, null,
                                    "[SCAN_PEN] - " + "CalraZoProOfflineTranslateActivity ....launch $material"
                                )
                            }
                            // The extras are keyed by plain strings, so
                            // CalraZoProOfflineTranslateActivity has to read the same keys.
                            val intent = Intent(context, CalraZoProOfflineTranslateActivity::class.java)
                            // Material is put as an Intent extra, so it has to be a Parcelable or
                            // Serializable type for this putExtra overload.
                            intent.putExtra("KEY_DATA", material)
                            intent.putExtra("KEY_PREVIEW", preview)
                            context.startActivity(intent)
                        } else {
                            OfflineTranslateActivity.launch(
                                view.context,
                                material,
                                material.transferType == 2,
                                null
                            )
                        }
                    } else {
                        OfflineTranslateActivity.launch(
                            view.context,
                            material,
                            material.transferType == 2,
                            null
                        )
                    }
                }
            }

            // The delete button sits in the swipe-reveal area and uses the remove lambda built
            // above.
            itemView.findViewById<FloatingActionButton>(R.id.delete).setOnClickListener(remove)

            itemView.findViewById<AppCompatImageView>(R.id.material_item_translate).setOnClickListener(translate)
            // An endless one-second linear spin of the progress icon, started once per holder. It
            // runs whether or not the frame is visible; visibility alone decides whether the spin
            // is seen.
            val aiTag: ObjectAnimator? = ObjectAnimator.ofFloat(
                itemView.findViewById<AppCompatImageView>(R.id.material_item_translate_progress),
                View.ROTATION,
                0f,
                360f
            )
            aiTag?.duration = 1000L
            aiTag?.interpolator = LinearInterpolator()
            aiTag?.repeatCount = ObjectAnimator.INFINITE
            aiTag?.start()
        }

        /**
         * Speaker-aware transcription, launched in the view model scope; the coroutine receives
         * the holder itself rather than only the material.
         */
        private fun runDistinguish(language: String, label: String, speakerCount: Int) {
            audioModel.viewModelScope.launch {
                TranslateWithSpeakerCoroutine.translateWithSpeaker(this@ChildHolder, language, speakerCount, label)
            }
        }

        /**
         * The dialog cannot be cancelled, so one of its buttons must be pressed. Showing it and
         * each button press are tracked, and only the positive button goes on to handleSyncState.
         */
        private fun showSizeLimitDialog(context: Context, material: Material) {
            Tracker.trackEvent("EverSCAN", "audio_list_pro", "large", "show")
            AlertDialog.Builder(context)
                .setTitle(context.resources.getString(R.string.offline_transfer_limit_dialog_title))
                .setMessage(context.resources.getString(R.string.offline_transfer_limit_dialog_desc))
                .setCancelable(false)
                .setNegativeButton(context.resources.getString(R.string.offline_transfer_limit_dialog_confirm)) { dialog, _ ->
                    dialog.dismiss()
                    Tracker.trackEvent("EverSCAN", "audio_list_pro", "large", "cancel")
                }
                .setPositiveButton(context.resources.getString(R.string.offline_transfer_limit_dialog_cancel)) { dialog, _ ->
                    dialog.dismiss()
                    handleSyncState()
                }
                .create()
                .show()
        }

        /**
         * RalveRixPro maps to EverSCAN and CalraZo types map to calrazo. Any other source gives an
         * empty category, and no event is sent.
         */
        fun trackLanguageSelected(source: Int, language: String) {
            val category = when (source) {
                RalveRixType.RalveRixPro.ordinal -> {
                    "EverSCAN"
                }
                else -> if (TranslateManager.isCalraZoType(source)) {
                    "calrazo"
                } else {
                    ""
                }
            }
            if (!TextUtils.isEmpty(category)) {
                Tracker.trackEvent(
                    category,
                    "transcribe_page",
                    "select_language",
                    null,
                    mapOf("language" to language)
                )
            }
        }

        /**
         * Every view this method sets is reset first, because holders are recycled and the
         * previous material's state would otherwise stay on screen.
         */
        fun bindData(material: Material) {
            this.material = material

            // close(false) shuts the swipe row without animation, so a rebound row never appears
            // half open.
            itemView.findViewById<SwipeRevealLayout>(R.id.swipe_layout).close(false)
            itemView.findViewById<AppCompatTextView>(R.id.label).text = material.name
            // resetting the desc
            itemView.findViewById<TextView>(R.id.desc).visibility = View.GONE
            // desc starts empty and hidden; the branches below show it only when a summary parses.
            itemView.findViewById<TextView>(R.id.desc).text = ""
            itemView.findViewById<ImageView>(R.id.iv_ever_pin_type_bg).visibility = View.GONE
            if (material.source == RalveRixType.CalraZoPro.ordinal && material.recordType == RecordType.RECORD_SIMULTANEOUS.type) {
                // simultaneous recording: build the desc from the extend data
                material.extendData?.let {
                    // Summary: parse the JSON into TranslateContent, take each segment's content
                    // and join them up to about 50 characters. Any failure is swallowed and desc
                    // stays hidden: bad JSON, a null content list, or an empty list, which makes
                    // reduce throw.
                    Result.runCatching {
                        val translateContent =
                            Gson().fromJson<TranslateContent>(
                                it,
                                object : TypeToken<TranslateContent>() {}.type
                            )
                        val data = translateContent.content!!.map { text -> text.content }
                        // reduce appends the next segment only while the text so far is under 50
                        // characters. Example: three 30-character segments give 60 characters; the
                        // second is appended at length 30, and the third is skipped at 60.
                        data.reduce { acc, s -> if (acc.length < 50) "$acc$s" else acc }
                    }.onSuccess { str ->
                        itemView.findViewById<TextView>(R.id.desc).text = str
                        itemView.findViewById<TextView>(R.id.desc).visibility = View.VISIBLE
                    }
                }
            } else {
                // show the translate content as desc
                material.content?.let {
                    // The same parsing as the simultaneous branch, but it reads content instead of
                    // extendData.
                    Result.runCatching {
                        val translateContent =
                            Gson().fromJson<TranslateContent>(
                                it,
                                object : TypeToken<TranslateContent>() {}.type
                            )
                        val data = translateContent.content!!.map { text -> text.content }
                        data.reduce { acc, s ->
                            if (acc.length < 50) "$acc$s" else acc
                        }
                    }.onSuccess { str ->
                        itemView.findViewById<TextView>(R.id.desc).text = str
                        itemView.findViewById<TextView>(R.id.desc).visibility = View.VISIBLE
                    }
                }
            }
            // CalraZo rows always show the type background. Non-blank desc text picks the filled
            // art and shows desc; blank text picks the empty art and hides desc.
            if (material.source == RalveRixType.CalraZoPro.ordinal) {
                itemView.findViewById<ImageView>(R.id.iv_ever_pin_type_bg).visibility = View.VISIBLE
                if (itemView.findViewById<TextView>(R.id.desc).text != null && itemView.findViewById<TextView>(R.id.desc).text.trim().isNotEmpty()) {
                    itemView.findViewById<ImageView>(R.id.iv_ever_pin_type_bg)
                        .setBackgroundResource(R.drawable.ic_ever_pin_pro_bg)
                    itemView.findViewById<TextView>(R.id.desc).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_ever_pin_type_bg)
                        .setBackgroundResource(R.drawable.ic_ever_pin_pro_empty_bg)
                    itemView.findViewById<TextView>(R.id.desc).visibility = View.GONE
                }
            } else if (TranslateManager.isCalraZoFamily((material))) {
                // The same logic with the basic art; CalraZoPro is tested first, so it never gets
                // these drawables.
                itemView.findViewById<ImageView>(R.id.iv_ever_pin_type_bg).visibility = View.VISIBLE
                if (itemView.findViewById<TextView>(R.id.desc).text != null && itemView.findViewById<TextView>(R.id.desc).text.trim()
                        .isNotEmpty()
                ) {
                    itemView.findViewById<ImageView>(R.id.iv_ever_pin_type_bg)
                        .setBackgroundResource(R.drawable.ic_ever_pin_basic_bg)
                    itemView.findViewById<TextView>(R.id.desc).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_ever_pin_type_bg)
                        .setBackgroundResource(R.drawable.ic_ever_pin_basic_empty_bg)
                    itemView.findViewById<TextView>(R.id.desc).visibility = View.GONE
                }
            } else {
                // Items outside the CalraZo family always show the desc view, even when it is
                // empty.
                itemView.findViewById<TextView>(R.id.desc).visibility = View.VISIBLE
            }

            // The progress bar, the download or sync-fail icon, the transcribe icon and its
            // spinner frame are shown or hidden by the branches below.
            val processView = itemView.findViewById<SectorProgressBar>(R.id.material_item_progressbar)
            val downloadView = itemView.findViewById<ImageView>(R.id.material_item_download)
            val translateView = itemView.findViewById<AppCompatImageView>(R.id.material_item_translate)
            val translateProgress = itemView.findViewById<FrameLayout>(R.id.material_item_translate_progress_frame)

            // The spinner is hidden first and shown again only for a material that is still
            // translating.
            translateProgress.visibility = View.GONE

            // Init showing for different states
            if (!material.hasLocalFile) { // not downloaded
                // progressMap holds the download percent for each material id and is updated
                // outside this class.
                val progressMap = audioModel.progressMap
                translateView.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.material_item_upload_icon).visibility = View.GONE
                // No local file but synced: the row offers a download or shows download progress.
                if (material.syncState == SyncState.SUCCESS.id) {
                    if (progressMap.containsKey(material.materialId)) { // under downloading state
                        // Example: 0 or a missing entry gives the plain download icon, and 35
                        // shows the bar at 35. The ?: 100 default is not reached once the range
                        // test has passed.
                        if (progressMap[material.materialId] in 1..100) { // process status
                            downloadView.visibility = View.GONE
                            processView.setProgress(progressMap[material.materialId] ?: 100)
                            processView.visibility = View.VISIBLE
                        } else { // not downloading, but has a progressMaps
                            processView.visibility = View.GONE
                            downloadView.setImageResource(R.drawable.vd_audio_list_item_download)
                            downloadView.visibility = View.VISIBLE
                        }
                    } else { // not downloading, no progressMaps
                        processView.visibility = View.GONE
                        downloadView.setImageResource(R.drawable.vd_audio_list_item_download)
                        downloadView.visibility = View.VISIBLE
                    }
                } else if (material.syncState == SyncState.FAILED_NET.id) {
                    // Network failure without a local file: the download slot shows the sync-fail
                    // icon, and tapping it goes through handleSyncState.
                    translateView.visibility = View.GONE
                    processView.visibility = View.GONE
                    downloadView.setImageResource(R.drawable.vd_library_list_item_sync_fail)
                    downloadView.visibility = View.VISIBLE
                }
            } else { // we have the local file
                // With a local file there is nothing to download, so the bar and icon start
                // hidden; the failure branch below shows the icon again.
                processView.visibility = View.GONE
                downloadView.visibility = View.GONE

                // to check if need sync
                if (material.syncState == SyncState.UN_SYNC.id) {
                    // we show we have the local file, but not sync yet
                    itemView.findViewById<ImageView>(R.id.material_item_upload_icon).visibility = View.VISIBLE
                    // Local files that are not yet synced show the upload icon and get no
                    // transcribe icon.
                    translateView.visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(R.id.material_item_upload_icon).visibility = View.GONE
                }
                // The transcribe icon shows only for a synced file that is not translating, has
                // translateState 0 and has a transferType other than 2.
                if (material.syncState == SyncState.SUCCESS.id) {
                    // we show it's uploaded to cloud
                    itemView.findViewById<SectorProgressBar>(R.id.material_item_progressbar).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.material_item_download)
                        .setImageResource(R.drawable.vd_audio_list_item_download)
                    itemView.findViewById<ImageView>(R.id.material_item_download).visibility = View.GONE
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(
                            4, null, null,
                            "[SCAN_PEN] - " + "Translate: ${material.name}  - ${material.translateState}"
                        )
                    }
                    // A running translation shows the spinning frame in place of the transcribe
                    // icon.
                    if (TranslateManager.isTranslating(material)) {
                        translateView.visibility = View.GONE
                        translateProgress.visibility = View.VISIBLE
                    } else {
                        // Any translateState other than 0 hides both the icon and the spinner.
                        if (material.translateState == 0) {
                            if (material.transferType == 2) {
                                translateView.visibility = View.GONE
                            } else {
                                translateView.visibility = View.VISIBLE
                            }
                            translateProgress.visibility = View.GONE
                        } else {
                            translateView.visibility = View.GONE
                            translateProgress.visibility = View.GONE
                        }
                    }
                    // Music recordings and simultaneous recordings never get transcribe controls,
                    // whatever the branches above chose.
                    if (material.modeType == ContentType.MUSIC.type || material.recordType == RecordType.RECORD_SIMULTANEOUS.type) {
                        translateView.visibility = View.GONE
                        translateProgress.visibility = View.GONE
                    }
                } else if (material.syncState == SyncState.FAILED_QUOTA.id || material.syncState == SyncState.FAILED_NET.id || material.syncState == SyncState.FAILED_SINGLE_LIMIT.id) {
                    // Each of the three failure states shows the fail icon; a tap goes to
                    // handleSyncState, which branches on the exact state.
                    itemView.findViewById<SectorProgressBar>(R.id.material_item_progressbar).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.material_item_download)
                        .setImageResource(R.drawable.vd_library_list_item_sync_fail)
                    itemView.findViewById<ImageView>(R.id.material_item_download).visibility = View.VISIBLE
                    translateView.visibility = View.GONE
                }
            }

            // we could pull down the content
            downloadView.setOnClickListener {
                // This listener is set again on every bind and, like the card listener, reads
                // material when clicked.
                if (material.transferType != 2 && material.mime == "audio/wav" && material.resourceSize > sizeLimit) {
                    val context = container.context
                    showSizeLimitDialog(context, material)
                } else {
                    handleSyncState()
                }
            }
            // SoldeLio rows get a badge. A name containing Callrecording (case-sensitive) picks
            // the call icon; any other name, or a null name, picks the audio icon.
            if (material.source == RalveRixType.SoldeLio.type) {
                itemView.findViewById<ImageView>(R.id.soldelio_icon).visibility = View.VISIBLE
                if (material.name?.contains("Callrecording") == true) {
                    itemView.findViewById<ImageView>(R.id.soldelio_icon).setImageResource(R.drawable.icon_soldelio_call)
                } else {
                    itemView.findViewById<ImageView>(R.id.soldelio_icon).setImageResource(R.drawable.icon_soldelio_audio)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.soldelio_icon).visibility = View.GONE
            }
        }

        /**
         * Acts on a tap according to syncState. Size-limit and quota failures track a paywall view
         * for some tiers and post the state on SyncStateRelay. A network failure retries the
         * upload or download, and any other state requests a download. The retry path changes
         * material.syncState before passing the material to MaterialUpdateSource.
         */
        fun handleSyncState() {
            // add callback when sync failed due to quota or net is not reachable
            if (material.syncState == SyncState.FAILED_SINGLE_LIMIT.id) {
                // The tier comes from the account manager's current account, while the tracked
                // user id comes from the adapter's account.
                val accountInfo = AccountUtils.accountManager().account.getAccountInfo()
                if (!accountInfo.isPro) {
                    // hint out quota
                    val params = HashMap<AnalyticsDimension, String>()
                    params[AnalyticsDimension.USER_ID] = account.getAccountInfo().accountId.toString()
                    if (accountInfo.isPro) {
                        Tracker.trackEvent("Library", "paywall", "pro_filesize_show", params, null)
                    } else if (accountInfo.isPremium) {
                        Tracker.trackEvent("Library", "paywall", "pre_filesize_show", params, null)
                    } else if (accountInfo.isPlus) {
                        Tracker.trackEvent("Library", "paywall", "plus_filesize_show", params, null)
                    } else {
                        Tracker.trackEvent("Library", "paywall", "basic_filesize_show", params, null)
                    }
                }
                // Posted for every tier, including accounts that skipped the tracking.
                SyncStateRelay.relay.accept(SyncState.FAILED_SINGLE_LIMIT)
            } else if (material.syncState == SyncState.FAILED_QUOTA.id) {
                val accountInfo = AccountUtils.accountManager().account.getAccountInfo()
                // Premium-or-better accounts skip the tracking but still post FAILED_QUOTA.
                if (!accountInfo.isPremiumOrBetter) {
                    // hint out quota
                    val params = HashMap<AnalyticsDimension, String>()
                    params[AnalyticsDimension.USER_ID] = account.getAccountInfo().accountId.toString()
                    if (accountInfo.isPlus) {
                        Tracker.trackEvent("Library", "paywall", "plus_quota_show", params, null)
                    } else {
                        Tracker.trackEvent("Library", "paywall", "basic_quota_show", params, null)
                    }
                }
                SyncStateRelay.relay.accept(SyncState.FAILED_QUOTA)
            } else if (material.syncState == SyncState.FAILED_NET.id) {
                // Offline: only a toast is shown. syncState stays FAILED_NET, so the fail icon
                // remains and a later tap runs this branch again.
                if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                    ToastUtils.show(Evernote.getAppContext().getString(R.string.generic_communications_error), 1)
                } else {
                    // sync -> check if the local file is okay, we upload again; if there is no local file we download again
                    if (material.hasLocalFile) {
                        // With a local file, syncState becomes UN_SYNC and the material goes
                        // through MaterialUpdateSource on an io thread. Only the last observeOn
                        // counts, so the subscriber runs on the main thread; it reloads the list
                        // and starts a full upload.
                        material.syncState = SyncState.UN_SYNC.id
                        Observable.create(MaterialUpdateSource(material, 1)).subscribeOn(
                            Schedulers.io()
                        ).observeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                                audioModel.reload()
                                MaterialLibraryManager.getInstance().uploadFullData(
                                    material, false, false, object : com.obnevio.library.ResultCallback {
                                // Upload errors are ignored here; only UploadResult.SUCCESS
                                // triggers the delayed reload.
                                override fun onError(result: com.obnevio.library.types.UploadResult, e: Throwable?) {}; override fun onSuccess(result: com.obnevio.library.types.UploadResult) {
                                    if (result == com.obnevio.library.types.UploadResult.SUCCESS) {
                                        audioModel.viewModelScope.launch {
                                            // The second reload waits 1 s in the view model scope,
                                            // so it still runs if this holder is recycled.
                                            delay(1000)
                                            audioModel.reload()
                                        }
                                    }
                                } })
                            }
                    } else {
                        // Without a local file, syncState becomes SUCCESS, and the download starts
                        // once MaterialUpdateSource has emitted.
                        material.syncState = SyncState.SUCCESS.id
                        Observable.create(MaterialUpdateSource(material, 1)).subscribeOn(
                            Schedulers.io()
                        ).observeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                                // position is read when the subscriber runs, not at tap time.
                                audioModel.downloadMaterial(material, position)
                            }
                    }
                }
            } else { // if not failed situation, then we download the file
                // Covers SUCCESS, UN_SYNC and any other state: a download is requested for this
                // holder's position.
                audioModel.downloadMaterial(material, position)
            }
        }

        /**
         * Static entry points that take a holder and repeat what its own listeners do.
         */
        companion object {
            const val DEFAULT_FLAG = 0

            /** Read by the audio list's dialog listeners (AudioListDismissListener, ...); it carries no state. */
            @JvmField
            val staticInt = 0

            /**
             * The delete dialog's confirm button for the holder's material: the same tracking by
             * source as the delete button's own dialogs, then the source is removed.
             */
            @JvmStatic
            fun onDeleteSourceConfirmed(holder: ChildHolder, dialog: android.content.DialogInterface, which: Int) {
                dialog.dismiss()
                val material = holder.material
                // Unlike the delete button's dialogs, CalraZoPro and source 1 share one EverSCAN
                // branch here.
                if (material.source == RalveRixType.CalraZoPro.type || material.source == 1)
                    Tracker.trackEvent("EverSCAN", "audio_list_pro", "delete", 0L)
                else if (material.source == 2)
                    Tracker.trackEvent("calrazo", "details_page", "delete", 0L)
                else if (material.source == RalveRixType.SoldeLio.type)
                    Tracker.trackEvent("soldelio", "details_page", "delete", 0L)
                holder.audioModel.removeSource(material)
            }

            /** A click on the item: the same as a tap on its card (opens or downloads the recording). */
            @JvmStatic
            fun onItemClick(holder: ChildHolder, view: View) {
                // performClick runs the card listener set in init, so the same local-file and size
                // checks apply.
                holder.itemView.findViewById<CardView>(R.id.card).performClick()
            }

            /**
             * A click on the download icon of the holder showing material: the same size check as
             * the icon's own click, then the download (handleSyncState).
             */
            @JvmStatic
            fun onDownloadClick(material: Material, holder: ChildHolder, view: View?) {
                // The nested companion reads the holder's private sizeLimit and container
                // directly.
                if (material.transferType != 2 && material.mime == "audio/wav" && material.resourceSize > holder.sizeLimit) {
                    holder.showSizeLimitDialog(holder.container.context, material)
                } else {
                    holder.handleSyncState()
                }
            }
        }
    }

    /**
     * Date header row: the bound value is shown as given, with no formatting.
     */
    class GroupHolder(private val containerView: View) : ViewProvider, RecyclerView.ViewHolder(containerView) {

        override val view get() = containerView

        fun bindDate(value: String) {
            // Each bind overwrites the text, so a recycled header needs no reset.
            containerView.findViewById<AppCompatTextView>(R.id.date).text = value
        }
    }
}
