/*
 * ViewModel built with an AiSwitchRepository; it declares no members.
 */
package com.evernote.viewmodel

import androidx.lifecycle.ViewModel
import com.evernote.repository.AiSwitchRepository

class AiPreferenceViewModel(
    aiSwitchRepository: AiSwitchRepository
) : ViewModel() {

}
