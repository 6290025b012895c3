/*
 * Plain session record that Gson reads and writes as JSON. String fields start as "" and numbers
 * start at 0, so a fresh session has no null ids. copy makes a deep copy by serializing to JSON
 * and parsing back, then copies the transient login map by hand, because Gson skips transient
 * fields. toString gives the same JSON that copy uses.
 */
package com.callalin.core.session.model;

import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 로그인 세션. NXToySessionManager가 JSON으로 저장한다.
 * tempUserLoginInfo(아이디, 비밀번호)는 transient라 저장되지 않고 메모리에만 있다.
 */
public class NXToySession {
    private long npsn;
    private String npToken = "";
    private String npaCode = "";
    private String serviceId = "";
    private int type;
    private String umKey = "";
    private String accountId = "";
    private String emailId = "";
    private List<NXToyTerm> loginTermsList;
    /**
     * Gson skips transient fields, so this map never reaches the JSON or the round trip inside
     * copy.
     */
    private transient Map<String, Object> tempUserLoginInfo;

    public NXToySession() { }

    public NXToySession copy() {
        // The round trip builds a new list and new NXToyTerm objects, so edits to the copy's terms
        // leave the original unchanged.
        NXToySession copied = NXJsonUtil.fromObject(NXJsonUtil.toJsonString(this), NXToySession.class);
        // The map is new, but its values are shared with the original.
        copied.tempUserLoginInfo = tempUserLoginInfo == null ? null : new HashMap<>(tempUserLoginInfo);
        return copied;
    }

    public long getNpsn() {
        return npsn;
    }

    public void setNpsn(long npsn) {
        this.npsn = npsn;
    }

    public String getNptoken() {
        return npToken;
    }

    public void setNPToken(String npToken) {
        this.npToken = npToken;
    }

    /**
     * This class has no setter for npaCode, so it gets a value only from parsed JSON.
     */
    public String getNpaCode() {
        return npaCode;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Holds an NXToyLoginType value, for example 999 for a guest.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUMKey() {
        return umKey;
    }

    public void setUMKey(String umKey) {
        this.umKey = umKey;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * emailId has no getter in this class; it shows up only in the JSON.
     */
    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public List<NXToyTerm> getLoginTermsList() {
        return loginTermsList;
    }

    public void setLoginTermsList(List<NXToyTerm> loginTermsList) {
        this.loginTermsList = loginTermsList;
    }

    public Map<String, Object> getTempUserLoginInfo() {
        return tempUserLoginInfo;
    }

    public void setTempUserLoginInfo(Map<String, Object> tempUserLoginInfo) {
        this.tempUserLoginInfo = tempUserLoginInfo;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
