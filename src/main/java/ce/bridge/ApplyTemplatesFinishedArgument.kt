/*
 * Holds the success flag and error details that BridgeCommandEnvelope writes as the two script
 * arguments.
 */
package ce.bridge

data class ApplyTemplatesFinishedArgument(
        val success: Boolean,
        val error: ApplyTemplatesFinishedErrorInfo
)
