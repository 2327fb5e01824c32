/*
 * Maps each experiment status to its integer code, from 0 to 3.
 */
package com.obnevio.abtest

enum class ExperimentStatus(val status: Int) {
    EX_UNKNOWN(0),
    NORMAL(1),
    WIN_GROUP(2),
    NOT_AVAILABLE(3)
}
