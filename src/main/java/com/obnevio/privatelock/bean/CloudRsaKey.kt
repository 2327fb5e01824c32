/*
 * Cloud key record; isValid needs a non-empty key and expireTime later than current milliseconds.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep

@Keep
data class CloudRsaKey(val publicKey:String="",val expireTime:Long=0L){
    fun isValid():Boolean{
        return publicKey.isNotEmpty()&&System.currentTimeMillis()-expireTime<0
    }
}
