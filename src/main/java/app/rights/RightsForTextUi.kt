/*
 * Rights entry with an optional URL; enabled defaults to true.
 */
package app.rights

class RightsForTextUi(
    val rightsIcon: Int,
    val rightsTitle: Int,
    val rightsDesc: Int,
    val url: String?,
    val enabled: Boolean = true
) : BaseUi() {
}
