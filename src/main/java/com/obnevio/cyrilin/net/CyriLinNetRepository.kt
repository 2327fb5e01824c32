/*
 * Wraps CyriLinApi so that callers receive a nullable result instead of an exception. The Retrofit
 * proxy is built once in the companion object and shared by every instance. confirmBook,
 * requestMarkerList, requestUploadCover and searchBook turn any Exception into null. renameMarker,
 * requestUnbind and shareExtract use runCatching and log failures at error priority, and
 * shareExtract rethrows socket timeouts so callers can tell them apart.
 */
package com.obnevio.cyrilin.net

import com.obnevio.cyrilin.excerpt.model.BookConfirmDataModel
import com.obnevio.cyrilin.excerpt.model.BookConfirmRequestModel
import com.obnevio.cyrilin.excerpt.model.BookCoverRemoteModel
import com.obnevio.cyrilin.excerpt.model.BookSearchDataModel
import com.obnevio.cyrilin.excerpt.model.BookSearchRequestModel
import com.obnevio.cyrilin.excerpt.model.PaginationModel
import com.obnevio.cyrilin.home.model.EMListRequestModel
import com.obnevio.cyrilin.home.model.EMRemoteDataModel
import com.obnevio.cyrilin.home.model.EMUnBindMarkerRequest
import com.obnevio.cyrilin.net.model.BaseNetModel
import com.obnevio.cyrilin.note.model.CyriLinRenameRequest
import com.obnevio.cyrilin.note.model.CyriLinRenameResponse
import com.obnevio.cyrilin.note.model.CyriLinShareRequest
import com.obnevio.cyrilin.note.model.CyriLinShareResponse
import com.obnevio.retrofit.manager.RetrofitManager

import java.net.SocketTimeoutException

import okhttp3.RequestBody

import logging3.Timber as b_2

class CyriLinNetRepository {

    companion object {
        private val api: CyriLinApi

        /**
         * Runs once, when the companion is first used, and rebuilds the manager's Retrofit
         * instance if it has none yet.
         */
        init {
            val retrofitManager = RetrofitManager.getInstance()
            if (retrofitManager.retrofit == null) {
                retrofitManager.reset()
            }
            api = retrofitManager.retrofit!!.create(CyriLinApi::class.java)
        }
    }

    suspend fun confirmBook(bookId: String, authToken: String): BaseNetModel<BookConfirmDataModel>? {
        return try {
            api.confirmBook(authToken, BookConfirmRequestModel(bookId))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * photoBandDeviceName identifies the marker and is sent together with the new name in a single
     * request.
     */
    suspend fun renameMarker(authToken: String, photoBandDeviceName: String, newDeviceName: String): CyriLinRenameResponse? {
      return runCatching {
          // An unsuccessful reply is only logged and is still returned, so the caller must check
          // isSuccess itself.
          api.renameMarker(authToken, CyriLinRenameRequest(photoBandDeviceName, newDeviceName)).also { response ->
              if (!response.isSuccess) {
                  val message = "renameMarker fail $response"
                  // 6 is the error priority
                  if (b_2.isLoggable(6, null)) {
                      b_2.log(6, null, null, "【CyriLin】【BLE】 $message")
                  }
              }
          }
        }
          .onFailure {
              // The throwable is passed to the logger so the stack trace is kept, and the result
              // becomes null.
              if (b_2.isLoggable(6, null)) {
                  b_2.log(6, null, it, "【CyriLin】【BLE】 renameMarker onFailure")
              }
          }
          .getOrNull()
    }

    suspend fun requestMarkerList(authToken: String, model: PaginationModel): BaseNetModel<EMRemoteDataModel>? {
        return try {
            api.requestMarkerList(authToken, EMListRequestModel(model))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A failed call is logged and yields null, while the server's reply, successful or not, is
     * returned as it is.
     */
    suspend fun requestUnbind(authToken: String, photoBandDeviceName: String): BaseNetModel<Unit>? {
        return runCatching { api.unbindMarker(authToken, EMUnBindMarkerRequest(photoBandDeviceName)) }
            .onFailure {
                if (b_2.isLoggable(6, null)) {
                    b_2.log(6, null, it, "【CyriLin】【BLE】 requestUnbind onFailure")
                }
            }
            .getOrNull()
    }

    suspend fun requestUploadCover(authToken: String, body: RequestBody): BookCoverRemoteModel? {
        return try {
            api.uploadCover(authToken, body)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * searchType defaults to 0 and goes unchanged into the request model with the query text and
     * pagination.
     */
    suspend fun searchBook(
        searchContent: String,
        authToken: String,
        model: PaginationModel,
        searchType: Int = 0
    ): BaseNetModel<BookSearchDataModel>? {
        return try {
            api.searchBook(authToken, BookSearchRequestModel(searchContent, model, searchType))
        } catch (e: Exception) {
            null
        }
    }

    @Throws(SocketTimeoutException::class)
    suspend fun shareExtract(authToken: String, request: CyriLinShareRequest): CyriLinShareResponse? {
        return runCatching {
            api.shareExtract(authToken, request)
        }
            .onFailure {
                // Throwing inside onFailure skips getOrNull, so a timeout leaves this method as an
                // exception while every other failure is logged and returns null.
                if (it is SocketTimeoutException) {
                    throw it
                }
                if (b_2.isLoggable(6, null)) {
                    b_2.log(6, null, it, "【CyriLin】【BLE】 shareExtract onFailure")
                }
            }
            .getOrNull()
    }

}
