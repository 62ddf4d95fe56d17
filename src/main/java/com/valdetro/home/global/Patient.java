/*
 * Gathers values for a person into one class whose many constructors each fill a different subset
 * of fields. Fields a constructor does not set keep Java defaults, null for objects and 0 for
 * ints, so a caller picks the constructor that matches what it needs to send. Visited countries
 * can be held three ways: as one int, as a list, or as a LastVisitedCountries wrapper, and each
 * constructor fills at most one of them. Getters and setters exist only for names, birth and entry
 * dates, nationality, the single last visited country, id number, mobile number and language.
 */
package com.valdetro.home.global;

import java.util.ArrayList;

public class Patient {

   String id_number;
   /**
    * contact_mobile_number, sos_type, otp, device_id and deviceInformation have no getter or
    * setter here; they are package-private, so code outside this package can set them only through
    * a constructor.
    */
   String contact_mobile_number;
   int sos_type;
   String mobile_number;
   int otp;
   String language;
   String first_name;
   String last_name;
   String date_of_birth;
   String entry_date;
   int nationality_id;
    int last_visited_country;
    String direct_contact_date;
    int quarantine_type;
    ArrayList<Integer> last_visited_countries;
    LastVisitedCountries lastVisitedCountries;
    DeviceInformation deviceInformation;
    String device_id;
    int [] ar;



    /**
     * Sets only the two values given; every name, date and id field stays null or 0.
     */
    public Patient(int sos_type, String contact_mobile_number) {
        this.sos_type = sos_type;
        this.contact_mobile_number = contact_mobile_number;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public String getEntry_date() {
        return entry_date;
    }

    public void setEntry_date(String entry_date) {
        this.entry_date = entry_date;
    }

    public int getNationality_id() {
        return nationality_id;
    }

    public void setNationality_id(int nationality_id) {
        this.nationality_id = nationality_id;
    }

    public int getLast_visited_country() {
        return last_visited_country;
    }

    public void setLast_visited_country(int last_visited_country) {
        this.last_visited_country = last_visited_country;
    }

    /**
     * Leaves direct_contact_date null, quarantine_type 0 and both visited-country collections
     * null.
     */
    public Patient(String first_name, String last_name, String date_of_birth, int nationality_id, String entry_date, DeviceInformation deviceInformation) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.date_of_birth = date_of_birth;
        this.entry_date = entry_date;
        this.nationality_id = nationality_id;
        this.last_visited_country = last_visited_country;
        this.deviceInformation = deviceInformation;

    }
    /**
     * Has the same leading parameters as the constructor below that takes a LastVisitedCountries.
     * The overload is picked by the static type of the eighth argument, so passing a bare null
     * there does not compile, because both overloads match. The list is stored by reference, so
     * later changes the caller makes to it show up here.
     */
    public Patient(String first_name, String last_name, String date_of_birth, int nationality_id, String entry_date,String direct_contact_date,  int quarantine_type, ArrayList<Integer> last_visited_countries,DeviceInformation deviceInformation) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.date_of_birth = date_of_birth;
        this.entry_date = entry_date;
        this.nationality_id = nationality_id;
        this.last_visited_countries = last_visited_countries;
        this.deviceInformation = deviceInformation;
        this.direct_contact_date = direct_contact_date;
        this.quarantine_type = quarantine_type;
    }
    /**
     * Takes the same values as the list form except the visited countries, which stay null in both
     * the list and wrapper fields.
     */
    public Patient(String first_name, String last_name, String date_of_birth, int nationality_id, String entry_date,String direct_contact_date, int quarantine_type, DeviceInformation deviceInformation) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.date_of_birth = date_of_birth;
        this.entry_date = entry_date;
        this.nationality_id = nationality_id;
        this.deviceInformation = deviceInformation;
        this.direct_contact_date = direct_contact_date;
        this.quarantine_type = quarantine_type;
    }
    /**
     * Stores the wrapper in lastVisitedCountries and leaves the plain list field null, so code
     * reading the countries must read the field that matches the constructor used.
     */
    public Patient(String first_name, String last_name, String date_of_birth, int nationality_id, String entry_date,String direct_contact_date, int quarantine_type,LastVisitedCountries lastVisitedCountries, DeviceInformation deviceInformation) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.date_of_birth = date_of_birth;
        this.entry_date = entry_date;
        this.nationality_id = nationality_id;
        this.lastVisitedCountries = lastVisitedCountries;
        this.deviceInformation = deviceInformation;
        this.direct_contact_date = direct_contact_date;
        this.quarantine_type = quarantine_type;


    }

    /**
     * Fills only id_number and otp; mobile_number and language stay null.
     */
    public Patient(String id_number, int otp) {
        this.id_number = id_number;
        this.otp = otp;
    }

    public Patient(String id_number, String mobile_number, String language) {
        this.id_number = id_number;
        this.mobile_number = mobile_number;
        this.language = language;
    }

    /**
     * Differs from the three-argument form only by also setting device_id, which that form leaves
     * null.
     */
    public Patient(String id_number, String mobile_number, String language, String device_id) {
        this.id_number = id_number;
        this.mobile_number = mobile_number;
        this.language = language;
        this.device_id = device_id;
    }

    public String getId_number() {
        return id_number;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

}
