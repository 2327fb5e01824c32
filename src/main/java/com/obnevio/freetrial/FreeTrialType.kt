/*
 * Lists three free-trial kinds, each tagged with an integer value.
 */
package com.obnevio.freetrial

enum class FreeTrialType(val value: Int){
    THREE_DAY(0),
    SEVEN_DAY(1),
    SEVEN_DAY_DISCOUNT(2);
    companion object
}
