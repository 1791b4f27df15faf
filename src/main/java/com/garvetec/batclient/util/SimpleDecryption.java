package com.garvetec.batclient.util;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class SimpleDecryption
{
	static byte[] seed = new String("balahadfafdsd").getBytes();
	private static BASE64Encoder base64encoder = new BASE64Encoder();
	private static BASE64Decoder base64decoder = new BASE64Decoder();

	public static String encrypt(String text)
	{
		try
		{
			KeyGenerator kg = KeyGenerator.getInstance("DES");
			kg.init(new SecureRandom(seed));
			Key key = kg.generateKey();
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			return base64encoder.encode(scrambleBytes(text.getBytes()));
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

			return new String(unscrambleBytes(base64decoder.decodeBuffer(text)));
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
			bytes[i] += (i+11);
		}

		return bytes;
	}

	public static byte[] unscrambleBytes(byte[] bytes)
	{
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] -= (i+11);
		}

		return bytes;
	}
}
