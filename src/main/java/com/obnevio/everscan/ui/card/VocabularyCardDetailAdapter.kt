/*
 * Builds the rows of a word's detail card from one stored vocabulary record and binds them into a
 * RecyclerView list. The init block parses the record's JSON value once into a flat list whose
 * first row is the header. getItemViewType maps each row's type to one of three view-type ids,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. The header's two
 * tabs call the listener, so the host can swap between this adapter and the dictionary adapter.
 * Tapping a pronunciation plays a cached mp3, or downloads it through a shared downloader and
 * plays it from TtsDownloadCallback.
 */
package com.obnevio.everscan.ui.card

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.collect.ViewUtils
import com.evernote.audio.AudioTTSController
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.everscan.bean.VocabularyCardDetail
import com.obnevio.everscan.bean.VocabularyPro
import java.io.File
import logging3.Timber as Logger
import app.pronunciation.download.PronunciationDownloader

/**
 * dictionarySize is the count passed in by the host, which is the number of dictionary records
 * found for the word; only the value 2 shows the Oxford tab in the header.
 */
class VocabularyCardDetailAdapter(
    @get:JvmName("contextValue") val context: Context,
    pro: VocabularyPro,
    private val dictionarySize: Int,
    private val listener: VocabularyCardDictionaryDetailAdapter.ActionListener

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are fixed view-type ids, returned by getItemViewType and switched on in
     * onCreateViewHolder and onBindViewHolder; they only need to differ from each other.
     */
    private val headerType: Int = 1
    private val explainType: Int = 2
    private val detailType: Int = 3
    private val items = ArrayList<VocabularyCardDetail>()

    /**
     * The header is added before any parsing, so the list has at least one row even if parsing
     * throws. An exception mid-parse keeps whatever rows were already added and is only logged.
     */
    init {
        try {
            val header = VocabularyCardDetail()
            header.type = VocabularyCardDetail.Type.HEADER
            header.title = pro.key
            header.dictionarySize = dictionarySize
            header.british = pro.british
            header.american = pro.american
            items.add(header)

            // When language is 0, value is parsed as one English dictionary object; any other
            // value is parsed as a JSON array of Chinese dictionary entries.
            if (pro.language == 0) {
                val dictionary =
                    com.alibaba.fastjson.JSON.parseObject(
                        pro.value,
                        VocabularyCardDetail.EnglishDictionary::class.java
                    )
                if (dictionary != null) {
                    //发音来源和音标
                    dictionary.audio?.forEach {
                        when {
                            "美" == it.name -> {
                                header.americanPhonetic =
                                    "${it.name} [${it.phonics}] "
                            }

                            "英" == it.name -> {
                                header.britishPhonetic =
                                    "${it.name} [${it.phonics}] "
                            }
                        }
                    }
                    //例句
                    dictionary.example?.forEach {
                        val detail = VocabularyCardDetail()
                        detail.sentence = it.sentence
                        detail.translate = it.translate
                        detail.type = VocabularyCardDetail.Type.DETAIL
                        items.add(detail)
                    }
                    //词义
                    val def = StringBuffer()
                    dictionary.def?.forEach {
                        def.append(it.pos)
                        def.append(it.def)
                        def.append("\n")
                    }
                    header.sentence = def.toString()
                }
            } else {
                val dictionarys =
                    com.alibaba.fastjson.JSON.parseArray(
                        pro.value,
                        VocabularyCardDetail.ChineseDictionary::class.java
                    )
                // Row order here is, for each entry and each of its sentence groups, one EXPLAIN
                // row holding the group's explanation, followed by that group's DETAIL rows.
                val explain = StringBuffer()
                dictionarys?.forEach {
                    // Each entry adds one header line "category:phonogram\n", for example
                    // "noun:píng\n".
                    explain.append(it.category)
                    explain.append(":")
                    explain.append(it.phonogram)
                    explain.append("\n")
                    it.sentenceList?.forEach { selection ->
                        val sentenceTitle = VocabularyCardDetail()
                        sentenceTitle.type = VocabularyCardDetail.Type.EXPLAIN
                        sentenceTitle.sentence = selection.explain
                        items.add(sentenceTitle)
                        selection.sentenceList?.forEach {
                            val detail = VocabularyCardDetail()
                            detail.sentence = it.sentence
                            detail.translate = it.translate
                            detail.type = VocabularyCardDetail.Type.DETAIL
                            items.add(detail)
                        }
                    }
                }
                header.sentence = explain.toString()
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - VocabularyCardDetailAdapter e = $e")
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The when covers all three row types, so every row maps to one of the three ids.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item.type) {
            VocabularyCardDetail.Type.HEADER -> headerType
            VocabularyCardDetail.Type.EXPLAIN -> explainType
            VocabularyCardDetail.Type.DETAIL -> detailType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            headerType -> {
                val headerHolder = holder as HeaderHolder
                headerHolder.title.text = items[position].title
                // Both pronunciation views are hidden first and shown only when the record flags
                // that accent, so a rebound view does not keep text from an earlier bind.
                headerHolder.pronunciationOne.visibility = View.GONE
                headerHolder.pronunciationTwo.visibility = View.GONE
                val detail = items[position]
                detail?.let {
                    if (it.american) {
                        headerHolder.pronunciationOne.visibility = View.VISIBLE
                        headerHolder.pronunciationOne.text = it.americanPhonetic
                    }
                    if (it.british) {
                        headerHolder.pronunciationTwo.visibility = View.VISIBLE
                        headerHolder.pronunciationTwo.text = it.britishPhonetic
                    }
                }

                // These listeners read the row at the position captured at bind time and play its
                // title. "american" and "british" become the first part of the cached file name,
                // for example american.apple.mp3.
                headerHolder.pronunciationOne.setOnClickListener {
                    val item = items[position]
                    playAudio("american", item.title!!)
                }

                headerHolder.pronunciationTwo.setOnClickListener {
                    val item = items[position]
                    playAudio("british", item.title!!)
                }
                // This adapter's header styles the EnCn tab as selected and the Oxford tab as
                // unselected.
                GalleryUtils.setBackground(
                    headerHolder.enCn,
                    context.getDrawable(R.drawable.dictionary_bg_select)
                )
                ViewUtils.setTextColorRes(
                    headerHolder.enCn,
                    context.resources.getColor(R.color.white)
                )
                GalleryUtils.setBackground(
                    headerHolder.oxford,
                    context.getDrawable(R.drawable.dictionary_bg_un_select)
                )
                ViewUtils.setTextColorRes(
                    headerHolder.oxford,
                    context.resources.getColor(R.color.gray_a6)
                )
                headerHolder.oxford.visibility = View.GONE
                // The Oxford tab appears only when exactly two dictionary records were found for
                // the word.
                if (dictionarySize == 2) {
                    headerHolder.oxford.visibility = View.VISIBLE
                }
                // The tabs do not switch adapters themselves; the listener does, and in the
                // fragment shown it swaps the RecyclerView's adapter.
                headerHolder.oxford.setOnClickListener {
                    listener.showDictionaryAdapter()
                }
                headerHolder.enCn.setOnClickListener {
                    listener.showDetailAdapter()
                }
                headerHolder.category.text = items[position].sentence
            }
            explainType -> {
                val explainHolder = holder as ExplainHolder
                explainHolder.explain.text = items[position].sentence
            }
            detailType -> {
                val detailHolder = holder as DetailHolder
                detailHolder.sentence.text = items[position].sentence
                detailHolder.translate.text = items[position].translate
            }
        }
    }

    fun getContext(): Context {
        return context
    }

    /**
     * Any view type other than the three ids gets an empty placeholder row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            headerType ->
                HeaderHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_vocabulary_card_detail_head, parent, false)
                )

            explainType -> ExplainHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_vocabulary_card_detail_explain, parent, false)
            )
            detailType -> DetailHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_vocabulary_card_detail, parent, false)
            )
            else -> EmptyViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.library_list_item_empty, parent, false)
            )
        }
    }

    /**
     * The header's views are looked up once, when the holder is created; visibility, text and
     * listeners are set again on every bind.
     */
    inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = itemView.findViewById(R.id.title)
        val pronunciationOne: TextView = itemView.findViewById(R.id.tvPronunciationOne)
        val pronunciationTwo: TextView = itemView.findViewById(R.id.tvPronunciationTwo)
        val category: TextView = itemView.findViewById(R.id.tvCategory)

        val oxford: TextView = itemView.findViewById(R.id.tv_oxford)
        val enCn: TextView = itemView.findViewById(R.id.tv_en_cn)
    }

    inner class ExplainHolder(view: View) : RecyclerView.ViewHolder(view) {
        val explain: TextView = itemView.findViewById(R.id.explain)
    }

    /**
     * The translation text is bound to the view with id action_translate.
     */
    inner class DetailHolder(view: View) : RecyclerView.ViewHolder(view) {
        val sentence: TextView = itemView.findViewById(R.id.sentence)
        val translate: TextView = itemView.findViewById(R.id.action_translate)
    }

    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /** The rows, header first, in the order they are shown. */
    fun getItems(): List<VocabularyCardDetail> = items

    /**
     * Plays the cached pronunciation file for a word, downloading it first when it is missing; an
     * empty title does nothing. The path is <root>/vocabulary/<type>.<title>.mp3, the same path
     * TtsDownloadCallback rebuilds after the download.
     */
    private fun playAudio(type: String, title: String) {
        if (title.isEmpty()) return
        var audioFolder = ""
        try {
            audioFolder = AccountUtils.file().getRootPath() + "/vocabulary/"
            // 不存在创建
            val folder = File(audioFolder)
            if (!folder.isDirectory) {
                folder.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If the root cannot be read, the prefix falls back to empty and only the bare file
            // name is checked.
            audioFolder = ""
        }
        try {
            audioFolder += "$type.$title.mp3"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val audioFile = File(audioFolder)
        // A cached file plays at once and the download step is skipped.
        if (audioFile.exists()) {
            AudioTTSController.getInstance()
                .play(context, Uri.fromFile(audioFile), title)
            return
        }
        // 音频不存在，先下载，下载完成后播放
        val downloader: PronunciationDownloader? =
            PronunciationDownloader.getInstance()
        // The downloader is a single shared instance, created on first use. The check is repeated
        // inside the lock on the class, so two callers racing here create only one instance.
        if (downloader == null) {
            synchronized(PronunciationDownloader::class.java) {
                if (PronunciationDownloader.getInstance() == null) {
                    PronunciationDownloader.setInstance(PronunciationDownloader(context))
                }
            }
        }
        val instance: PronunciationDownloader? =
            PronunciationDownloader.getInstance()
        // The callback receives this adapter so it can reach the context for playback after the
        // download succeeds; if there is still no instance, nothing happens.
        instance?.downloadTtsFile(type, title, TtsDownloadCallback(type, title, this))
    }

    companion object {
        /** Plays the word's [type] pronunciation ("american" or "british") through the adapter. */
        @JvmStatic
        fun playPronunciation(adapter: VocabularyCardDetailAdapter, type: String, title: String) = adapter.playAudio(type, title)

        /** The Oxford dictionary header's click: the listener shows the dictionary list, as the header's own listener does. */
        @JvmStatic
        fun onDictionaryClick(adapter: VocabularyCardDetailAdapter, view: android.view.View) = adapter.listener.showDictionaryAdapter()
    }
}
