/*
 * Carries one nationality record: two name strings, an integer id and a creation time kept as an
 * unparsed String. Each value has a getter and setter that do no checks. The only constructor
 * needs all four values, so there is no empty instance to fill in later.
 */
package com.valdetro.home.global;

public class Nationality {
    String nationality_ar;
    String nationality_en;
    int id;
    String created_at;

    public Nationality(String nationality_ar, String nationality_en, int id, String created_at) {
        this.nationality_ar = nationality_ar;
        this.nationality_en = nationality_en;
        this.id = id;
        this.created_at = created_at;
    }

    public String getNationality_ar() {
        return nationality_ar;
    }

    public void setNationality_ar(String nationality_ar) {
        this.nationality_ar = nationality_ar;
    }

    public String getNationality_en() {
        return nationality_en;
    }

    public void setNationality_en(String nationality_en) {
        this.nationality_en = nationality_en;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
