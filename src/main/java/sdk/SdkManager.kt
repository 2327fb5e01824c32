package sdk

/**
 * Starts the SDK once per process with the application's [SdkConfig]; a second init keeps the
 * first configuration.
 */
object SdkManager {

    @Volatile
    var config: SdkConfig? = null
        private set

    @Synchronized
    fun init(config: SdkConfig) {
        if (this.config == null) {
            this.config = config
        }
    }
}
