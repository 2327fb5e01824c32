package com.evernote.database.dao

/**
 * No message or cause is set, so the DataFormatError carries the detail.
 */
class DaoException(val error: DataFormatError) : Exception()
