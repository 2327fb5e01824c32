/*
 * Wraps one string tag; as a plain class it compares by identity.
 */
package app.rights

class RightsTag(val tag: String)
