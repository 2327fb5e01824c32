/*
 * Holds the expansion state and optional feature list of one AI wrapper item.
 */
package tier

data class SuperVipAiWrapper(
    val id: String? = "SuperVipAiWrapperID",
    var isExpanded: Boolean = false,
    val aiFeatures: List<AiWrapperFeature>? = null,
)
