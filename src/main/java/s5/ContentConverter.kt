package s5

import android.text.Html

/**
 * Turns a note's content between the two formats its editors take: the old one, an ENML document
 * (`<en-note>...</en-note>`), and the new one, an HTML document whose head carries the note's title (setTitle)
 * and whose body is the note's content. Content in the other format is converted; content already in the wanted
 * format passes through.
 */
class ContentConverter {

    private var title: String = ""

    /** The note's title, put in the head of the HTML documents made from now on. */
    fun setTitle(title: String?) {
        this.title = title ?: ""
    }

    /** The content as an HTML document with the note's title. */
    fun toNewFormat(content: String): String {
        val body = if (isEnml(content)) innerOf(content, "en-note") else if (isHtml(content)) innerOf(content, "body") else content
        return "<html><head><meta charset=\"UTF-8\"/><title>" + Html.escapeHtml(title) + "</title></head><body>" +
                body + "</body></html>"
    }

    /** The content as an ENML document. */
    fun toOldFormat(content: String): String {
        if (isEnml(content)) {
            return content
        }
        val body = if (isHtml(content)) innerOf(content, "body") else content
        return ENML_HEAD + "<en-note>" + body + "</en-note>"
    }

    private fun isEnml(content: String): Boolean = content.contains("<en-note")

    private fun isHtml(content: String): Boolean = content.contains("<body")

    /** What the first element named tag holds (its start tag may have attributes); all of content without one. */
    private fun innerOf(content: String, tag: String): String {
        val open = content.indexOf("<$tag")
        if (open < 0) {
            return content
        }
        val start = content.indexOf('>', open)
        if (start < 0 || content[start - 1] == '/') {
            return ""
        }
        val end = content.lastIndexOf("</$tag>")
        return if (end > start) content.substring(start + 1, end) else content.substring(start + 1)
    }

    companion object {
        private const val ENML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
    }
}
