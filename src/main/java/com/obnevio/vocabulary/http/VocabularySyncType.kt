package com.obnevio.vocabulary.http

import androidx.annotation.IntDef

/**
 * How a vocabulary sync run ended (VocabularySyncEvent.syncType): COMPLETED when the dirty words
 * were pushed (or there were none), FAILED when they stay dirty for the next run.
 */
@IntDef(VocabularySyncType.COMPLETED, VocabularySyncType.FAILED)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
annotation class VocabularySyncType {
    companion object {
        const val COMPLETED = 0
        const val FAILED = 1
    }
}
