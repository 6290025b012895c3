/*
 * Keeps one OAuth access token and its expiry time in a preferences file, with the token stored
 * encrypted. A random seed, created once and saved in the same file, is hashed into an AES-128
 * key. encryptAes writes the random IV and the ciphertext as one hex string, and decryptAes splits
 * it back apart. One constructor reloads a saved token, the other takes a fresh token from a
 * callback URI and saves it, and isExpired compares the stored expiry with the clock.
 */
package net.daum.mf.oauth.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AccessTokenStore
{
	final private String PREF_OAUTH_TOKEN = "net.daum.mf.oauth";
	final private String KEY_TOKEN = "oauth.key_token";
	final private String KEY_EXPIRE_IN = "oauth.expire_in";
	final private String KEY_SEED = "oauth.key_seed";

	private String _clientId;
	private String _keySeed;
	private String _accessToken;
	/**
	 * Absolute expiry in epoch milliseconds. A value of 0 means there is no usable token, and
	 * isExpired treats it as expired.
	 */
	private long _expireInTime;

	public AccessTokenStore(Context context, String clientId)
	{
		_clientId = clientId;

		SharedPreferences pref = SharedPreferenceUtil.getSharedPref(context, PREF_OAUTH_TOKEN);
		_keySeed = getKeySeed(pref);
		String token = pref.getString(KEY_TOKEN, null);

		if (TextUtils.isEmpty(token) == false)
		{
			_accessToken = getDecryptedData(token);

			// If decryption fails, the token stays null and the expiry stays 0, so the store reads
			// as expired.
			if (_accessToken != null)
				_expireInTime = pref.getLong(KEY_EXPIRE_IN, 0L);
		}
	}

	public AccessTokenStore(Context context, String clientId, Uri uri)
	{
		if (uri == null)
			throw new IllegalArgumentException("uri param is null");

		_clientId = clientId;
		_keySeed = getKeySeed(SharedPreferenceUtil.getSharedPref(context, PREF_OAUTH_TOKEN));

		_accessToken = uri.getQueryParameter("access_token");
		String expireIn = uri.getQueryParameter("expires_in");

		Logging.debug("accessToken present : " + (_accessToken != null) + ", expireIn : " + expireIn);

		// Without both parameters nothing is saved, and the expiry stays 0.
		if (_accessToken != null && expireIn != null)
			setAccessToken(context, _accessToken, expireIn);
	}

	private String byteArrayToHex(byte[] buf)
	{
		StringBuffer strbuf = new StringBuffer(buf.length * 2);

		for(int i = 0; i < buf.length; ++i)
		{
			// Pads each byte to two digits so every byte takes exactly two characters: byte 5
			// gives "05", and byte -1 gives "ff".
			if((buf[i] & 0xFF) < 16)
				strbuf.append("0");

			strbuf.append(Long.toString(buf[i] & 0xFF, 16));
		}

		return strbuf.toString();
	}

	private String decryptAes(String encrypted, String seed)
	{
		String result = null;

		try
		{
			// If getRawKey failed, the empty key makes SecretKeySpec throw, and the catch turns
			// that into a null result.
			final SecretKeySpec secretKey = new SecretKeySpec(getRawKey(seed.getBytes()), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			// the first 16 bytes are the IV that encryptAes chose
			byte[] data = hexToByteArray(encrypted);

			// For example, 48 decoded bytes give a 16-byte IV and 32 bytes of ciphertext.
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(data, 0, 16));

			result = new String(cipher.doFinal(data, 16, data.length - 16));
		}
		catch (BadPaddingException e)
		{
			Log.e("DaumOAuthSDK", null, e);
		}
		catch (Exception e)
		{
			Log.e("DaumOAuthSDK", null, e);
		}

		return result;
	}

	private String encryptAes(String str, String seed)
	{
		String result = null;

		try
		{
			final SecretKeySpec secretKey = new SecretKeySpec(getRawKey(seed.getBytes()), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			// a random IV each time, kept in front of the encrypted bytes
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);

			byte[] encrypted = cipher.doFinal(str.getBytes());

			// The 16-byte IV becomes 32 hex characters, which is why decryptAes reads the IV from
			// the first 16 decoded bytes.
			result = byteArrayToHex(cipher.getIV()) + byteArrayToHex(encrypted);
		}
		catch (Exception e)
		{
			Log.e("DaumOAuthSDK", null, e);
		}

		return result;
	}

	/**
	 * Empty input and a failed decryption both return null; only the failure is logged.
	 */
	private String getDecryptedData(String data)
	{
		String decrypted = null;

		if (TextUtils.isEmpty(data) == false)
		{
			decrypted = this.decryptAes(data, _keySeed);

			if (decrypted == null)
				Log.e("DaumOAuthSDK", "can`t decrypt password.");
		}

		return decrypted;
	}

	private String getEncryptedData(String data)
	{
		String encryptedData = null;

		if (TextUtils.isEmpty(data) == false)
			encryptedData = this.encryptAes(data, _keySeed);

		return encryptedData;
	}

	/**
	 * 키의 seed는 이 기기에서 한 번 만든 난수로, client id처럼 밖에 알려진 값에서 나오지 않는다.
	 */
	private String getKeySeed(SharedPreferences pref)
	{
		String seed = pref.getString(KEY_SEED, null);

		if (seed == null)
		{
			// 32 random bytes become a 64-character hex seed, saved so that later runs derive the
			// same key.
			byte[] random = new byte[32];

			new SecureRandom().nextBytes(random);
			seed = byteArrayToHex(random);
			pref.edit().putString(KEY_SEED, seed).apply();
		}

		return seed;
	}

	private byte[] getRawKey(byte[] seed)
	{
		byte[] rawKey = new byte[0];

		try
		{
			// A 128-bit key from the seed's SHA-256; the "Crypto" provider is gone since Android 7.
			rawKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
		}
		catch (NoSuchAlgorithmException e)
		{
			Log.e("DaumOAuthSDK", null, e);
		}

		return rawKey;
	}

	private byte[] hexToByteArray(String hex)
	{
		byte[] bytes = null;

		if (hex == null || hex.length() == 0)
			return bytes;

		// Reads two hex characters per byte; an odd trailing character is dropped, and a bad pair
		// becomes 0 through toInt. For example, "0aff" gives 0x0a and 0xff.
		bytes = new byte[hex.length() / 2];

		for(int i = 0; i < bytes.length; ++i)
			bytes[i] = (byte) toInt(hex.substring(2 * i, 2 * i + 2), 16, 0);

		return bytes;
	}

	private synchronized void setAccessToken(Context context, String accessToken, String expireIn)
	{
		_accessToken = accessToken;

		try
		{
			// expires_in counts seconds from now: "3600" at time T gives T + 3,600,000 ms. A
			// non-numeric value gives 0, which is an already expired token.
			_expireInTime = Long.parseLong(expireIn) * 1000L + System.currentTimeMillis();
		}
		catch (NumberFormatException e)
		{
			_expireInTime = 0L;
		}

		SharedPreferences pref = SharedPreferenceUtil.getSharedPref(context, PREF_OAUTH_TOKEN);
		SharedPreferences.Editor editor = pref.edit();

		// The encrypted string and the expiry are saved together; apply writes them in the
		// background.
		editor.putString(KEY_TOKEN, getEncryptedData(_accessToken));
		editor.putLong(KEY_EXPIRE_IN, _expireInTime);
		editor.apply();
	}

	private static int toInt(String str, int radix, int defaultValue)
	{
		try
		{
			return Integer.parseInt(str, radix);
		}
		catch(Exception e)
		{
			Log.e("DaumOAuthSDK", null, e);
		}

		return defaultValue;
	}

	/**
	 * access token을 반환합니다.
	 *
	 * @return access token
	 */
	public synchronized String getAccessToken()
	{
		return _accessToken;
	}

	public synchronized boolean isExpired()
	{
		return System.currentTimeMillis() > _expireInTime;
	}

	/**
	 * 토큰 삭제
	 *
	 * @param context
	 */
	public synchronized void removeToken(Context context)
	{
		// The expiry entry and the key seed stay in preferences. The constructor ignores the
		// expiry when no token is saved, and a later token is encrypted with the same seed.
		_accessToken = null;
		_expireInTime = 0L;
		SharedPreferences pref = SharedPreferenceUtil.getSharedPref(context, PREF_OAUTH_TOKEN);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(KEY_TOKEN);
		editor.apply();
	}
}
