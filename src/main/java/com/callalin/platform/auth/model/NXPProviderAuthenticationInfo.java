/*
 * Carries the credentials for one provider login: a login type, an id, a password held either as a
 * String or as a char array, an optional email and two optional provider tokens. Each shorter
 * constructor passes null for the trailing fields it omits, down to one of two full constructors.
 * The String family leaves the char array null and the char family leaves the String null, so at
 * most one password form is ever set. The char array can be zero-filled after use, and toString
 * builds a JSON form that never prints the password or the tokens.
 */
package com.callalin.platform.auth.model;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NXPProviderAuthenticationInfo {
    private int loginType;
    private String id;
    private String password;
    /**
     * Holds the caller's own array reference, not a copy, so clearPasswordChars also blanks the
     * array that was passed in.
     */
    private char[] passwordChars;
    private String email;
    private String fbBizToken;
    private String naverAccessToken;

    public NXPProviderAuthenticationInfo(int loginType, String id, String password) {
        this(loginType, id, password, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, String password, String email) {
        this(loginType, id, password, email, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, String password, String email, String fbBizToken) {
        this(loginType, id, password, email, fbBizToken, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, String password, String email, String fbBizToken, String naverAccessToken) {
        this.loginType = loginType;
        this.id = id;
        this.password = password;
        this.email = email;
        this.fbBizToken = fbBizToken;
        this.passwordChars = null;
        this.naverAccessToken = naverAccessToken;
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, char[] password) {
        this(loginType, id, password, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, char[] password, String email) {
        this(loginType, id, password, email, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, char[] password, String email, String fbBizToken) {
        this(loginType, id, password, email, fbBizToken, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, char[] password, String email, String fbBizToken, String naverAccessToken) {
        this.loginType = loginType;
        this.id = id;
        this.password = null;
        this.passwordChars = password;
        this.email = email;
        this.fbBizToken = fbBizToken;
        this.naverAccessToken = naverAccessToken;
    }

    /**
     * Overwrites every element with '\0' in place. The array keeps its length and stays non-null,
     * so getPasswordChars afterwards returns the same array full of zeros. Nothing happens when
     * the String constructor family was used.
     */
    public void clearPasswordChars() {
        if(passwordChars != null) {
            Arrays.fill(passwordChars, '\0');
        }
    }

    public String getEmail() {
        return email;
    }

    public String getFbBizToken() {
        return fbBizToken;
    }

    public String getId() {
        return id;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getNaverAccessToken() {
        return naverAccessToken;
    }

    public String getPassword() {
        return password;
    }


    public char[] getPasswordChars() {
        return passwordChars;
    }

    /**
     * Whichever password form is set, the output always shows "hidden", and so do the provider
     * tokens. The email is masked through NXStringUtil.
     */
    public String toString(){
        // A HashMap keeps no insertion order, so the map itself gives no fixed key order for the
        // JSON output.
        Map<String, Object> map = new HashMap<>();
        map.put("loginType", this.loginType);
        map.put("id", this.id);

        map.put("pw", "hidden");

        // Only the email goes through masking; loginType and id are written as they are.
        map.put("email", NXStringUtil.getMaskedEmail(this.email));
        map.put("fbBizToken", "hidden");
        map.put("naverAccessToken", "hidden");

        return NXJsonUtil.toJsonString(map);
    }
}
