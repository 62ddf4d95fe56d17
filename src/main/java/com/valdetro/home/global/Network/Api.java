/*
 * Declares the quarantine service's REST endpoints as a Retrofit interface, grouped by feature:
 * registration and OTP, survey answers, dashboard, isolation and location, clinics and
 * reservations, contacts and bracelet checks. Every method returns a Call of raw ResponseBody, so
 * callers parse the JSON themselves. The Gson converter only serializes request bodies such as
 * JsonObject or Patient. Relative paths resolve against the base URL of the Retrofit instance that
 * created the proxy. Authorization values are sent exactly as passed, so callers supply any scheme
 * prefix; Retrofit omits a header whose value is null.
 */
package com.valdetro.home.global.Network;

import com.google.gson.JsonObject;
import com.valdetro.home.global.Patient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit.create turns each method into an HTTP call. A returned Call runs once, through execute
 * or enqueue, and must be cloned to retry.
 */
public interface Api {
    /**
     * Media type string for the Content-Type header parameters below; a Content-Type header
     * parameter replaces the media type Retrofit would otherwise set for the body.
     */
    String CONTENT_TYPE_JSON = "application/json";
//=========== **Config request** ============
    @POST("Common/configuration")
    Call<ResponseBody> Config(
            @Body JsonObject jsonObject
    );
//=================================

    /////////////////////////////////// Patient Register //////////////////////////

    @POST("Patient/register/verify_otp")
    Call<ResponseBody> verifyOtp(
            @Body Patient patient
    );
    /**
     * Same endpoint as the Patient overload, but the caller builds the JSON by hand instead of
     * letting Gson serialize Patient's fields.
     */
    @POST("Patient/register/verify_otp")
    Call<ResponseBody> verifyOtp(
            @Body JsonObject jsonObject
    );
    /**
     * As with verifyOtp, both resend overloads hit one path and differ only in how the body is
     * built.
     */
    @POST("Patient/register/resend_otp")
    Call<ResponseBody> resend_otp(
            @Body Patient patient
    );
    @POST("Patient/register/resend_otp")
    Call<ResponseBody> resend_otp(
            @Body JsonObject jsonObject
    );
//=================

    @POST("Patient/complete-register")
    Call<ResponseBody> updatePatient(
            @Body JsonObject jsonObject,
            @Header("Authorization") String userToken,
            @Header("Content-Type") String content_type
    );
//=================================

    @POST("Patient/update")
    Call<ResponseBody> updateLanguage(
            @Body JsonObject jsonObject,
            @Header("Authorization") String userToken
    );
//=================================

    @GET("Common/nationalities")
    Call<ResponseBody> getNationalities();
//=================================

    @POST("Patient/login")
    Call<ResponseBody> registerPatient(
            @Body JsonObject jsonObject
    );
//=================================

///////////////////////// Daily Survey & Risk Assessment ////////////////////////////

    @GET("Answer/get-survey-questions")
    Call<ResponseBody> getSurveyQuestions(
            @Header("Authorization") String userToken
    );
//=================================

    @POST("Answer/submit-multi-answers")
    Call<ResponseBody> submitRiskAssment(
            @Body JsonObject jsonObject,
            @Header("Authorization") String userToken
    );
//=================================

    @POST("Answer")
    Call<ResponseBody> sendDailySyrvey(
            @Body JsonObject jsonObject,
            @Header("Authorization") String userToken
    );
//=================================

///////////////////////// Main Menu //////////////////////////////

    @GET("Dashboard")
    Call<ResponseBody> getInformationDashboard(
            @Header("Authorization") String userToken
    );
    /**
     * Same path as the GET above but sent as a POST, so the dashboard request can carry a JSON
     * body; the overloads are told apart by their parameters.
     */
    @POST("Dashboard")
    Call<ResponseBody> getInformationDashboard(
            @Body JsonObject jsonObject,
            @Header("Authorization") String userToken
    );
//=================================

/////////////////////////////////////isolation  ///////////////////////////////////////

    @POST("patient/set_home")
    Call<ResponseBody> setHome(
            @Body JsonObject jsonObject,
            @Header("Authorization") String userToken
    );
//=================================

    @POST("patient/location_update")
    Call<ResponseBody> location_update(
            @Body JsonObject jsonObject,
            @Header("Authorization") String userToken
    );
//=================================

    @POST("SOS")
    Call<ResponseBody> sendHelp(
            @Body JsonObject jsonObject,
            @Header("Authorization") String userToken
    );

    ///////////////////////////////////   Quarantine Locations /////////////////////////////

    @GET("Common/quarantine-locations")
    Call<ResponseBody> getQuarntineLocations();
    /**
     * The region filter becomes a query string: region_id 3 gives
     * Common/quarantine-locations?region_id=3. Being an int, it is always sent, while the
     * no-argument overload sends no filter.
     */
    @GET("Common/quarantine-locations")
    Call<ResponseBody> getQuarntineLocations(@Query("region_id") int region_id);
//=================================

///////////////////////////////////   Check in clinic /////////////////////////////

    @POST("Clinic/check-eligibility")
    Call<ResponseBody> checkEligibility(
            @Header("Authorization") String userToken
    );
//=================================

    @POST("Clinic/regenerate-qr")
    Call<ResponseBody> ReGenerateQR(
            @Body JsonObject jsonObject,
            @Header("Authorization") String userToken
    );
//=================================

///////////////////////////////////   BRACELET URL /////////////////////////////
    @GET("Common/regions")
    Call<ResponseBody> getRegions();
    /**
     * The leading slash makes Retrofit resolve this path from the host root, discarding any path
     * in the base URL; with the bare-host base URL in RetrofitClient the result is the same.
     */
    @POST("/patient/violation")
    Call<ResponseBody> violateBracelet(
            @Body JsonObject object,
            @Header("Authorization") String authorization
    );
//=================================

///////////////////////////////////   Contacts /////////////////////////////
    @GET("Patient/get-contacts")
    Call<ResponseBody> getPatientContacts(
            @Header("Authorization") String authorization
    );
    @POST("Patient/add-contact")
    Call<ResponseBody> addContact(
            @Body JsonObject object,
            @Header("Authorization") String authorization
    );
//=================================

///////////////////////////////////   Reservation /////////////////////////////
    @POST("Clinic/get-clinics")
    Call<ResponseBody> getClinics(
            @Body JsonObject object,
            @Header("Authorization") String authorization
    );
    /**
     * Slot lookup, reservation and cancellation share one shape: a caller-built JSON body plus the
     * token, with no field names fixed here.
     */
    @POST("Clinic/get-available-slots")
    Call<ResponseBody> getAvailableSlots(
            @Body JsonObject object,
            @Header("Authorization") String authorization
    );
    @POST("Clinic/reserve-appointment")
    Call<ResponseBody> reserveAppointment(
            @Body JsonObject object,
            @Header("Authorization") String authorization
    );
    @POST("Clinic/cancel-appointment")
    Call<ResponseBody> cancelAppointment(
            @Body JsonObject object,
            @Header("Authorization") String authorization
    );
    /**
     * Retrofit URL-encodes the id and places it in the path, so "42" requests
     * Patient/check-bracelet/42.
     */
    @GET("Patient/check-bracelet/{id}")
    Call<ResponseBody> checkBracelet(
            @Header("Authorization") String authorization,
            @Path("id") String user_id
    );
    /**
     * The int clinic id is written into the path, so clinic 7 requests Clinic/get-allowed-dates/7.
     */
    @GET("Clinic/get-allowed-dates/{id}")
    Call<ResponseBody> getClinicNextAvailableDay(
            @Header("Authorization") String authorization,
            @Path("id") int clinic_id
    );
    /**
     * Takes the same three arguments as updatePatient but posts to Common/test-date.
     */
    @POST("Common/test-date")
    Call<ResponseBody> testupdatePatient(
            @Body JsonObject jsonObject,
            @Header("Authorization") String userToken,
            @Header("Content-Type") String content_type
    );
//=================================

    @POST("Patient/registerV2")
    Call<ResponseBody> registerV2(
            @Body JsonObject jsonObject
    );
    /**
     * Posts to the relative path fcm/send with the caller's Authorization value; the host it
     * reaches is the base URL of whichever Retrofit built the proxy.
     */
    @POST("fcm/send")
    Call<ResponseBody> sendNotification(
            @Body JsonObject jsonObject,
            @Header("Authorization") String Authorization
    );
}
