package membership

import com.obnevio.membership.entity.MembershipResponseInfo
import fs.t_2
import yy.i_2
import yy.o_2

/**
 * The token is sent under the name "auth" and may be null.
 */
interface MembershipApi {
    /**
     * @param authenticationToken 用户认证令牌
     * @return 会员对象
     */
    @o_2("third/membership/restful/v1/getMembershipForPresentV2")
    fun getMembershipForPresent(
        @i_2("auth") authenticationToken: String?
    ): t_2<MembershipResponseInfo>
}
