package com.evernote.ui

/** The tags (TAG_NAME_LIST) of the test setting "create_note_intent_quick_send"'s note. */
internal class QuickSendTagList(listener: PreferenceClickListener) : ArrayList<String>() {
    init {
        add("test")
        add("quick send")
    }
}
