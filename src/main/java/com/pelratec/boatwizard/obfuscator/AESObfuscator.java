package com.pelratec.boatwizard.obfuscator;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a stored value with AES under a key made from the salt, the application id and the
 * device id. The result is Base64 text of a random nonce followed by the sealed value; a changed
 * value, or one sealed under another key, fails its tag check and unobfuscate throws
 * ValidationException.
 */
public class AESObfuscator implements Obfuscator {

	private static final String CIPHER = "AES/GCM/NoPadding";
	/**
	 * Marks where the split between nonce and body falls: bytes 0 to 11 of the decoded value are
	 * the nonce, and the body follows.
	 */
	private static final int NONCE_LENGTH = 12;
	/**
	 * doFinal appends a 16-byte tag to the ciphertext. For "abc" that makes a 19-byte body and 31
	 * bytes in all, which is 44 Base64 characters.
	 */
	private static final int TAG_BITS = 128;

	private final SecretKey key;
	private final SecureRandom random = new SecureRandom();

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// The same salt, application id and device id always give the same 256-bit key. Text
			// sealed with one set of inputs therefore opens only with that same set.
			PBEKeySpec spec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
			key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("AES is not available", e);
		}
	}

	@Override
	public String obfuscate(String plain) {
		try {
			// This array first receives the random nonce, which is then both passed to the cipher
			// and copied to the front of the output.
			byte[] sealed = new byte[NONCE_LENGTH];
			random.nextBytes(sealed);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, sealed));
			byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[NONCE_LENGTH + body.length];
			System.arraycopy(sealed, 0, out, 0, NONCE_LENGTH);
			System.arraycopy(body, 0, out, NONCE_LENGTH, body.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("AES is not available", e);
		}
	}

	@Override
	public String unobfuscate(String obfuscated) throws ValidationException {
		try {
			byte[] in = Base64.decode(obfuscated, Base64.NO_WRAP);
			// A value this short cannot hold a nonce followed by a body, so it is rejected before
			// any cipher work.
			if (in.length <= NONCE_LENGTH) {
				throw new ValidationException("Value too short");
			}
			Cipher cipher = Cipher.getInstance(CIPHER);
			// The nonce is read from the front of the same array that holds the body, with no
			// separate copy.
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, NONCE_LENGTH));
			return new String(cipher.doFinal(in, NONCE_LENGTH, in.length - NONCE_LENGTH),
					StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			// Base64.decode throws IllegalArgumentException on malformed text, and a failed tag
			// check is a GeneralSecurityException. Both reach the caller as ValidationException.
			throw new ValidationException(e.getMessage());
		}
	}
}
