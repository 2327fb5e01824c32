package com.evernote.android.plurals

/**
 * Fills a plural-aware message template. "{N}" is replaced by the value of N; "{N_PLURAL:one|many}"
 * picks the form that the language's plural rule gives for N's number; "{N_IF:set|unset}" picks by
 * whether N is set (non-empty and not "0"). Forms may hold placeholders of their own:
 * "Delete {N_PLURAL:{N} file|{N} files}?" with N=5 gives "Delete 5 files?".
 */
class PlurrImpl(private val language: String) {

    /** Values given as name, value pairs: format(t, arrayOf("N", "5", "NAME", "x")). */
    fun format(template: String, args: Array<out String>): String {
        require(args.size % 2 == 0) { "arguments must come in name, value pairs" }
        val params = HashMap<String, String>()
        var i = 0
        while (i < args.size) {
            params[args[i]] = args[i + 1]
            i += 2
        }
        return format(template, params)
    }

    fun format(template: String, params: Map<String, String>): String {
        val out = StringBuilder()
        var i = 0
        while (i < template.length) {
            val c = template[i]
            if (c == '{') {
                val end = matchingBrace(template, i)
                out.append(expand(template.substring(i + 1, end), params))
                i = end + 1
            } else {
                out.append(c)
                i++
            }
        }
        return out.toString()
    }

    private fun expand(block: String, params: Map<String, String>): String {
        val colon = block.indexOf(':')
        if (colon < 0) {
            return params[block] ?: throw IllegalArgumentException("no value for {$block}")
        }
        val name = block.substring(0, colon)
        val forms = splitForms(block.substring(colon + 1))
        return when {
            name.endsWith("_PLURAL") -> {
                val value = params[name.removeSuffix("_PLURAL")]
                    ?: throw IllegalArgumentException("no value for {$name}")
                val n = value.trim().toLongOrNull() ?: throw IllegalArgumentException("{$name} needs a number, got $value")
                format(forms[minOf(pluralForm(n), forms.size - 1)], params)
            }
            name.endsWith("_IF") -> {
                val value = params[name.removeSuffix("_IF")]
                val set = !value.isNullOrEmpty() && value != "0"
                format(if (set) forms[0] else forms.getOrElse(1) { "" }, params)
            }
            else -> throw IllegalArgumentException("unknown block {$block}")
        }
    }

    /** The form index for a count, by the language's rule. */
    private fun pluralForm(n: Long): Int = when (language) {
        "zh", "ja", "ko", "th", "vi", "id", "ms", "tr" -> 0
        "fr", "pt" -> if (n == 0L || n == 1L) 0 else 1
        "ru", "uk", "be" -> when {
            n % 10 == 1L && n % 100 != 11L -> 0
            n % 10 in 2..4 && (n % 100 < 10 || n % 100 >= 20) -> 1
            else -> 2
        }
        "pl" -> when {
            n == 1L -> 0
            n % 10 in 2..4 && (n % 100 < 10 || n % 100 >= 20) -> 1
            else -> 2
        }
        "cs", "sk" -> when (n) {
            1L -> 0
            in 2..4 -> 1
            else -> 2
        }
        else -> if (n == 1L) 0 else 1
    }

    private fun matchingBrace(s: String, open: Int): Int {
        var depth = 0
        for (j in open until s.length) {
            when (s[j]) {
                '{' -> depth++
                '}' -> if (--depth == 0) return j
            }
        }
        throw IllegalArgumentException("unclosed { in template: $s")
    }

    /** Splits on '|' outside nested braces. */
    private fun splitForms(s: String): List<String> {
        val forms = ArrayList<String>()
        var depth = 0
        var start = 0
        for (j in s.indices) {
            when (s[j]) {
                '{' -> depth++
                '}' -> depth--
                '|' -> if (depth == 0) {
                    forms.add(s.substring(start, j))
                    start = j + 1
                }
            }
        }
        forms.add(s.substring(start))
        return forms
    }
}
