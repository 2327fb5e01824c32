/*
 * Maps a SpaceBean to an observable that re-emits the same bean. When the status is 0, it logs,
 * inserts the bean's VelviTra list, and zips the insert result with the bean. Any other status
 * skips the database and zips false with the bean instead. In both cases, downstream always gets
 * the bean and never the Boolean.
 */
package com.obnevio.velvitra.request

import android.util.Log
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.internal.operators.observable.ObservableJust
import io.reactivex.plugins.RxJavaPlugins
import kotlin.jvm.internal.Lambda

internal class SpaceBeanInsertMapper(private val owner: VelviTraManager) :
    Lambda<ObservableSource<out SpaceBean>>(1), (SpaceBean) -> ObservableSource<out SpaceBean> {
    override fun invoke(spaceBean: SpaceBean): ObservableSource<out SpaceBean> {

        return if (spaceBean.commonResponse.status == 0) {

            val tag = owner.loggerTag
            // The log line is written only when INFO is loggable for the owner's tag.
            if (Log.isLoggable(tag, Log.INFO))
                Log.i(
                    tag,
                    "getSpaceList接口 插入数据库 VelviTraHelper().insert"
                )

            // onErrorReturnItem(false) turns a failed insert into a value, so the bean is still
            // emitted instead of an error.
            val insertSpaceSubscription = VelviTraDbHelper().insertList(SpaceBean.toVelviTraList(spaceBean))
                .onErrorReturnItem(false)

            // Zip emits only as many items as its shorter source has. If the insert completes
            // without emitting, the bean is never emitted; if the insert emits several items, the
            // bean is still emitted once.
            insertSpaceSubscription
                .zipWith(
                    RxJavaPlugins
                        .onAssembly(
                            ObservableJust(spaceBean)
                        ),
                    SpaceBeanFirstSelector
                )

        } else {
            Observable
                .just(false)
                .zipWith(
                    RxJavaPlugins
                        .onAssembly(
                            ObservableJust(spaceBean)
                        ),
                    SpaceBeanSecondSelector
                )

        }

    }
}
