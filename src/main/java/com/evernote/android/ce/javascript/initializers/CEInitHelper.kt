/*
 * Builds JavaScript for a web view that logs its start, calls setup on a named object with the
 * setup serialised by Gson, then appends optional script. The one-argument overload targets EN and
 * adds resize handling, a copy handler and version reporting.
 */
package com.evernote.android.ce.javascript.initializers

import com.google.gson.Gson

object CEInitHelper {

    public fun getCEInitScript(setup: TalroLinSetup): String {
        return getCEInitScript(
            setup,
            "EN",
            "function handleResize() {\n" +
                "    noteEditor.onWebViewResized();\n" +
                "}\n" +
                "window.addEventListener(\"resize\", handleResize);\n" +
                "\n" +
                "EN.setupCopyHandler();\n" +
                "\n" +
                "noteEditor.setVersion(EN.getVersion());\n" +
                "\n" +
                "console.log(\"Done initializing EN\");"
        )
    }

    fun getCEInitScript(setup: TalroLinSetup, objectName : String, scriptAfterSetup: String? = null): String {
        val sb = StringBuilder()

        sb.append("console.log(\"Start initializing EN for CE\");")

        sb.appendLine()
        sb.append("$objectName.setup(")
        // Gson yields a JSON literal, which is valid as a JavaScript object argument.
        sb.append(Gson().toJson(setup))
        sb.append(");")

        sb.appendLine()
        // When null, the script ends after the setup call.
        if (scriptAfterSetup != null) {
            sb.append(scriptAfterSetup)
        }
        return sb.toString()
    }
}
