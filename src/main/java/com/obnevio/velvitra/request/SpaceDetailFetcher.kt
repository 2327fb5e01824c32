/*
 * Handles the space list result. dispatch reads a SpaceBean from its first argument and saves the
 * pay-wall and notebook-limit data in the shared PayWallManager, creating it first if needed. It
 * then finds each space whose guid matches and asks the manager to request all its notebooks,
 * reporting through a SpaceDetailCallback. onError only logs the error.
 */
package com.obnevio.velvitra.request

import android.util.Log
import app.errors.ErrorListener
import app.errors.RetryHandler
import com.obnevio.velvitra.util.PayWallManager
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.error.ApiErrors

/**
 * 获取到space列表，需要在本地查找该space，然后将该space的笔记本进行更新
 */
class SpaceDetailFetcher(
    private val spaceGuid: String,
    private val manager: VelviTraManager,
    private val callback: RetryHandler?,
    ) : ErrorListener {

    override fun onError(error: ApiErrors.ApiError?) {
        val tag = manager.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, error?.toString() ?: "null")
        }
    }

    override fun dispatch(vararg anys: Any?) {
        // An empty argument list, or a first argument that is not a SpaceBean, throws here.
        val data = anys[0] as SpaceBean
        //保存配额信息
        if (PayWallManager.instance == null) {
            // The second null check inside the lock stops two racing threads from both creating an
            // instance.
            synchronized(PayWallManager::class.java) {
                if (PayWallManager.instance == null) {
                    PayWallManager.instance = PayWallManager()
                }
            }
        }
        PayWallManager.instance!!.saveNotebookLimit(data.payWalls, data.notebookLimit)
        // Every space with a matching guid starts its own request, so duplicate guids would
        // request twice.
        data.space.iterator()
            .forEach { space ->
                if (space.guid == spaceGuid) {
                    //需要发送子级同步请求
                    manager.requestNoteBooksForAllData(space, SpaceDetailCallback(manager, callback, spaceGuid))
                }
            }
    }
}
