/*
 * Gets and caches an FCM registration token. initializeFCM first checks Google availability
 * through NPGoogleSignIn. If a cached token was stored under the current app version code, it
 * reports success at once; otherwise it fetches a token on a new thread and stores it together
 * with the version. Results reach the NPGCMListener as int codes: the availability code, 0 for a
 * cached token, or an NXToyErrorCode code after a fetch. getValidNotificationCount separately
 * counts active notifications other than one id.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;

import java.io.IOException;

import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.android.util.NXPackageUtil;
import kr.co.callalin.npaccount.listener.NPGCMListener;

public class NPFcmUtil {

    /**
     * Keys inside the private "NPAccountGCMPref" preferences.
     */
    private final String PROPERTY_REG_TOKEN = "registration_id";
    private final String PROPERTY_APP_VERSION = "appVersion";

    private SharedPreferences getFcmPreferences(Context context){
        return context.getSharedPreferences("NPAccountGCMPref", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when no token is stored or when the saved version code differs from the current
     * one. The Integer.MIN_VALUE default makes a token saved without a version count as stale.
     */
    public String getRegistrationToken(Context context){

        SharedPreferences pref = getFcmPreferences(context);
        String registrationToken = pref.getString(PROPERTY_REG_TOKEN, "");
        if(NXStringUtil.isNull(registrationToken)){
            ToyLog.d("Registration Token is empty.");
            return "";
        }

        int registeredVersion = pref.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = NXPackageUtil.getAppVersionCode(context);
        if(registeredVersion != currentVersion){
            ToyLog.d("App version changed.");
            return "";
        }

        return registrationToken;
    }

    /**
     * Returns -1 on SDK 23 and below or when the array is null. Otherwise it returns the number of
     * active notifications, less one if pushMessageId is among them; 3 active including that id
     * gives 2, and 3 without it gives 3.
     */
    public int getValidNotificationCount(NotificationManager notificationManager, int pushMessageId){

        int pushCount = -1;

        if(android.os.Build.VERSION.SDK_INT > 23) {
            StatusBarNotification[] pushes = notificationManager.getActiveNotifications();
            if(pushes != null) {
                pushCount = pushes.length;
                for (StatusBarNotification push : pushes) {
                    if (push.getId() == pushMessageId) {
                        return pushCount - 1;
                    }
                }
            }
        }

        return pushCount;
    }

    /**
     * Returns false only when Google is unavailable, and the listener has already been called in
     * that case. It returns true when a cached token was reported synchronously or when a fetch
     * was started whose result arrives later.
     */
    public boolean initializeFCM(Activity activity, NPGCMListener listener, boolean cancelable, final String senderID){

        boolean isProcessing = false ;

        boolean isResolvable = false ;

        int gsiResult = NPGoogleSignIn.isAvailable(activity, isResolvable) ;
        // For code 1, if the market package is installed, control falls through to the next check,
        // which reports 1 because it is nonzero.
        if ( gsiResult == 1 ){ // GMS 설치안됨, android market check
            try {
                PackageManager pm = activity.getPackageManager();
                pm.getApplicationInfo("com.android.vending", 0);
            }catch (PackageManager.NameNotFoundException e) {
                ToyLog.d( "Google init fail, Android market is not installed.");
                if(listener != null){
                    listener.onResult(1);
                }

                return false;
            }
        }

        // Any nonzero code repeats the query with isResolvable set to !cancelable, so cancelable
        // true passes false; then the code is reported.
        if(gsiResult != 0){
            ToyLog.d( "Google sign-in not available.");
            isResolvable = !cancelable;
            NPGoogleSignIn.isAvailable(activity, isResolvable);
            if(listener != null){
                listener.onResult(gsiResult);
            }
            return false;


        }

        // The application context is used inside the worker thread instead of the activity.
        final Context context = activity.getApplicationContext();

        String registrationToken = getRegistrationToken(context);

        if(NXStringUtil.isNotNull(registrationToken)){

            if(listener != null){
                listener.onResult(0);
            }
            isProcessing= true;

        }else {
            // The listener is called on this worker thread, not on the main thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String token = "";
                    int resultCode = NXToyErrorCode.SUCCESS.getCode();
                    try {

                        ToyLog.d("Try to make registration Token");

                        // FirebaseInstanceId.getToken blocks on a network call, which is why it
                        // runs off the caller's thread.
                        token = FirebaseInstanceId.getInstance().getToken(senderID, "FCM");

                        // The token is stored only when getToken returns without throwing.
                        storeRegistrationToken(context, token);

                        ToyLog.d("Success to make registration token", "RegistrationToken", token);

                    } catch (IOException e) {

                        ToyLog.d("Fail to make registration Token, Error :" + e.getMessage());
                        resultCode = NXToyErrorCode.NETWORK_ERROR.getCode();

                    }catch (IllegalStateException e){
                        ToyLog.e(e.toString());
                        resultCode = NXToyErrorCode.UNKNOWN.getCode();
                    }

                    // A fetch that threw is reported with its error code instead of the success code.
                    if(listener!= null){
                        listener.onResult(resultCode);
                    }

                }
            });
            thread.start();
            isProcessing = true;
        }

        return isProcessing;
    }


    /**
     * Saving the version code with the token lets getRegistrationToken discard the token after an
     * app update; commit writes synchronously on the calling thread.
     */
    public void storeRegistrationToken(Context context, String token) {

        int appVersion = NXPackageUtil.getAppVersionCode(context);

        ToyLog.d("Store registrationToken, app version " +appVersion);
        SharedPreferences pref = getFcmPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PROPERTY_REG_TOKEN, token);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
}
