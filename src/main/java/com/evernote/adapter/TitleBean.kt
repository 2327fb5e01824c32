package com.evernote.adapter

import androidx.annotation.StringRes

/**
 * Holds two string resource ids: a section title and its description.
 */
data class TitleBean(@StringRes val titleRes: Int, @StringRes val desc: Int)
