/*
 * Auto-renewal states; each value string matches the constant's own name.
 */
package com.obnevio.paymentNewV2.api

enum class AutorenewStatus(val value: String) {
    NONE("NONE"),
    RECURRING("RECURRING"),
    CANCELLED("CANCELLED")
}
