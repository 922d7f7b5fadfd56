/*
 * Pairs one page of parsed boats with a total taken from the response's count field; the total is
 * never derived from the list, so the two can differ.
 */
package com.pelratec.boatwizard.services;

import com.pelratec.boatwizard.domain.Boat;

import java.util.List;

/**
 * Encapsulates the results of a boat search.
 *
 */
public class BoatSearchResults {

    private int count;
    private List<Boat> boats;
    
    public BoatSearchResults(int totalCount, List<Boat> boats) {
        this.count = totalCount;
        this.boats = boats;
        
    }
    
    public int getTotalCount() {
        return this.count;
    }
    
    public List<Boat> getBoats() {
        return boats;
    }
    
}
