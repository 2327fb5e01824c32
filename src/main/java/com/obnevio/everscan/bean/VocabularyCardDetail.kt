/*
 * Holds one row of a vocabulary card, tagged by type as header, explanation or detail, with title,
 * translation, example sentence and phonetic fields, plus nested holder classes for Chinese and
 * English dictionary data such as parts of speech, audio, definitions and examples.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

@Keep
class VocabularyCardDetail {
    /**
     * Defaults to EXPLAIN; the property type is inferred as Type from this initializer.
     */
    var type = Type.EXPLAIN
    var title: String? = null
    var dictionarySize: Int = 0
    var translate: String? = null
    var sentence: String? = null
    var americanPhonetic: String? = null
    var britishPhonetic: String? = null
    /**
     * The british and american flags pair with the two phonetic strings above and both start
     * false.
     */
    var british: Boolean = false
    var american: Boolean = false

    enum class Type {
        HEADER, EXPLAIN, DETAIL
    }

    @Keep
    class ChineseDictionary {
        var phonogram: String? = null
        var category: String? = null
        /**
         * Each SentenceList nests its own list of Example, so one explanation carries several
         * sentence and translation pairs.
         */
        var sentenceList: MutableList<SentenceList>? = null
    }

    @Keep
    class SentenceList {
        var explain: String? = null
        var sentenceList: MutableList<Example>? = null
    }

    @Keep
    class Example {
        var sentence: String? = null
        var translate: String? = null
    }

    @Keep
    class EnglishDictionary {
        var name: String? = null
        var audio: MutableList<Audio>? = null

        var def: MutableList<Def>? = null
        var example: MutableList<Example>? = null
    }

    @Keep
    class Audio {
        var name: String? = null
        var phonics: String? = null
    }

    @Keep
    class Def {
        var pos: String? = null
        var def: String? = null
    }
}
