/*
 * Request with no fields; @Keep stops code shrinking from removing the empty class.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
class GetHotWordsRequest {

}
