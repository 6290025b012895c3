package com.callalin.core.android;

import android.app.Application;

import com.callalin.core.log.ToyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * NXPApplicationLifeCycleManager는 싱글턴으로 설계되었습니다.
 * 이 클래스는 애플리케이션이 생성되는 시점을 등록된 콜백들에 전달합니다.
 */
public class NXPApplicationLifeCycleManager {
	/**
	 * Each callback appears at most once, and registration order is notification order.
	 */
	private List<ApplicationLifecycleCallbacks> callbacks = new ArrayList<ApplicationLifecycleCallbacks>();

	/**
	 * {@link NXPApplicationLifeCycleManager}는 싱글턴으로 설계되었으므로 getInstance()로 호출하시면됩니다.
	 * @return NXPApplicationLifeCycleManager
	 */
	public static NXPApplicationLifeCycleManager getInstance() {
		return Singleton.instance;
	}

	private static class Singleton {
		private static final NXPApplicationLifeCycleManager instance = new NXPApplicationLifeCycleManager();
	}

	private NXPApplicationLifeCycleManager() {
	}

	/**
	 * ApplicationLifecycleCallbacks가 아직 등록되지 않은 경우에만 콜백 리스트에 추가합니다.
	 * @param callbacks 추가되어질 ApplicationLifecycleCallbacks
	 */
	public void addApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callbacks) {
		if(this.callbacks.contains(callbacks) == false) {
			this.callbacks.add(callbacks);
		}
	}

	/**
	 * Application의 onCreate시 Application을 등록된 callbacks들에 전달합니다.
	 * 콜백 목록의 복사본을 순회합니다.
	 */
	void onCreateApplication(Application application) {
		// Iterating over a copy lets a callback add or remove registrations during onCreate
		// without ConcurrentModificationException. Callbacks added mid-loop are not called this
		// round.
		List<ApplicationLifecycleCallbacks> callbackList = new ArrayList<>(this.callbacks);
		for(ApplicationLifecycleCallbacks callback : callbackList) {
			ToyLog.dd("callback class name : " + callback.getClass().getName());
			callback.onCreate(application);
		}

		callbackList.clear();
	}

	public void removeApplicationLifeCycleCallbacks(ApplicationLifecycleCallbacks callbacks) {
		this.callbacks.remove(callbacks);
	}

	public interface ApplicationLifecycleCallbacks {
		void onCreate(Application application);
	}
}
