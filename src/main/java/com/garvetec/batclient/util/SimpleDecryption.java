/*
 * Converts strings to and from a reversible text form. encrypt shifts each byte of the text
 * according to its position and Base64-encodes the result; decrypt Base64-decodes and shifts back.
 * Any exception yields an empty string.
 */
package com.garvetec.batclient.util;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class SimpleDecryption
{
	static byte[] seed = new String("balahadfafdsd").getBytes();
	private static Base64.Encoder base64encoder = Base64.getEncoder();
	/**
	 * The MIME decoder skips line separators inside the input.
	 */
	private static Base64.Decoder base64decoder = Base64.getMimeDecoder();

	public static String encrypt(String text)
	{
		try
		{
			KeyGenerator kg = KeyGenerator.getInstance("DES");
			kg.init(new SecureRandom(seed));
			Key key = kg.generateKey();
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			return base64encoder.encodeToString(scrambleBytes(text.getBytes()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	public final static String decrypt(String text)
	{
		try
		{
			KeyGenerator kg = KeyGenerator.getInstance("DES");
			kg.init(new SecureRandom(seed));
			Key key = kg.generateKey();
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);

			return new String(unscrambleBytes(base64decoder.decode(text)));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	public static byte[] scrambleBytes(byte[] bytes)
	{
		for (int i = 0; i < bytes.length; i++)
		{
			// Adds i+11 in place, with byte wraparound; e.g. byte 65 at index 2 becomes 78, and
			// 250 at index 0 wraps to 5.
			bytes[i] += (i+11);
		}

		return bytes;
	}

	public static byte[] unscrambleBytes(byte[] bytes)
	{
		for (int i = 0; i < bytes.length; i++)
		{
			// Exact inverse of scrambleBytes: it subtracts the same amount per index, with the
			// same wraparound.
			bytes[i] -= (i+11);
		}

		return bytes;
	}
}
