/*
 * Handles pushes for native apps. Each local push becomes a system notification through the owning
 * service, whatever the foreground state, with no payload attached to the click Intent.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

public class NXPFcmNativeImpl implements NXPBaseFcmMessagingService.FcmInterface {


    NXPBaseFcmMessagingService fcmMessagingService;

    public NXPFcmNativeImpl(NXPBaseFcmMessagingService fcmMessagingService) {
        this.fcmMessagingService = fcmMessagingService;
    }

    @Override
    public void notifyNotification(NXPBaseFcmMessagingService.NXNotification notification, Bundle bundle) {

    }

    @Override
    public void onLocalPush(Context context, Bundle data, NXPBaseFcmMessagingService.NXNotification notification) {
        fcmMessagingService.notifyNotification(context, notification, data, false);
    }
}
