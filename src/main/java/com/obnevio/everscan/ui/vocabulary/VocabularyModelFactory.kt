/*
 * Hands ViewModelProvider a VocabularyViewModel built with the given Account2, whatever class is
 * requested.
 */
package com.obnevio.everscan.ui.vocabulary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evernote.client.Account2

class VocabularyModelFactory(private val account: Account2) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return VocabularyViewModel(account) as T
    }

}
