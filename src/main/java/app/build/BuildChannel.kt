/*
 * Lists the build channels, each with a string value and an internal-build flag; CURRENT picks the
 * channel whose value is "public".
 */
package app.build

enum class BuildChannel(internal val value: String, val isInternalBuild:Boolean) {
    AUTOMATION("automation",true),
    BETA("prerelease",false),
    CI("continuous_integration",true),
    DEV("development",true),
    PUBLIC("public",false);
    companion object{
        @JvmField
        val CURRENT=BuildChannel.values().first {
            it.value=="public"
        }
    }
}
