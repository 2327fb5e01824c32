/*
 * Filters and orders vocabulary lists for display. sortAndEmit drops entries without an id and
 * optionally keeps only Chinese or English entries. It passes the rest to sort, then pushes the
 * single result and completes the emitter. sort either groups by creation day, inserting each day
 * string before its entries, or fills each entry's letter field and orders alphabetically. Both
 * enums build their labels from the application context when the enum class first loads, so that
 * context must already exist.
 */
package com.obnevio.everscan.ui.vocabulary

import androidx.annotation.Keep
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.everscan.bean.VocabularyPro
import io.reactivex.ObservableEmitter
import logging3.Timber as Logger
import pinyin.LetterResolver
import java.text.SimpleDateFormat
import java.util.Date

object VocabularySortManager {

    /**
     * Maps an entry to its creation day as yyyy-MM-dd. SimpleDateFormat is not thread-safe and
     * sorting runs on io threads, so every use of the shared formatter locks on it.
     */
    private val createDateKey: (VocabularyPro) -> String = { vocabularyPro ->
        synchronized(dateFormat) { dateFormat.format(Date(vocabularyPro.create_time)) }
    }

    fun sortAndEmit(dataList: List<VocabularyPro>, sortByAll: VocabularySortManager.SortByAll, sortByASC: VocabularySortManager.SortByASC,emitter: ObservableEmitter<MutableList<VocabularyPro>>){
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - VocabularyViewModel setSortCriteria = ${sortByAll.value}")
        }
        var listData = dataList
                .filter {
                    it.id != null
                }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - VocabularyViewModel SortBy = ${sortByAll.value}")
        }
        // The language filter compares each entry's language with the Language enum's value; ALL
        // keeps the list unchanged.
        when(sortByAll){
            SortByAll.ALL->Unit
            SortByAll.ZH->{
                listData = listData.filter {
                    it.language == Language.ZH.value
                }
            }
            SortByAll.EN->{
                listData = listData.filter {
                    it.language == Language.EN.value
                }
            }
        }
        val list = listData.toMutableList()
        listData = list
                .filter {
                    it.id != null
                }
        listData = sort(listData, sortByASC)
        // Emits exactly one fresh mutable list and then completes, so subscribers see a single
        // update per call.
        emitter.onNext(listData.toMutableList())
        emitter.onComplete()
    }

    /** Orders the list by sortByASC: by day (with date headers) or by letter. */
    fun sort(dataList: List<VocabularyPro>, sortByASC: VocabularySortManager.SortByASC): MutableList<VocabularyPro> {
        var listData = dataList
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] -  SortBy = ${sortByASC.value}")
        }
        when(sortByASC){
            // groupBy keeps keys in first-seen order, so days follow the sort order. Example: A
            // (day D1), B (day D2), C (day D1) ascending yields [D1, A, C, D2, B]. The list is
            // declared as VocabularyPro but also holds these day Strings, so consumers must check
            // each element's type.
            SortByASC.TIME_ASC -> {
                // Group by creation day, each group headed by its date string
                listData = listData.sortedWith(DateAscComparator()).groupBy(createDateKey)
                        .flatMap { entry ->
                            val dateKey = entry.key
                            (entry.value as List<Any>).toMutableList().apply {
                                add(0, dateKey)
                            }
                        } as MutableList<VocabularyPro>
            }
            // Same grouping as the ascending case, but both the days and the entries within each
            // day run newest first.
            SortByASC.TIME_DSC -> {
                listData = listData.sortedWith(DateDescComparator()).groupBy(createDateKey)
                        .flatMap { entry ->
                            val dateKey = entry.key
                            (entry.value as List<Any>).toMutableList().apply {
                                add(0, dateKey)
                            }
                        } as MutableList<VocabularyPro>
            }
            // Sets letter in place on the caller's objects before sorting. Chinese entries get
            // their key passed through LetterResolver, and other entries use the key unchanged.
            SortByASC.LETTER_ASC ->{
                listData.forEach {
                    if(it.language == Language.ZH.value){
                        it.letter = LetterResolver.resolve(it.key, "")
                    }else{
                        it.letter = it.key
                    }
                }
                // sortedWith is stable, so entries with equal lowercased letters keep their prior
                // relative order.
                listData = listData.sortedWith(LetterAscComparator())
            }
            SortByASC.LETTER_DSC -> {
                listData.forEach {
                    if(it.language == Language.ZH.value){
                        it.letter = LetterResolver.resolve(it.key, "")
                    }else{
                        it.letter = it.key
                    }
                }
                listData = listData.sortedWith(LetterDescComparator())
            }
        }
        return listData.toMutableList()
    }


    /**
     * Shared by createDateKey; its default locale and time zone decide where one day ends and the
     * next begins.
     */
    internal val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    /**
     * position runs 0 to 2 in declaration order. value is a string resource resolved once at enum
     * initialization, so a later locale change does not refresh it.
     */
    @Keep
    enum class SortByAll(val position: Int, val value: String) {
        ALL(
                0,
                Evernote.getAppContext().getString(R.string.vocabulary_sort_all)
        ),
        ZH(
                1,
                Evernote.getAppContext().getString(R.string.vocabulary_sort_chinese)
        ),
        EN(
                2,
                Evernote.getAppContext().getString(R.string.vocabulary_sort_english)
        );

        companion object
    }

    /**
     * position runs 0 to 3 in declaration order; as with SortByAll, each label is resolved once
     * from the app context.
     */
    @Keep
    enum class SortByASC(
            val position: Int, val value: String
    ) {
        TIME_ASC(
                0,
                Evernote.getAppContext().getString(R.string.vocabulary_sort_time_asc)
        ),
        TIME_DSC(
                1,
                Evernote.getAppContext()
                        .getString(R.string.vocabulary_sort_time_dsc)
        ),
        LETTER_ASC(
                2,
                Evernote.getAppContext()
                        .getString(R.string.vocabulary_sort_letter_asc)
        ),
        LETTER_DSC(
                3,
                Evernote.getAppContext()
                        .getString(R.string.vocabulary_sort_letter_dsc)
        );

        companion object
    }

}
