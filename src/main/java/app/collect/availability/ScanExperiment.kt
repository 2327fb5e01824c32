/*
 * Backwards-scan experiment arms, each carrying its group name string.
 */
package app.collect.availability

enum class ScanExperiment(val groupName: String) {
  A_CONTROL("A_Control"),
  B_BACKWARDS_SCAN("B_BackwardsScan"),
}
