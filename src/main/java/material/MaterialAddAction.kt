/*
 * Lists the six ways a user can add material, with no data attached.
 */
package material

enum class MaterialAddAction {
    IMPORT_WECHAT,
    TAKE_VIDEO,
    TAKE_PHOTO,
    ATTACH_PHOTO,
    RECORD_AUDIO,
    ATTACH_FILE
}
