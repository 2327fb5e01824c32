/*
 * Replaces "@arg1" with the url, then "@arg2" with the style sheet text.
 */
package com.obnevio.clipper

internal class ScriptTemplate(private val url: String, private val finalString: String) : (String) -> String {
    override fun invoke(content: String): String {
        return content.replace("@arg1", url).replace("@arg2", finalString)
    }
}
