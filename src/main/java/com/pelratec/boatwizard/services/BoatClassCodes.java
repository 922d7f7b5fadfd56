/*
 * Holds the power and sail class code arrays built by parseBoatCodes, handing back the same array
 * references it was given.
 */
package com.pelratec.boatwizard.services;

public class BoatClassCodes {

    private String[] powerCodes;
    private String[] sailCodes;

    public BoatClassCodes(String[] powerCodes, String[] sailCodes) {
        this.powerCodes = powerCodes;
        this.sailCodes = sailCodes;
    }

    public String[] powerCodes() {
        return powerCodes;
    }

    public String[] sailCodes() {
        return sailCodes;
    }
}
