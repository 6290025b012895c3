/*
 * Holds the logged-in session, SNS link flags keyed by the login type number as a string, and SNS
 * user info in memory, and mirrors all three as JSON strings in a private SharedPreferences file.
 * initialize must run first: it opens the preferences, loads the saved values, stamps the
 * configured service id onto the session and saves again. Each setter that changes stored state
 * calls saveSession, while backupToLastSession and restoreLastSession only move copies through
 * lastSession, which is never saved. The singleton is created lazily, and the finalizer sets it
 * back to null so the next getInstance builds a new instance that needs initialize again.
 */
package com.callalin.core.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 로그인 후 얻어낸 로그인 계정 정보, 로그인 인증 정보 NXToySession을 관리한다.
 */
public class NXToySessionManager {
    private static NXToySessionManager instance;
    /**
     * After this reset a new instance has no preferences or loaded session until initialize runs.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private SharedPreferences preference;
    private String serviceId;

    /**
     * Starts empty, so restoring before any backup yields an empty session.
     */
    private NXToySession lastSession = new NXToySession();
    private NXToySession session;

    private NXToyUserInfo snsUserinfo;
    /**
     * Filled from stored JSON as a raw HashMap.
     */
    HashMap<String, Boolean> snsEnableMap;

    /**
     * {@link NXToySessionManager} 싱글톤 객체를 반환하는 클래스 함수 <br/>
     * 싱글톤 인스턴스는 Finalizer 객체에 의해 해제되는데, 이 메소드를 통해 유저의 Session 정보에 접근한다.
     *
     * @return {@link NXToySessionManager} 인스턴스
     */
    public static NXToySessionManager getInstance() {
        // The outer check avoids locking once the instance exists, and the inner check stops two
        // threads from both creating one.
        if (instance == null) {
            synchronized (NXToySessionManager.class) {
                if (instance == null) {
                    instance = new NXToySessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 현재 {@link NXToySession}을 복사하여 lastSession으로 백업한다.
     */
    public void backupToLastSession() {
        // A copy, so later changes to the live session do not alter the backup.
        this.lastSession = session.copy();
    }

    protected SharedPreferences.Editor getEditor() {
        return preference.edit();
    }

    /**
     * 유저의 Session 정보를 리턴한다.
     *
     * @return {@link NXToySession} 유저의 Session
     */
    public NXToySession getSession() {
        return session;
    }

    /**
     * SNS 플랫폼중 특정 플랫폼이 연동이 되어있는지 확인한다.
     *
     * @param snsType {@see{NXPLoginType}}
     * @return 해당 플랫폼의 연동 여부(boolean)
     */
    public boolean getSnsEnable(int snsType) {
        Boolean value = snsEnableMap.get(String.valueOf(snsType));
        // A missing key counts as not linked; after setSnsEnable(3, true), getSnsEnable(3) is true
        // and getSnsEnable(4) is false.
        return value == null ? false : value;
    }

    public NXToyUserInfo getSnsUserinfo() {
        return snsUserinfo;
    }

    public void initialize(Context context) {
        preference = context.getSharedPreferences("NPSNSPref", Context.MODE_PRIVATE);
        ToyLog.d("Load preference : " + preference);
        loadSession();
        // The configured service id replaces whatever service id was in the stored session.
        String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();
        ToyLog.d("Set service id : " + serviceId);
        this.serviceId = serviceId;

        session.setServiceId(this.serviceId);
        saveSession();
    }

    /**
     * SharedPreference에 저장된 유저의 Session 정보를 불러온다.
     */
    public void loadSession() {
        synchronized (NXToySessionManager.class) {
            ToyLog.d("Load session.");
            // On first run the default "{}" is parsed, giving a session built from empty JSON.
            String rawSessionJson = preference.getString("toy", "{}");
            session = NXJsonUtil.fromObject(rawSessionJson, NXToySession.class);

            String snsStatusJson = preference.getString("snsStatus", "{}");
            snsEnableMap = NXJsonUtil.fromObject(snsStatusJson, HashMap.class);

            String snsUserinfoJson = preference.getString("snsUserinfo", "{}");
            snsUserinfo = NXJsonUtil.fromObject(snsUserinfoJson, NXToyUserInfo.class);
        }
    }

    /**
     * Manager에 설정된 유저의 Session 정보를 리셋한다.
     */
    public void removeSession() {
        synchronized (NXToySessionManager.class) {
            ToyLog.d("Remove session.");
            // The new session keeps the service id so later requests still send it.
            session = new NXToySession();
            session.setServiceId(serviceId);
            snsEnableMap.clear();
            snsUserinfo = new NXToyUserInfo();
            lastSession = new NXToySession();

            saveSession();
        }
    }

    /**
     * 백업해 둔 lastSession으로 {@link NXToySession}을 다시 복구한다.
     */
    public void restoreLastSession() {
        this.session = lastSession.copy();
        // The backup is cleared, so a second restore gives an empty session.
        this.lastSession = new NXToySession();
    }

    /**
     * 메모리에 설정한 유저의 Session 정보를 SharedPreference에 저장한다.
     */
    public void saveSession() {
        synchronized (NXToySessionManager.class) {
            ToyLog.d("Save session.");
            // Each of the three values is written and committed separately.
            getEditor().putString("toy", NXJsonUtil.toJsonString(session)).commit();
            getEditor().putString("snsStatus", NXJsonUtil.toJsonString(snsEnableMap)).commit();
            getEditor().putString("snsUserinfo", NXJsonUtil.toJsonString(snsUserinfo)).commit();
        }
    }

    public void setSession(NXToySession targetSession) {
        // Carries the temporary login info from the current session over to the new one before
        // replacing it.
        targetSession.setTempUserLoginInfo(session.getTempUserLoginInfo());
        this.session = targetSession;
        saveSession();
    }

    /**
     * SNS의 연동 여부를 설정한다.
     *
     * @param snsType 연동여부를 설정할 플랫폼(NXPLoginType)
     * @param isEnable 설정 여부 (true, false)
     */
    public void setSnsEnable(int snsType, boolean isEnable) {
        snsEnableMap.put(String.valueOf(snsType), isEnable);
        saveSession();
    }

    public void setSnsUserinfo(NXToyUserInfo snsUserinfo) {
        this.snsUserinfo = snsUserinfo;
        saveSession();
    }

    public void snsAllDisable() {
        snsEnableMap.clear();
        saveSession();
    }

    @Override
    public String toString() {
        Map<String, Object> internalMap = new LinkedHashMap<>();
        if(snsEnableMap != null) {
            for (String key : snsEnableMap.keySet()) {
                // Each flag becomes a top-level entry next to the session fields in the output.
                internalMap.put(key, snsEnableMap.get(key).booleanValue());
            }
        }

        internalMap.put("session", session.toString());
        internalMap.put("lastSession", lastSession.toString());
        internalMap.put("serviceId", serviceId);
        internalMap.put("preference", preference.toString());
        internalMap.put("snsUserinfo", snsUserinfo.toMap());

        return NXJsonUtil.toJsonString(internalMap);
    }
}
