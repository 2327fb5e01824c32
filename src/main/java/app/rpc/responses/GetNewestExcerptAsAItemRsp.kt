/*
 * Carries the newest excerpt as a single item, with the shared success flag and error text;
 * markerExcerpt is null unless given.
 */
package app.rpc.responses

import com.obnevio.cyrilin.note.model.CyriLinExtractData

data class GetNewestExcerptAsAItemRsp(val markerExcerpt: CyriLinExtractData? = null,
                                 override val success:Boolean,
                                  override val errorMsg: String?=null): BaseResponse()
