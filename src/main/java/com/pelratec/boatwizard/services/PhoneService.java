/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelratec.boatwizard.services;

public class PhoneService {
}
