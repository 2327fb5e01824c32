/*
 * Collects a comma-separated argument list after a call prefix that the caller writes. build
 * appends the closing parenthesis, so it must be called once, last.
 */
package ce.bridge

internal class ScriptBuilder {
    val mStringBuilder = StringBuilder()
    private var hasArguments = false
    fun build(): String {
        mStringBuilder.append(")")
        return mStringBuilder.toString()
    }

    fun appendString(argumentString: String) {
        // A comma goes before every argument except the first, e.g. true then {...} gives
        // true,{...}.
        if (hasArguments) {
            mStringBuilder.append(",")
        }
        mStringBuilder.append(argumentString)
        hasArguments = true
    }

    fun appendBoolean(argument: Boolean) {
        if (hasArguments) {
            mStringBuilder.append(",")
        }
        mStringBuilder.append(argument)
        hasArguments = true
    }

}
