/*
 * Exposes a read-only Status2 value for implementers to supply.
 */
package app.collect.gate

interface StatusSource {
  val status: Status2
}
