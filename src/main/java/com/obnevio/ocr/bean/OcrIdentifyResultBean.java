package com.obnevio.ocr.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The recognised text of one picture: one entry per line of words.
 */
public class OcrIdentifyResultBean {
    @SerializedName("words_result")
    private List<WordsResult> wordsResult;

    public List<WordsResult> getWordsResult() {
        return wordsResult;
    }

    public static class WordsResult {
        private String words;

        public String getWords() {
            return words;
        }
    }
}
