/*
 * Holds the OAuth error codes; OAuthRequestAsyncTask reports network failures, 401 responses and
 * other statuses with three of them.
 */
package net.daum.mf.oauth;

public class OAuthError
{
	public enum OAuthErrorCodes
	{
		OAuthErrorInvalidAuthorizationRequest,
		OAuthErrorUnauthorizedClient,
		OAuthErrorAccessDenied,
		OAuthErrorUnsupportedResponseType,
		OAuthErrorInvalidScope,
		OAuthErrorInvalidToken,
		OAuthErrorNetwork,
		OAuthErrorUnknown
	}
}
