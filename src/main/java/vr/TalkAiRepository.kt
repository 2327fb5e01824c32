package vr

import android.widget.TextView
import androidx.core.text.HtmlCompat
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

/**
 * Renders the talk screen's markdown (an answer's reasoning) into a TextView.
 */
class TalkAiRepository {

    private val parser = Parser.builder().build()
    private val renderer = HtmlRenderer.builder().build()

    fun renderMarkdown(view: TextView, markdown: String) {
        val html = renderer.render(parser.parse(markdown))
        view.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
