/*
 * Request body with one field, type, which defaults to a fixed string.
 */
package galrotix

data class GalroTixDataRequest(
    val type : String = "YX_MASTER_APP"
)
