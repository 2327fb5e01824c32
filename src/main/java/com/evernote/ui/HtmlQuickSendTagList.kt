package com.evernote.ui

/** The tags (TAG_NAME_LIST) of the test setting "create_note_intent_html_quick_send"'s note. */
internal class HtmlQuickSendTagList(listener: PreferenceClickListener) : ArrayList<String>() {
    init {
        add("test")
        add("html quick send")
    }
}
