/*
 * Retrofit API that sends a POST to a fixed relative path with the token in an auth header. It
 * emits the parsed MembershipResponseInfo as an Observable.
 */
package membership

import com.obnevio.membership.entity.MembershipResponseInfo
import io.reactivex.Observable
import retrofit2.http.Header
import retrofit2.http.POST

interface MembershipApi {
    /**
     * @param authenticationToken 用户认证令牌
     * @return 会员对象
     */
    @POST("third/membership/restful/v1/getMembershipForPresentV2")
    fun getMembershipForPresent(
        @Header("auth") authenticationToken: String?
    ): Observable<MembershipResponseInfo>
}
