/*
 * Runs a browser-based OAuth implicit-grant login and resource requests through one shared
 * instance. initialize stores the application context, the client id and a token store loaded from
 * preferences. authorize builds the authorization URL, remembers the listener and opens the URL in
 * an external activity. The app must pass the returning callback URI to handleUrlScheme, which
 * reports success or a mapped error code to that listener once and, on success, replaces the token
 * store. requestResourceWithPath then runs a background task with the stored token, and
 * expireAuthorization or uninitialize drop it.
 */
package net.daum.mf.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import net.daum.mf.oauth.impl.AccessTokenStore;
import net.daum.mf.oauth.impl.Logging;
import net.daum.mf.oauth.impl.OAuthRequestAsyncTask;
import net.daum.mf.oauth.impl.OAuthUtils;

public class MobileOAuthLibrary
{
	public interface OAuthListener
	{
		void onAuthorizeFail(OAuthError.OAuthErrorCodes errorCode, String msg);
		void onAuthorizeSuccess();
		void onRequestResourceFail(OAuthError.OAuthErrorCodes errorCode, String msg);
		void onRequestResourceSuccess(String msg);
	}

	/**
	 * getInstance creates the instance with double-checked locking; volatile makes the fully built
	 * instance visible to threads that skip the lock.
	 */
	private static volatile MobileOAuthLibrary instance;

	private AtomicBoolean isInit = new AtomicBoolean(false);
	private AccessTokenStore accessTokenStore;
	/**
	 * Listener of the authorization in progress. handleUrlScheme clears it after one answer, so a
	 * later callback without a new authorize call is ignored.
	 */
	private OAuthListener oAuthListener;
	private Context context;
	private String clientId;
	private String urlSchemeSuffix;

	private MobileOAuthLibrary()
	{}

	public static MobileOAuthLibrary getInstance()
	{
		if (instance == null)
			synchronized (MobileOAuthLibrary.class)
		{
			if (instance == null)
				instance = new MobileOAuthLibrary();
		}

		return instance;
	}

	/**
	 * Reuses the client id from initialize or the last authorize call, with no scheme suffix, and
	 * throws IllegalArgumentException if no client id was ever set.
	 */
	public void authorize(Activity activity, OAuthListener oAuthListener)
	{
		this.authorize(activity, oAuthListener, clientId, null);
	}

	public void authorize(Activity activity, OAuthListener oAuthListener, String clientId, String urlSchemeSuffix)
	{
		if (oAuthListener == null || TextUtils.isEmpty(clientId))
			throw new IllegalArgumentException("유효한 인증 요청이 아닙니다.");

		String scheme;

		try
		{
			scheme = String.format("https://apis.daum.net/oauth2/authorize?response_type=token&client_id=%s&redirect_uri=%s", clientId, URLEncoder.encode(OAuthUtils.getAuthorizationCallbackUrl(clientId, urlSchemeSuffix), "utf-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			oAuthListener.onAuthorizeFail(OAuthError.OAuthErrorCodes.OAuthErrorInvalidAuthorizationRequest, e.getMessage());
			return;
		}

		Logging.debug("authorize url : " + scheme + ", oAuthListener : " + oAuthListener + ", clientId : " + clientId + ", urlSchemeSuffix : " + urlSchemeSuffix);

		// These are saved only after the URL is built, because handleUrlScheme checks the callback
		// against this client id and suffix.
		this.oAuthListener = oAuthListener;
		this.clientId = clientId;
		this.urlSchemeSuffix = urlSchemeSuffix;

		Intent intent = new Intent();

		PackageManager packageManager = activity.getPackageManager();

		// If the package named here is installed, the intent is bound to it; otherwise any
		// browsable activity for the https URL handles it.
		try
		{
			packageManager.getPackageInfo("net.daum.android.daum", PackageManager.GET_ACTIVITIES);
			intent.setPackage("net.daum.android.daum");
		}
		catch (PackageManager.NameNotFoundException e)
		{}

		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(scheme));

		activity.startActivity(intent);
	}

	public void expireAuthorization()
	{
		if (accessTokenStore != null)
			accessTokenStore.removeToken(this.context);
	}

	public void handleUrlScheme(Uri uri)
	{
		// only the scheme is logged, the callback uri carries the access token
		Logging.debug("handleUrlScheme : " + uri.getScheme() + ", oAuthListener : " + oAuthListener);

		if (oAuthListener == null)
			return;

		// A URI with another scheme still ends the pending authorization, reported as an
		// invalid-request failure.
		if (OAuthUtils.isAuthorizationCallbackUrl(uri.getScheme(), clientId, urlSchemeSuffix))
		{
			// The token arrives in the fragment. Turning "#" into "?" lets getQueryParameter read
			// it, so "…#access_token=t&expires_in=3600" yields t and 3600.
			uri = Uri.parse(uri.toString().replace("#", "?"));
			String error = uri.getQueryParameter("error");
			String errorDesc = uri.getQueryParameter("error_description");
			boolean isErrorDesc = TextUtils.isEmpty(errorDesc) == false;

			if (error != null)
			{
				if (error.equals("invalid_request"))
				{
					oAuthListener.onAuthorizeFail(OAuthError.OAuthErrorCodes.OAuthErrorInvalidAuthorizationRequest, isErrorDesc == false ? "유효한 인증 요청이 아닙니다." : errorDesc);
				}
				else if (error.equals("unauthorized_client"))
				{
					oAuthListener.onAuthorizeFail(OAuthError.OAuthErrorCodes.OAuthErrorUnauthorizedClient, isErrorDesc == false ? "승인되지 않은 Client입니다." : errorDesc);
				}
				else if (error.equals("access_denied"))
				{
					oAuthListener.onAuthorizeFail(OAuthError.OAuthErrorCodes.OAuthErrorAccessDenied, isErrorDesc == false ? "사용자가 승인을 거부했습니다." : errorDesc);
				}
				else if (error.equals("unsupported_response_type"))
				{
					oAuthListener.onAuthorizeFail(OAuthError.OAuthErrorCodes.OAuthErrorUnsupportedResponseType, isErrorDesc == false ? "지원하지 않는 인증 방식입니다." : errorDesc);
				}
				else if (error.equals("invalid_scope"))
				{
					oAuthListener.onAuthorizeFail(OAuthError.OAuthErrorCodes.OAuthErrorInvalidScope, isErrorDesc == false ? "유효한 권한 요청이 아닙니다." : errorDesc);
				}
				else
				{
					// An unknown error code is reported with its description, or with the raw code
					// when there is no description.
					oAuthListener.onAuthorizeFail(OAuthError.OAuthErrorCodes.OAuthErrorUnknown, isErrorDesc == false ? error : errorDesc);
				}
			}
			else
			{
				// A missing error parameter counts as success; the new store saves the token using
				// the context stored by initialize.
				accessTokenStore = new AccessTokenStore(context, clientId, uri);
				oAuthListener.onAuthorizeSuccess();
			}
		}
		else
			oAuthListener.onAuthorizeFail(OAuthError.OAuthErrorCodes.OAuthErrorInvalidAuthorizationRequest, "유효한 인증 요청이 아닙니다.");

		oAuthListener = null;
	}

	public void initialize(Context applicationContext, String clientId)
	{
		// getAndSet lets only the first call after construction or uninitialize take effect; later
		// calls keep the earlier client id and store.
		if (isInit.getAndSet(true) == false)
		{
			this.context = applicationContext.getApplicationContext();
			accessTokenStore = new AccessTokenStore(applicationContext, clientId);
			this.clientId = clientId;
		}
	}

	public boolean isAuthorized()
	{
		// True only while a store exists and the current time has not passed its expiry time.
		return accessTokenStore != null && accessTokenStore.isExpired() == false;
	}

	public void requestResourceWithPath(Context context, OAuthListener oAuthListener, String path)
	{
		Logging.debug("requestResourceWithPath path : " + path + ", oAuthListener : " + oAuthListener);

		if (oAuthListener == null || TextUtils.isEmpty(path))
			throw new IllegalArgumentException("정상적인 요청이 아닙니다.");

		// A missing or expired token fails synchronously through the listener, without starting a
		// task.
		if (isAuthorized() == false)
		{
			oAuthListener.onRequestResourceFail(OAuthError.OAuthErrorCodes.OAuthErrorInvalidToken, "유효한 토큰이 아닙니다.");
			return;
		}

		OAuthRequestAsyncTask oAuthRequestAsyncTask = new OAuthRequestAsyncTask(context, oAuthListener, path, accessTokenStore.getAccessToken());

		oAuthRequestAsyncTask.execute();
	}

	public void uninitialize()
	{
		context = null;
		accessTokenStore = null;
		isInit.set(false);
		oAuthListener = null;
	}
}
