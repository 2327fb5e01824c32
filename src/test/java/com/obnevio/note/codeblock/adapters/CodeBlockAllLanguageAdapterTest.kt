package com.obnevio.note.codeblock.adapters

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CodeBlockAllLanguageAdapterTest {

    @Test
    fun replacedLanguagesGetARowEachAfterTheHotAndTitleRows() {
        val adapter = CodeBlockAllLanguageAdapter(RuntimeEnvironment.getApplication(), listOf("Kotlin"), listOf("C", "Go"), {})

        adapter.setLanguages(listOf("C", "Go", "Java"))

        assertEquals(5, adapter.itemCount)
    }
}
