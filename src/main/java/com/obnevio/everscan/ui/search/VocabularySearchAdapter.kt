/*
 * Drives a RecyclerView from a mixed list in which VocabularyPro entries become word rows and
 * other entries, expected to be Strings, become date header rows. An empty list still yields one
 * placeholder row showing emptyText. getItemViewType picks the row kind, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder calls the matching bind helper. Each word row
 * shows a one-line summary parsed from its JSON value, opens the card screen on tap and asks
 * before deleting on long press. Its speaker icon plays cached american audio or requests a
 * download.
 */
package com.obnevio.everscan.ui.search

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.audio.AudioTTSController
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.everscan.bean.VocabularyCardDetail
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.ui.card.VocabularyCardActivity
import logging3.Timber as Logger
import app.pronunciation.download.PronunciationDownloader
import java.io.File

/**
 * listener is only told which word the user confirmed for deletion; the adapter itself never
 * changes items.
 */
class VocabularySearchAdapter(val context: Context, internal val listener: DeleteListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row types are reported by ordinal, not value; the two agree only because the values 0, 1 and
     * 2 follow declaration order.
     */
    enum class ViewType2(val value: Int) {
        ITEM_LIST(0), ITEM_DATE(1), ITEM_EMPTY(2)
    }

    /**
     * Entries are either VocabularyPro rows or String date labels, checked per position at bind
     * time.
     */
    var items: List<Any> = arrayListOf()

    /**
     * Read only when items is empty, at the time the placeholder row is bound.
     */
    var emptyText: String? = ""

    interface DeleteListener {
        fun delete(pro: VocabularyPro)
    }

    /**
     * An empty list reports one row so the placeholder can show: 0 items gives 1, 3 items gives 3.
     */
    override fun getItemCount(): Int {
        if (items.isEmpty())
            return 1
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val data = items
        if (position == 0 && data.size == 0) {
            return ViewType2.ITEM_EMPTY.ordinal
        }

        // Anything that is not a VocabularyPro is treated as a date row, so a non-String entry
        // fails later in bindDateHolder.
        if (data[position] is VocabularyPro) {
            return ViewType2.ITEM_LIST.ordinal
        }
        return ViewType2.ITEM_DATE.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The view type is recomputed from the position; the casts in the bind helpers rely on it
        // matching the type the holder was created for.
        val viewType = getItemViewType(position)

        if (viewType == ViewType2.ITEM_LIST.ordinal) {
            bindListHolder(holder, position)

        } else if (viewType == ViewType2.ITEM_DATE.ordinal) {
            bindDateHolder(holder, position)
        } else if (viewType == ViewType2.ITEM_EMPTY.ordinal) {
            bindEmptyHolder(holder)
        }
    }

    /**
     * Any unrecognised type falls through to the empty layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (ViewType2.ITEM_LIST.ordinal == viewType) {
            return ListItemHolder(LayoutInflater.from(context).inflate(R.layout.item_vocabulary, parent, false))
        } else if (ViewType2.ITEM_DATE.ordinal == viewType) {
            return DateHolder(LayoutInflater.from(context).inflate(R.layout.item_vocabulary_time, parent, false))
        } else {
            return EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.vocabulary_search_item_empty, parent, false))
        }

    }

    private fun bindEmptyHolder(holder: RecyclerView.ViewHolder) {
        val emptyHolder = holder as EmptyViewHolder
        emptyHolder.textView.text = emptyText
    }

    private fun bindDateHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dateHolder = holder as VocabularySearchAdapter.DateHolder
        dateHolder.dateView.text = items[position] as String
    }

    private fun bindListHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val listItemHolder = holder as VocabularySearchAdapter.ListItemHolder
        val pro = items[position] as VocabularyPro
        listItemHolder.titleView.text = pro.key

        // desc stays null when language is neither 0 nor 1, when the parsed list has no first
        // entry, or when parsing throws.
        var desc: String? = null
        try {
            // When language matches 1, value is parsed as a JSON array of ChineseDictionary.
            // Only the first entry is shown, as "category  phonogram" with two spaces.
            if (pro.language == 1) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - " + "CHINESE bindListHolder value = " + pro.value)
                }
                val cards = Gson().fromJson<List<VocabularyCardDetail.ChineseDictionary>>(pro.value, object : TypeToken<List<VocabularyCardDetail.ChineseDictionary>>() {}.type)
                val card = cards.firstOrNull()
                if (card != null) {
                    desc = "${card.category}  ${card.phonogram}"
                }

            } else if (pro.language == 0) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - " + "ENGLISH bindListHolder value = " + pro.value)
                }
                // English values are one JSON object, and only the first def entry is shown, as
                // "pos  def".
                val defList = Gson().fromJson(pro.value, VocabularyCardDetail.EnglishDictionary::class.java).def
                if (defList != null) {
                    val def = defList.firstOrNull()
                    if (def != null) {
                        desc = "${def.pos}  ${def.def}"
                    }
                }
            }
        } catch (e: Exception) {
            // A bad value is only logged, so the row still binds with an empty description.
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - " + "exception bindListHolder value = ${pro.value} -${e.message}")
            }
        }
        // A null or empty desc clears descView.
        if (!StringUtils.isEmpty(desc)) {
            listItemHolder.descView.text = desc!!
        } else {
            listItemHolder.descView.text = ""
        }
        if (pro.american) {
            listItemHolder.ttsView.visibility = View.VISIBLE
        } else {
            // INVISIBLE, unlike GONE, keeps the icon's space in the row layout.
            listItemHolder.ttsView.visibility = View.INVISIBLE
        }
        listItemHolder.itemView.setOnClickListener {
            // The position captured at bind time is in the mixed list, and openCard converts it to
            // an index among words only.
            openCard(position)
        }

        listItemHolder.itemView.setOnLongClickListener {

            // showDeleteDialog returns true, which consumes the long press so no click follows it.
            return@setOnLongClickListener showDeleteDialog(pro)
        }
        listItemHolder.ttsView.setOnClickListener {
            playWord(pro)
        }
    }

    /**
     * The audio file path is the account root plus "/vocabulary/american.<word>.mp3", for example
     * ".../vocabulary/american.apple.mp3" for "apple". An existing file is played; otherwise a
     * download is requested with a TtsDownloadCallback.
     */
    internal fun playWord(pro: VocabularyPro) {
        // A null key throws here, and an empty key does nothing.
        val word = pro.key!!
        if (word.isNotEmpty()) {
            var path = ""
            try {
                path = try {
                    val americanPath = AccountUtils.file().getRootPath() + "/vocabulary/"
                    var pathDir = File(americanPath)
                    // The directory is created on first use. Any failure here is printed, and the
                    // path prefix is left empty.
                    if (!pathDir.isDirectory) {
                        pathDir.mkdirs()
                    }
                    americanPath
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                path += "american." + word + ".mp3"

            } catch (e: Exception) {
                e.printStackTrace()
            }
            val audio = File(path)
            if (audio.exists()) {
                val audioPath = Uri.fromFile(audio)
                AudioTTSController.getInstance().play(context, audioPath, word)
            } else {
                // Lazily create the shared downloader before fetching the missing audio file
                if (PronunciationDownloader.getInstance() == null) {
                    // Checking again inside the lock keeps two concurrent callers from both
                    // creating and setting a downloader.
                    synchronized(PronunciationDownloader::class.java) {
                        if (PronunciationDownloader.getInstance() == null) {
                            PronunciationDownloader.setInstance(PronunciationDownloader(context))
                        }
                    }
                }
                PronunciationDownloader.getInstance()?.downloadTtsFile("american", word, TtsDownloadCallback("american", word, this))
            }
        }

    }

    private fun openCard(position: Int) {
        // Date strings are dropped so the card screen gets only words. For example, items ["date",
        // w1, w2] at position 2 give w2, at index 1 in [w1, w2].
        val vocabularyList = items.filterIsInstance<VocabularyPro>()
        val pro = items[position]
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - " + "position === ${vocabularyList.indexOf(pro)}")
        }
        // indexOf matches by equality, so for duplicate entries the first match's index is used.
        VocabularyCardActivity.startFromVocabulary(context, ArrayList(vocabularyList), vocabularyList.indexOf(pro))
    }

    internal fun showDeleteDialog(pro: VocabularyPro): Boolean {
        // Only the positive button reaches the listener; the negative button and cancelling just
        // dismiss the dialog.
        val dialog = ENAlertDialogBuilder(context)
                .setTitle(R.string.vocabulary_delete_title)
                .setMessage(R.string.vocabulary_delete_message)
                .setPositiveButton(R.string.confirm) { p0, p1 ->
                    p0?.dismiss()
                    listener.delete(pro)
                }
                .setNegativeButton(R.string.cancel) { p0, _ ->
                    p0?.dismiss()
                }
                .setOnCancelListener {
                    it?.dismiss()
                }
                .create()
        dialog.show()
        return true
    }

    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView.findViewById(R.id.tv_vocabulary_search_empty)
    }

    inner class DateHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateView: TextView = itemView.findViewById(R.id.material_item_create_date)
    }


    /**
     * Each view is looked up once when the holder is created, then reused on every rebind.
     */
    inner class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val descView: TextView = itemView.findViewById(R.id.desc)
        val ttsView: ImageView = itemView.findViewById(R.id.tts)
    }
}
