/*
 * Sortable result fields, each carrying the text used in sort strings.
 */
package com.pelratec.boatwizard.domain;

public enum SortField {
    PRICE("price"), LENGTH("length");
    public final String value;
    
    private SortField(String value){
        this.value = value;
    }	
}
