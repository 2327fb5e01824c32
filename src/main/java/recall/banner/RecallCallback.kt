/*
 * Receives the result of a recall-info lookup: either the parsed response or a failure message.
 */
package recall.banner

import com.obnevio.recall.bean.RecallUserInfoResponse

/**
 * 老用户召回信息回调
 */
interface RecallCallback {
    fun onSuccess(response: RecallUserInfoResponse)
    fun onFailure(msg: String?)
}
