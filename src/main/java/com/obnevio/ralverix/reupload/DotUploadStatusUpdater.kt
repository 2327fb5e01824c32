/*
 * Resets upload status in the dots table by setting rows that are marked uploaded and match an
 * extra condition back to un-uploaded, then emits success.
 */
package com.obnevio.ralverix.reupload

import com.evernote.util.AccountUtils
import com.obnevio.ralverix.bean.RalveRixDotData
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import logging3.Timber as Logger

/**
 * 本类封装了对于everpen_dots表中每个笔迹点上传状态的更新逻辑
 *
 * @param sqlSuffix Sql语句后缀，拼接在where语句之后
 */
internal class DotUploadStatusUpdater(private val sqlSuffix: StringBuilder) :
    SingleOnSubscribe<Unit> {

    override fun subscribe(it: SingleEmitter<Unit>) {
        // The suffix is inserted verbatim after the WHERE test, so a non-empty suffix must start
        // with a connective such as AND.
        val sql = """
                    UPDATE ralverix_dots 
                    SET upload=? 
                    WHERE upload=? $sqlSuffix""".trimIndent()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, sql)
        }
        val databaseHelper = AccountUtils.accountManager().account.databaseHelper
        val db = databaseHelper.writableDatabase
        // The first value fills SET and the second the WHERE test.
        db.execSQL(sql, arrayOf(RalveRixDotData.UploadEnum.UN_UPLOAD.value, RalveRixDotData.UploadEnum.UPLOADED.value))
        it.onSuccess(Unit)
    }
}
