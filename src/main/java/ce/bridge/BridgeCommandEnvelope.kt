/*
 * Turns a BridgeCommandKind and its data into a JavaScript call of the form
 * window.<bridgeName>.<name>(args). The command's type decides how its arguments are encoded.
 */
package ce.bridge

import app.build.BuildChannel
import com.google.gson.Gson

internal class BridgeCommandEnvelope(
    data: Any?,
    private val command: BridgeCommandKind,
    id: Int,
    releaseType: BuildChannel = BuildChannel.CURRENT
) : CeCommandEnvelope(data, command, id, releaseType) {
    override fun toScript(): String {

        val ceCommand = command
        val commandData = data
        val bridgeName = command.bridgeName
        val name = ceCommand.name
        val builder = ScriptBuilder()
        builder.mStringBuilder.append("window.$bridgeName.$name(")
        // For applyTemplatesFinished, the success flag and the error as JSON become two arguments,
        // e.g. window.superTemplate.applyTemplatesFinished(false,{"errorCode":3,"errorMsg":"x"}).
        // Other commands insert String data verbatim, so callers must pass a ready JavaScript
        // expression. Data of any other type yields empty parentheses.
        when (ceCommand) {
            is BridgeCommandKind.ApplyTemplatesFinishedCommand -> {
                (commandData as? ApplyTemplatesFinishedArgument)?.let {
                    builder.appendBoolean(it.success)
                    val errorJson = Gson().toJson(it.error)
                    builder.appendString(errorJson)
                }
            }
            else -> {
                (commandData as? String)?.let { builder.appendString(it) }
            }
        }
        return builder.build()
    }
}
