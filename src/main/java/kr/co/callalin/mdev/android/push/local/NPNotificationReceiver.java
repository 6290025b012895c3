/*
 * Receives the alarms registered by NPNotification. It first removes the notification's id from
 * the pending set. It then repacks title, message and meta into a Bundle under the push service's
 * keys, adds the flag isLocalPush "true", and hands the Bundle to onLocalPush.
 */
package kr.co.callalin.mdev.android.push.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;

/**
 * 예약된 로컬 푸시의 알람을 받아 푸시 서비스의 onLocalPush에 넘긴다.
 */
public class NPNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Defaults to id 0 if the extra is missing; the id is dropped from the pending set before
		// the notification is shown.
		NPNotification.fired(context, intent.getIntExtra(NPNotification.KEY_NOTI_ID, 0));
		Bundle data = new Bundle();
		data.putString("isLocalPush", "true");
		data.putString(NXPBaseFcmMessagingService.KEY_SUBJECT, intent.getStringExtra("title"));
		data.putString(NXPBaseFcmMessagingService.KEY_LOCAL_MESSAGE, intent.getStringExtra("message"));
		data.putString(NXPBaseFcmMessagingService.KEY_META, intent.getStringExtra("meta"));
		// A new service instance is created only to call onLocalPush with the receiver's context
		// and the repacked data.
		new NXPBaseFcmMessagingService().onLocalPush(context, data);
	}
}
