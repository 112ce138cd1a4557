package com.garlelio.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ad protocol's cipher, shared with the ad server: request bodies are Base64 of encrypt(json),
 * and the track_info rows are stored encrypted.
 *
 * Choice: AES-128/CBC/PKCS5Padding with a fixed key and IV, the ASCII bytes of KEY and IV below.
 */
public class CryptionHelper
{
	private static final String KEY = "garlelio.ad.key1";
	private static final String IV = "garlelio.ad.iv01";

	private byte[] DoFinal(int mode, byte[] data) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("US-ASCII"), "AES"), new IvParameterSpec(IV.getBytes("US-ASCII")));
		return cipher.doFinal(data);
	}

	public byte[] encrypt(byte[] data) throws Exception
	{
		return DoFinal(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data) throws Exception
	{
		return DoFinal(Cipher.DECRYPT_MODE, data);
	}
}
