package vr

import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.obnevio.ai.talk.util.markdownToHtml

/**
 * Renders the talk screen's markdown (an answer's reasoning) into a TextView.
 */
class TalkAiRepository {

    fun renderMarkdown(view: TextView, markdown: String) {
        view.text = HtmlCompat.fromHtml(markdownToHtml(markdown), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
