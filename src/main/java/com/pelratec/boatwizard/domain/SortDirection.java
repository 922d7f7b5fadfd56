/*
 * Sort directions, each carrying the lowercase text used in sort strings.
 */
package com.pelratec.boatwizard.domain;

public enum SortDirection {
    ASC("asc"), DESC("desc");
    public final String value;
    
    private SortDirection(String value){
        this.value = value;
    }
}
