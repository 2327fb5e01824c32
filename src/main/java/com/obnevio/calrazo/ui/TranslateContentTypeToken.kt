package com.obnevio.calrazo.ui

import com.google.gson.reflect.TypeToken
import com.obnevio.library.bean.TranslateContent

/**
 * json token for the translate content
 */
class TranslateContentTypeToken : TypeToken<TranslateContent>()
