/*
 * Keeps a local SQLite cache of VIP materials and of one list version per material type, and works
 * out where material files live on disk. initMaterialDB must run first to open the writable
 * database held in the shared database field. Until then, reads yield empty lists, null or "" and
 * writes do nothing. Reads turn rows into MaterialVip objects through fromCursor, which also
 * parses the JSON content column into a type-specific entity. Writes go the other way through
 * toContentValues, and insertMaterials stores a batch together with its list version in one
 * transaction. The path helpers look in the account's external directory before the app's internal
 * files directory.
 */
package com.obnevio.material.vip.common.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.net.callback.FileResponseHandler as DownloadCallback
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.LargeImageTheme
import com.obnevio.material.vip.common.bean.LargeImageWaterMark
import com.obnevio.material.vip.common.bean.MaterialListVersion
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.bean.ProfileBackground
import com.obnevio.utils.GsonUtils
import io.reactivex.ObservableEmitter
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import logging3.Timber as Logger
import material.MaterialStatus
import material.MaterialType
import material.MaterialTypes
import interceptor.AppEventBusHolder

object MaterialManager {

    /**
     * Shared by every method. It stays null until initMaterialDB succeeds, so each access goes
     * through ?. and a missing database quietly skips the work instead of throwing.
     */
    private var database: SQLiteDatabase? = null

    /**
     * 根据[materialType]获取本地物料[emitter]
     */
    fun <T> getMaterialsByType(materialType: MaterialType, emitter: ObservableEmitter<ArrayList<MaterialVip<T>>>) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "MaterialManager_getMaterials materialType:${materialType.type}")
        }
        // Collects rows as they are read, so the catch block can still emit whatever was gathered
        // before a failure.
        val materialList = arrayListOf<MaterialVip<T>>()
        val sql = "select * from material_table where type=?"
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "MaterialManager_ getMaterialsByType sql:$sql")
        }
        var cursor: Cursor? = null
        try {
            // The type is passed as a bound argument, not spliced into the SQL. A null cursor here
            // means only that the database was never opened.
            cursor = database?.rawQuery(sql, arrayOf(materialType.type.toString()))
            if (cursor == null) {
                emitter.onNext(materialList)
            } else {
                // Each row is mapped by fromCursor. A row that cannot be mapped, for example
                // because a column is missing or its content JSON is malformed, throws and ends
                // the whole loop.
                while (cursor.moveToNext()) {
                    val materialVip = fromCursor<T>(cursor, materialType)
                    materialList.add(materialVip)
                }
            }
            emitter.onNext(materialList)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "MaterialManager_ getMaterialVersionInfoByType error:${e.message}")
            }
            // Emits the rows read before the failure, then the error, so subscribers get a partial
            // list ahead of onError.
            emitter.onNext(materialList)
            emitter.onError(e)

        } finally {
            cursor?.close()
            // Runs on every path, so the cursor is always closed and onComplete is called even
            // after onError.
            emitter.onComplete()
        }
    }

    /**
     * 根据[materialType]获取本地物料[emitter]
     */
    fun <T> getMaterialsByTypeAndStatus(materialType: MaterialType, emitter: ObservableEmitter<ArrayList<MaterialVip<T>>>) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "MaterialManager_getMaterials materialType:${materialType.type}")
        }
        val materialList = arrayListOf<MaterialVip<T>>()
        // Same as getMaterialsByType, but only rows whose status equals PRODUCTION or HISTORY are
        // returned; rows with any other status are left out.
        val sql = "select * from material_table where type=? and (status=? or status=?)"

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "MaterialManager_ getMaterialsByType sql:$sql")
        }
        var cursor: Cursor? = null
        try {
            // Three bound arguments fill the three placeholders in order: the type, then the two
            // status values, each turned to a string.
            cursor = database?.rawQuery(sql,
                arrayOf(materialType.type.toString(), MaterialStatus.PRODUCTION.status.toString(),
                    MaterialStatus.HISTORY.status.toString()
                )
            )
            if (cursor == null) {
                emitter.onNext(materialList)
            } else {
                while (cursor.moveToNext()) {
                    val materialVip = fromCursor<T>(cursor, materialType)
                    materialList.add(materialVip)
                }
            }
            emitter.onNext(materialList)
        } catch (e: Exception) {
            // Unlike getMaterialsByType, failures here are logged at ERROR level. The emit
            // sequence that follows is the same.
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "MaterialManager_ getMaterialVersionInfoByType error:${e.message}")
            }
            emitter.onNext(materialList)
            emitter.onError(e)

        } finally {
            cursor?.close()
            emitter.onComplete()
        }
    }


    /**
     * 根据[materialCode]获取本地的物料
     */
    fun <T> getMaterialByCode(materialType: MaterialType, materialCode: String): MaterialVip<T>? {
        if (Logger.isLoggable(Log.INFO, null))
            Logger.log(Log.INFO, null, null, "MaterialManager_getMaterials materialType:${materialType.type}")
        val sql = "select * from material_table where type=? and materialCode=?"
        if (Logger.isLoggable(Log.INFO, null))
            Logger.log(Log.INFO, null, null, "MaterialManager_ getMaterialByCode sql:$sql")
        var cursor: Cursor? = null
        try {
            // Both type and materialCode must match. If several rows match, only the first one the
            // cursor returns is used.
            cursor = database?.rawQuery(sql, arrayOf(materialType.type.toString(), materialCode))
            // No database, or a query with no rows, gives null without touching fromCursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return null
            }
            val materialVip = fromCursor<T>(cursor, materialType)
            return materialVip
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "MaterialManager_ getMaterialByCode error:${e.message}")
            }
        } finally {
            cursor?.close()
        }
        // Reached only after an exception has been logged and swallowed, so callers cannot tell a
        // failed read from a missing row.
        return null
    }

    /**
     * 批量更新物料信息
     */
    fun <T> insertMaterials(materialList: ArrayList<MaterialVip<T>>, materialListVersion: MaterialListVersion) {
        if (Logger.isLoggable(Log.INFO, null))
            Logger.log(Log.INFO, null, null, "MaterialManager_insertMaterials")
        // An empty batch returns before the transaction starts, so the stored list version is not
        // updated either.
        if (materialList.size == 0) {
            return
        }
        try {
            // All material rows and the version row below are written inside this one transaction,
            // so either all of them persist or none do.
            database?.beginTransaction()
            if (Logger.isLoggable(Log.INFO, null))
                Logger.log(Log.INFO, null, null, "MaterialManager_insertMaterials size:${materialList.size}")
            for (materialVip in materialList) {
                // CONFLICT_REPLACE means a row that clashes with an existing one is replaced
                // rather than rejected, so sending the same material again overwrites it.
                val contentValues = toContentValues(materialVip)
                //insert with conflict replace
                database?.insertWithOnConflict("material_table", null, contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE)
            }
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null,
                    "MaterialManager_updateMaterialVersionInfo materialType:${materialListVersion.type} materialListVersion:${materialListVersion.version}")
            }
            // The version row for this type is replaced the same way. getMaterialListVersion later
            // reads this value back.
            val contentValues = ContentValues()
            contentValues.put("material_type", materialListVersion.type)
            contentValues.put("material_list_version", materialListVersion.version)
            database?.insertWithOnConflict("material_list_version_table", null, contentValues,
                SQLiteDatabase.CONFLICT_REPLACE)
            // Reached only if no insert threw. Without this call, endTransaction rolls back every
            // write above.
            database?.setTransactionSuccessful()
            if (Logger.isLoggable(Log.ERROR, null))
                Logger.log(Log.ERROR, null, null, "MaterialManager_insert material success")
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null))
                Logger.log(Log.ERROR, null, null, "MaterialManager_error:$e")
        } finally {
            // Commits if setTransactionSuccessful ran, otherwise rolls back.
            database?.endTransaction()
        }
    }

    /**
     * 批量标记物料已兑换
     */
    fun <T> markMaterialsPurchased(materialList: ArrayList<MaterialVip<T>>): Boolean {
        // Each material is updated separately, with no transaction. If a later update throws,
        // false is returned but the earlier rows stay marked.
        for (materialVip in materialList) {
            val contentValues = ContentValues()
            contentValues.put("hasPurchase", 1)
            try {
                // Rows are matched by _id against materialVip.id, and only the hasPurchase column
                // changes, to 1.
                database?.updateWithOnConflict("material_table", contentValues,
                    "_id = ?", arrayOf(materialVip.id.toString()),
                    SQLiteDatabase.CONFLICT_REPLACE)
                if (Logger.isLoggable(Log.ERROR, null))
                    Logger.log(Log.ERROR, null, null, "MaterialManager_insert material success")
            } catch (e: Throwable) {
                if (Logger.isLoggable(Log.ERROR, null))
                    Logger.log(Log.ERROR, null, null, "MaterialManager_error:$e")
                return false
            }
        }
        // Also returned for an empty list or an unopened database, where nothing was updated.
        return true
    }

    /**
     * 重置物料状态
     */
    fun resetMaterialsPurchasedStatus() {
        try {
            val contentValues = ContentValues()
            contentValues.put("hasPurchase", 0)
            // A single update clears the flag on every row that has hasPurchase = 1, across all
            // material types.
            database?.updateWithOnConflict("material_table", contentValues,
                "hasPurchase = ?", arrayOf("1"),
                SQLiteDatabase.CONFLICT_REPLACE)
            if (Logger.isLoggable(Log.ERROR, null))
                Logger.log(Log.ERROR, null, null, "MaterialManager_resetMaterialsPurchasedStatus success!")
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null))
                Logger.log(Log.ERROR, null, null, "MaterialManager_resetMaterialsPurchasedStatus fail! error msg:$e")
        }
    }


    /**
     * 将[content]写入应用私有文件[fileName]
     */
    fun saveToFile(context: Context, fileName: String, content: String) {
        var fileOutputStream: FileOutputStream? = null
        var writer: BufferedWriter? = null
        try {
            // MODE_PRIVATE replaces any existing file of that name in the app's files directory
            // instead of appending.
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)
            writer = BufferedWriter(OutputStreamWriter(fileOutputStream))
            writer.write(content)
            writer.flush()
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "MaterialManager_updateCloudFontMaterialGroupInfo error msg:${e.message}")
            }
        } finally {
            // Both streams are closed whether or not the write succeeded.
            fileOutputStream?.close()
            writer?.close()
        }
    }


    /**
     * 获取[materialType]对应的版本号
     */
    fun getMaterialListVersion(materialType: MaterialType): String {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "MaterialManager_ getMaterialVersionInfo")
        }
        var version = ""
        val sql = "select * from material_list_version_table where material_type=?"
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "MaterialManager_ getMaterialVersionInfoByType sql:$sql")
        }
        // use closes the cursor. The elvis fallback returns "" when the database is null.
        return database?.rawQuery(sql, arrayOf(materialType.type.toString()))?.use {
            // Only the first matching row is read. If no version has been stored for the type, ""
            // is returned, the same value as for a missing database.
            version = if (it.moveToFirst()) {
                it.getString(it.getColumnIndexOrThrow("material_list_version"))
            } else ""
            version
        } ?: version
    }

    /**
     *  根据[materialVip]获取本地物料路径,
     *  包括:应用外部私有目录和内部私有目录
     */
    fun <T> getLocalMaterialPath(materialVip: MaterialVip<T>, context: Context): String {
        val suffix = getAssetFormatSuffix(materialVip)
        // The path is dir/Material_VIP/<type name>/<materialCode, or id when materialCode is
        // null><suffix>. For example, code "abc" with assetFormat "png" gives
        // .../Material_VIP/<type name>/abc.png.
        val materialFile =
            File("${AccountUtils.file().getDir()}/Material_VIP/${MaterialTypes.fromValue(materialVip.materialType).name}/${materialVip.materialCode
                ?: materialVip.id}$suffix")
        if (materialFile.exists()) {
            return materialFile.path
        }
        // Checked only when the external file is absent, with the same relative layout under the
        // app's internal files directory.
        val internalMaterialFile =
            File("${context.filesDir.path}/Material_VIP/${MaterialTypes.fromValue(materialVip.materialType).name}/${materialVip.materialCode
                ?: materialVip.id}$suffix")
        if (internalMaterialFile.exists()) {
            return internalMaterialFile.path
        }
        // An empty string means the file exists in neither location.
        return ""
    }


    /**
     * 获取[MaterialType]的文件保存路径
     */
    fun <T> getMaterialSavePath(materialVip: MaterialVip<T>, context: Context): String {
        val materialCode = materialVip.materialCode

        val suffix = getAssetFormatSuffix(materialVip)
        val builder = StringBuilder()
        val materialName = MaterialTypes.fromValue(materialVip.materialType).name
        // The builder first holds only "/<materialCode><suffix>". The directory prefix is inserted
        // in front at the end, once it is known which directory could be used.
        builder.append(File.separator)
        // Unlike getLocalMaterialPath, the file name always comes from materialCode here, with no
        // fallback to id.
        builder.append(materialCode).append(suffix)

        var prefix = ""

        try {
            // The external account directory is tried first and created, parents included, if it
            // is not already a directory.
            prefix = "${AccountUtils.file().getDir()}/Material_VIP/$materialName"
            val materialFile = File(prefix)
            if (!materialFile.isDirectory) {
                materialFile.mkdirs()
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "MaterialManager_create external material save dir error,error msg:${e.message}")
            }
            // The internal files directory is used only when the external attempt threw an
            // exception.
            try {
                prefix = "${context.filesDir.path}/Material_VIP/$materialName"
                val materialFile = File(prefix)
                if (!materialFile.exists() || !materialFile.isDirectory) {
                    materialFile.mkdirs()
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "MaterialManager_create internal material save dir error,error msg:${e.message}")
                }
            }
            if (Logger.isLoggable(Log.INFO, null))
                Logger.log(Log.INFO, null, null, "MaterialManager_save material path:$prefix")
        }
        // For example, prefix ".../Material_VIP/<type name>" with code "abc" and format "ttf"
        // gives ".../Material_VIP/<type name>/abc.ttf". If both attempts threw before prefix was
        // set, it stays empty and only "/abc.ttf" is returned.
        return builder.insert(0, prefix).toString()
    }

    /**
     * 下载[downloadUrl]对应的物料,网络不可用时直接回调失败
     */
    fun downloadMaterial(context: Context, downloadUrl: String, callback: DownloadCallback) {
        // When the network check reports it unreachable, the callback fails at once with a generic
        // communications error and no request is built.
        if (DisplayUtils.isNetworkUnreachable(context)) {
            callback.onFailure(404, context.getString(R.string.generic_communications_error))
        } else {

            // A request is built from the shared holder. Both headers carry the current account's
            // auth token, with "" sent when the token is null.
            val request = AppEventBusHolder.getInstance().newRequest()
            request.addHeader("yxbj-auth-token", AccountUtils.accountManager().account.info().authToken ?: "")
            request.addHeader("auth", AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: "")
            request.url(downloadUrl)
            // The result, success or failure, is delivered to callback.
            request.execute(callback)
        }
    }

    /**
     * 根据[materialVip]获取对应素材格式的后缀
     */
    private fun getAssetFormatSuffix(materialVip: MaterialVip<*>): String {
        // A null or blank assetFormat gives no suffix; otherwise a dot is added in front, so "png"
        // becomes ".png".
        return materialVip.assetFormat.run {
            if (isNullOrBlank()) {
                ""
            } else {
                ".${materialVip.assetFormat}"
            }
        }
    }


    /**
     *  从Cursor中解析出MaterialVip
     */
    private fun <T> fromCursor(cursor: Cursor, materialType: MaterialType): MaterialVip<T> {
        // Columns are read by name, so the column order in the table does not matter. Each
        // getColumnIndexOrThrow call throws if its column is absent, and the callers' catch blocks
        // handle that.
        val materialVip = MaterialVip<T>()
        materialVip.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
        materialVip.title = cursor.getString(cursor.getColumnIndexOrThrow("title"))
        materialVip.materialType = cursor.getInt(cursor.getColumnIndexOrThrow("type"))
        materialVip.assetFormat =
            cursor.getString(cursor.getColumnIndexOrThrow("assetFormat")) ?: ""
        materialVip.price = cursor.getInt(cursor.getColumnIndexOrThrow("price"))
        materialVip.description =
            cursor.getString(cursor.getColumnIndexOrThrow("description")) ?: ""
        materialVip.thumbnailUrl =
            cursor.getString(cursor.getColumnIndexOrThrow("thumbnailUrl")) ?: ""
        materialVip.usingLimit =
            cursor.getInt(cursor.getColumnIndexOrThrow("usingLimit"))
        materialVip.content = cursor.getString(cursor.getColumnIndexOrThrow("content"))
        materialVip.materialSource =
            cursor.getInt(cursor.getColumnIndexOrThrow("materialSource"))
        materialVip.version =
            cursor.getString(cursor.getColumnIndexOrThrow("version")) ?: ""
        materialVip.productCode =
            cursor.getString(cursor.getColumnIndexOrThrow("productCode")) ?: ""
        materialVip.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"))
        materialVip.purchaseType =
            cursor.getInt(cursor.getColumnIndexOrThrow("purchaseType"))
        materialVip.serviceLevel =
            cursor.getInt(cursor.getColumnIndexOrThrow("serviceLevel"))
        materialVip.extra = cursor.getString(cursor.getColumnIndexOrThrow("extra"))
        // From here on, lookups use getColumnIndex rather than getColumnIndexOrThrow.
        materialVip.publishId = cursor.getInt(cursor.getColumnIndex("publishId"))
        materialVip.materialCode = cursor.getString(cursor.getColumnIndex("materialCode")) ?: ""
        // toContentValues stores userLimitMap as JSON. When it is null or empty, the field is left
        // at its default.
        val userLimitMapStr = cursor.getString(cursor.getColumnIndex("userLimitMap"))
        if (!StringUtils2.isEmpty(userLimitMapStr)) {
            val type = object : TypeToken<Map<Int?, Int?>?>() {}.type
            val map = Gson().fromJson<Map<Int, Int>>(userLimitMapStr, type)
            materialVip.userLimitMap = map
        }
        // Only a stored value of exactly 1 counts as purchased; any other value gives false.
        materialVip.hasPurchase = cursor.getInt(cursor.getColumnIndex("hasPurchase")) == 1

        // The content JSON is parsed into an entity class chosen by the materialType argument, not
        // by the row's own type column. The cast to T is unchecked, so a caller whose T does not
        // match only fails later, where the entity is used.
        when (materialType) {
            MaterialType.CLOUD_FONT -> {//云字体
                materialVip.entity = GsonUtils.fromJson<CloudFont>(materialVip.content.orEmpty(), CloudFont::class.java) as T?
            }
            MaterialType.SHARING_WATER_MARK -> {//长图水印
                materialVip.entity =
                    GsonUtils.fromJson<LargeImageWaterMark>(materialVip.content.orEmpty(), LargeImageWaterMark::class.java) as T?
            }
            MaterialType.SHARING_THEMES -> {//长图主题
                materialVip.entity = GsonUtils.fromJson<LargeImageTheme>(materialVip.content.orEmpty(), LargeImageTheme::class.java) as T?
            }
            MaterialType.HOME_BACKGROUND -> //首页背景
                materialVip.entity =
                    GsonUtils.fromJson<ProfileBackground>(materialVip.content.orEmpty(), ProfileBackground::class.java) as T?
            else -> materialVip.entity = null
        }

        return materialVip
    }

    /**
     * 将[materialVip]转为contentValues
     */
    private fun toContentValues(materialVip: MaterialVip<*>): ContentValues {
        // Writes the same columns that fromCursor reads back, except hasPurchase, so the purchase
        // flag on the object is not stored by insertMaterials.
        val contentValues = ContentValues()
        contentValues.put("_id", materialVip.id)
        contentValues.put("title", materialVip.title)
        contentValues.put("type", materialVip.materialType)
        contentValues.put("price", materialVip.price)
        contentValues.put("description", materialVip.description)
        contentValues.put("thumbnailUrl", materialVip.thumbnailUrl)
        contentValues.put("usingLimit", materialVip.usingLimit)
        contentValues.put("content", materialVip.content)
        contentValues.put("materialSource", materialVip.materialSource)
        contentValues.put("version", materialVip.version)
        contentValues.put("productCode", materialVip.productCode)
        contentValues.put("status", materialVip.status)
        contentValues.put("purchaseType", materialVip.purchaseType)
        contentValues.put("serviceLevel", materialVip.serviceLevel)
        contentValues.put("assetFormat", materialVip.assetFormat)
        contentValues.put("publishId", materialVip.publishId)
        contentValues.put("materialCode", materialVip.materialCode)
        // The userLimitMap column is left out entirely when the map is null, rather than written
        // as NULL.
        if (materialVip.userLimitMap != null) {
            contentValues.put("userLimitMap", Gson().toJson(materialVip.userLimitMap))
        }
        contentValues.put("extra", materialVip.extra)
        return contentValues
    }


    /**
     * 初始化数据库
     */
    fun initMaterialDB() {
        if (Logger.isLoggable(Log.INFO, null))
            Logger.log(Log.INFO, null, null, "MaterialManager_initMaterialDB")
        try {
            // Uses the application context rather than a caller's context, so the helper does not
            // keep an Activity alive.
            val context = Evernote.getAppContext()
            // writableDatabase opens the database, creating it if needed, through the helper
            // obtained for the file name "material.db".
            database = MaterialDbHelper.getInstance(context, "material.db")
                .writableDatabase
        } catch (e: Throwable) {
            // On failure the error is logged and database keeps its previous value, which is null
            // on a first call.
            if (Logger.isLoggable(Log.ERROR, null))
                Logger.log(Log.ERROR, null, e, "MaterialManager_initMaterialDB error:$e")
        }
    }


}
