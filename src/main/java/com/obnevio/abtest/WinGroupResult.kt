/*
 * The response body of winGroup: a message, a code and the winning Group, which may be null.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
data class WinGroupResult(val message:String, val code:Long,val data: Group?)
