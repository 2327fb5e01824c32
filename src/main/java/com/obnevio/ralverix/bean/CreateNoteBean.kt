/*
 * Empty class with no properties, so its instances carry no data.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep

@Keep
class CreateNoteBean
