/*
 * Declares the schedule HTTP endpoints as Retrofit suspend functions. Each one takes a dynamic
 * header map, such as the one from AuthHeaderProvider.buildAuthHeaders, and sets a fixed JSON
 * Content-Type through @Headers. Each one also takes a JSON body or query parameters. Every call
 * returns the raw Response, so callers check the status and body themselves. The paths start with
 * a slash, so Retrofit resolves them against the host root of the base URL and drops any path the
 * base URL has.
 */
package com.obnevio.task.calendar.http

import com.obnevio.task.calendar.common.ChangeAttendeeRightRequest
import com.obnevio.task.calendar.common.ConfirmResponse
import com.obnevio.task.calendar.common.FestivalResponse
import com.obnevio.task.calendar.common.ScheduleAttendeeRequest
import com.obnevio.task.calendar.common.ScheduleAttendeeResponse
import com.obnevio.task.calendar.common.ScheduleDetailRequest
import com.obnevio.task.calendar.common.ScheduleDetailResponse
import com.obnevio.task.calendar.common.SchedulePullRequest
import com.obnevio.task.calendar.common.SchedulePullResponse
import com.obnevio.task.calendar.common.SchedulePushRequest
import com.obnevio.task.calendar.common.SchedulePushResponse
import com.obnevio.task.calendar.common.ScheduleSaveRequest
import com.obnevio.task.calendar.common.ShareEventRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ScheduleApiService {

    /**
     * Sends a ScheduleSaveRequest and reads the reply with the push response type.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/tasks/agenda/save/v3")
    suspend fun saveAgenda(
        @HeaderMap headers: Map<String, String>,
        @Body params: ScheduleSaveRequest
    ): Response<SchedulePushResponse>

    /**
     * Fetches one agenda's details from a ScheduleDetailRequest.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/tasks/agenda/detail")
    suspend fun getAgendaDetail(
        @HeaderMap headers: Map<String, String>,
        @Body params: ScheduleDetailRequest
    ): Response<ScheduleDetailResponse>

    @Headers("Content-Type: application/json")
    @POST("/third/tasks/agenda/sync/pull/v2")
    suspend fun pullAgendaSync(
        @HeaderMap headers: Map<String, String>,
        @Body params: SchedulePullRequest
    ): Response<SchedulePullResponse>

    @Headers("Content-Type: application/json")
    @GET("/third/tasks/sync/holiday")
    suspend fun getHolidays(
        @HeaderMap headers: Map<String, String>,
        @QueryMap params: Map<String, String>
    ): Response<FestivalResponse>

    /**
     * The body is a plain string map rather than a request class, and the reply is read as
     * SchedulePushResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/tasks/agenda/listBySharedId")
    suspend fun listBySharedId(
        @HeaderMap headers: Map<String, String>,
        @Body params: Map<String, String>
    ): Response<SchedulePushResponse>

    /**
     * Attendee-right changes and event sharing, the next endpoint, both answer with
     * ConfirmResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/tasks/agenda/chmod")
    suspend fun changeAttendeeRight(
        @HeaderMap headers: Map<String, String>,
        @Body params: ChangeAttendeeRightRequest
    ): Response<ConfirmResponse>

    @Headers("Content-Type: application/json")
    @POST("/third/tasks/agenda/share")
    suspend fun shareEvent(
        @HeaderMap headers: Map<String, String>,
        @Body params: ShareEventRequest
    ): Response<ConfirmResponse>

    /**
     * Lists the attendees of an agenda from a ScheduleAttendeeRequest.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/tasks/agenda/members")
    suspend fun getAttendees(
        @HeaderMap headers: Map<String, String>,
        @Body params: ScheduleAttendeeRequest
    ): Response<ScheduleAttendeeResponse>

    /**
     * Counterpart of pullAgendaSync: sends a SchedulePushRequest to the push path.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/tasks/agenda/push")
    suspend fun pushAgenda(
        @HeaderMap headers: Map<String, String>,
        @Body params: SchedulePushRequest
    ): Response<SchedulePushResponse>
}
