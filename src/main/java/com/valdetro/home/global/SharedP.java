/*
 * Every getter reads one key with a fixed default, and every setter writes one key through its own
 * editor. Besides the "null" string default, ints default to 0 and booleans to false.
 * isPatientFormCompleted defaults to "No" and test_result_date to an empty string. getDeviceId is
 * the only value not kept in these preferences.
 */
package com.valdetro.home.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The patient's stored values, in the same "Patient" preferences and under the same keys that
 * other screens read and write directly. String getters answer "null" for a missing value, as
 * those direct reads do.
 */
public class SharedP {

    /**
     * Kept for getDeviceId, which reads from the content resolver instead of the preferences.
     */
    private final Context context;
    private final SharedPreferences preferences;

    public SharedP(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("Patient", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // Callers must test for the string "null", not null: on a fresh install getToken returns
        // "null", which SOSPage and SensorService then send as the token.
        return preferences.getString(key, "null");
    }

    private void put(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getter right after a setter sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        // Each setter commits alone; two setters in a row make two separate writes.
        preferences.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getDeviceId() {
        // ANDROID_ID is read from the system on each call and not stored in these preferences.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getLanguage() { return get("language"); }
    public void setLanguage(String language) { put("language", language); }

    public String getToken() { return get("access_token"); }
    public void setToken(String token) { put("access_token", token); }

    public String getNotificationToken() { return get("notification_token"); }
    public void setNotificationToken(String token) { put("notification_token", token); }

    public String getIdNumber() { return get("id_number"); }
    public void setIdNumber(String idNumber) { put("id_number", idNumber); }

    public String getMobileNumber() { return get("mobile_number"); }
    public void setMobileNumber(String mobileNumber) { put("mobile_number", mobileNumber); }

    public String getIdType() { return get("id_type"); }
    public void setIdType(String idType) { put("id_type", idType); }

    public String getFirstName() { return get("first_name"); }
    public void setFirstName(String firstName) { put("first_name", firstName); }

    public String getLastName() { return get("last_name"); }
    public void setLastName(String lastName) { put("last_name", lastName); }

    public String getGender() { return get("gender"); }
    public void setGender(String gender) { put("gender", gender); }

    public String getDateOfBirth() { return get("date_of_birth"); }
    public void setDateOfBirth(String dateOfBirth) { put("date_of_birth", dateOfBirth); }

    /**
     * Defaults to "No", not "null", so a missing key reads as not completed.
     */
    public String getIsPatientFormCompleted() { return preferences.getString("isPatientFormCompleted", "No"); }
    public void setIsPatientFormCompleted(String completed) { put("isPatientFormCompleted", completed); }

    public int getPatientTypeId() { return preferences.getInt("patient_type_id", 0); }
    public void setPatientTypeId(int patientType) { put("patient_type_id", patientType); }

    /**
     * Stored as a boolean, unlike has_home_location, which is kept as a string.
     */
    public boolean getisNeedsMedicalTest() { return preferences.getBoolean("needs_medical_test", false); }
    public void setisNeedsMedicalTest(boolean needsMedicalTest) { put("needs_medical_test", needsMedicalTest); }

    public String getSymptoms() { return get("symptoms"); }
    public void setSymptoms(String symptoms) { put("symptoms", symptoms); }

    /**
     * No setter here; 0 until a value is stored under remining_days.
     */
    public int getReminingDays() { return preferences.getInt("remining_days", 0); }

    public int getTestResultType() { return preferences.getInt("test_result_type", 0); }
    public void setTestResultType(int type) { put("test_result_type", type); }

    /**
     * Defaults to "", unlike the "null" of the other string getters.
     */
    public String getTestResultDate() { return preferences.getString("test_result_date", ""); }
    public void setTestResultDate(String date) { put("test_result_date", date); }

    public String getHasHomeLocation() { return get("has_home_location"); }
    public void setHasHomeLocation(String hasHomeLocation) { put("has_home_location", hasHomeLocation); }

    /**
     * Reads the same isBookingAllowed key that the setter below writes; false until set.
     */
    public boolean getIsBookingAllowedd() { return preferences.getBoolean("isBookingAllowed", false); }
    public void setIsBookingAllowed(boolean allowed) { put("isBookingAllowed", allowed); }

    /**
     * WaitActivity clears this when the last band is removed; false until set.
     */
    public boolean getHasTetamnBand() { return preferences.getBoolean("hasTetamnBand", false); }
    public void setHasTetamnBand(boolean hasBand) { put("hasTetamnBand", hasBand); }

    /**
     * False until set, in which case WaitActivity finishes right after starting SensorService.
     */
    public boolean getShowWaitingActivity() { return preferences.getBoolean("showWaitingActivity", false); }
    public void setShowWaitingActivity(boolean show) { put("showWaitingActivity", show); }

    public String getAppointmentId() { return get("appointment_id"); }
    public void setAppointmentId(String appointmentId) { put("appointment_id", appointmentId); }

    public String getTestDate() { return get("test_date"); }
    public void setTestDate(String date) { put("test_date", date); }

    public String getTestTime() { return get("test_time"); }
    public void setTestTime(String time) { put("test_time", time); }

    public String getinstitutionNameInfo() { return get("institution_name"); }
    public void setinstitutionNameInfo(String name) { put("institution_name", name); }

    public String getinstitutionAddressInfo() { return get("institution_address"); }
    public void setinstitutionAddressInfo(String address) { put("institution_address", address); }

    public int getinstitutionID() { return preferences.getInt("institution_id", 0); }
    public void setinstitutionID(int id) { put("institution_id", id); }
}
