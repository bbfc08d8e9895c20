package de.daltalix.android.idhashlib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hashes a text with the named digest algorithm into lowercase hex; null when the algorithm is unknown. */
public final class MD5Hash {
	private MD5Hash() {}

	public static String md5Hash(final String text, final String algorithm) {
		try {
			final byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			final StringBuilder hex = new StringBuilder();
			for (final byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			IRLogger.logErrorMessage(MD5Hash.class.toString(), e.toString());
			return null;
		}
	}
}
