/*
 * Empty request type with no fields; @Keep stops shrinking tools from removing or renaming it.
 */
package com.obnevio.noteLayout

import androidx.annotation.Keep

@Keep
class GetUserSettingReq
