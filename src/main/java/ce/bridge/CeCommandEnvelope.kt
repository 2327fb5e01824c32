/*
 * Base for one outgoing command: it holds the data, the command kind and a sequential id, and each
 * subclass renders it to JavaScript through toScript. create is the entry point. It picks the
 * subclass from the sealed kind and takes the id from one shared atomic counter, so concurrent
 * callers get distinct ids.
 */
package ce.bridge

import app.build.BuildChannel
import java.util.concurrent.atomic.AtomicInteger

abstract class CeCommandEnvelope(protected val data: Any?,
                                 private val ceCommand: CeCommandKind<*>,
                                 val id: Int,
                                 private val releaseType: BuildChannel = BuildChannel.CURRENT) {
    /**
     * Null or empty data drops the second argument, e.g. EN.execCommand('x') versus
     * EN.execCommand('x', {...}), and non-empty data is inserted unquoted.
     */
    protected fun formatCall(bridgeName: String, data: String?): String =
        if (data.isNullOrEmpty()) {
            "EN.$bridgeName('${ceCommand.name}')"
        } else {
            "EN.$bridgeName('${ceCommand.name}', $data)"
        }

    abstract fun toScript(): String

    /**
     * Only the DEV channel appends the data and the rendered script. Other builds log just the
     * class, id and command name.
     */
    override fun toString(): String =
        "${javaClass.simpleName}($id): ceCommand=${ceCommand.name}" + if (releaseType == BuildChannel.DEV)
                ", data='$data', ${toScript()}"
            else ""

    companion object {
        private val idCounter: AtomicInteger = AtomicInteger()
        /**
         * No else branch is needed because the kinds are sealed. targetObject matters only for
         * event commands.
         */
        fun create(c: CeCommandKind<*>, data: Any?, targetObject: String): CeCommandEnvelope = when (c) {
            is EventCommandKind -> ExecCommandEnvelope(data, c, nextId(), targetObject = targetObject)
            is BridgeCommandKind -> BridgeCommandEnvelope(data, c, nextId())
        }

        private fun nextId() = idCounter.getAndIncrement()
    }
}
