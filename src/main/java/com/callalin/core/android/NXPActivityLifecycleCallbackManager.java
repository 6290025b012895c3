/*
 * Fans Android activity lifecycle events out to a list of observers through a single registration
 * with the Application. Loading the class runs its static block, which adds a callback to
 * NXPApplicationLifeCycleManager. NXPApplicationManager.loadClasses loads this class by name
 * during onAttachBaseContext, and NXPApplicationManager.onCreate later calls onCreateApplication,
 * whose callback runs registerToApplication. That method builds one forwarding
 * ActivityLifecycleCallbacks and registers it once; each event it receives is logged and passed to
 * every observer added through addActivityLifecycleCallbacks. Observers may be added before or
 * after that registration, because the forwarder reads the shared list at event time.
 */
package com.callalin.core.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.callalin.core.log.ToyLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 애플리케이션의 ActivityLifeCycle을 받기 위해 존재하는 클래스입니다.
 */
public class NXPActivityLifecycleCallbackManager {
    /**
     * Application의 onCreate 시점에 registerToApplication이 호출되도록
     * applicationLifecycleCallback을 NXPApplicationLifeCycleManager에 추가합니다.
     */
    private static NXPActivityLifecycleCallbackManager instance;
    /**
     * This runs when NXPApplicationLifeCycleManager.onCreateApplication walks its callbacks, and
     * it is the only place in this class that calls registerToApplication. It is declared above
     * the static block because static initializers run in textual order, so the field is already
     * assigned when the block adds it.
     */
    private static NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback = new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {
        @Override
        public void onCreate(Application application) {
            ToyLog.dd("onCreate(Application) in NXPActivityLifecycleCallbackManager. application:" + application);
            NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(application);
        }
    };

    private NXPActivityLifecycleCallbackManager() {
    }

    static {
        /**
         * 이 클래스가 로드될 때 applicationLifecycleCallback이 바로 등록되도록 합니다.
         */
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    /**
     * {@link NXPActivityLifecycleCallbackManager}는 싱글턴 형태입니다.
     * @return NXPActivityLifecycleCallbackManager
     */
    public static NXPActivityLifecycleCallbackManager getInstance() {
        // This unsynchronized check is a fast path; the lock and the second null check let
        // concurrent first calls construct only one instance.
        if (instance == null) {
            synchronized (NXPActivityLifecycleCallbackManager.class) {
                if (instance == null) {
                    instance = new NXPActivityLifecycleCallbackManager();
                }
            }
        }

        return instance;
    }

    /**
     * Null until the first registerToApplication call with a non-null Application; once set, it
     * marks the forwarder as registered, and later calls only log.
     */
    private Application.ActivityLifecycleCallbacks lifeCycleCallbacks;
    /**
     * Observers are notified in the order they were added. Each observer appears at most once.
     * Each event walks a snapshot of the list, so an observer may add or remove observers from
     * inside a callback.
     */
    private List<Application.ActivityLifecycleCallbacks> activityLifecycleObserverList = new CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks>();

    /**
     * Activity의 LifeCycle 이벤트를 받기 위해 ActivityLifecycleCallbacks를 등록합니다.
     */
    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        // contains compares with equals, so an observer equal to one already in the list is logged
        // and skipped rather than added again.
        if (activityLifecycleObserverList.contains(callbacks) == true) {
            ToyLog.d("Already exist. callback:" + callbacks);
        } else {
            activityLifecycleObserverList.add(callbacks);
        }
    }

    /**
     * lifecycleCallback이 등록된 이후에, 각 Activity의 LifeCycle 함수가 호출되면
     * 등록된 ActivityLifecycleCallbacks에 이벤트를 전달합니다.
     */
    public void registerToApplication(Application application) {
        // A null Application leaves lifeCycleCallbacks null, so a later call with a real
        // Application can still register.
        if (application == null) {
            ToyLog.d("In registerToApplication, application param is null.");
        } else if (lifeCycleCallbacks == null) {
            // The anonymous forwarder reads activityLifecycleObserverList on each event rather
            // than a copy made here, so observers added after registration still receive events.
            lifeCycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    ToyLog.d("onActivityCreated. activity:" + activity);
                    // If an observer throws, the loop stops and the observers after it miss this
                    // event.
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleObserverList) {
                        callback.onActivityCreated(activity, savedInstanceState);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    ToyLog.d("onActivityDestroyed activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleObserverList) {
                        callback.onActivityDestroyed(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    ToyLog.d("onActivityPaused activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleObserverList) {
                        callback.onActivityPaused(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    ToyLog.d("onActivityResumed activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleObserverList) {
                        callback.onActivityResumed(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    ToyLog.d("onActivitySaveInstanceState activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleObserverList) {
                        callback.onActivitySaveInstanceState(activity, outState);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    ToyLog.d("onActivityStarted activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleObserverList) {
                        callback.onActivityStarted(activity);
                    }

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    ToyLog.d("onActivityStopped activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleObserverList) {
                        callback.onActivityStopped(activity);
                    }
                }
            };

            ToyLog.d("register ActivityLifeCycle to application");
            // Registration happens once per manager; a different Application passed later is not
            // registered because lifeCycleCallbacks is already set.
            application.registerActivityLifecycleCallbacks(lifeCycleCallbacks);
        } else {
            ToyLog.d("lifecycleCallback is already added");
        }
    }

    /**
     * Removes by equals; an observer that is not in the list leaves it unchanged.
     */
    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        activityLifecycleObserverList.remove(callbacks);
    }
}
