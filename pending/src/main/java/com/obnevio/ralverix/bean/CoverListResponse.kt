package com.obnevio.ralverix.bean

import androidx.annotation.Keep
import se.a_2
import java.util.ArrayList

/**
 * Pairs the shared CommonResponse with the list of cover groups.
 */
@Keep
data class CoverListResponse(

        @a_2("commonResponse")
        val commonResponse: CommonResponse,
        @a_2("coverInfoList")
        val coverInfoList: ArrayList<CoverListInfo>

)
