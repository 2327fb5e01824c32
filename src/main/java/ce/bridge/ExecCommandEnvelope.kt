/*
 * Renders an event command as EN.execCommand('<name>', data); and then appends
 * <targetObject>.commandExecuted(<id>); carrying the envelope's id.
 */
package ce.bridge

import app.build.BuildChannel

internal class ExecCommandEnvelope(
    data: Any?,
    ceCommand: CeCommandKind<ExecCommandEnvelope>,
    id: Int,
    releaseType: BuildChannel = BuildChannel.CURRENT,
    private val targetObject: String
) : CeCommandEnvelope(data, ceCommand, id, releaseType) {
    override fun toScript(): String =
        formatCall("execCommand", data as? String) + ";" +
                "$targetObject.commandExecuted($id);"
}
