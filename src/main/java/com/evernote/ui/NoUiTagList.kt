package com.evernote.ui

/** The tags (TAG_NAME_LIST) of the test setting "create_note_intent_no_ui"'s note. */
internal class NoUiTagList(listener: PreferenceClickListener) : ArrayList<String>() {
    init {
        add("test")
        add("no ui")
    }
}
