/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and returns it as 32
 * lowercase hex digits, or "" if hashing fails.
 */
package com.jalvilio.mobile.util;

import java.security.MessageDigest;

public class MDEncode {

	public MDEncode() {
	}

	public static String encode(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();

			int i;

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Bytes are signed, so adding 256 maps -1 to 255 ("ff"); values under 16 get a
				// leading zero, so 10 becomes "0a" and each byte yields two digits.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}

			return buf.toString();
		} catch (Exception e) {
			// Any exception, including a NullPointerException from a null plainText, is printed
			// and ends in "".
			e.printStackTrace();
			try {
				return "";
			} catch (Exception e2) {
			}
		}
		return "";
	}

	/**
	 * 测试md5加密
	 */
	public static void main(String[] args) {
		System.out.println(MDEncode.encode(""));
		System.out.println(MDEncode.encode("1"));
		String pwd = "1";
		pwd = MDEncode.encode(pwd);
		System.out.println(pwd);
	}

}
