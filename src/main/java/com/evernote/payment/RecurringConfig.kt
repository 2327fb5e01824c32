package com.evernote.payment

/**
 * The remote "recurring_config" value (JSON, read with Gson): recurring payment is offered only
 * when enabled for this build's version code and channel.
 */
class RecurringConfig(
    val enable: Boolean = false,
    val versionCode: Long = 0L,
    val channels: List<String>? = null
)
