package app.servicelevel.api

import com.obnevio.servicelevel.entity.TimeUserInfo
import fs.t_2
import yy.f_2
import yy.i_2

interface TimeUserApi {

    /**
     * The token is sent under the name authToken.
     */
    @f_2("third/tasks/user/info")
     fun getTimeUserInfo(@i_2("authToken") token: String): t_2<TimeUserInfo>

}
