package ext.com.evernote.client

import com.evernote.client.AppAccount
import fs.a0_2

/**
 * Internal custom query
 */
fun AppAccount.rawQuery(
    sql: String,
    eatError: Boolean = true,
    defaultCount: Int = 0): a0_2<Int> {
    return ps.a_2.j(io.reactivex.internal.operators.observable.l_2(RawQueryOnSubscribe<Int>(this, sql)))
        .G0(qs.a_2.c())
        .q0(ErrorMapper<Int, Int>(eatError))
        .P()
        .u { error: Throwable ->
            if (eatError) {
                // With eatError, the failure is logged and the single result falls back to
                // defaultCount; otherwise the error propagates.
                if (zy.b_2.a(6, null)) {
                    zy.b_2.d(6, null, error, "Query failed: ")
                }
                a0_2.q(defaultCount)
            } else {
                a0_2.k<Int>(error)
            }
        }
}
