/*
 * Carries the generic list type of ChineseDictionary entries for Gson deserialization.
 */
package com.obnevio.everscan.ui.vocabulary

import com.google.gson.reflect.TypeToken
import com.obnevio.everscan.bean.VocabularyCardDetail

class ChineseDictionaryToken : TypeToken<List<VocabularyCardDetail.ChineseDictionary>>()
