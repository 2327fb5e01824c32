package com.obnevio.peltelio.note.presenter

/**
 * Has no members; BlogNoteRepositoryImpl declares its methods itself.
 */
interface BlogNoteRepository {
}
