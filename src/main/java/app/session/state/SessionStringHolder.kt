/*
 * Holds one top-level mutable string, which clear resets to empty.
 */
@file:JvmName("SessionStringHolder")

package app.session.state

var value: String = ""

fun clear(){
    value = ""
}
