/*
 * Keeps one process-wide session object and stores it as a JSON string in the private
 * SharedPreferences file NXNetPref, under the key nxNet. The constructor loads the stored JSON,
 * and save() writes the current session back. remove() and setSession() replace the session and
 * then save it at once. load, save and remove all lock on the class.
 */
package kr.co.callalin.android.sns.nxnet.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.util.NXJsonUtil;

public class NPNXNetSessionManager {

	private static volatile NPNXNetSessionManager instance = null;

	protected Context applicationContext;
	private NPNXNetSession session;
	private SharedPreferences pref;

	/**
	 * Clearing the singleton makes the next getInstance() build a new manager that reads the
	 * stored session again.
	 */
	public static void disposeOfInstance() {
		if (instance != null)
			instance = null;
	}

	public static NPNXNetSessionManager getInstance(Context context) {
		if (instance == null) {
			synchronized (NPNXNetSessionManager.class) {
				if (instance == null)
					instance = new NPNXNetSessionManager(context);
			}
		}
		return instance;
	}


	private NPNXNetSessionManager(Context applicationContext) {
		this.applicationContext = applicationContext;
		load();
	}

	protected SharedPreferences.Editor getEditor() {
		return getPref().edit();
	}

	protected SharedPreferences getPref() {
		synchronized (NPNXNetSessionManager.class) {
			if (pref == null) {
				pref = applicationContext.getSharedPreferences("NXNetPref", Context.MODE_PRIVATE);
			}
		}
		return pref;
	}

	public NPNXNetSession getSession() {
		// A session created here is not stored until save() or setSession() runs.
		if (session == null)
			session = new NPNXNetSession();
		return session;
	}

	public void load() {
		synchronized (NPNXNetSessionManager.class) {
			// When nothing has been saved yet, the JSON parser is given the empty object {}.
			String jsonString = getPref().getString("nxNet", "{}");
			session = NXJsonUtil.fromObject(jsonString, NPNXNetSession.class);
		}
	}

	public void remove() {
		synchronized (NPNXNetSessionManager.class) {
			session = new NPNXNetSession();
			save();
		}
	}

	public void save() {
		synchronized (NPNXNetSessionManager.class) {
			String jsonString = NXJsonUtil.toJsonString(session);
			// commit() writes synchronously before it returns, so the stored JSON is current once
			// save() ends.
			getEditor().putString("nxNet", jsonString).commit();
		}
	}

	public void setSession(NPNXNetSession session) {
		this.session = session;
		save();
	}
}
