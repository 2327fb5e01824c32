package com.obnevio.ralverix.connect.guide

/**
 * The smart pen models the app supports, each with the type number the pen reports
 * (onPenTypeInt; com.midera.tqlpencomm.pen.PenModel names the same numbers). PenApi sends all of
 * them to the server; RalveRixBLService maps the reported model name to its code.
 */
enum class RalveRixCodeType(val typeCode: Int) {
    CODE_TYPE_LITE(8),
    CODE_TYPE_NEO(10),
    CODE_TYPE_EVER_PEN(16),
    CODE_TYPE_SLIM(24)
}
