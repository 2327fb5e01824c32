/*
 * Binds a mixed list to three row layouts: each VocabularyPro becomes a word row, any other
 * element is shown as a date header string, and an empty list shows a single placeholder row.
 * getItemCount and getItemViewType agree that an empty items list still yields one position, and
 * onCreateViewHolder turns that position into an EmptyViewHolder. A word row's second line is
 * decoded from the JSON in value. For dictionary_type 0 it uses a Gson path chosen by language,
 * and for type 1 it walks nested fastjson data in buildDescription. Tapping a row opens
 * VocabularyCardActivity on the word-only sublist, and a long press asks for confirmation before
 * handing the word to OnDeleteListener. The speaker icon plays a cached mp3 or asks
 * PronunciationDownloader to fetch it.
 */
package com.obnevio.everscan.ui.vocabulary

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.evernote.audio.AudioTTSController
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.everscan.bean.DefBean
import com.obnevio.everscan.bean.VocabularyCardDetail
import com.obnevio.everscan.bean.VocabularyDictionary
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.ui.card.VocabularyCardActivity
import logging3.Timber as AppLogger
import app.pronunciation.download.PronunciationDownloader
import java.io.File

/**
 * Adapter for the vocabulary list: words, date headers and an empty-state item.
 */
class VocabularyAdapter(
        val context: Context,
        internal val listener: OnDeleteListener
        ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes. The adapter returns and compares ordinal rather than value, and the two are
     * equal for each constant (0, 1, 2).
     */
    enum class ItemType(val value: Int) {
        ITEM_LIST(0),
        ITEM_DATE(1),
        ITEM_EMPTY(2)
    }

    /**
     * Text for the placeholder row. It is read at bind time, so a change shows up the next time
     * that row is bound.
     */
    var emptyText: String? = context.getString(R.string.vocabulary_empty)

    /**
     * Each element must be a VocabularyPro or a String, because onBindViewHolder casts every
     * non-VocabularyPro element to String and any other type throws ClassCastException. Assigning
     * a new list does not redraw the list by itself, because RecyclerView needs a notify call.
     */
    var items: List<Any> = ArrayList()

    /**
     * Receives the word after the user confirms the delete dialog. The adapter does not remove the
     * element from items itself.
     */
    fun interface OnDeleteListener {
        fun onDelete(vocabularyPro: VocabularyPro)
    }

    /**
     * An empty list still reports one item so the placeholder row can be shown. For example, 0
     * items gives a count of 1 and 5 items gives 5.
     */
    override fun getItemCount() = if (items.isEmpty()) 1 else items.size

    override fun getItemViewType(position: Int): Int {
        val len = items.size
        // The length check must come first, because reading items[0] on an empty list would throw.
        return if ((position == 0) && (len == 0)) {
            ItemType.ITEM_EMPTY.ordinal
        } else if (items[position] is VocabularyPro) {
            ItemType.ITEM_LIST.ordinal
        } else {
            ItemType.ITEM_DATE.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // This must match the viewType onCreateViewHolder received, because the holder casts below
        // depend on it.
        val itemViewType = getItemViewType(position)
        when (itemViewType) {

            ItemType.ITEM_LIST.ordinal -> {
                val listHolder = holder as ListItemHolder
                val vocabularyPro = (items[position] as VocabularyPro)
                listHolder.titleView.text = vocabularyPro.key
                // Stays null when value cannot be decoded, when language or dictionary_type
                // matches no branch, or when the first entry is missing.
                var desc: String? = null
                try {
                    // In dictionary_type 0, value has a JSON shape that depends on language. For
                    // language 1 it is an array whose first element supplies category and
                    // phonogram. For language 0 it is one object whose first def supplies pos and
                    // def.
                    if (vocabularyPro.dictionary_type == 0) {
                        if (vocabularyPro.language == 1) {
                            if (AppLogger.isLoggable(3, null)) {
                                AppLogger.log(3, null, null,
                                    "[SCAN_PEN] - CHINESE bindListHolder value = ${vocabularyPro.value}")
                            }
                            // Invalid JSON makes Gson throw, and the catch below leaves desc null.
                            // A JSON null makes dictionaries null, so the next call throws into
                            // the same catch.
                            val dictionaries = Gson().fromJson<List<VocabularyCardDetail.ChineseDictionary>>(
                                vocabularyPro.value,
                                object : TypeToken<List<VocabularyCardDetail.ChineseDictionary>>() {}.type
                            )
                            val dictionary = dictionaries.firstOrNull()
                            dictionary?.let {
                                // Two spaces separate the fields. For example, category "n." and
                                // phonogram "x" give "n.  x".
                                desc = "${dictionary.category}  ${dictionary.phonogram}"
                            }
                        } else if (vocabularyPro.language == 0) {
                            if (AppLogger.isLoggable(3, null)) {
                                AppLogger.log(3, null, null,
                                    "[SCAN_PEN] - ENGLISH bindListHolder value = ${vocabularyPro.value}")
                            }
                            val dictionary =
                                Gson().fromJson(vocabularyPro.value, VocabularyCardDetail.EnglishDictionary::class.java)
                            dictionary.def?.let {
                                val def = it.firstOrNull()
                                def?.let {
                                    desc = "${it.pos}  ${it.def}"
                                }
                            }
                        }
                    } else if (vocabularyPro.dictionary_type == 1) {
                        // dictionary_type 1 uses the nested format that buildDescription flattens.
                        desc = buildDescription(vocabularyPro)
                    }
                } catch (e: Exception) {
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null,
                            "[SCAN_PEN] - exception bindListHolder value = ${vocabularyPro.value} -${e.message}")
                    }
                }

                // A null or empty desc clears descView.
                if (!StringUtils2.isEmpty(desc)) {
                    listHolder.descView.text = desc!!
                } else {
                    listHolder.descView.text = ""
                }

                // The icon is hidden with INVISIBLE rather than GONE, so it keeps its space and
                // rows line up whether or not american is set.
                if (vocabularyPro.american) {
                    listHolder.ttsView.visibility = View.VISIBLE
                } else {
                    listHolder.ttsView.visibility = View.INVISIBLE
                }

                // The card screen receives only the VocabularyPro elements, so the index is
                // recomputed within that sublist. For example, for items [date, w1, date, w2], a
                // tap at position 3 gives pos 1.
                listHolder.itemView.setOnClickListener {
                    Tracker.trackEvent("EverSCAN", "vocab_list", "click_word", 0L)
                    val item = items.get(position)
                    val vocabulary = items.filterIsInstance<VocabularyPro>()
                    // indexOf returns the first element equal to item, so with equal entries the
                    // earliest one wins.
                    val pos = vocabulary.indexOf(item)
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[SCAN_PEN] - position === $pos")
                    }
                    VocabularyCardActivity.startFromVocabulary(context, ArrayList(vocabulary), pos)
                }
                listHolder.itemView.setOnLongClickListener {
                    // Only the positive button triggers deletion. The negative button and
                    // cancelling the dialog do nothing beyond closing it.
                    val dialog: Dialog = ENAlertDialogBuilder(context)
                            .setTitle(R.string.vocabulary_delete_title)
                            .setMessage(R.string.vocabulary_delete_message)
                            .setPositiveButton(R.string.confirm) { dialogInterface, _ ->
                                dialogInterface.dismiss()
                                listener.onDelete(vocabularyPro)
                            }
                            .setNegativeButton(R.string.cancel) { _, _ -> }
                            .setOnCancelListener { }
                            .create()
                    dialog.show()
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    true
                }
                listHolder.ttsView.setOnClickListener {
                    // key must be non-null or this throws. An empty key stops here, after the tap
                    // has already been tracked.
                    val word = vocabularyPro.key!!
                    Tracker.trackEvent("EverSCAN", "vocab_list", "click_play", 0L)
                    if (word.isEmpty()) {
                        return@setOnClickListener
                    }

                    var mp3FilePath = ""

                    try {
                        // If getting or creating the directory fails, pathName is empty and the
                        // lookup falls back to a bare file name without the vocabulary folder.
                        val pathName = try {
                            val path = AccountUtils.file().rootPath() + "/vocabulary/"
                            val dir = File(path)

                            if (!dir.isDirectory) {
                                dir.mkdirs()
                            }
                            path
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }
                        // The cache name is the accent, the word and .mp3. For example, the word
                        // "cat" gives <root>/vocabulary/american.cat.mp3.
                        mp3FilePath = pathName + "american." + word + ".mp3"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val file = File(mp3FilePath)

                    // play the cached recording, or download it first
                    if (file.exists()) {
                        val uri = Uri.fromFile(file)
                        AudioTTSController.getInstance().play(context, uri, word)
                    } else {
                        // Double-checked creation installs a single PronunciationDownloader even
                        // if two taps race, and the outer check skips the lock once one exists.
                        if (PronunciationDownloader.getInstance() == null) {
                            synchronized(PronunciationDownloader::class.java) {
                                if (PronunciationDownloader.getInstance() == null) {
                                    PronunciationDownloader.setInstance(PronunciationDownloader(context))
                                }
                            }
                        }
                        val pronunciationDownloader = PronunciationDownloader.getInstance()
                        // Inside this lambda, this still refers to the adapter, which is passed to
                        // the callback along with the accent and the word.
                        pronunciationDownloader?.downloadTtsFile("american", word, TtsPlaybackCallback("american", word, this))
                    }
                }
            }

            ItemType.ITEM_DATE.ordinal -> {
                val dateHolder = holder as DateHolder
                // A header element is displayed exactly as stored.
                dateHolder.textView.text = items[position] as String
            }

            else ->{
                val emptyViewHolder = holder as EmptyViewHolder
                // Bound only when items is empty.
                emptyViewHolder.textView.text = emptyText
            }
        }
    }

    /**
     * Flattens a type-1 dictionary into one line. For each entry it appends pos_g and ". ", then
     * each sn_g definition's cn followed by " ; ". For example, one entry with pos_g "n" and defs
     * with cn "a" and "b" gives "n. a ; b ; ". A null list at any level is skipped. A failure
     * parsing the outer value throws to the caller, which catches it.
     */
    private fun buildDescription(vocabularyPro: VocabularyPro): String {

        val builder = StringBuffer()
        val dictionaries = JSON.parseObject(vocabularyPro.value, VocabularyDictionaryListType())
        dictionaries?.let {
            for (dictionary in dictionaries) {
                val entry = dictionary.entry
                if (entry != null) {
                    for (entryBean in entry) {
                        builder.append(entryBean.pos_g)
                        builder.append(". ")
                        val snGsList = entryBean.sn_gs
                        if (snGsList != null) {
                            for (snGsBean in snGsList) {
                                val snGList = snGsBean.sn_g
                                if (snGList != null) {
                                    for (snGBean in snGList) {
                                        var defs: List<DefBean>? = null
                                        try {
                                            // Each def field is itself a JSON string. If it fails
                                            // to parse, its raw text is appended instead so the
                                            // row still shows something.
                                            defs = JSON.parseObject(snGBean.def, DefBeanListType())
                                        } catch (e: Exception) {
                                            if (AppLogger.isLoggable(6, null)) {
                                                AppLogger.log(6, null, null,
                                                    "[SCAN_PEN] - !!!!!! getDescription defBeans 解析失败")
                                            }
                                            builder.append(snGBean.def)
                                            builder.append(" ; ")
                                        }
                                        if (defs != null) {
                                            defs.let {
                                                for (defBean in defs) {
                                                    builder.append(defBean.cn)
                                                    builder.append(" ; ")
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Empty when value decodes to null or holds no entries.
        return builder.toString()
    }

    /**
     * viewType comes from getItemViewType, and any value other than list or date gets the
     * placeholder layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ItemType.ITEM_LIST.ordinal) {
            ListItemHolder(LayoutInflater.from(context).inflate(R.layout.item_vocabulary, parent, false))
        } else if (viewType == ItemType.ITEM_DATE.ordinal) {
            DateHolder(LayoutInflater.from(context).inflate(R.layout.item_vocabulary_time, parent, false))
        } else {
            EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.vocabulary_list_item_empty, parent, false))
        }
    }

    /**
     * Subclassing TypeReference keeps the generic list type at runtime, so fastjson can build
     * typed elements.
     */
    private class VocabularyDictionaryListType : TypeReference<List<VocabularyDictionary>>()

    private class DefBeanListType : TypeReference<List<DefBean>>()

    /**
     * All three ids must exist in item_vocabulary, or the non-null cast throws when the holder is
     * created.
     */
    inner class ListItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.title) as TextView
        val descView: TextView = itemView.findViewById(R.id.desc) as TextView
        val ttsView: ImageView = itemView.findViewById(R.id.tts) as ImageView
    }

    inner class DateHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView = itemView.findViewById(R.id.material_item_create_date) as TextView
    }

    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView = itemView.findViewById(R.id.no_library_tv) as TextView
    }

    companion object {
        /** What a row's tts button does (its own listener): plays the word's cached recording, or downloads it first. */
        @JvmStatic
        fun onPlayClick(adapter: VocabularyAdapter, vocabularyPro: VocabularyPro, view: View) {
            // Follows the same steps as the tts listener in onBindViewHolder, and likewise
            // requires a non-null key.
            val word = vocabularyPro.key!!
            Tracker.trackEvent("EverSCAN", "vocab_list", "click_play", 0L)
            if (word.isEmpty()) {
                return
            }
            val pathName = try {
                val path = AccountUtils.file().rootPath() + "/vocabulary/"
                val dir = File(path)
                if (!dir.isDirectory) {
                    dir.mkdirs()
                }
                path
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            val file = File(pathName + "american." + word + ".mp3")
            if (file.exists()) {
                AudioTTSController.getInstance().play(adapter.context, Uri.fromFile(file), word)
            } else {
                // Unlike the row listener, this takes the lock on every cache miss before checking
                // for an existing downloader.
                synchronized(PronunciationDownloader::class.java) {
                    if (PronunciationDownloader.getInstance() == null) {
                        PronunciationDownloader.setInstance(PronunciationDownloader(adapter.context))
                    }
                }
                PronunciationDownloader.getInstance()?.downloadTtsFile("american", word, TtsPlaybackCallback("american", word, adapter))
            }
        }
    }
}
