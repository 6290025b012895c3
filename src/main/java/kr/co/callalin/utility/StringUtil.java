package kr.co.callalin.utility;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.callalin.mdev.android.util.NXFileUtil;

public class StringUtil
{
	public static String fileToString(InputStream inputStream)
	{
		String result = null;

		try
		{
			// available() is only an estimate, so the stream is read to its end
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			NXFileUtil.copy(inputStream, buffer);

			result = new String(buffer.toByteArray(), "UTF-8");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				inputStream.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 전달된 문자열이 <tt>null</tt> 이 아니고 공백만으로 이루어지지 않았는지의 여부를 반환합니다.
	 *
	 * @param string 대상 문자열
	 * @return <tt>null</tt> 이 아닌지의 여부
	 */
	public static boolean isNotNull(String string)
	{
		return isNull(string) == false;
	}

	/**
	 * 전달된 문자열이 <tt>null</tt> 이거나 공백만으로 이루어졌는지의 여부를 반환합니다.
	 *
	 * @param string 대상 문자열
	 * @return <tt>null</tt> 여부
	 */
	public static boolean isNull(String string)
	{
		return string == null || string.trim().length() == 0;
	}

	public static String stringToBase64String(String value)
	{
		return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
	}
}
