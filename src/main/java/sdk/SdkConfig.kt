package sdk

import sdkcontext.ContextAdapter

/**
 * The settings the application starts the SDK with: whether it logs, runs in debug mode and
 * sends its reports, and where it takes its context from.
 */
class SdkConfig private constructor(
    val logEnabled: Boolean,
    val debugEnabled: Boolean,
    val reportEnabled: Boolean,
    val contextProvider: ContextAdapter?
) {

    class Builder {
        private var logEnabled = false
        private var debugEnabled = false
        private var reportEnabled = false
        private var contextProvider: ContextAdapter? = null

        fun setLogEnabled(enabled: Boolean): Builder = apply { logEnabled = enabled }

        fun setDebugEnabled(enabled: Boolean): Builder = apply { debugEnabled = enabled }

        fun setReportEnabled(enabled: Boolean): Builder = apply { reportEnabled = enabled }

        fun setContextProvider(provider: ContextAdapter): Builder = apply { contextProvider = provider }

        fun build(): SdkConfig = SdkConfig(logEnabled, debugEnabled, reportEnabled, contextProvider)
    }
}
