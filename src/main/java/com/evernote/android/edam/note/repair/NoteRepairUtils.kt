package com.evernote.android.edam.note.repair

/**
 * What the ENML DTD lets a note hold, for markup that is turned into ENML: the elements it knows,
 * the attributes each of them may carry, the link targets it accepts, and which text is blank.
 */
object NoteRepairUtils {

    private val VALID_TAGS = setOf(
        "a", "abbr", "acronym", "address", "area", "b", "bdo", "big", "blockquote", "br", "caption",
        "center", "cite", "code", "col", "colgroup", "dd", "del", "dfn", "div", "dl", "dt", "em",
        "font", "h1", "h2", "h3", "h4", "h5", "h6", "hr", "i", "img", "ins", "kbd", "li", "map",
        "ol", "p", "pre", "q", "s", "samp", "small", "span", "strike", "strong", "sub", "sup",
        "table", "tbody", "td", "tfoot", "th", "thead", "title", "tr", "tt", "u", "ul", "var", "xmp",
        "en-note", "en-media", "en-crypt", "en-todo"
    )

    /** The attributes every element may carry. */
    private val CORE_ATTRS = setOf("style", "title", "lang", "xml:lang", "dir")

    private val CELL_ALIGN = setOf("align", "char", "charoff", "valign", "bgcolor")

    /** The attributes an element may carry besides [CORE_ATTRS]. */
    private val ELEMENT_ATTRS: Map<String, Set<String>> = mapOf(
        "a" to setOf("charset", "type", "name", "href", "hreflang", "rel", "rev", "shape", "coords", "target"),
        "area" to setOf("shape", "coords", "href", "nohref", "alt", "target"),
        "blockquote" to setOf("cite"),
        "q" to setOf("cite"),
        "del" to setOf("cite", "datetime"),
        "ins" to setOf("cite", "datetime"),
        "br" to setOf("clear"),
        "caption" to setOf("align"),
        "col" to CELL_ALIGN + setOf("span", "width"),
        "colgroup" to CELL_ALIGN + setOf("span", "width"),
        "div" to setOf("align"),
        "p" to setOf("align"),
        "h1" to setOf("align"), "h2" to setOf("align"), "h3" to setOf("align"),
        "h4" to setOf("align"), "h5" to setOf("align"), "h6" to setOf("align"),
        "font" to setOf("size", "color", "face"),
        "hr" to setOf("align", "noshade", "size", "width"),
        "img" to setOf("src", "alt", "name", "longdesc", "height", "width", "usemap", "ismap", "align", "border", "hspace", "vspace"),
        "en-media" to setOf("type", "hash", "height", "width", "usemap", "align", "border", "hspace", "vspace", "longdesc", "alt"),
        "en-todo" to setOf("checked"),
        "en-crypt" to setOf("hint", "cipher", "length"),
        "li" to setOf("type", "value"),
        "ol" to setOf("type", "compact", "start"),
        "ul" to setOf("type", "compact"),
        "dl" to setOf("compact"),
        "map" to setOf("name"),
        "pre" to setOf("width", "xml:space"),
        "table" to setOf("summary", "width", "border", "frame", "rules", "cellspacing", "cellpadding", "align", "bgcolor"),
        "tbody" to CELL_ALIGN, "thead" to CELL_ALIGN, "tfoot" to CELL_ALIGN, "tr" to CELL_ALIGN,
        "td" to CELL_ALIGN + setOf("abbr", "axis", "headers", "scope", "rowspan", "colspan", "nowrap", "width", "height"),
        "th" to CELL_ALIGN + setOf("abbr", "axis", "headers", "scope", "rowspan", "colspan", "nowrap", "width", "height")
    )

    /** Link schemes a note must not keep (they run code or carry data instead of pointing somewhere). */
    private val BLOCKED_SCHEMES = setOf("javascript", "vbscript", "data")

    private val SCHEME = Regex("^([a-zA-Z][a-zA-Z0-9+.-]*):")

    /** Whether ENML knows the element [tag] (case does not matter). */
    @JvmStatic
    fun isValidTag(tag: String?): Boolean = tag != null && tag.lowercase() in VALID_TAGS

    /** Whether ENML lets the element [nodeName] carry the attribute [attr] (case does not matter). */
    @JvmStatic
    fun isAllowedAttr(nodeName: String?, attr: String?): Boolean {
        if (nodeName == null || attr == null) return false
        val name = attr.lowercase()
        if (name in CORE_ATTRS) return true
        return ELEMENT_ATTRS[nodeName.lowercase()]?.contains(name) == true
    }

    /** Whether a link target is one a note may keep: it names a scheme, and not one that runs code. */
    @JvmStatic
    fun isAllowedUrl(url: String?): Boolean {
        val scheme = url?.let { SCHEME.find(it.trim())?.groupValues?.get(1) } ?: return false
        return scheme.lowercase() !in BLOCKED_SCHEMES
    }

    /**
     * Whether [text] holds nothing to show: it is null or empty, or only white space and zero-width
     * characters (a no-break space counts as content).
     */
    @JvmStatic
    fun isBlankText(text: String?): Boolean =
        text == null || text.all { (Character.isWhitespace(it) && it != '\u00a0') || it == '\u200b' || it == '\ufeff' }
}
