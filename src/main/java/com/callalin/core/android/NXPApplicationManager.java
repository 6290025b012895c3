package com.callalin.core.android;

import android.app.Application;
import android.content.Context;

import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.session.NXToySessionManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * Application을 구성하는 모듈들에서 Application 인스턴스에 접근할 수 있도록 하는 클래스입니다.
 */
public class NXPApplicationManager {
	/**
	 * Held weakly so this manager never keeps the Application alive, which is why getApplication
	 * may return null.
	 */
	private WeakReference<Application> weakApplication;

	/**
	 * {@link NXPApplicationManager}는 싱글턴 형태입니다.
	 * @return {@link NXPApplicationManager}
	 */
	public static NXPApplicationManager getInstance() {
		return Singleton.instance;
	}

	private static class Singleton {
		private static final NXPApplicationManager instance = new NXPApplicationManager();
	}

	private NXPApplicationManager() { }

	/**
	 * This runs on every onCreate call, so each module's initialize must tolerate being called
	 * again.
	 */
	private void initialize(Application application) {
		Context context = application.getApplicationContext();
		NXPApplicationConfigManager.getInstance().initialize(context);
		NXToyCommonPreferenceController.getInstance().initialize(context);
		NXToySessionManager.getInstance().initialize(context);
		NXToyRequestPostman.getInstance().initialize(context);
	}

	/**
	 * Class.forName runs each class's static initializer. For NXPActivityLifecycleCallbackManager,
	 * that registers its callback before onCreate dispatches. Only Exceptions are swallowed, so an
	 * ExceptionInInitializerError still propagates.
	 */
	private void loadClasses() {
		// 각 클래스의 static 초기화를 미리 수행하기 위해 로드한다. 존재하지 않는 클래스는 무시한다.
		List<String> classNameList = Arrays.asList("com.callalin.platform.test_support.NXPTestHelper",
				"kr.co.callalin.npaccount.stats.NXLog", "com.callalin.platform.auth.NXPVKontakte", NXPActivityLifecycleCallbackManager.class.getName());
		for(String className : classNameList) {
			try {
				Class.forName(className);
			} catch (Exception e) { }
		}
	}

	/**
	 * Application 인스턴스를 참조하기 위한 메소드입니다.
	 * Application의 오브젝트가 weak reference 이므로 null 반환이 가능한 점에 유의하시기 바랍니다.
	 *
	 * @return Application 인스턴스 또는 null
	 */
	public Application getApplication() {
		ToyLog.dd("NXPApplicationManager.getApplication() "+weakApplication);
		return (this.weakApplication == null) ? null : weakApplication.get();
	}

	/**
	 * Application의 applicationContext(Context)를 참조합니다.
	 * application 또는 applicationContext가 null이 되면 반환값 역시 null이 되니 사용 시 null check를 하십시오.
	 *
	 * @return {@link Context} or null
	 */
	public Context getApplicationContext() {
		Context context = null;
		Application application = getApplication();
		if(application == null) {
			ToyLog.dd("application is null in getApplicationContext()");
		} else {
			context = application.getApplicationContext();
			if(context == null) {
				ToyLog.dd("applicationContext is null in getApplicationContext()");
			}
		}

		return context;
	}

	public void onAttachBaseContext(Application application) {
		ToyLog.setupLogcatLogger(application.getPackageManager());
		// This runs before onCreate, so the static registrations exist by the time
		// onCreateApplication notifies callbacks.
		loadClasses();
	}

	public void onCreate(Application application) {
		// The reference is replaced only when a different Application arrives. The same instance
		// keeps its existing reference.
		if(weakApplication == null || weakApplication.get() != application) {
			if(weakApplication != null) {
				weakApplication.clear();
			}
			weakApplication = new WeakReference<Application>(application);
		}

		initialize(application);
		// Callbacks run after the modules above are initialized.
		NXPApplicationLifeCycleManager.getInstance().onCreateApplication(application);
	}
}
