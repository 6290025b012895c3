/*
 * Handles pushes for engine-hosted apps. Foreground pushes are sent as the raw meta string to both
 * the NXPUnity and NXPUnreal bridges, and background local pushes are posted as system
 * notifications through the owning service.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.callalin.core.log.ToyLog;

import kr.co.callalin.mdev.android.util.NXApplicationUtil;
import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;

public class NXPFcmEngineImpl implements NXPBaseFcmMessagingService.FcmInterface {
    NXPBaseFcmMessagingService fcmMessagingService;

    public NXPFcmEngineImpl(NXPBaseFcmMessagingService fcmMessagingService) {
        this.fcmMessagingService = fcmMessagingService;
    }

    /**
     * Exactly one system notification results when force is set: after the send attempt, whether
     * or not it failed. When force is not set, a notification is posted only if the send throws. A
     * successful send posts nothing.
     */
    @Override
    public void notifyNotification(NXPBaseFcmMessagingService.NXNotification notification, Bundle bundle) {
        ToyLog.d("NXFcm Notification : Engine notifyNotification");

        // The application context, not the service itself, is passed to notifyNotification.
        Context context = fcmMessagingService.getApplicationContext();
        boolean isForce = notification.isForce;

        try {
            ToyLog.d("Notify Engine sendMessage");
            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", notification.metaString);
            NXPUnreal.sendMessageToUnreal(notification.metaString);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            if(!isForce)
                fcmMessagingService.notifyNotification(context, notification, bundle, true);
        } catch (Exception e) {
            e.printStackTrace();
            if(!isForce)
                fcmMessagingService.notifyNotification(context, notification, bundle, true);
        }

        if(isForce)
            fcmMessagingService.notifyNotification(context, notification, bundle, true);
    }

    @Override
    public void onLocalPush(Context context, Bundle data, NXPBaseFcmMessagingService.NXNotification notification) {
        ToyLog.d("Received local notification on Engine onLocalPush");
        if(NXApplicationUtil.isRunningForeground(context)) {
            ToyLog.d("Received local notification on foreground at Engine.");

            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", notification.metaString);
            NXPUnreal.sendMessageToUnreal(notification.metaString);
        } else {
            // Local pushes in the background are posted without attaching the payload to the click
            // Intent.
            fcmMessagingService.notifyNotification(context, notification, data, false);
        }
    }
}
