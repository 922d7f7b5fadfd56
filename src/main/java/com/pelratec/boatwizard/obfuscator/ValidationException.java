package com.pelratec.boatwizard.obfuscator;

/**
 * Checked exception signalling that a value failed validation
 *
 */
public class ValidationException extends Exception {
	/**
	 * Exception is Serializable, so a fixed serial version id is declared.
	 */
	private static final long serialVersionUID = 1L;

	public ValidationException() {
	}

	public ValidationException(String detailMessage) {
		super(detailMessage);
	}

}
