/*
 * Sealed command root whose type parameter names the envelope that renders it.
 */
package ce.bridge

sealed class CeCommandKind<T : CeCommandEnvelope>(val name: String, val compatibilityMode: Boolean = false) {
    override fun toString(): String {
        return name
    }
}
