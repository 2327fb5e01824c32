/*
 * Gson type token that captures the generic list type of Chinese dictionary entries.
 */
package com.obnevio.everscan.ui.search

import com.google.gson.reflect.TypeToken
import com.obnevio.everscan.bean.VocabularyCardDetail

class ChineseDictionaryType internal constructor() : TypeToken<List<VocabularyCardDetail.ChineseDictionary>>()
