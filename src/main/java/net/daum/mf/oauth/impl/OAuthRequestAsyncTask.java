/*
 * Makes one GET request with a bearer token on a background thread and reports the outcome on the
 * UI thread. The constructor joins the API host from the app's meta-data with the path.
 * doInBackground stores the status, the body or any exception in fields. onPostExecute, which
 * AsyncTask runs after it on the UI thread, turns those fields into one success or failure call on
 * the listener.
 */
package net.daum.mf.oauth.impl;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.daum.mf.oauth.MobileOAuthLibrary;
import net.daum.mf.oauth.OAuthError;

/**
 * API 호스트의 path를 access token으로 요청하고, 결과를 UI 스레드에서 리스너에 알린다.
 */
public class OAuthRequestAsyncTask extends AsyncTask<Void, Void, Void>
{
	private final MobileOAuthLibrary.OAuthListener oAuthListener;
	private final String url;
	private final String accessToken;

	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background thread's
	 * writes visible to the UI-thread callback.
	 */
	private int status;
	private String body;
	private Exception failure;

	public OAuthRequestAsyncTask(Context context, MobileOAuthLibrary.OAuthListener oAuthListener, String path, String accessToken)
	{
		this.oAuthListener = oAuthListener;
		// If the meta-data is missing, the host is empty and the URL is just the path, for example
		// "/v1/user". new URL then throws, and the request is reported as a network error.
		this.url = OAuthUtils.getApiHost(context) + path;
		this.accessToken = accessToken;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		HttpURLConnection connection = null;

		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("Authorization", "Bearer " + accessToken);
			status = connection.getResponseCode();
			// For status 400 and above, the body comes from the error stream, since getInputStream
			// throws for those; when that stream is null, the body stays empty.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			if (in != null)
			{
				byte[] buffer = new byte[4096];
				int read;

				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);

				in.close();
			}

			// The bytes are decoded as UTF-8 whatever charset the response declares.
			body = out.toString("UTF-8");
		}
		catch (Exception e)
		{
			failure = e;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		Logging.debug("request resource status : " + status);

		// Checked in order: any exception first; then status / 100 == 2, which covers 200 to 299
		// (204 / 100 is 2); then 401 as an invalid token; anything else is Unknown and carries the
		// status and the body.
		if (failure != null)
			oAuthListener.onRequestResourceFail(OAuthError.OAuthErrorCodes.OAuthErrorNetwork, failure.toString());
		else if (status / 100 == 2)
			oAuthListener.onRequestResourceSuccess(body);
		else if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
			oAuthListener.onRequestResourceFail(OAuthError.OAuthErrorCodes.OAuthErrorInvalidToken, "유효한 토큰이 아닙니다.");
		else
			oAuthListener.onRequestResourceFail(OAuthError.OAuthErrorCodes.OAuthErrorUnknown, "HTTP " + status + " " + body);
	}
}
