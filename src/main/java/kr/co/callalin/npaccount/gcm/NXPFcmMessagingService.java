/*
 * FCM service for engine-hosted apps. Its constructor forces the engine flag, so the base class
 * would pick NXPFcmEngineImpl, but notify and onLocalPush are overridden here with equivalent
 * logic that calls notifyNotification on this service directly. onMessageReceived adds only a log
 * line after the base handling.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.callalin.core.log.ToyLog;

import kr.co.callalin.mdev.android.util.NXApplicationUtil;
import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;

public class NXPFcmMessagingService extends NXPBaseFcmMessagingService {
    public NXPFcmMessagingService() {
        // Passing true skips class detection and marks the app as engine-hosted.
        super("NXPFcmMessagingService", true);
        ToyLog.d("Init NXPFcmMessagingService");
    }

    @Override
    protected void notify(NXNotification notification, Bundle bundle) {
        ToyLog.d("NXFcm Notification : Engine notifyNotification");

        boolean isForce = notification.isForce;

        try {
            ToyLog.d("Notify Engine sendMessage");
            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", notification.metaString);
            NXPUnreal.sendMessageToUnreal(notification.metaString);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            if(!isForce)
                this.notifyNotification(this, notification, bundle, true);
        } catch (Exception e) {
            e.printStackTrace();
            if(!isForce)
                this.notifyNotification(this, notification, bundle, true);
        }

        if(isForce)
            this.notifyNotification(this, notification, bundle, true);
    }

    @Override
    public void onLocalPush(Context context, Bundle data) {
        ToyLog.d("Received local notification on Engine onLocalPush");
        NXNotification notification = new NXNotification(context, data);
        if(NXApplicationUtil.isRunningForeground(context)) {
            ToyLog.d("Received local notification on foreground at Engine.");

            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", notification.metaString);
            NXPUnreal.sendMessageToUnreal(notification.metaString);
        } else {
            this.notifyNotification(context, notification, data, false);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        ToyLog.d("Engine onMessageReceived");
    }
}
