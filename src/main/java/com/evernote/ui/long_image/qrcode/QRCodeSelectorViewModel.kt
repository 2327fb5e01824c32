/*
 * Holds the QR choice state: selected starts true, enabled starts false, and hint is the encoded
 * text.
 */
package com.evernote.ui.long_image.qrcode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class QRCodeSelectorViewModel : ViewModel() {
    val selected = MutableLiveData(true)
    val enabled = MutableLiveData(false)
    val hint = MutableLiveData(" ")

    fun setSelected(value: Boolean) {
        if (selected.value != value) {
            selected.value = value
        }
    }
}
