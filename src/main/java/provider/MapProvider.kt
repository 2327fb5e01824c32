package provider

/** Gives the authentication values a request carries (e.g. the "auth" token), by name. */
interface MapProvider {
    fun buildAuthMap(): Map<*, *>
}
