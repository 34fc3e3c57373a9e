/*
 * Zero-padded 32-digit lowercase MD5 hex of the UTF-8 text.
 */
package cloudstub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** MD5 hex, as the app sends passwords. */
public class Md5 {
	public static String hex(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
