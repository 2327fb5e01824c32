package app.collect.availability

/**
 * The groups of the Collect test: the control keeps Collect off (but for the build channels
 * [CollectAvailability.CollectSettings.allowedReleaseTypes]), the other group turns it on.
 * groupName is the name the remote configuration uses.
 */
enum class CollectGroup(val groupName: String, private val collectEnabled: Boolean) {
  A_CONTROL("A_Control", false),
  B_COLLECT("B_Collect", true);

  fun isCollectEnabled(): Boolean = collectEnabled
}
