/*
 * Declares an empty class with no members and no behaviour.
 */
package com.obnevio.everscan.audiolist

class EmptyAudioListHolder
