package com.obnevio.velvitra.request

/**
 * The co-space note requests stand in VelvitraRequests: callers of the other version name it
 * VelviTraNoteRequest (the same shared instance: getInstance/setInstance, deleteNotes, restoreNote).
 */
typealias VelviTraNoteRequest = VelvitraRequests
