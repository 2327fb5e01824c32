/*
 * Retrofit call: GETs third/tasks/user/info with the token in the authToken header, emitting a
 * TimeUserInfo Observable.
 */
package app.servicelevel.api

import com.obnevio.servicelevel.entity.TimeUserInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header

interface TimeUserApi {

    @GET("third/tasks/user/info")
     fun getTimeUserInfo(@Header("authToken") token: String): Observable<TimeUserInfo>

}
