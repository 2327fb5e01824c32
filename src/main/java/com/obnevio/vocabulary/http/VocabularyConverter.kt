/*
 * Copies each VocabularyPro into a new ServerVocabularyPro, renaming fields along the way, and
 * returns the results in input order.
 */
package com.obnevio.vocabulary.http

import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.vocabulary.bean.ServerVocabularyPro

class VocabularyConverter {
    /**
     * An empty input gives an empty list.
     */
    fun toServerVocabularies(vocabularies: List<VocabularyPro>): List<ServerVocabularyPro> {
        val proList = mutableListOf<ServerVocabularyPro>()
        vocabularies.forEach {
            val serverVocabularyPro = ServerVocabularyPro()
            // The id must be non-null, because !! throws and stops the whole conversion.
            serverVocabularyPro.guid = it.id!!
            // key maps to name, value maps to content, and resource_hash maps to hash.
            serverVocabularyPro.name = it.key
            serverVocabularyPro.content = it.value
            serverVocabularyPro.createTime = it.create_time
            serverVocabularyPro.updateTime = it.update_time
            serverVocabularyPro.hash = it.resource_hash
            serverVocabularyPro.isActive = it.active
            serverVocabularyPro.language =it.language
            proList.add(serverVocabularyPro)
        }
        return proList
    }
}
