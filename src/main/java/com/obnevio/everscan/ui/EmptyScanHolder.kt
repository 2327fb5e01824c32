/*
 * Empty class with no members, state or behaviour.
 */
package com.obnevio.everscan.ui

class EmptyScanHolder
