/*
 * Names the numeric result codes for binding a pen, with zero for success.
 */
package com.obnevio.everscan

enum class BindResultCode(val id: Int) {
    SUCCESS(0),
    PEN_BINDED(13007),
    MY_PEN(13010),
    ACCOUNT_BINDED_STD(13011),
    ACCOUNT_BINDED_PRO(13013),
    ACCOUNT_BINDED_PIN(13034)
}
