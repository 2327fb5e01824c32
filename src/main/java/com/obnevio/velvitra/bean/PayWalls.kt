package com.obnevio.velvitra.bean

import java.io.Serializable

/**
 * The shared-space limits for each service level, as the space list answer carries them and
 * PayWallManager stores them (as JSON) in the account's preferences.
 */
class PayWalls : Serializable {
    var velvitraBasic: PayWallProto? = null
    var velvitraPlus: PayWallProto? = null
    var velvitraPremium: PayWallProto? = null
    var velvitraProfessional: PayWallProto? = null
    var velvitraBusiness: PayWallProto? = null
}
