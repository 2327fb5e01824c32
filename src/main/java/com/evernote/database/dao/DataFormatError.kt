/*
 * Outcome of a data format check: no error, bad name or bad description.
 */
package com.evernote.database.dao

enum class DataFormatError {
    NO_ERROR,
    BAD_DATA_FORMAT_NAME,
    BAD_DATA_FORMAT_DESC
}
