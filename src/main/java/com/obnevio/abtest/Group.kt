/*
 * An experiment group with guid, name and basic flag; attributeValues may be null.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
data class Group(val guid:String,val name:String,val basic:Boolean,val attributeValues:Map<String,String>?)
