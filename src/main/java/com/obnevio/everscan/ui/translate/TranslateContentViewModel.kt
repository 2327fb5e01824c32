package com.obnevio.everscan.ui.translate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnevio.ai.rec.model.RecAiTidyupText
import com.obnevio.everheadset.translate.TranslateType
import com.obnevio.library.bean.TranslateText

class TranslateContentViewModel : ViewModel() {


    /**
     * The LiveData is given this same list instance, not a copy.
     */
    @Volatile
    private var translateTexts: ArrayList<TranslateText> = ArrayList()

    val translateTextsLiveData: MutableLiveData<List<TranslateText>> by lazy {
        MutableLiveData<List<TranslateText>>()
    }
    val tidyupTextLiveData: MutableLiveData<List<RecAiTidyupText>> by lazy {
        MutableLiveData<List<RecAiTidyupText>>()
    }
    val timestampLiveData: MutableLiveData<Long> by lazy {
        // -1 is both the initial value and the value clear() restores.
        MutableLiveData<Long>(-1)
    }

    val intLiveData: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>(-1)
    }

    val stringListLiveData: MutableLiveData<List<String>?> by lazy {
        MutableLiveData<List<String>?>()
    }

    /** The list footer's text (the recording or transcription state), for list pages that show one. */
    val footerTextLiveData: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    /** The MP3 of the recording made for the note (set by the CalraZo Pro offline page once encoded). */
    var audioFilePath: String? = null

    /** The translate type chosen for the recording (posted by the SoldeLio detail page). */
    val translateType: MutableLiveData<TranslateType> by lazy {
        MutableLiveData<TranslateType>()
    }

    fun addText(translateText: TranslateText) {
        translateTexts.add(translateText)
        updateTexts()
    }

    fun updateTexts() {
        translateTextsLiveData.value = translateTexts
    }

    /**
     * A list page starting: the texts held here are published unless a list was published already
     * (so content posted straight to translateTextsLiveData is kept). Main thread only.
     */
    fun start() {
        if (translateTextsLiveData.value == null) {
            updateTexts()
        }
    }

    fun replaceLast(translateText: TranslateText) {
        // On an empty list this appends, so the first partial result has a slot to replace.
        if (translateTexts.size == 0) {
            translateTexts.add(translateText)
            updateTexts()
        } else {
            translateTexts[translateTexts.size - 1] = translateText
            updateTexts()
        }
    }

    fun clear() {
        val emptyTexts = ArrayList<TranslateText>()
        translateTexts = emptyTexts
        // postValue makes clear() callable from any thread. The other setters use value=, which
        // must run on the main thread.
        translateTextsLiveData.postValue(emptyTexts)
        tidyupTextLiveData.postValue(listOf())
        stringListLiveData.postValue(null)
        intLiveData.postValue(-1)
        timestampLiveData.postValue(-1)
    }

    fun replaceAll(temp: ArrayList<TranslateText>) {
        // Adopts the caller's list, so the caller's later edits to temp change this state.
        translateTexts = temp
        updateTexts()
    }
}
