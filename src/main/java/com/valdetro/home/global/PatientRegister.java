/*
 * Holds registration details for one person, set all at once by a single constructor and then read
 * or replaced field by field through getters and setters that do no validation. Dates and gender
 * stay as strings exactly as given, and nationality, quarantine type and quarantine location are
 * bare ints.
 */
package com.valdetro.home.global;

import java.util.ArrayList;

public class PatientRegister {

    /**
     * The field shares its name with the LastVisitedCountries class but holds a plain list. Inside
     * this class the name in an expression refers to the field, since a variable obscures a type
     * of the same name. The initial empty list is always replaced by the constructor argument, so
     * passing null leaves the field null rather than empty.
     */
    ArrayList<Integer> LastVisitedCountries = new ArrayList<Integer>();
    String entry_date;
    String direct_contact_date;
    String first_name;
    String last_name;
    String gender;
    String date_of_birth;
    int nationality_id;
    int quarantine_type;
    int quarantine_location_id;

    public PatientRegister(ArrayList<Integer> lastVisitedCountries, String entry_date, String direct_contact_date, String first_name, String last_name, String gender, String date_of_birth, int nationality_id, int quarantine_type, int quarantine_location_id) {
        LastVisitedCountries = lastVisitedCountries;
        this.entry_date = entry_date;
        this.direct_contact_date = direct_contact_date;
        this.first_name = first_name;
        this.last_name = last_name;
        this.gender = gender;
        this.date_of_birth = date_of_birth;
        this.nationality_id = nationality_id;
        this.quarantine_type = quarantine_type;
        this.quarantine_location_id = quarantine_location_id;
    }

    /**
     * Returns the stored list itself, so adding to or clearing the result changes this object's
     * list. The setter likewise keeps the caller's list rather than a copy.
     */
    public ArrayList<Integer> getLastVisitedCountries() {
        return LastVisitedCountries;
    }

    public void setLastVisitedCountries(ArrayList<Integer> lastVisitedCountries) {
        LastVisitedCountries = lastVisitedCountries;
    }

    public String getEntry_date() {
        return entry_date;
    }

    public void setEntry_date(String entry_date) {
        this.entry_date = entry_date;
    }

    public String getDirect_contact_date() {
        return direct_contact_date;
    }

    public void setDirect_contact_date(String direct_contact_date) {
        this.direct_contact_date = direct_contact_date;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public int getNationality_id() {
        return nationality_id;
    }

    public void setNationality_id(int nationality_id) {
        this.nationality_id = nationality_id;
    }

    public int getQuarantine_type() {
        return quarantine_type;
    }

    public void setQuarantine_type(int quarantine_type) {
        this.quarantine_type = quarantine_type;
    }

    public int getQuarantine_location_id() {
        return quarantine_location_id;
    }

    public void setQuarantine_location_id(int quarantine_location_id) {
        this.quarantine_location_id = quarantine_location_id;
    }
}
