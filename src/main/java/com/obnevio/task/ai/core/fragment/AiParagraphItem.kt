/*
 * A selectable result paragraph; the pattern captures the text between <p> and </p>.
 */
package com.obnevio.task.ai.core.fragment

open class AiParagraphItem : AiTextItem() {

    companion object {
        internal val paragraphPattern = """<p>([\s\S]*?)<\/p>""".toPattern()
    }
}
