/*
 * Translation directions, each with a fixed numeric type code.
 */
package com.obnevio.everheadset.translate

enum class TranslateType(val type: Int) {

    UNDEFINED(0),

    EN_ZH(1),

    ZH_EN(2),

    ZH_JA(3),
    ZH_KO(4),
    ZH_FR(5),
    ZH_ES(6),
    ZH_AR(7),
    ZH_PT(8),

}
