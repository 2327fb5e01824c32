/*
 * Shows a word's card by switching one RecyclerView between two adapters. onCreateView reads the
 * word from the "extra_vocabulary" argument and loads every active stored record with that key,
 * joined to its pronunciation row. It builds one adapter per dictionary type and shows the one
 * matching the passed record's type. Both adapters get this fragment as their listener, so their
 * header tabs call showDetailAdapter or showDictionaryAdapter to swap lists.
 */
package com.obnevio.everscan.ui.card

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.everscan.bean.VocabularyPro
import logging3.Timber as Logger
import app.vocabulary.VocabularyDao

class VocabularyCardDictionaryFragment : Fragment(),
    VocabularyCardDictionaryDetailAdapter.ActionListener, VocabularyCardDictionaryDetailAdapter.DictionaryListener {
    private var recyclerView: RecyclerView? = null
    private var detailAdapter: VocabularyCardDetailAdapter? = null
    private var dictionaryAdapter: VocabularyCardDictionaryDetailAdapter? = null
    private var vocabularyList = ArrayList<VocabularyPro>()

    /**
     * Setting the adapter rebinds the list from the top. When no record of this type was found,
     * the adapter is null and the list shows nothing.
     */
    override fun showDetailAdapter() {
        recyclerView?.adapter = detailAdapter
        detailAdapter?.notifyDataSetChanged()
    }

    override fun showDictionaryAdapter() {
        recyclerView?.adapter = dictionaryAdapter
        dictionaryAdapter?.notifyDataSetChanged()
    }

    /** The dictionary header's EnCn tab: back to the word's detail rows. */
    override fun onEnCn() {
        showDetailAdapter()
    }

    /** The dictionary header's Oxford tab: the dictionary rows. */
    override fun onOxford() {
        showDictionaryAdapter()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_vocabulary_pro_detail, container, false)
        recyclerView = view.findViewById(R.id.vocabulary_detail_rcv)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerView?.layoutManager = linearLayoutManager
        val arguments = arguments
        val vocabularyPro = arguments?.getSerializable("extra_vocabulary") as VocabularyPro
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "!!! DictionaryFragment vocabularyPro = $vocabularyPro")
        }
        val vocabulary = vocabularyPro.key!!
        // search
        val list = ArrayList<VocabularyPro>()
        var cursor: Cursor? = null
        try {
            // The key is passed as a bound argument rather than joined into the SQL text, so
            // quotes in a word cannot change the query.
            cursor = AccountUtils.accountManager().getAccount().getDatabaseHelper().readableDatabase.rawQuery(
                "SELECT * from vocabulary_data LEFT JOIN PRONUNCIATION on vocabulary_data.key=PRONUNCIATION.NAME WHERE vocabulary_data.active = 1 AND vocabulary_data.key = ?",
                arrayOf(vocabulary)
            )
            list.addAll(VocabularyDao.readVocabularyListWithVariants(cursor))
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - searchByKeyword:: list.size = ${list.size}")
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[SCAN_PEN] - searchByKeyword:: catch exception = $e")
            }
        } finally {
            // The cursor is closed whether reading succeeded or not; a failed query leaves the
            // list empty and is only logged.
            if (null != cursor) { cursor.close() }
        }
        vocabularyList = list
        for (pro in vocabularyList) {
            // A dictionary_type of 0 builds the detail adapter and any other value builds the
            // dictionary adapter; if several records share a type, the last one wins. Each adapter
            // gets the total record count, so the header's Oxford tab shows only when exactly two
            // records were found.
            if (pro.dictionary_type == 0) {
                detailAdapter = VocabularyCardDetailAdapter(
                    requireContext(),
                    pro,
                    vocabularyList.size,
                    this
                )
            } else {
                dictionaryAdapter = VocabularyCardDictionaryDetailAdapter(
                    requireContext(),
                    pro,
                    vocabularyList.size,
                    this
                )
            }
        }
        // The starting list follows the type of the record passed in, not the query results.
        if (vocabularyPro.dictionary_type == 0) {
            showDetailAdapter()
        } else {
            showDictionaryAdapter()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
