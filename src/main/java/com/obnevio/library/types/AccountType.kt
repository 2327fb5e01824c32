/*
 * Gives each account kind a fixed integer id: individual is 1 and business is 2.
 */
package com.obnevio.library.types

enum class AccountType(val id: Int) {

    /**
     * 个人账户.
     */
    INDIVIDUAL(1),

    /**
     * 商务账户.
     */
    BUSINESS(2)
}
