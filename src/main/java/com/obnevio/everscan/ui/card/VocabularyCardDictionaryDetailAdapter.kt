/*
 * Shows a vocabulary card's dictionary entry as a RecyclerView list of typed rows, built once at
 * construction from the word data and the selected index. Each row's item-type ordinal is its view
 * type, which picks both the layout in onCreateViewHolder and the binding branch in
 * onBindViewHolder. The header row's buttons call playPronunciation, which plays a cached mp3 or
 * asks the shared PronunciationDownloader to fetch one, with a TtsCallback playing it afterwards.
 * The header's tab clicks go to the DictionaryListener. Companion functions let click handling
 * outside the holders reach the same actions.
 */
package com.obnevio.everscan.ui.card

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.evernote.android.collect.ViewUtils
import com.evernote.audio.AudioTTSController
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.everscan.bean.DefBean
import com.obnevio.everscan.bean.DrgBean
import com.obnevio.everscan.bean.IdmBean
import com.obnevio.everscan.bean.IdmItemBean
import com.obnevio.everscan.bean.PronGsBean
import com.obnevio.everscan.bean.SnGBean
import com.obnevio.everscan.bean.SnGsBean
import com.obnevio.everscan.bean.VocabularyCardDictionaryDetail
import com.obnevio.everscan.bean.VocabularyPro
import logging3.Timber as Logger
import app.pronunciation.download.PronunciationDownloader
import java.io.File

class VocabularyCardDictionaryDetailAdapter(
        val context: Context,
        pro: VocabularyPro,
        selectIndex: Int,
        private val listener: DictionaryListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order. The list is assigned only here and in init, so the count and the
     * types of rows stay as built for the adapter's life.
     */
    private var items = arrayListOf<VocabularyCardDictionaryDetail>()

    init {
        // The rows exist before RecyclerView first asks for getItemCount.
        items = buildDetailItems(pro, selectIndex)
    }

    /**
     * Header views are the word, the British and American phonetic buttons, and the two dictionary
     * tabs. It also holds flow layouts that each bind empties and refills with part-of-speech
     * chips and label chips.
     */
    inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = itemView.findViewById(R.id.title)
        val tvBr: TextView = itemView.findViewById(R.id.tv_br)
        val tvAm: TextView = itemView.findViewById(R.id.tv_am)
        val tvOxford: TextView = itemView.findViewById(R.id.tv_oxford)
        val tvEnCn: TextView = itemView.findViewById(R.id.tv_en_cn)
        val posgFlow: FlowLayout = itemView.findViewById(R.id.posg_flow)
        val labelsFlow: FlowLayout = itemView.findViewById(R.id.labels_flow)
    }

    inner class WordNatureHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvWordNature: TextView = itemView.findViewById(R.id.tv_word_nature)
        val tvExample: TextView = itemView.findViewById(R.id.tv_example)
    }

    inner class DefHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDefEn: TextView = itemView.findViewById(R.id.tv_def_en)
        val tvDefCn: TextView = itemView.findViewById(R.id.tv_def_cn)
    }

    inner class DefStringHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDefString: TextView = itemView.findViewById(R.id.tv_def_string)
    }

    inner class XGSHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvXgEn: TextView = itemView.findViewById(R.id.tv_xg_en)
        val tvPronEn: TextView = itemView.findViewById(R.id.tv_pron_en)
        val tvPronCn: TextView = itemView.findViewById(R.id.tv_pron_cn)
        val tvXgCn: TextView = itemView.findViewById(R.id.tv_xg_cn)
    }

    /**
     * The container is hidden on bind when the row has no inflections.
     */
    inner class INFLHolder(view: View) : RecyclerView.ViewHolder(view) {
        val inflContainer: LinearLayout = itemView.findViewById(R.id.infl_container)
        val tvInflG: TextView = itemView.findViewById(R.id.tv_infl_g)
    }

    /**
     * Each bind empties this container and adds one inflated child per idiom item.
     */
    inner class IdmItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val containerIdms: LinearLayout = itemView.findViewById(R.id.container_idms)
    }

    /**
     * Each bind empties this container and adds one inflated child per derived-word entry.
     */
    inner class DrgItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val containerDrgs: LinearLayout = itemView.findViewById(R.id.container_drgs)
    }

    /**
     * Fallback for any view type that onCreateViewHolder does not match; onBindViewHolder has no
     * branch for it, so it stays as inflated.
     */
    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Gets the header's tab clicks: the Oxford tab calls onOxford and the EnCn tab calls onEnCn.
     */
    interface DictionaryListener {
        fun onEnCn()
        fun onOxford()
    }

    /**
     * Swaps the card's list between the word's detail rows and its dictionary rows.
     */
    interface ActionListener {
        fun showDetailAdapter()
        fun showDictionaryAdapter()
    }

    companion object {
        /**
         * A dictionary tab's click in the header row, told to the adapter's listener as the
         * header's own listeners do: the Oxford tab or the EnCn tab. Other views are ignored.
         */
        @JvmStatic
        fun onItemClick(adapter: VocabularyCardDictionaryDetailAdapter, view: View?) {
            when (view?.id) {
                R.id.tv_oxford -> adapter.listener.onOxford()
                R.id.tv_en_cn -> adapter.listener.onEnCn()
            }
        }

        /**
         * A pronunciation button's click in the header row, as the header's own listeners handle
         * it: plays the header word in the British or American voice. Other views are ignored.
         */
        @JvmStatic
        fun onDetailItemClick(adapter: VocabularyCardDictionaryDetailAdapter, view: View?) {
            // Uses the first row that carries header data; with none, the click is dropped.
            val header = adapter.items.firstOrNull { it.header != null }?.header ?: return
            onHeaderClicked(adapter, header, view)
        }

        /**
         * A pronunciation button's click in the row of [header], as the header's own listeners
         * handle it: plays the header word in the British or American voice.
         */
        @JvmStatic
        fun onHeaderClicked(adapter: VocabularyCardDictionaryDetailAdapter, header: VocabularyCardDictionaryDetail.Header, view: View?) {
            // A header with no title plays nothing.
            val word = header.title ?: return
            when (view?.id) {
                R.id.tv_br -> adapter.playPronunciation("british", word)
                R.id.tv_am -> adapter.playPronunciation("american", word)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The same ordinals are compared in onCreateViewHolder and onBindViewHolder, so the holder
        // class made for a type is the one cast back when binding.
        return items[position].type.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each branch casts holder to the class created for that ordinal; if the two methods
        // disagreed, the cast would throw ClassCastException.
        if (getItemViewType(position) == VocabularyCardDictionaryDetail.ItemType.HEADER.ordinal) {
            val header = holder as HeaderHolder
            // A header-type row must carry header data; !! throws if it does not.
            val headerData = items[position].header!!
            header.title.text = headerData.title
            // Each voice button shows only when that voice is flagged for the word.
            header.tvBr.visibility = if (headerData.british) View.VISIBLE else View.GONE
            header.tvAm.visibility = if (headerData.american) View.VISIBLE else View.GONE
            // Listeners are set on every bind, replacing the ones a recycled holder kept from the
            // word it showed before.
            header.tvBr.setOnClickListener {
                //播放英音发音
                playPronunciation("british", headerData.title!!)
            }
            header.tvAm.setOnClickListener {
                //播放美音发音
                playPronunciation("american", headerData.title!!)
            }
            header.tvBr.text = headerData.britishPhonetic
            header.tvAm.text = headerData.americanPhonetic

            // Tab styling is reset on every bind: Oxford is always drawn as selected and EnCn as
            // unselected. EnCn shows only when dictionarySize is exactly 2.
            GalleryUtils.setBackground(header.tvOxford, context.getDrawable(R.drawable.dictionary_bg_select))
            ViewUtils.setTextColorRes(header.tvOxford, context.resources.getColor(R.color.white))
            GalleryUtils.setBackground(header.tvEnCn, context.getDrawable(R.drawable.dictionary_bg_un_select))
            ViewUtils.setTextColorRes(header.tvEnCn, context.resources.getColor(R.color.gray_a6))
            header.tvEnCn.visibility = View.GONE
            if (headerData.dictionarySize == 2) header.tvEnCn.visibility = View.VISIBLE

            header.tvOxford.setOnClickListener {
                listener.onOxford()
            }
            header.tvEnCn.setOnClickListener {
                listener.onEnCn()
            }


            //词性
            header.posgFlow.removeAllViews()
            // The flow was emptied just above because a recycled holder still holds the chips of
            // its earlier word. Each part of speech adds one inflated chip.
            val wordNatureList = headerData.wordNature
            wordNatureList?.run {
                for (wordNature in wordNatureList) {
                    val wordNatureView: View = LayoutInflater.from(context).inflate(R.layout.include_dictionary_word_nature, null)
                    val tvWordNature = wordNatureView.findViewById<TextView>(R.id.tv_word_nature)
                    tvWordNature.text = wordNature
                    header.posgFlow.addView(wordNatureView)
                }
            }

            //字母标签
            header.labelsFlow.removeAllViews()
            val labelsNature = headerData.labelsNature
            labelsNature?.run {
                // Labels arrive as one semicolon-separated string, and empty pieces are skipped:
                // "a;;b;" splits into a, "", b, "" and adds two chips, a and b.
                val split = labelsNature.split(";")
                for (label in split) {
                    if (!TextUtils.isEmpty(label)) {
                        val labelView: View = LayoutInflater.from(context).inflate(R.layout.include_dictionary_label, null)
                        val tvLabel = labelView.findViewById<TextView>(R.id.tv_label)
                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - !!!!!!label = $label")
                        }
                        tvLabel.text = label
                        header.labelsFlow.addView(labelView)
                    }
                }
            }

        } else if (getItemViewType(position) == VocabularyCardDictionaryDetail.ItemType.WORD_NATURE.ordinal) {
            val wordNatureHolder = holder as WordNatureHolder
            // Null row data sets null text, which TextView shows as empty.
            wordNatureHolder.tvWordNature.text = items[position].wordNature?.posg
            wordNatureHolder.tvExample.text = items[position].wordNature?.example

        } else if (getItemViewType(position) == VocabularyCardDictionaryDetail.ItemType.DEF.ordinal) {
            val def = holder as DefHolder
            def.tvDefEn.text = items[position].def?.en
            def.tvDefCn.text = items[position].def?.cn

        } else if (getItemViewType(position) == VocabularyCardDictionaryDetail.ItemType.DEF_STRING.ordinal) {
            val defString = holder as DefStringHolder
            defString.tvDefString.text = items[position].defString

        } else if (getItemViewType(position) == VocabularyCardDictionaryDetail.ItemType.XGS.ordinal) {
            val xGsHolder = holder as XGSHolder
            xGsHolder.tvXgEn.text = items[position].xgs?.en
            xGsHolder.tvXgCn.text = items[position].xgs?.cn

        } else if (getItemViewType(position) == VocabularyCardDictionaryDetail.ItemType.INFL.ordinal) {
            val inflHolder = holder as INFLHolder
            val inflG = items[position].infl_g
            // An absent or empty list hides the container and ends the bind, since nothing else
            // follows in this branch.
            if (inflG == null || inflG.size == 0) {
                inflHolder.inflContainer.visibility = View.GONE
                return
            }
            inflHolder.inflContainer.visibility = View.VISIBLE
            // Each inflection gets its own line, with a newline after the last as well: ran and
            // running give "ran\nrunning\n".
            val sb = StringBuffer()
            for (infl in inflG) {
                sb.append(infl).append("\n")
            }
            inflHolder.tvInflG.text = sb.toString()

        } else if (getItemViewType(position) == VocabularyCardDictionaryDetail.ItemType.IDM.ordinal) {
            val idmItemHolder = holder as IdmItemHolder
            //绑定idms
            idmItemHolder.containerIdms.removeAllViews()
            // The container was emptied just above because the holder may be recycled.
            val idms: List<IdmBean>? = items[position].idms
            if (idms != null) {
                // index counts definitions across every idiom of this row and never resets inside
                // it. Two idioms with two definitions each are numbered 1, 2 and then 3, 4.
                var index = 0
                for (idm: IdmBean in idms) {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - !!!!!! bindIdmItemHolder " + idm.idm_g?.firstOrNull()?.idm?.firstOrNull())
                    }
                    idm.idm_g?.run {
                        for (idmItemBean: IdmItemBean in this) {
                            // Only the first English form of each idiom item becomes its title.
                            val idmEn = idmItemBean.idm?.firstOrNull()
                            val sb = StringBuffer()
                            val snGsBean = idmItemBean.sn_gs
                            snGsBean?.run {
                                for (snGs: SnGsBean in snGsBean) {
                                    val sgGs = snGs.sn_g
                                    sgGs?.run {
                                        for ((sgIndex, sgG: SnGBean) in sgGs.withIndex()) {
                                            try {
                                                // Each sense's def field is a JSON string parsed
                                                // into a DefBean list. If parsing throws, that sense
                                                // adds nothing, not even its separating newline, and
                                                // only an error is logged.
                                                val defBeans: List<DefBean>? = JSON.parseObject(sgG.def, object : TypeReference<List<DefBean>>() {})
                                                defBeans?.run {
                                                    for (defBean: DefBean in defBeans) {
                                                        index++
                                                        sb.append("$index.").append(defBean.en).append("\n")
                                                                .append(defBean.cn)
                                                    }
                                                }
                                                // A newline separates senses within one sn_g list
                                                // but is not added after its last sense. Text from
                                                // separate sn_gs entries is therefore joined without
                                                // a newline between them.
                                                if (sgIndex < sgGs.size - 1) {
                                                    sb.append("\n")
                                                }
                                            } catch (e: Exception) {
                                                if (Logger.isLoggable(Log.ERROR, null)) {
                                                    Logger.log(Log.ERROR, null, null, "[SCAN_PEN] - !!!!!defBeans 解析失败")
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Inflated with a null parent, so the child's layout params come from
                            // the container's addView defaults rather than the layout file's root.
                            val itemIdmLayout: View = LayoutInflater.from(context).inflate(R.layout.item_vocabulary_card_detail_dictionary_idm_item, null)
                            val tvIdmEn = itemIdmLayout.findViewById<TextView>(R.id.tv_idm_en)
                            val tvIdmCn = itemIdmLayout.findViewById<TextView>(R.id.tv_idm_cn)
                            tvIdmEn.text = idmEn
                            tvIdmCn.text = sb.toString()
                            idmItemHolder.containerIdms.addView(itemIdmLayout)
                        }
                    }
                }
                // The container shows whenever the idiom list is non-null, even if no children
                // were added.
                idmItemHolder.containerIdms.visibility = View.VISIBLE
            } else {
                idmItemHolder.containerIdms.visibility = View.GONE
            }

        } else if (getItemViewType(position) == VocabularyCardDictionaryDetail.ItemType.DRG.ordinal) {
            val drgItemHolder = holder as DrgItemHolder
            //绑定drgs
            drgItemHolder.containerDrgs.removeAllViews()
            // The container was emptied just above for the recycled holder.
            val drgs: List<DrgBean>? = items[position].drgBeans
            if (drgs != null) {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - !!!!!! bindDrgItemHolder ${items[position].drgBeans}")
                }
                for (drg: DrgBean in drgs) {
                    val itemDrgLayout: View = LayoutInflater.from(context).inflate(R.layout.item_vocabulary_card_detail_dictionary_drg_item, null)
                    val tvDrgTitle = itemDrgLayout.findViewById<TextView>(R.id.tv_drg_title)
                    val tvDrgContent = itemDrgLayout.findViewById<TextView>(R.id.tv_drg_content)
                    val sb = StringBuffer()
                    val pronGsBeans = drg.pron_gs
                    if (pronGsBeans != null) {
                        for (pronGsBean: PronGsBean in pronGsBeans) {
                            // Only phonetics tagged br or n_am are kept, each as its regional
                            // prefix plus the phonetic in brackets, with no separator. A br phon
                            // ab followed by an n_am phon cd gives the br prefix, then [ab], then
                            // the n_am prefix, then [cd]. Other geo values are dropped.
                            if (pronGsBean.geo == "br") {
                                sb.append("英[").append(pronGsBean.phon + "]")
                            } else if (pronGsBean.geo == "n_am") {
                                sb.append("美[").append(pronGsBean.phon + "]")
                            }
                        }
                    }
                    // The first dr entry is the title; with none, the title is empty.
                    tvDrgTitle.text = drg.dr?.firstOrNull()
                    tvDrgContent.text = sb.toString()
                    drgItemHolder.containerDrgs.addView(itemDrgLayout)
                }
                // The container shows whenever the list is non-null, even when it holds no
                // entries.
                drgItemHolder.containerDrgs.visibility = View.VISIBLE
            } else {
                drgItemHolder.containerDrgs.visibility = View.GONE
            }
        }
    }

    /**
     * Rows are inflated against the parent without attaching, so the parent's layout params size
     * them. An unmatched view type gets the empty-row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VocabularyCardDictionaryDetail.ItemType.HEADER.ordinal) {
            return HeaderHolder(LayoutInflater.from(context).inflate(R.layout.item_vocabulary_card_detail_dictionary_head, parent, false))
        } else if (viewType == VocabularyCardDictionaryDetail.ItemType.WORD_NATURE.ordinal) {
            return WordNatureHolder(LayoutInflater.from(context).inflate(R.layout.item_vocabulary_card_detail_dictionary_word_nature, parent, false))
        } else if (viewType == VocabularyCardDictionaryDetail.ItemType.DEF.ordinal) {
            return DefHolder(LayoutInflater.from(context).inflate(R.layout.item_vocabulary_card_detail_dictionary_def, parent, false))
        } else if (viewType == VocabularyCardDictionaryDetail.ItemType.DEF_STRING.ordinal) {
            return DefStringHolder(LayoutInflater.from(context).inflate(R.layout.item_vocabulary_card_detail_dictionary_def_string, parent, false))
        } else if (viewType == VocabularyCardDictionaryDetail.ItemType.XGS.ordinal) {
            return XGSHolder(LayoutInflater.from(context).inflate(R.layout.item_vocabulary_card_detail_dictionary_xgs, parent, false))
        } else if (viewType == VocabularyCardDictionaryDetail.ItemType.IDM.ordinal) {
            return IdmItemHolder(LayoutInflater.from(context).inflate(R.layout.item_vocabulary_card_detail_dictionary_idm_header, parent, false))
        } else if (viewType == VocabularyCardDictionaryDetail.ItemType.DRG.ordinal) {
            return DrgItemHolder(LayoutInflater.from(context).inflate(R.layout.item_vocabulary_card_detail_dictionary_drg, parent, false))
        } else if (viewType == VocabularyCardDictionaryDetail.ItemType.INFL.ordinal) {
            return INFLHolder(LayoutInflater.from(context).inflate(R.layout.item_vocabulary_card_detail_dictionary_infl, parent, false))
        }
        return EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.library_list_item_empty, parent, false))
    }

    /** 播放发音   */
    private fun playPronunciation(type: String, word: String) {
        // An empty word returns at once, so no file name with an empty word is ever built.
        if (word.isEmpty()) return

        // 本地已有音频则直接播放，否则先下载

        //第一步先获取本地的音频路径 判断是否下载过了
        var baseDir = ""
        var filePath = ""
        try {
            // The directory is created if missing. The file is named <type>.<word>.mp3 under it,
            // so american and apple give /vocabulary/american.apple.mp3 under the account base
            // directory. TtsCallback builds the same name after a download.
            baseDir = AccountUtils.file().baseDir() + "/vocabulary/"
            val destDir = File(baseDir)
            if (!destDir.isDirectory) {
                destDir.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If the directory can't be got, the name below stays relative and File resolves it
            // against the working directory.
            baseDir = ""
        }

        try {
            filePath = "$baseDir$type.$word.mp3"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val file = File(filePath)
        // A cached file plays at once; otherwise the word is downloaded and TtsCallback plays it
        // on success.
        if (file.exists()) {
            val uri = Uri.fromFile(file)
            AudioTTSController.getInstance().play(context, uri, word)
        } else {
            //第二步下载tts文件
            if (PronunciationDownloader.getInstance() == null) {
                synchronized(PronunciationDownloader::class.java) {
                    if (PronunciationDownloader.getInstance() == null) {
                        PronunciationDownloader.setInstance(PronunciationDownloader(context))
                    }
                }
            }
            // ?.run makes this do nothing if getInstance still returns null. Inside run, this is
            // the downloader, so the adapter is named explicitly for the callback.
            PronunciationDownloader.getInstance()?.run {
                downloadTtsFile(type, word, TtsCallback(type, word, this@VocabularyCardDictionaryDetailAdapter))
            }

        }
    }

}
