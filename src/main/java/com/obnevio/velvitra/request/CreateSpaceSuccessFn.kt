/*
 * Reacts to the outcome of saving a newly created space locally. On success it starts
 * UpdateSpaceCountAsync in the background and then fetches notes metadata for the space; on
 * failure it reports a database error to the handler, if there is one.
 */
package com.obnevio.velvitra.request

import com.evernote.paymentNew.PayTab.base.model.PaymentHelper
import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.doAsync
import app.errors.RetryHandler

/**
 * 异步插入space成功后的后续操作
 */
internal class CreateSpaceSuccessFn(
        private val manager: VelviTraManager,
        private val createSpaceBean: Ref.ObjectRef<CreateSpaceBean?>,
        private val callback: RetryHandler?
) : Function1<Boolean, Unit> {
    override fun invoke(isSuccess: Boolean) {
        if (isSuccess) {
            // Each read goes through the shared Ref filled by CreateSpaceBeanSetter; if the Ref or
            // its space is still null, the !! throws, so the setter must have run first.
            manager.doAsync(
                    task = UpdateSpaceCountAsync(
                            manager,
                            createSpaceBean.element?.space!!.guid,
                            createSpaceBean.element?.space!!.spaceUpdateCount
                    )
            )
            // 添加完成然后进行下一步的请求
            manager.fetchNotesMeta(
                    createSpaceBean.element?.space!!.guid,
                    createSpaceBean.element?.space!!.membersUpdateCount,
                    callback = callback
            )
        } else {
            // 插入失败, 就取消继续更新
            if (null != callback) {
                PaymentHelper.reportError("DATABASE_INSERT_ERROR", 1008, callback)
            }
        }
    }
}
