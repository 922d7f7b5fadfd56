package com.pelratec.boatwizard.obfuscator;

/**
 * Interface for Obfuscation
 * 
 */
public interface Obfuscator {
	
	   /**
	    * Obfuscate a String. Passing the result to unobfuscate gives
	    * back the original String
	    * 
	    * @param plain The String to obfuscate
	    * @return      The obfuscated result
	    */
		public String obfuscate(String plain);

		/** 
		 * Return the un-obfuscated String recovered from the string
		 * 
		 * @param obfuscated The obfuscated string
		 * @return           The original String before being obfuscated
		 */
		public String unobfuscate(String obfuscated) throws ValidationException;
}
