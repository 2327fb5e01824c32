/*
 * Holds unrelated static helpers with no shared state: DES encryption and decryption of strings
 * carried as Base64 text, closing a resource while keeping an earlier error as the primary one,
 * mapping space error codes to toast strings, loading pronunciation rows from SQLite, and copying
 * a run of matrix entries into another matrix. `d` depends on `c` for its lookup, and `a` is a
 * field holding two attribute ids.
 */
package com.caverock.androidsvg

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import org.ejml.data.DMatrixD1 as Matrix
import codec.Base64Codec
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everscan.bean.Pronunciation
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object g {
    private const val DES: String = "DES"

    @JvmField
    val a = intArrayOf(R.attr.css, R.attr.svg)

    /**
     * `opmode` picks the direction. In DECRYPT_MODE, `data` is Base64-decoded before the cipher
     * runs and the result is turned into a UTF-8 string; in any other mode, `data` is encoded as
     * UTF-8 and the cipher output is returned as Base64. Any exception, such as a key the cipher
     * rejects, bad Base64 input or a padding error, returns null.
     */
    @JvmStatic
    fun a(opmode: Int, data: String, key: String): String? = try {
        //从原始密钥数据创建 SecretKeySpec 对象
        val dks = SecretKeySpec(key.toByteArray(), DES)
        // Asking only for "DES" leaves the block mode and padding to the provider's defaults for
        // that algorithm.
        val cipher = Cipher.getInstance(DES)
        //用密钥初始化 Cipher 对象
        cipher.init(opmode, dks)

        val plainData = if (opmode == Cipher.DECRYPT_MODE) {
            Base64Codec.decode(data)
        } else {
            data.toByteArray(Charsets.UTF_8)
        }

        //执行加密或解密操作
        val res = cipher.doFinal(plainData)
        if (opmode == Cipher.DECRYPT_MODE) {
            String(res)
        } else {
            Base64Codec.encode(res)
        }
    } catch (e: Exception) {
        null
    }


    @JvmStatic
    fun b(closeable: AutoCloseable?, cause: Throwable?) {
        if (closeable != null) {
            if (cause == null) {
                closeable.close()
            } else {
                try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    cause.addSuppressed(closeException)
                }
            }
        }
    }

    @JvmStatic
    fun d(errorCode: Int): Boolean {
        // Shows a toast only for codes that `c` maps; e.g. 11001 shows its string and returns
        // true, while 11011 maps to -1 and returns false with no toast.
        val res = c(errorCode)
        if (res == -1) {
            return false
        }

        ToastUtils.show(res)
        return true
    }

    @JvmStatic
    fun e(db: SQLiteDatabase, maxId: Int): ArrayList<Pronunciation> {
        val ret = ArrayList<Pronunciation>()
        // Reads every column for rows whose ID is above `maxId`; a null cursor yields an empty
        // list.
        val cursor: Cursor? = db.rawQuery("SELECT * from PRONUNCIATION WHERE ID > ?", arrayOf(maxId.toString()))
        if (cursor != null) {
            cursor.use {
                // A missing column throws IllegalArgumentException, and `use` closes the cursor on
                // both normal exit and exception.
                val colId = cursor.getColumnIndexOrThrow("ID")
                val colName = cursor.getColumnIndexOrThrow("NAME")
                val colBritish = cursor.getColumnIndexOrThrow("BRITISH")
                val colAmerican = cursor.getColumnIndexOrThrow("AMERICAN")
                while (cursor.moveToNext()) {
                    val item = Pronunciation()
                    item.id = cursor.getLong(colId)
                    item.name = cursor.getString(colName)
                    // BRITISH and AMERICAN are read as longs and narrowed with `toInt`.
                    item.british = cursor.getLong(colBritish).toInt()
                    item.american = cursor.getLong(colAmerican).toInt()
                    ret.add(item)
                }
            }
        }

        return ret
    }


    @JvmStatic
    fun f(
        matrix: Matrix,
        i: Int,
        startIndex: Int,
        len: Int,
        fromColumn: Boolean,
        start: Int,
        dist: Matrix
    ) {
        // With `fromColumn` true, the copy walks along row `i` starting at column `startIndex`;
        // with it false, it walks down column `startIndex` starting at row `i`. Either way `len`
        // values land at the flat indices from `start` to `start + len - 1` of `dist`; e.g. `len`
        // 3 and `start` 2 fill indices 2, 3 and 4.
        if (fromColumn) {
            var offset = 0
            while (offset <  len) {
                dist.set(
                    start + offset,
                    matrix.get(i, startIndex + offset)
                )
                ++offset
            }
        } else {
            var k = 0
            while (k < len) {
                dist.set(start + k, matrix.get(i + k, startIndex))
                ++k
            }
        }
    }

    // Maps a space error code to its toast string resource, or -1 if there is none
    @JvmStatic
    fun c(errorCode: Int): Int = when (errorCode) {
        11001 -> R.string.space_toast_not_found_11001
        11002 -> R.string.space_toast_exception_11002
        11003 -> R.string.space_toast_invalid_param_11003
        11004 -> R.string.space_toast_permission_denied_11004
        11005 -> R.string.space_toast_no_user_11005
        11006 -> R.string.space_toast_require_auth_11006
        11007 -> R.string.space_toast_invalid_auth_11007
        11009 -> R.string.space_toast_internal_11009
        11010 -> R.string.space_toast_not_active_11010
        11013 -> R.string.space_toast_notebook_count_limit_11013
        11014 -> R.string.space_toast_do_not_in_space_11014
        11015 -> R.string.space_toast_modify_role_to_owner_11015
        11016 -> R.string.space_toast_space_member_full_11016
        11018 -> R.string.space_toast_private_space_11018
        11019 -> R.string.space_toast_target_do_not_in_space_11019
        11020 -> R.string.space_toast_do_not_request_join_11020
        11021 -> R.string.space_toast_doing_11021
        11022 -> R.string.space_toast_space_note_not_found_11022
        11023 -> R.string.space_toast_space_notebook_not_found_11023
        11024 -> R.string.space_toast_space_notebook_in_another_11024
        11025 -> R.string.space_toast_space_not_found_11025
        11026 -> R.string.space_toast_modify_role_error_11026
        11027 -> R.string.space_toast_remove_member_error_11027
        11028 -> R.string.space_toast_space_name_length_11028
        11029 -> R.string.space_toast_space_name_duplicated_11029
        11030 -> R.string.space_toast_notebook_name_repeated_11030
        11031 -> R.string.space_toast_note_not_active_11031
        11032 -> R.string.space_toast_notebook_not_active_11032
        11033 -> R.string.space_toast_owner_exit_space_11033
        11039 -> R.string.space_toast_note_active_11039
        11040 -> R.string.space_toast_notebook_active_11040
        11041 -> R.string.space_toast_space_cannot_share_11041
        11043 -> R.string.co_space_monolith_notebook_shared_with_me
        11044 -> R.string.co_space_shared_notebook_limit

        // The two network-level codes share one string, and unlisted codes such as 11008 and 11011
        // fall through to -1.
        1002,
        1005 -> R.string.co_space_net_error

        11012 -> R.string.co_space_name_audit_issue
        11047 -> R.string.co_space_notebook_name_audit_issue

        11035 -> R.string.co_space_pay_wall_space_count_title
        else -> -1
    }
}
