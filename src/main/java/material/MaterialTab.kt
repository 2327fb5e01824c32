/*
 * Lists the tabs that filter material by kind, from all to other.
 */
package material

enum class MaterialTab {
    TAB_ALL,
    TAB_PICTURE,
    TAB_FILES,
    TAB_AUDIO,
    TAB_VIDEO,
    TAB_OTHER
}
