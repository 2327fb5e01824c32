/*
 * Empty class that declares no members, state or behavior.
 */
package com.obnevio.everscan.ui

class ScanUiHelper
