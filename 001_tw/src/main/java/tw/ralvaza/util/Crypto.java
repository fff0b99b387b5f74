package tw.ralvaza.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing and the reversible cipher of the ids sent to the Kuma API.
 */
public class Crypto {
	// PLACEHOLDER KEY
	private static final String KEY = "xxxxx";

	/** A random seed that makes a guest's device id unique. */
	public static String getGuestSeed() {
		byte[] seed = new byte[8];
		new SecureRandom().nextBytes(seed);
		return toHex(seed);
	}

	/** MD5 of the text, as lower-case hex. */
	public static String encryptMD5(String text) throws Exception {
		return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** AES of the text under the key, as Base64; the same text always gives the same result. */
	public static String encrypt(String text) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(KEY.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
