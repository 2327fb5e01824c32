/*
 * Carries a text message that says why a scan failed or stopped.
 */
package app.bluetooth

class ScanError(val message: String)
