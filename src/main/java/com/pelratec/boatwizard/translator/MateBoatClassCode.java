/*
 * Holds the category and class picked from the boat-class list; both null means no selection, and
 * a category with a null class means the whole category.
 */
package com.pelratec.boatwizard.translator;

public class MateBoatClassCode {
    private String matesBoatCategory;
    private String matesBoatClass;

    public String getMatesBoatCategory() {
        return matesBoatCategory;
    }

    public void setMatesBoatCategory(String matesBoatCategory) {
        this.matesBoatCategory = matesBoatCategory;
    }

    public String getMatesBoatClass() {
        return matesBoatClass;
    }

    public void setMatesBoatClass(String matesBoatClass) {
        this.matesBoatClass = matesBoatClass;
    }
}
