package com.obnevio.library.bean

/**
 * The sync operation a material needs; the id is the material's status as the server and the
 * local rows carry it.
 */
enum class Operation(val id: Int) {
    CREATE(1),
    UPDATE(2),
    DELETE(3)
}
