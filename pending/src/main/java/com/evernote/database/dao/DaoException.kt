package com.evernote.database.dao

/**
 * No message or cause is set, so the DaoError carries the detail.
 */
class DaoException(val error: DaoError) : Exception()
