/*
 * Declares the suspend request/response contract for the marker commands. Each method takes one
 * request object and returns the matching response type, or null. The commands cover reading
 * device state (power, storage, name, firmware version, hand mode, colors, timers), writing
 * settings, deleting excerpts, managing book ids and sync state, and firmware upgrade. Some
 * request and response types are imported under aliases, so the names in the signatures can differ
 * from the class names.
 */
package com.obnevio.cyrilin.ble

import com.obnevio.cyrilin.ble.model.req.GetPauseTimeReq
import com.obnevio.cyrilin.ble.model.req.SetPauseTimeReq
import com.obnevio.cyrilin.ble.model.rsp.GetPauseTimeRsp
import com.obnevio.cyrilin.ble.model.rsp.SetPauseTimeRsp

import app.ble.request.SetDeviceIgnorePageSetReq
import app.ble.request.SetDeviceIsAutoScreenOnReq
import app.ble.request.SetEnergySaverTimeReq
import app.ble.request.SetLRHandModeReq
import app.ble.request.SetMarkerSyncStatusReq
import app.ble.request.SetUpgradeFileInfoReq
import app.ble.request.SetDeviceNameReq
import app.ble.request.SetColorsToDeviceReq
import app.ble.request.SetResetStatusReq
import app.ble.request.ChangeBookIdInMarkerReq
import app.ble.request.DeleteAllExcerptsFromBookReq
import app.ble.request.DeleteNewestExcerptReq
import app.ble.request.DeleteOldestExcerptReq
import app.ble.request.FactoryDataResetReq
import app.ble.request.GetAllBookIdListReq
import app.ble.request.GetBookInfoReq
import app.ble.request.GetColorsFromDeviceReq
import app.ble.request.GetDeviceFirmwareVersionReq
import app.ble.request.GetDeviceIgnorePageSetReq
import app.ble.request.GetDeviceIsAutoScreenOnReq
import app.ble.request.GetDeviceNameReq
import app.ble.request.GetEnergySaverTimeReq
import app.ble.request.GetLRHandModeReq
import app.ble.request.GetMarkerIdReq
import app.ble.request.GetMarkerTypeReq
import app.ble.request.GetNewestExcerptAsAItemReq
import app.ble.request.GetOldestExcerptAsAItemReq
import app.ble.request.GetRemainPowerReq
import app.ble.request.GetRemainStorageReq
import app.ble.request.GetResetStatusReq
import app.ble.request.GetUnSyncedBookIdListReq
import app.ble.request.GetUnSyncedNumberReq
import app.ble.request.UpdateMarkerSystemTimeReq
import app.ble.request.UpgradeFirmwareReq
import app.ble.request.SyncBookInfoReq

import app.rpc.responses.SetEnergySaverTimeRsp as SetEnergySaverTimeResponse
import app.rpc.responses.GetRemainStorageRsp
import app.rpc.responses.SetLRHandModeRsp as SetLRHandModeResponse
import app.rpc.responses.DeleteAllExcerptsFromBookRsp as DeleteAllExcerptsFromBookResponse
import app.rpc.responses.GetDeviceIsAutoScreenOnRsp
import app.rpc.responses.DeleteOldestExcerptRsp as DeleteOldestExcerptResponse
import app.rpc.responses.GetColorsFromDeviceRsp
import app.rpc.responses.GetLRHandModeRsp
import app.rpc.responses.UpdateMarkerSystemTimeRsp
import app.rpc.responses.SetDeviceNameRsp as SetDeviceNameResponse
import app.rpc.responses.GetRemainPowerRsp
import app.rpc.responses.GetBookInfoRsp
import app.rpc.responses.DeleteNewestExcerptRsp as DeleteNewestExcerptResponse
import app.rpc.responses.FactoryDataResetRsp as FactoryDataResetResponse
import app.rpc.responses.GetDeviceFirmwareVersionRsp
import app.rpc.responses.GetDeviceIgnorePageSetRsp
import app.rpc.responses.UpgradeFirmwareRsp
import app.rpc.responses.SetDeviceIgnorePageSetRsp as SetDeviceIgnorePageSetResponse
import app.rpc.responses.ChangeBookIdInMarkerRsp as ChangeBookIdInMarkerResponse
import app.rpc.responses.GetMarkerIdRsp
import app.rpc.responses.SetUpgradeFileInfoRsp
import app.rpc.responses.SyncBookInfoRsp
import app.rpc.responses.GetUnSyncedNumberRsp as GetUnSyncedNumberResponse
import app.rpc.responses.GetAllBookListRsp as GetAllBookListResponse
import app.rpc.responses.GetOldestExcerptAsAItemRsp
import app.rpc.responses.GetUnSyncedBookListRsp
import app.rpc.responses.GetEnergySaverTimeRsp
import app.rpc.responses.SetColorsToDeviceRsp as SetColorsToDeviceResponse
import app.rpc.responses.GetNewestExcerptAsAItemRsp
import app.rpc.responses.SetMarkerSyncStatusRsp as SetMarkerSyncStatusResponse
import app.rpc.responses.GetMarkerTypeRsp
import app.rpc.responses.SetDeviceIsAutoScreenOnRsp as SetDeviceIsAutoScreenOnResponse
import app.rpc.responses.GetResetStatusRsp
import app.rpc.responses.GetDeviceNameRsp
import app.rpc.responses.SetResetStatusRsp

/**
 * Every method suspends, so it must be called from a coroutine. Every return type is nullable, so
 * callers must handle a null response.
 */
interface MarkerCommandApi {
    /**
     * The signature fixes which response type answers each request, e.g. this returns
     * GetUnSyncedBookListRsp for a GetUnSyncedBookIdListReq.
     */
    suspend fun getUnSyncedBookIdList(request: GetUnSyncedBookIdListReq): GetUnSyncedBookListRsp?
    suspend fun getEnergySaverTime(request: GetEnergySaverTimeReq): GetEnergySaverTimeRsp?
    suspend fun setColorsToDevice(request: SetColorsToDeviceReq): SetColorsToDeviceResponse?
    suspend fun getNewestExcerptAsAItem(request: GetNewestExcerptAsAItemReq): GetNewestExcerptAsAItemRsp?
    suspend fun setMarkerSyncStatus(request: SetMarkerSyncStatusReq): SetMarkerSyncStatusResponse?
    suspend fun setPauseTime(request: SetPauseTimeReq): SetPauseTimeRsp?
    suspend fun getMarkerType(request: GetMarkerTypeReq): GetMarkerTypeRsp?
    suspend fun setDeviceIsAutoScreenOn(request: SetDeviceIsAutoScreenOnReq): SetDeviceIsAutoScreenOnResponse?
    suspend fun getResetStatus(request: GetResetStatusReq): GetResetStatusRsp?
    suspend fun getDeviceName(request: GetDeviceNameReq): GetDeviceNameRsp?
    suspend fun setResetStatus(request: SetResetStatusReq): SetResetStatusRsp?
    suspend fun getDeviceIgnorePageSet(request: GetDeviceIgnorePageSetReq): GetDeviceIgnorePageSetRsp?
    suspend fun setEnergySaverTime(request: SetEnergySaverTimeReq): SetEnergySaverTimeResponse?
    suspend fun getRemainStorage(request: GetRemainStorageReq): GetRemainStorageRsp?
    suspend fun setLRHandMode(request: SetLRHandModeReq): SetLRHandModeResponse?
    suspend fun deleteAllExcerptsFromBook(request: DeleteAllExcerptsFromBookReq): DeleteAllExcerptsFromBookResponse?
    suspend fun getDeviceIsAutoScreenOn(request: GetDeviceIsAutoScreenOnReq): GetDeviceIsAutoScreenOnRsp?
    suspend fun deleteOldestExcerpt(request: DeleteOldestExcerptReq): DeleteOldestExcerptResponse?
    suspend fun getColorsFromDevice(request: GetColorsFromDeviceReq): GetColorsFromDeviceRsp?
    suspend fun getLRHandMode(request: GetLRHandModeReq): GetLRHandModeRsp?
    suspend fun updateMarkerSystemTime(request: UpdateMarkerSystemTimeReq): UpdateMarkerSystemTimeRsp?
    suspend fun setDeviceName(request: SetDeviceNameReq): SetDeviceNameResponse?
    suspend fun getRemainPower(request: GetRemainPowerReq): GetRemainPowerRsp?
    suspend fun getBookInfo(request: GetBookInfoReq): GetBookInfoRsp?
    suspend fun deleteNewestExcerpt(request: DeleteNewestExcerptReq): DeleteNewestExcerptResponse?
    suspend fun factoryDataReset(request: FactoryDataResetReq): FactoryDataResetResponse?
    suspend fun getPauseTime(request: GetPauseTimeReq): GetPauseTimeRsp?
    suspend fun getDeviceFirmwareVersion(request: GetDeviceFirmwareVersionReq): GetDeviceFirmwareVersionRsp?
    suspend fun upgradeFirmware(request: UpgradeFirmwareReq): UpgradeFirmwareRsp?
    suspend fun setDeviceIgnorePageSet(request: SetDeviceIgnorePageSetReq): SetDeviceIgnorePageSetResponse?
    suspend fun changeBookIdInMarker(request: ChangeBookIdInMarkerReq): ChangeBookIdInMarkerResponse?
    suspend fun getMarkerId(request: GetMarkerIdReq): GetMarkerIdRsp?
    suspend fun setUpgradeFileInfo(request: SetUpgradeFileInfoReq): SetUpgradeFileInfoRsp?
    suspend fun syncBookInfo(request: SyncBookInfoReq): SyncBookInfoRsp?
    suspend fun getUnSyncedNumber(request: GetUnSyncedNumberReq): GetUnSyncedNumberResponse?
    suspend fun getAllBookIdList(request: GetAllBookIdListReq): GetAllBookListResponse?
    suspend fun getOldestExcerptAsAItem(request: GetOldestExcerptAsAItemReq): GetOldestExcerptAsAItemRsp?
}
