package library.constants

/**
 * The ways a material can be added from the library's add sheet, in the order the sheet lists
 * them (the sheet's row position is the ordinal).
 */
enum class ImportSource {
    IMPORT_WECHAT,
    TAKE_VIDEO,
    TAKE_PHOTO,
    ATTACH_PHOTO,
    RECORD_AUDIO,
    ATTACH_FILE
}
