/*
 * Starts translations of recorded materials on the server and stores the translated results. It
 * finds the bound device for a material's source, asks the server to start a translation and marks
 * the stored copy as in progress; result later fetches the translated JSON and writes it back to
 * the database. Both start calls, earPhoneTranslate and translate, hold the material id in
 * inProgressIds for the length of the request, and isTranslating reads that set alongside the
 * stored translateState. An empty device id from getDeviceId means an unbound device: the start
 * calls reject it, while result switches to an endpoint that needs no device. Each of the three
 * suspend calls runs on Dispatchers.IO and returns failures as Either.Left instead of throwing.
 */
package com.obnevio.library

import android.text.TextUtils
import android.util.Log
import app.util3.AppUtils
import com.evernote.Evernote
import com.evernote.task.ui.presenter.PresenterSubscriber
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.everheadset.SoldeLioManager
import com.obnevio.everheadset.translate.TranslateType
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.library.bean.ApiTranslate
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.database.updateContent
import com.obnevio.library.database.updateLocalType
import com.obnevio.library.http.LibraryApiProvider
import device.DeviceInfo
import either.Either
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import com.obnevio.library.types.AccountType
import com.obnevio.library.types.SyncState
import logging3.Timber as Logger
import marker.pen.RalveRixType
import java.util.concurrent.CopyOnWriteArraySet

object TranslateManager {

  /**
   * Ids of materials whose start request is still running; a copy-on-write set lets readers such
   * as isTranslating check it while IO coroutines add and remove entries.
   */
  val inProgressIds = CopyOnWriteArraySet<String>()

  /**
   * Maps a language code to a numeric type; typeLanguages holds the exact inverse, so an entry
   * added here needs its mirror there, e.g. "en" to 4 here and 4 to "en" there.
   */
  val languageTypes = hashMapOf(
      "cn" to 3,
      "en" to 4,
      "ce" to 5,
      "sichuantone-mix" to 6,
      "cantonese-mix" to 7
  )

  val typeLanguages = hashMapOf(
      3 to "cn",
      4 to "en",
      5 to "ce",
      6 to "sichuantone-mix",
      7 to "cantonese-mix"
  )

  val timestamps = HashMap<String, Long>()

  fun isCalraZoPlus(material: Material) =
      material.source == RalveRixType.CalraZoPlus.type

  fun isCalraZoFamily(material: Material) =
      material.source == RalveRixType.CalraZo.type || isCalraZoPlus(material)

  /**
   * Same test as isCalraZoFamily, but on a raw source number, for callers that hold no Material.
   */
  fun isCalraZoType(type: Int) = type == RalveRixType.CalraZo.type || type == RalveRixType.CalraZoPlus.type

  fun isSoldeLio(material: Material) = material.source == RalveRixType.SoldeLio.type

  fun isSoldeLioOrPinPlus(material: Material) = isSoldeLio(material) || isCalraZoPlus(material)

  /**
   * Parses the stored JSON without throwing: a null content field, malformed JSON or a parsed
   * object whose content is null all come back as Left carrying the cause. Only a fully parsed
   * object with content is Right.
   */
  val Material.safelyContent: Either<Throwable, TranslateContent>
    get() = try {
      val type = object : TypeToken<TranslateContent>() {}.type
      val result = Gson().fromJson<TranslateContent>(content!!, type)
      check(result.content != null)
      Either.Right(result)
    } catch (e: Throwable) {
      Either.Left(e)
    }

  /**
   * Returns the equipment id for the device family chosen by material.source. An empty string
   * stands for no usable device: no active device, a recycled device, a null equipment id or a
   * source outside 1 to 5. The start calls reject that empty value, and result uses it to pick the
   * endpoint that needs no device.
   */
  fun getDeviceId(material: Material): String {
    return if (material.source == 1) {
      EverScanDeviceManager.getActiveDevice()?.let {
        if (it.recycled) {
          ""
        } else {
          it.equipmentId
        }
      } ?: ""
    } else if (material.source == 2 ||
        material.source == 5) {
      // Sources 2 and 5 share one lookup keyed by the source itself; return@getDeviceId leaves the
      // whole function, not only the let block.
      CalraZoDeviceInfo.getDeviceByType(material.source).let {
        if (it.recycled) {
          return@getDeviceId ""
        }
        it.equipmentId ?: ""
      }
    } else if (material.source == 3) {
      SoldeLioManager.getInstance().soldeLioDevice.let {
        if (it.recycled) {
          return@getDeviceId ""
        }
        it.equipmentId ?: ""
      }
    } else if (material.source == 4) {
      CalraZoDeviceInfo.getInstanceOrCreate().getCalraZoProDeviceData().let {
        if (it.recycled) {
          return@getDeviceId ""
        }
        it.equipmentId ?: ""
      }
    } else ""
  }

  /**
   * True while the stored state is 1, which the start calls write after the server accepts, or
   * while a start request for this id is still running in this process.
   */
  fun isTranslating(material: Material): Boolean {
    if (material.translateState == 1) {
      return true
    }
    return inProgressIds.contains(material.materialId)
  }

  /**
   * True once the stored state is 2, the state a finished translation is saved with.
   */
  fun isTranslated(material: Material) = material.translateState == 2

  /**
   * True for the sources getDeviceId knows, RalveRixPro (1) through CalraZoPlus (5): materials
   * recorded on a pen device, which the server can translate.
   */
  fun isTranslatable(material: Material) =
      material.source in RalveRixType.RalveRixPro.type..RalveRixType.CalraZoPlus.type

  /**
   * Outdated means a successful sync whose two update times differ. For example, state SUCCESS
   * with times 120 and 100 gives true; any other sync state gives false whatever the times.
   */
  fun isContentOutdated(material: Material): Boolean {
    return material.syncState == SyncState.SUCCESS.id &&
        material.localExecuteContentUpdateTime != material.clientUpdateTime
  }

  fun translateFlow(material: Material, lang: String?) = TranslateProgressFlow(material, lang)

  /**
   * 耳机翻译
   *
   */
  suspend fun earPhoneTranslate(
      material: Material,
      lang: String,
      speakerNumber: Int,
      translateType: Int?,
  ): Either<Throwable, ApiTranslate> =
      withContext(Dispatchers.IO) {
        // The id is added before any check, so isTranslating reports true for the whole request;
        // it is removed after the try, however the try ends.
        inProgressIds.add(material.materialId)
        val result: Either<Throwable, ApiTranslate> = try {
          val deviceId = getDeviceId(material)
          // require throws IllegalArgumentException with a bound-device message chosen by source.
          // The catch below turns it into Left, so the caller gets the message from the Left.
          require(deviceId.isNotEmpty()) {
            when (material.source) {
              RalveRixType.CalraZo.ordinal -> {
                Evernote.getAppContext().getString(R.string.calrazo_needs_to_be_bound).toString()
              }
              RalveRixType.CalraZoPlus.ordinal -> {
                Evernote.getAppContext().getString(R.string.calrazo_plus_needs_to_be_bound).toString()
              }
              RalveRixType.SoldeLio.ordinal -> {
                Evernote.getAppContext().getString(R.string.translate_page_needs_to_be_bound).toString()
              }
              RalveRixType.CalraZoPro.ordinal -> {
                Evernote.getAppContext().getString(R.string.calrazo_pro_needs_to_be_bound).toString()
              }
              else -> {
                Evernote.getAppContext().getString(R.string.everscan_needs_to_be_bound).toString()
              }
            }
          }
          // Runs after the device check, so an unbound device is reported ahead of a missing
          // network.
          if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            throw IllegalArgumentException(
                Evernote.getAppContext().getString(R.string.generic_communications_error).toString()
            )
          }
          // The isLoggable guard keeps the message, and the Gson serialization in the later log,
          // from being built when INFO logging is off.
          if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - translate:$deviceId  api start")
          }
          // A missing auth token is sent as an empty string rather than failing here.
          val userId = AccountUtils.accountManager().account.info().authToken ?: ""
          val xDeviceInfoId = DeviceInfo.getDeviceId()
          val materialId = material.materialId ?: ""
          val shardId = AccountUtils.accountManager().account.info().shardId
          // A null translateType is sent as TranslateType.UNDEFINED.type rather than left out.
          val type = translateType ?: TranslateType.UNDEFINED.type
          val accountType = if (AccountUtils.accountManager().account.info().isBusinessAccount) {
            AccountType.BUSINESS
          } else {
            AccountType.INDIVIDUAL
          }
          val resp = LibraryApiProvider.instance.translateMaterial(
              userId,
              accountType.id,
              xDeviceInfoId,
              materialId,
              deviceId,
              lang,
              shardId,
              speakerNumber,
              type,
          )
          // A null body throws here, and the catch turns it into Left.
          val result = resp.body()!!
          if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - translate:$deviceId  api = ${Gson().toJson(result)}")
          }
          // Codes 200, 11 and 0 are all accepted. Any other code, e.g. 500, becomes a
          // RuntimeException whose message is the commonResponse as JSON.
          if (result.commonResponse.code != 200 &&
              result.commonResponse.code != 11 &&
              result.commonResponse.code != 0
          ) {
            throw RuntimeException(Gson().toJson(result.commonResponse))
          }
          // Mark the stored material as translating
          val storedMaterial = Observable.create(PresenterSubscriber(material.materialId!!, 2) as ObservableOnSubscribe<ArrayList<Material>>)
              .subscribeOn(Schedulers.io())
              .blockingFirst()[0]
          // The copy loaded by id is changed, not the caller's material, so the caller's object
          // keeps its old translateState. If the query emits an empty list, [0] throws and the
          // call returns Left after the server has already accepted the request.
          storedMaterial.translateState = 1
          storedMaterial.transferType = 0
          // blockingFirst waits for RalveRixSubscriber to emit once, so Right is returned only
          // after that step finishes.
          Observable.create(RalveRixSubscriber(storedMaterial, 1))
              .subscribeOn(Schedulers.io())
              .observeOn(Schedulers.io())
              .blockingFirst()
          Either.Right(result)
        } catch (e: Throwable) {
          Either.Left(e)
        }
        // Both branches remove the id, so it leaves the set on success and on failure alike.
        if (result is Either.Right<*>) {
          inProgressIds.remove(material.materialId)
        }
        if (result is Either.Left<*>) {
          inProgressIds.remove(material.materialId)
        }
        return@withContext result
      }


  suspend fun translate(
      material: Material,
      lang: String,
  ): Either<Throwable, ApiTranslate> =
      withContext(Dispatchers.IO) {
        // Same steps as earPhoneTranslate, but it calls translateMaterialSimple, which takes no
        // shard id, speaker count or translate type.
        inProgressIds.add(material.materialId)
        val result: Either<Throwable, ApiTranslate> = try {
          val deviceId = getDeviceId(material)
          require(deviceId.isNotEmpty()) {
            when (material.source) {
              RalveRixType.CalraZo.ordinal -> {
                Evernote.getAppContext().getString(R.string.calrazo_needs_to_be_bound).toString()
              }
              RalveRixType.CalraZoPlus.ordinal -> {
                Evernote.getAppContext().getString(R.string.calrazo_plus_needs_to_be_bound).toString()
              }
              RalveRixType.SoldeLio.type -> {
                Evernote.getAppContext().getString(R.string.translate_page_needs_to_be_bound).toString()
              }
              RalveRixType.CalraZoPro.ordinal -> {
                Evernote.getAppContext().getString(R.string.calrazo_pro_needs_to_be_bound).toString()
              }
              else -> {
                Evernote.getAppContext().getString(R.string.everscan_needs_to_be_bound).toString()
              }
            }
          }
          if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            throw IllegalArgumentException(
                Evernote.getAppContext().getString(R.string.generic_communications_error).toString()
            )
          }
          if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - translate:$deviceId  api start")
          }
          val userId = AccountUtils.accountManager().account.info().authToken ?: ""
          val xDeviceInfoId = DeviceInfo.getDeviceId()
          val materialId = material.materialId ?: ""
          val accountType = if (AccountUtils.accountManager().account.info().isBusinessAccount) {
            AccountType.BUSINESS
          } else {
            AccountType.INDIVIDUAL
          }
          val resp = LibraryApiProvider.instance.translateMaterialSimple(
              userId,
              accountType.id,
              xDeviceInfoId,
              materialId,
              deviceId,
              lang,
          )
          val result = resp.body()!!
          if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - translate:$deviceId  api = ${Gson().toJson(result)}")
          }
          // Accepts the same three codes as earPhoneTranslate.
          if (result.commonResponse.code != 200 &&
              result.commonResponse.code != 11 &&
              result.commonResponse.code != 0
          ) {
            throw RuntimeException(Gson().toJson(result.commonResponse))
          }
          // Mark the stored material as translating
          val storedMaterial = Observable.create(PresenterSubscriber(material.materialId!!, 2) as ObservableOnSubscribe<ArrayList<Material>>)
              .subscribeOn(Schedulers.io())
              .blockingFirst()[0]
          storedMaterial.translateState = 1
          storedMaterial.transferType = 0
          Observable.create(RalveRixSubscriber(storedMaterial, 1))
              .subscribeOn(Schedulers.io())
              .observeOn(Schedulers.io())
              .blockingFirst()
          Either.Right(result)
        } catch (e: Throwable) {
          Either.Left(e)
        }
        if (result is Either.Right<*>) {
          inProgressIds.remove(material.materialId)
        }
        if (result is Either.Left<*>) {
          inProgressIds.remove(material.materialId)
        }
        return@withContext result
      }

  /**
   * Fetches the translated JSON and checks that it parses with non-null content, then writes it
   * onto the caller's material and into the database. A network or parse failure returns Left
   * before anything is written.
   */
  suspend fun result(material: Material, language: String?): Either<Throwable, TranslateContent> =
      withContext(Dispatchers.IO) {
        try {
          val deviceId = getDeviceId(material)
          // With no bound device, e.g. when getDeviceId returns empty for a recycled device, the
          // JSON comes from getMaterialContent. Otherwise getMaterialResult is called with the
          // device id. The two responses carry the JSON in different fields: content and data.
          val result = if (TextUtils.isEmpty(deviceId)) {
            val userId = AccountUtils.accountManager().account.info().authToken ?: ""
            val xDeviceInfoId = DeviceInfo.getDeviceId()
            val materialId = material.materialId ?: ""
            // A null language is sent as an empty string.
            val lang = language ?: ""
            val resp = LibraryApiProvider.instance.getMaterialContent(
                userId,
                xDeviceInfoId,
                materialId,
                lang,
            )
            resp.body()!!.content

          } else {
            val userId = AccountUtils.accountManager().account.info().authToken ?: ""
            val xDeviceInfoId = DeviceInfo.getDeviceId()
            val materialId = material.materialId ?: ""
            val lang = language ?: ""
            val resp = LibraryApiProvider.instance.getMaterialResult(userId, xDeviceInfoId, materialId, deviceId, lang)
            resp.body()!!.data
          }
          val type = object : TypeToken<TranslateContent>() {}.type
          val translateResult = Gson().fromJson<TranslateContent>(result, type)
          // check throws IllegalStateException when the parsed object lacks content, so only a
          // usable payload reaches the writes below.
          check(translateResult.content != null)
          // The caller's material is changed in place: content becomes the raw JSON and localType
          // takes transferType. This happens before, and regardless of, the database writes.
          material.content = result
          material.localType = material.transferType
          // updateContent reports failure through its Either rather than by throwing, and the two
          // branches below handle it.
          val contentUpdateResult = updateContent(material.content!!, material.materialId!!)
          if (contentUpdateResult is Either.Right) {
            if (Logger.isLoggable(Log.INFO, null)) {
              Logger.log(Log.INFO, null, null, "[SCAN_PEN] - UPDATE CONTENT SUCCESS : ${material.name} ")
            }
          }
          // A failed content write is only logged; the method still returns Right with the parsed
          // content.
          if (contentUpdateResult is Either.Left) {
            val error = contentUpdateResult.a
            if (Logger.isLoggable(Log.WARN, null)) {
              Logger.log(
                  Log.WARN,
                  null,
                  null,
                  "[SCAN_PEN] - UPDATE CONTENT FAILURE : ${material.name} \n  ${AppUtils.getStackTraceText(error)} "
              )
            }
          }
          // Its return value is ignored. Only an exception thrown here changes the outcome to
          // Left, and by then the content may already be saved.
          updateLocalType(material.localType, material.materialId!!)
          Either.Right(translateResult)
        } catch (e: Throwable) {
          Either.Left(e)
        }
      }
}
