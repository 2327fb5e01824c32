package com.obnevio.everscan.note

import com.obnevio.everscan.bean.VocabularyDictionary

/**
 * fastjson List<VocabularyDictionary>反序列化类型引用
 */
class VocabularyDictionaryListTypeRef internal constructor(): com.alibaba.fastjson.TypeReference<List<VocabularyDictionary>>() {}
