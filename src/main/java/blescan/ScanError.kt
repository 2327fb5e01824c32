/*
 * Carries the message reported to a ScanListener when scanning fails or times out.
 */
package blescan

class ScanError(val message: String?)
