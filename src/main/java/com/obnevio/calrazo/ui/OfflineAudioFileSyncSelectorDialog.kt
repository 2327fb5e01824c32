/*
 * Dialog that lists audio files with checkboxes and reports the checked ones. Selection is kept in
 * the checked field of the AudioFileInfo objects passed to the constructor, so the adapter, the
 * select-all box and confirm all read and write that one list. Every change recomputes the total
 * byte size of the checked files and shows an estimated sync time in minutes. Confirm passes the
 * checked files to the callback given to show() and dismisses; cancel only dismisses.
 */
package com.obnevio.calrazo.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.helper.CommonUtils
import com.obnevio.R
import com.obnevio.calrazo.bean.AudioFileInfo
import com.obnevio.calrazo.util.toDisplayFileName
import logging3.Timber as AppLogger

class OfflineAudioFileSyncSelectorDialog(private val audioFiles: List<AudioFileInfo>?) : DialogFragment() {
    private lateinit var offlineAudioSelectAll: CheckBox

    private lateinit var offlineAudioFileList: RecyclerView

    private lateinit var fileAdapter: AudioFileAdapter
    private var selectionCallback: AudioFilesCallback? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // DialogFragment creates its dialog before onCreateView when shown as a dialog, so dialog
        // and window are expected to be present here.
        val dialog = dialog!!
        val window = dialog.window!!

        // Inflating against the window's content view, without attaching, lets the layout's root
        // parameters be resolved.
        val root = window.findViewById<View>(android.R.id.content) as ViewGroup
        val contentView = inflater.inflate(R.layout.offline_audio_file_sync_selector_dialog, root, false)
        val displayWidth = resources.displayMetrics.widthPixels
        val displayHeight = resources.displayMetrics.heightPixels
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(ColorDrawable(0))
        // Width is the display width minus dpToPx of 20, since 40 / 2f is 20. Height is 480/800 of
        // the display height; for example, 2400 px gives 1440 px.
        window.setLayout(
                displayWidth - CommonUtils.dpToPx(
                        requireActivity().applicationContext,
                        40 / 2f
                ), displayHeight * 480 / 800
        )
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val aboutSyncTimeView = view.findViewById<TextView>(R.id.offline_audio_about_sync_time)
        offlineAudioSelectAll = view.findViewById(R.id.offline_audio_select_all)
        offlineAudioFileList = view.findViewById(R.id.offline_audio_file_list)

        offlineAudioFileList.layoutManager = LinearLayoutManager(context)
        fileAdapter = AudioFileAdapter()
        offlineAudioFileList.adapter = fileAdapter

        offlineAudioSelectAll.setOnCheckedChangeListener(this::onSelectAllChanged)
        view.findViewById<TextView>(R.id.offline_audio_file_sync_cancel).setOnClickListener(this::onCancelClicked)
        view.findViewById<TextView>(R.id.offline_audio_file_sync_ok).setOnClickListener(this::onConfirmClicked)

        // Starts at 0 minutes, whatever files are already checked; the text changes only when
        // updateTotalSize runs.
        aboutSyncTimeView.text = String.format(getString(R.string.calrazo_about_sync_time), 0)
    }

    private fun onSelectAllChanged(buttonView: CompoundButton, isChecked: Boolean) {
        fileAdapter.selectAll(isChecked)
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun onConfirmClicked(view: View) {
        dismissWithAudioFileSelected()
    }

    private fun dismissWithAudioFileSelected() {
        // filterTo copies the checked items into a new list. A null or empty list gives null,
        // which becomes emptyList, so the callback still runs, with no files.
        val selectedAudioFiles = if (audioFiles.isNullOrEmpty()) null else audioFiles.filterTo(ArrayList()) { it.checked }
        selectionCallback?.onAudioFilesLoaded(selectedAudioFiles ?: emptyList())
        dismiss()
    }

    /**
     * Set after super.show, which only queues the fragment transaction, so the callback is in
     * place before the view exists to be clicked.
     */
    fun show(fragmentManager: FragmentManager, tag: String?, callback: AudioFilesCallback) {
        super.show(fragmentManager, tag)
        selectionCallback = callback
    }

    inner class FileItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val selectCheckBox = itemView.findViewById<CheckBox>(R.id.offline_audio_select_cb)
        private val fileNameView = itemView.findViewById<TextView>(R.id.offline_audio_file_name)
        private val fileSizeView = itemView.findViewById<TextView>(R.id.offline_audio_file_size)

        fun getSelectCheckBox() = selectCheckBox
        fun getFileNameView() = fileNameView
        fun getFileSizeView() = fileSizeView
    }

    inner class AudioFileAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Reset to 0 and rebuilt on each updateTotalSize call, so it never adds up across calls.
         */
        private var totalFileLength = 0L

        /**
         * A null list shows no rows.
         */
        override fun getItemCount() = audioFiles?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                FileItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.calrazo_offline_audio_file_item, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates FileItemViewHolder.
            holder as FileItemViewHolder
            val item = audioFiles?.get(position)
            holder.getFileNameView().text =
                    item?.fileName?.run { toDisplayFileName(this, "opus") }
            // Example: 51200 bytes is under 102400 and shows "50K". 1572864 bytes becomes 1536 by
            // integer division, then 1.5, and shows "1.5M". 150000 bytes shows "0.1M".
            // String.format uses the default locale, so the decimal mark may be a comma.
            item?.fileLength?.run {
                // 小于100K
                if (this < 100 * 1024) {
                    holder.getFileSizeView().text = "${this / 1024}K"
                }
                // 大于等于100K
                else {
                    holder.getFileSizeView().text = "${String.format("%.1f", this / 1024 / 1024.0f)}M"
                }
            } ?: run {
                holder.getFileSizeView().text = "0K"
            }
            holder.getSelectCheckBox().isChecked = item?.checked ?: false
            // The listener is replaced on every bind and captures this bind's position. The
            // checkbox toggles itself on click, and notifyItemChanged then rebinds it from the
            // model.
            holder.getSelectCheckBox().setOnClickListener {
                onItemCheckClicked(
                        item,
                        position,
                        it
                )
            }
        }

        fun selectAll(selected: Boolean) {
            // forEach returns Unit, so the elvis returns only when the list is null; nothing is
            // refreshed then.
            audioFiles?.forEach { it.checked = selected } ?: return
            notifyDataSetChanged()
            updateTotalSize()
        }

        private fun onItemCheckClicked(item: AudioFileInfo?, position: Int, view: View) {
            // A null item is not flipped, but the row is still rebound and the total recomputed.
            item?.run { checked = !checked }
            notifyItemChanged(position)
            updateTotalSize()
        }

        internal fun updateTotalSize() {
            totalFileLength = 0L
            // Needs a non-null list and a non-null fileLength on every checked file; either being
            // null throws here.
            audioFiles!!.forEach { if (it.checked) totalFileLength += it.fileLength!! }

            // estimated transfer time in minutes for the checked files
            val transferTime = totalFileLength / 35840 / 60
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_PIN] - transferTime:$transferTime")
            }
            if (totalFileLength == 0L) {
                // view is null once the dialog's view is gone, and then the text update is
                // skipped.
                this@OfflineAudioFileSyncSelectorDialog.view
                        ?.findViewById<TextView>(R.id.offline_audio_about_sync_time)?.text =
                        String.format(getString(R.string.calrazo_about_sync_time), 0)
            } else {
                // Example: 10752000 bytes / 35840 = 300, and 300 / 60 gives 5 minutes. A total of
                // 1000000 bytes gives 27 and then 0, which Math.max raises to 1, so any selection
                // shows at least 1 minute.
                this@OfflineAudioFileSyncSelectorDialog.view
                        ?.findViewById<TextView>(R.id.offline_audio_about_sync_time)?.text =
                        String.format(
                                getString(R.string.calrazo_about_sync_time),
                                Math.max(1, transferTime.toInt())
                        )
            }
        }
    }
}
