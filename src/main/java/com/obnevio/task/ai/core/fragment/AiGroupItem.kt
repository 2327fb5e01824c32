/*
 * A heading row in the result list that is never selected: setSelected is ignored and isSelected
 * returns false.
 */
package com.obnevio.task.ai.core.fragment

open class AiGroupItem : AiTextItem() {

    override fun isSelected(): Boolean {
        return false
    }

    override fun setSelected(selected: Boolean) {
    }

    companion object {
        internal val titlePattern = """<title>([\s\S]*?)<\/title>""".toPattern()
        internal val tagPattern = """<[^>]*?>""".toPattern()

        /**
         * Removes every angle-bracket tag, so "<b>Hi</b>" becomes "Hi".
         */
        fun stripTags(s: String) : String = tagPattern.matcher(s).replaceAll("")
    }
}
