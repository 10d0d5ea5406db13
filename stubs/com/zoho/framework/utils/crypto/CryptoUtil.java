// Stand-in for the server framework's encryption: AES from the JDK, with the key taken from the
// system property crypto.key (a plain default when it is not set), as Base64 text.
package com.zoho.framework.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
	public static String encrypt(String text) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(System.getProperty("crypto.key", "patch-update").getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
