/*
 * Records a stored object's bucket name, object key, hash and Int size.
 */
package com.obnevio.cyrilin.excerpt.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BookCoverRemoteDataModel(val bucketName: String, val hash: String, val objectKey: String, val size: Int) : Serializable
