/*
 * Routes activity results to callbacks registered per request code. A caller registers a callback
 * before starting an activity. When the host forwards a result to onActivityResult, the callback
 * for that code is removed and invoked once. The finalizer hook clears the singleton, after which
 * getInstance() builds a new manager with an empty map.
 */
package kr.co.callalin.mdev.android.activity;

import android.content.Intent;

import com.callalin.core.log.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.util.concurrent.ConcurrentHashMap;

public class NPActivityResultManager{

	public static interface ActivityResultCallback {
	    public void onActivityResult(int requestCode, int resultCode, Intent data);
	}
	
	public static NPActivityResultManager getInstance() {
		if (instance == null) {
			synchronized (NPActivityResultManager.class) {
				if (instance == null) {
					instance = new NPActivityResultManager();
				}
			}
		}
		return instance;
	}

	private static volatile NPActivityResultManager instance = null;
	private static NXPFinalizer finalizer = new NXPFinalizer() {
		@Override
		public void finalize() {
			instance = null;
		}
	};
	
	private ConcurrentHashMap<Integer, ActivityResultCallback> activityResultCallbacks;
	
	private NPActivityResultManager() {
		if(activityResultCallbacks == null) {
			activityResultCallbacks = new ConcurrentHashMap<Integer, ActivityResultCallback>();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// remove() makes each registration one-shot; a code with no callback is only logged.
		ActivityResultCallback callback = activityResultCallbacks.remove(requestCode);
		ToyLog.d("onActivityResult requestCode :"+requestCode + "  callback :"+callback);
		if(callback != null) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void registerActivityResultCallback(int requestCode, ActivityResultCallback callback) {
		// ConcurrentHashMap rejects null values, so a null callback is ignored. A second
		// registration for the same code replaces the first.
		if(callback != null) {
			activityResultCallbacks.put(requestCode, callback);
		}
	}
}
