package org.zenterel.framework.core.hs;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The schedule key message. setInit takes a schedule's two 32-hex keys: the first is the AES key,
 * the second is bound to every message as associated data, so a message opens only under both.
 * A message is AES/GCM over "a, yyyyMMdd, HHmmss, b" (its creation time in the middle), sent as
 * URL-safe Base64 of the random IV and the cipher text.
 */
public class SecurityUtils {

	private static final SecureRandom RANDOM = new SecureRandom();
	private byte[] key1;
	private byte[] key2;

	public void setInit(String p_key1, String p_key2) {
		this.key1 = HexFormat.of().parseHex(p_key1);
		this.key2 = HexFormat.of().parseHex(p_key2);
	}

	public String getEncode(String a, String b) throws Exception {
		byte[] iv = new byte[12];
		RANDOM.nextBytes(iv);
		String text = a + "\n" + new SimpleDateFormat("yyyyMMdd\nHHmmss").format(new Date()) + "\n" + b;
		byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] msg = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, msg, 0, iv.length);
		System.arraycopy(sealed, 0, msg, iv.length, sealed.length);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(msg);
	}

	/**
	 * The message's four fields: a, its date, its time and b; four empty fields when msg was not
	 * made under these keys.
	 */
	public String[] getDecode(String msg) {
		try {
			byte[] data = Base64.getUrlDecoder().decode(msg);
			byte[] text = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 12)).doFinal(data, 12, data.length - 12);
			String[] fields = new String(text, StandardCharsets.UTF_8).split("\n", 4);
			if (fields.length == 4) {
				return fields;
			}
		} catch (Exception e) {
			// not a message under these keys
		}
		return new String[] { "", "", "", "" };
	}

	/** True when msg opens under these keys and is not older than p_min minutes. */
	public boolean getDecodeCheck(String msg, int p_min) {
		String[] fields = getDecode(msg);
		try {
			Date made = new SimpleDateFormat("yyyyMMddHHmmss").parse(fields[1] + fields[2]);
			return System.currentTimeMillis() - made.getTime() <= p_min * 60000L;
		} catch (ParseException e) {
			return false;
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key1, "AES"), new GCMParameterSpec(128, iv));
		cipher.updateAAD(key2);
		return cipher;
	}
}
