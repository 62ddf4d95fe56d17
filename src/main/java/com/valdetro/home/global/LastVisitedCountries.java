/*
 * Wraps a list of integers, storing the caller's list itself rather than a copy, and offers no
 * accessor for it.
 */
package com.valdetro.home.global;

import java.util.ArrayList;

public class LastVisitedCountries {
    ArrayList<Integer> last_visited_countries;

    public LastVisitedCountries(ArrayList<Integer> last_visited_countries) {
        this.last_visited_countries = last_visited_countries;
    }
}
