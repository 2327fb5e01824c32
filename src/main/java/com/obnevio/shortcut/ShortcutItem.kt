/*
 * Mutable model for one shortcut row; selected follows its checkbox, while type, linked and label
 * decide whether deletion is sent the label.
 */
package com.obnevio.shortcut

import android.content.Intent
import com.evernote.android.room.types.ItemType

class ShortcutItem {
    var title: String? = null
    var subtitle: String? = null
    var intent: Intent? = null
    var type: ItemType? = null
    var label: String? = null
    var stackGuid: String? = null
    var guid: String? = null
    var sortOrder = 0
    var selected = false
    var linked = false
    var linkedNotebookUsername: String? = null
    var count = 0
    var iconId = 0
}
