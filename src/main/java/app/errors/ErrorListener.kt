/*
 * Receives an API error, which may be null, and dispatches arbitrary arguments.
 */
package app.errors

import com.obnevio.retrofit.error.ApiErrors

interface ErrorListener {

    fun onError(error: ApiErrors.ApiError?)

    fun dispatch(vararg args: Any?)

}
